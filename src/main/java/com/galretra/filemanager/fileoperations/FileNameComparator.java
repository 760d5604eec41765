/*
 * Orders files by display name, upper-cased and trimmed: storage roots by their Storages label,
 * others by file name; the direction goes to the superclass.
 */
package com.galretra.filemanager.fileoperations;

import java.io.File;

public class FileNameComparator extends AbstractFileComparator {
	
	public FileNameComparator(int direction) {
		super(direction);
	}

	@Override
	public int compareOriginal(File f1, File f2) {
		
		String filename1 = (Storages.isStorage(f1)) ? FileHelper.getStorageName(f1) : f1.getName();
		String filename2 = (Storages.isStorage(f2)) ? FileHelper.getStorageName(f2) : f2.getName();
		
	    return (filename1.toUpperCase().trim()).compareTo(filename2.toUpperCase().trim());
	}

}
