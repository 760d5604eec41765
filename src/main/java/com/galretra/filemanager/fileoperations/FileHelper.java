/*
 * Static file utilities for a file manager: sorting files into integer type codes by lower-cased
 * suffix, copying or moving trees with cancellable progress, deleting, renaming, listing, sizing,
 * sorting and searching. Regular files are typed through sTypeMap alone, while directories and
 * storage-wide searches go through Storages, so those results depend on the last
 * Storages.update(). Listing and searching honour a hidden-files flag, which some methods take as
 * a parameter and others read from PreferenceHelper. A file copy polls an OnProgressListener
 * between steps, and a cancel seen at the end deletes the partly written target file.
 */
package com.galretra.filemanager.fileoperations;

import android.content.Intent;
import android.net.Uri;
import android.os.StatFs;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.galretra.filemanager.PreferenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileHelper {
	
	/**
	 * Distinct int codes used as file categories; getType and its helpers return them, and
	 * filterFilesByType and getFilesRecursiveType match against them.
	 */
	public static final int TYPE_FOLDER = 1, TYPE_FOLDER_EMPTY = 2, TYPE_FILE = 3, TYPE_MSWORD = 4, TYPE_MSEXCEL = 5,
			TYPE_MSPOWERPOINT = 6, TYPE_TXT = 7, TYPE_MUSIC = 8, TYPE_VIDEO = 9, TYPE_PDF = 10, TYPE_JAVA = 11, TYPE_APK = 12,
			TYPE_IMG = 13, TYPE_WEB = 14, TYPE_STORAGE = 15, TYPE_FOLDER_FOLDER = 16, TYPE_DJVU = 17,
			TYPE_ZIP = 18, TYPE_ARCHIVE = 19;
	/**
	 * Maps a lower-case suffix with its leading dot, such as ".mp3", to a type code;
	 * getNonFolderType lower-cases names before the lookup, so a key with capitals would never
	 * match.
	 */
	private static Map<String,Integer> sTypeMap = new HashMap<String,Integer>();

	static
	{
		//clearing
		sTypeMap.clear();
		
		//analising suffixes
		//MS Word (doc, docx)
		sTypeMap.put(".doc", TYPE_MSWORD);
		sTypeMap.put(".docx", TYPE_MSWORD);
		//MS Excel (xls, xlsx)
		sTypeMap.put(".xls", TYPE_MSEXCEL);
		sTypeMap.put(".xlsx", TYPE_MSEXCEL);
		//MS Powerpoint (ppt, pptx)
		sTypeMap.put(".ppt", TYPE_MSPOWERPOINT);
		sTypeMap.put(".pptx", TYPE_MSPOWERPOINT);
		//Text files (txt)
		sTypeMap.put(".txt", TYPE_TXT);
		//Music files (mp3, wav, ogg)
		sTypeMap.put(".mp3", TYPE_MUSIC);
		sTypeMap.put(".wav", TYPE_MUSIC);
		sTypeMap.put(".ogg", TYPE_MUSIC);
		//Video files (3gp, 3g2, 3gp2, 3gpp, mp4, mkv, avi, wmv, mpg, mov, mpeg, vob, flv)
		sTypeMap.put(".3gp", TYPE_VIDEO);
		sTypeMap.put(".3g2", TYPE_VIDEO);
		sTypeMap.put(".3gp2", TYPE_VIDEO);
		sTypeMap.put(".3gpp", TYPE_VIDEO);
		sTypeMap.put(".mp4", TYPE_VIDEO);
		sTypeMap.put(".mkv", TYPE_VIDEO);
		sTypeMap.put(".avi", TYPE_VIDEO);
		sTypeMap.put(".wmv", TYPE_VIDEO);
		sTypeMap.put(".mpg", TYPE_VIDEO);
		sTypeMap.put(".mov", TYPE_VIDEO);
		sTypeMap.put(".mpeg", TYPE_VIDEO);
		sTypeMap.put(".vob", TYPE_VIDEO);
		sTypeMap.put(".flv", TYPE_VIDEO);
		//PDF files (pdf)
		sTypeMap.put(".pdf", TYPE_PDF);
		//Java files (java)
		sTypeMap.put(".java", TYPE_JAVA);
		//Application files (apk)
		sTypeMap.put(".apk", TYPE_APK);
		//Images (jpg, gif, png, bmp, dng, arw, srf, sr2, crw, cr2, erf, nef, nrw,
		//				orf, raw, rw2, srw, x3f)
		sTypeMap.put(".jpg", TYPE_IMG);
		sTypeMap.put(".gif", TYPE_IMG);
		sTypeMap.put(".png", TYPE_IMG);
		sTypeMap.put(".bmp", TYPE_IMG);
		sTypeMap.put(".dng", TYPE_IMG);
		sTypeMap.put(".arw", TYPE_IMG);
		sTypeMap.put(".srf", TYPE_IMG);
		sTypeMap.put(".sr2", TYPE_IMG);
		sTypeMap.put(".crw", TYPE_IMG);
		sTypeMap.put(".cr2", TYPE_IMG);
		sTypeMap.put(".erf", TYPE_IMG);
		sTypeMap.put(".nef", TYPE_IMG);
		sTypeMap.put(".nrw", TYPE_IMG);
		sTypeMap.put(".orf", TYPE_IMG);
		sTypeMap.put(".raw", TYPE_IMG);
		sTypeMap.put(".rw2", TYPE_IMG);
		sTypeMap.put(".srw", TYPE_IMG);
		sTypeMap.put(".x3f", TYPE_IMG);
		//HTML files (html)
		sTypeMap.put(".html", TYPE_WEB);
		//ZIP Archive (zip)
		sTypeMap.put(".zip", TYPE_ZIP);
		//DJVU files (djvu)
		sTypeMap.put(".djvu", TYPE_DJVU);
		//Other archives
		sTypeMap.put(".rar", TYPE_ARCHIVE);
		sTypeMap.put(".7z", TYPE_ARCHIVE);
		sTypeMap.put(".tar", TYPE_ARCHIVE);
		sTypeMap.put(".taz", TYPE_ARCHIVE);
		sTypeMap.put(".gz", TYPE_ARCHIVE);
		sTypeMap.put(".arj", TYPE_ARCHIVE);
		sTypeMap.put(".jar", TYPE_ARCHIVE);
		sTypeMap.put(".ace", TYPE_ARCHIVE);
		sTypeMap.put(".gzip", TYPE_ARCHIVE);
		sTypeMap.put(".z", TYPE_ARCHIVE);
		sTypeMap.put(".iso", TYPE_ARCHIVE);
	}
	

	
	/**
	 * Polled by the private copyDirectory: onCancel is checked before each item and before each
	 * 1024-byte chunk, and onProgress fires once per chunk just before that chunk is written.
	 */
	public interface OnProgressListener {
		public void cancel();
		public void onProgress();
		public boolean onCancel();
	}

	private FileHelper() { }
	
	/**
	 * Copies sourceLocation, a file or a whole tree, into the directory targetLocation; unless
	 * renameAccepted, a numbered name is picked so that no existing entry is reused. Does nothing
	 * if either argument is null.
	 */
	public static void copyDirectory(File sourceLocation, File targetLocation, OnProgressListener progressListener, boolean renameAccepted, boolean deleteSource) throws IOException {
		if (sourceLocation != null && targetLocation != null) {
			// The suffix is "" for plain folders and files of unrecognised type, so "song.mp3"
			// becomes "song1.mp3" but "notes.xyz" becomes "notes.xyz1".
			String suffix = getFileNameSuffix(sourceLocation);
			String baseName = sourceLocation.getName().substring(0,
					sourceLocation.getName().length() - suffix.length());
			String postfix = "";
			int idx = 1;
			if (!renameAccepted) {
				// Tries "name.ext", then "name1.ext", "name2.ext" and so on; the match is
				// case-insensitive and takes hidden files in too.
				while (fileExists(baseName + postfix + suffix, targetLocation)) {
					postfix = String.valueOf(idx);
					idx++;
				}
			}

			// With renameAccepted the original name is kept, so an existing file is overwritten
			// and an existing folder is copied into.
			File newFile = new File(targetLocation, baseName + postfix + suffix);
			// The new path is the exclude name, so copying a folder into itself or into a
			// subfolder stops when the walk reaches the new copy.
			copyDirectory(sourceLocation, newFile, newFile.getPath(), progressListener, deleteSource);
		}
	}

	public static boolean fileExists(String name, File currentDir) {
		// currentDir must be a listable directory, since getFiles returns null otherwise.
		ArrayList<File> files = getFiles(currentDir, true);

		for (File file : files)
			if (name.equalsIgnoreCase(file.getName()))
				return true;
		return false;
	}

	/**
	 * Recursive worker; with deleteSource it moves instead of copying, but a source is deleted
	 * only when a listener is given and reports no cancel.
	 */
	private static void copyDirectory(File sourceLocation, File targetLocation,
			String excludeName, OnProgressListener progressListener, boolean deleteSource) throws IOException {

		if (progressListener != null && progressListener.onCancel())
				return;

		// Directories are only walked when an exclude path is given; the exclude path
		// keeps a copy from descending into itself
		if (excludeName != null && sourceLocation.isDirectory()) {
			if (sourceLocation.getPath().contains(excludeName))
				return;

			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}

			// list() returns null for an unreadable folder, in which case the target folder is
			// created empty.
			String[] children = sourceLocation.list();
			if (children != null) {
				for (String file : children) {
					File sourceFile = new File(sourceLocation, file);
					File targetFile = new File(targetLocation, file);
					copyDirectory(sourceFile, targetFile, excludeName, progressListener, deleteSource);
				}
			}
			// A source folder is deleted after its children; File.delete fails on a non-empty
			// folder, so it stays if any child was left behind.
			if (deleteSource && progressListener != null && !progressListener.onCancel())
				sourceLocation.delete();
		}
		else {
			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);

			// Copy the bits from instream to outstream
			byte[] buf = new byte[1024];
			int len;

			try {
				// A cancel breaks out before the chunk is written, leaving a partial target that
				// the check below removes.
				while ((len = in.read(buf)) > 0) {
					if (progressListener != null) {
						if (progressListener.onCancel())
							break;
						progressListener.onProgress();
					}
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
				out.close();
			}

			if (deleteSource && progressListener != null && !progressListener.onCancel())
				sourceLocation.delete();
			// A cancel seen here, even one that arrives after the last chunk, deletes the target
			// file.
			if (progressListener != null) {
				if (progressListener.onCancel()) 
					targetLocation.delete();
			}
		}
	}
	
	/**
	 * Sums lengths recursively; a hidden entry counts 0, with its whole subtree, unless
	 * showHiddenFiles, and null or missing files count 0.
	 */
	public static long sizeFile(File f, boolean showHiddenFiles) {
		if (f == null) return 0;

		if (f.isHidden() && !showHiddenFiles)
			return 0;
		
		if (!f.exists()) return 0;

		long size = 0;
		if (f.isFile()) {
			size = f.length();
		} else {
			File[] files = f.listFiles();
			if (files != null) {
				for (File file : files) {
					size += sizeFile(file, showHiddenFiles);
				}
			}
		}
		return size;
	}

	/**
	 * Divides by 1024 per unit and shows one decimal in the default locale: 1023 gives "1023
	 * bytes" and 1536 gives "1.5 KB", while 1048576 is 1024.0 KB, fails the < 1024 test and gives
	 * "1.0 MB". Sizes of 1024 MB and up are shown in GB.
	 */
	public static String formatSizeFile(long size) {
		String retVal;
		if (size < 1024L) {
			retVal = String.format("%1$d bytes", size);
		}
		else {
			double dSize = (double)size / 1024.0;
			if (dSize < 1024.0) {
				retVal = String.format("%1$.1f KB", dSize);
			}
			else {
				dSize = dSize / 1024.0;
				if (dSize < 1024.0) {
					retVal = String.format("%1$.1f MB", dSize);
				}
				else {
					dSize = dSize / 1024.0;
					retVal = String.format("%1$.1f GB", dSize);
				}
			}
		}
		return retVal;
	}

	/**
	 * Delete file or directory with its content
	 * @param file
	 * @return false if some child could not be removed
	 */
	public static boolean deleteDirectory(File file) {
		// A file counts as deleted even if delete() fails; a folder is removed only when every
		// child reports success, so one failure deep down keeps all its ancestors.
		boolean success;
		if (file.isFile()) {
			file.delete();
			success = true;
		}
		else {
			success = true;
			if (file.listFiles() != null) {
				for (File child : file.listFiles()) {
					if (!deleteDirectory(child))
						success = false;
				}
			}
			if (success)
				file.delete();
		}
		return success;
	}

	/**
	 * Delete file
	 * @param f
	 * @return true if success
	 */
	public static boolean deleteFile(File f) {
		File file = f;

		return file.delete();
	}

	/**
	 * Rename file
	 * @param f
	 * @param name
	 * @return true if success
	 */
	public static boolean renameFile(File f, String name) {
		File file = f;
		// The new name is resolved against the file's own parent folder.
		File newfile = new File(file.getParent(), name);

		return (file.renameTo(newfile));
	}

	/**
	 * Method open file folders get
	 * @param f
	 * @return ArrayList<File>
	 */
	public static ArrayList<File> getFiles(File f, boolean showHiddenFiles) {
		// Returns null, not an empty list, when f is null, is not a directory or cannot be listed.
		File[] files = null;
		ArrayList<File> fulllist = null;
		if (f != null) {
			if (f.isDirectory()) {
				files = f.listFiles();
				if (files != null) {
					fulllist = new ArrayList<File>();
					for (File file : files) {
						if (showHiddenFiles) {
							fulllist.add(file);
						}
						else {
							if (!file.isHidden())
								fulllist.add(file);
						}
					}
				}
			}
		}
		return fulllist;
	}

	/**
	 * Sort Files
	 * @param files
	 */
	public static synchronized void sortFiles(ArrayList<File> files) {
		AbstractFileComparator c;
		int order, column;
		// Grid view ignores the saved sort settings and sorts by name with order 0.
		if (PreferenceHelper.getInstance().getConfigShowGrid()) {
			order = 0;
			column = 0;
		}
		else {
			order = PreferenceHelper.getInstance().getConfigSortOrder();
			column = PreferenceHelper.getInstance().getConfigSortColumn();
		}
		// Column 0 selects name order; any other column value selects date order.
		if (column == 0) {
			c = new FileNameComparator(order);
		}
		else {
			c = new FileDateComparator(order);
		}
		try {
			Collections.sort(files, c);
		}
		catch (Exception err) {
			Log.e("dbg", "error sorting", err);
		}
	}

	public static synchronized void sortStorageFiles(ArrayList<File> files) {
		// Storage roots sort by display name with direction 1, whatever the user's preferences.
		AbstractFileComparator comparator = new FileNameComparator(1);
		try {
			Collections.sort(files, comparator);
		}
		catch (Exception err) {
			Log.e("dbg", "error sorting", err);
		}
	}

	/**
	 * Flattens a tree into its non-directory entries; a non-directory argument yields a list
	 * holding only itself. Hidden entries below the root are skipped with their subtrees unless
	 * the hidden-files preference is on, and the root is never checked.
	 */
	public static ArrayList<File> getFilesRecursive(File file) {
		ArrayList<File> result = new ArrayList<File>();

		if (file.isDirectory() == false)
			result.add(file);
		else {
			File[] files = file.listFiles();
			if (files != null) {
				for (File sub : files) {
					if (sub.isHidden() == false || PreferenceHelper.getInstance().getConfigShowHiddenFiles()) {
						ArrayList<File> subDirFiles = getFilesRecursive(sub);
						result.addAll(subDirFiles);
					}
				}
			}
		}
		return result;
	}

	public static ArrayList<File> getFilesRecursiveType(File file, ArrayList<Integer> type) {
		ArrayList<File> result = new ArrayList<File>();

		if (file.isDirectory() == false) {
			// getNonFolderType needs only the name and skips storage lookups; folder codes in type
			// never match here.
			int typ = getNonFolderType(file);
			if (type.contains(typ))
				result.add(file);
		}
		else {
			File[] files = file.listFiles();
			if (files != null) {
				for (File sub : files) {
					if (sub.isHidden() == false || PreferenceHelper.getInstance().getConfigShowHiddenFiles()) {
						ArrayList<File> subDirFiles = getFilesRecursiveType(sub, type);
						result.addAll(subDirFiles);
					}
				}
			}
		}
		return result;
	}

	public static boolean containsFilesRecursive(File file) {
		// Walks the whole tree rather than stopping at the first file; a plain file gives true,
		// and an empty or all-hidden tree gives false.
		return getFilesRecursive(file).size() > 0;
	}

	public static synchronized ArrayList<File> filterFilesByType(ArrayList<File> files, ArrayList<Integer> type) {
		ArrayList<File> result = new ArrayList<File>();
		Iterator<File> iter = files.listIterator();
		while (iter.hasNext()) {
			File file = iter.next();
			// getType is used, so a directory matches TYPE_FOLDER, TYPE_FOLDER_EMPTY or
			// TYPE_STORAGE according to its contents and storage status.
			int typ = getType(file);
			if (type.contains(typ))
				result.add(file);
		}
		return result;
	}

	public static synchronized ArrayList<File> filterFilesByType(ArrayList<File> files, int type) {
		ArrayList<Integer> t = new ArrayList<Integer>();
		t.add(type);
		return filterFilesByType(files, t);
	}

	public static ArrayList<File> getAllFiles() {
		ArrayList<File> allFilesList = new ArrayList<File>();
		// Searches only the storages found by the last Storages.update(); with none, the result is
		// empty.
		ArrayList<File> storages = Storages.getStorages();
		for (File store : storages) {
			allFilesList.addAll(getFilesRecursive(store));
		}
		return allFilesList;
	}

	public static ArrayList<File> getAllFilesType(ArrayList<Integer> type) {
		ArrayList<File> allFilesList = new ArrayList<File>();
		ArrayList<File> storages = Storages.getStorages();
		for (File store : storages) {
			allFilesList.addAll(getFilesRecursiveType(store, type));
		}
		return allFilesList;
	}


	public static String getStorageName(File file) {
		return Storages.getName(file);
	}

	public static String getFileNameSuffix(File file) {
		String retVal = "";

		int type = getType(file);
		// Storage roots are not in this list and fall through to the dot search below.
		if (type == TYPE_FOLDER || type == TYPE_FILE 
				|| type == TYPE_FOLDER_EMPTY || type == TYPE_FOLDER_FOLDER)
			return retVal;

		String name = file.getName();
		int posDot = name.lastIndexOf(".");
		if (posDot == -1)
			retVal = "";
		else
			retVal = name.substring(posDot, name.length());
		return retVal;
	}

	public static Intent openFile(File file) {
		Intent retIntent = null;
		MimeTypeMap map = MimeTypeMap.getSingleton();
		String name = file.getName();
		// With no dot, lastIndexOf gives -1, so the whole name is taken as the extension.
		String ext = name.substring(name.lastIndexOf(".") + 1);
		String type = map.getMimeTypeFromExtension(ext);
		if (type == null) {
			ext = ext.toLowerCase();
			type = map.getMimeTypeFromExtension(ext);
		}
		// Returns null when no MIME type is found for the extension as given or lower-cased;
		// otherwise an ACTION_VIEW intent with a file Uri that starts in a new task.
		if (type != null) {
			retIntent = new Intent();
			retIntent.setAction(android.content.Intent.ACTION_VIEW);
			retIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			retIntent.setDataAndType(Uri.fromFile(file), type);
		}
		return retIntent;
	}

	/**
	 * Cheaper than getType: it neither checks storages nor lists folders, so every directory is
	 * TYPE_FOLDER.
	 */
	public static int getTypeFast(File file) {
		if (file.isDirectory())
			return TYPE_FOLDER;
		else
			return getNonFolderType(file);
	}

	private static int getNonFolderType(File file) {
		int type = TYPE_FILE;
		// Only the last suffix counts, after lower-casing: "PHOTO.JPG" gives TYPE_IMG and
		// "a.tar.gz" gives TYPE_ARCHIVE through ".gz"; unknown or missing suffixes give TYPE_FILE.
		String name = file.getName().toLowerCase();
		int pos = name.lastIndexOf('.');
		if (pos >= 0) {
			String sufix = name.substring(name.lastIndexOf('.'));
			if (sTypeMap.containsKey(sufix)) {
				type = sTypeMap.get(sufix);
			}
		}
		return type;
	}
	
	// Get file icon type
	public static int getType(File file) {
		int ret = TYPE_FILE;

		if (file.isDirectory()) {
			// The storage check comes first, so even an empty storage root is TYPE_STORAGE; any
			// other folder is TYPE_FOLDER only if it is readable and lists at least one entry,
			// hidden ones included.
			if (Storages.isStorage(file))
				ret = TYPE_STORAGE;
			else if (file.canRead() && file.listFiles().length > 0) 
				ret = TYPE_FOLDER;
			else 
				ret = TYPE_FOLDER_EMPTY;
			return ret;
		}
		else {
			ret = getNonFolderType(file);
		}

		return ret;
	}
	
	// Get file system total space
	public static long getTotalSpace(File dirPath) {
		if (dirPath != null) {
			StatFs stat = new StatFs(dirPath.getAbsolutePath());
			// The int block size is stored in a long, so the product is computed in 64 bits.
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return blockSize * totalBlocks;
		}
		else {
			return 0;
		}
	}
	
	// Get file system free space
	public static long getUsableSpace(File dirPath) {
		if (dirPath != null) {
			StatFs stat = new StatFs(dirPath.getAbsolutePath());
			long blockSize = stat.getBlockSize();
			// Available blocks are those usable by applications, which can be fewer than all free
			// blocks.
			long availableBlocks = stat.getAvailableBlocks();
			return blockSize * availableBlocks;
		}
		else {
			return 0;
		}
	}

}
