/*
 * Base comparator for file lists. Directories always come before files. Among items of the same
 * kind, an optional type grouping is compared next, and then the subclass's compareOriginal, whose
 * arguments are swapped when order is 0 to reverse its direction.
 */
package com.galretra.filemanager.fileoperations;

import com.galretra.filemanager.PreferenceHelper;

import java.io.File;
import java.util.Comparator;

public abstract class AbstractFileComparator implements Comparator<File> {

	protected abstract int compareOriginal(File lhs, File rhs);

	private int mOrder;

	private boolean mSortGroup;

	public AbstractFileComparator(int order) {
		mOrder = order;
		// The group setting is read once here, so a comparator made before the preference changes
		// keeps the old behaviour.
		mSortGroup = PreferenceHelper.getInstance().getConfigSortGroups();
	}

	@Override
	public int compare(File lhs, File rhs) {
		int result;
		if (lhs.isDirectory() != rhs.isDirectory()) {
			// A directory against a plain file gives -1 when the directory is on the left,
			// whatever the order, so folders stay on top in both directions.
			result = lhs.isDirectory() ? -1 : 1;
		} else {
			int compareGroupResult = compareGroup(lhs, rhs);
			// order 0 compares with swapped arguments
			result = (compareGroupResult != 0) ? compareGroupResult
					: (mOrder == 0) ? compareOriginal(rhs, lhs) : compareOriginal(lhs, rhs);
		}
		return result;
	}

	/**
	 * The result orders files by descending type value.
	 */
	protected int compareGroup(File lhs, File rhs) {
		int result;
		if (!mSortGroup) {
			result = 0;
		} else {
			Integer type1 = FileHelper.getTypeFast(lhs);
			Integer type2 = FileHelper.getTypeFast(rhs);
			result = type2.compareTo(type1);
		}
		return result;
	}

}
