/*
 * Orders files by last-modified time, newest first for any order except 0, which the base class
 * turns into oldest first by swapping the arguments.
 */
package com.galretra.filemanager.fileoperations;

import java.io.File;

public class FileDateComparator extends AbstractFileComparator {

	public FileDateComparator(int order) {
		super(order);
	}

	@Override
	public int compareOriginal(File lhs, File rhs) {
		long date1 = lhs.lastModified();
		long date2 = rhs.lastModified();
		return (date1 == date2) ? 0 : ((date1 < date2) ? 1 : -1);
	}

}
