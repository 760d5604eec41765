/*
 * Lists, sizes, extracts and builds ZIP archives on local storage through static methods that
 * share no state. Listing and sizing stream once through the entries with ZipInputStream.
 * UnZipFolder gives clashing top-level items numbered names, skips entries that resolve outside
 * the target, and copies each file with progress and cancel checks through the listener. ZipFolder
 * and ZipFolderList feed the recursive ZipFiles, which writes every file uncompressed, so each
 * file is read twice: once for its CRC and once for its data.
 */
package com.galretra.filemanager.fileoperations;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/*
 *		Class for working with ZIP archives
 */

public class ZipHelper {
	private static final String TAG = ZipHelper.class.getSimpleName();
	
	/**
	 * Returns File objects built only from entry names, relative and not tied to disk; the two
	 * flags choose whether folder entries, file entries or both are kept.
	 */
	public static List<File> GetFileList(String zipFileString, boolean bContainFolder, boolean bContainFile) throws Exception {
		List<File> fileList = new ArrayList<File>();
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
		ZipEntry zipEntry;
		String szName = "";
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();
			if (zipEntry.isDirectory()) {
				// Folder entry names end in "/", so the last character is dropped: "docs/" becomes
				// "docs".
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(szName);
				if (bContainFolder) {
					fileList.add(folder);
				}
			} else {
				File file = new File(szName);
				if (bContainFile) {
					fileList.add(file);
				}
			}
		}
		inZip.close();
		return fileList;
	}
	
	public static long sizeZip(String zipFileString) throws Exception {
		long s = 0;
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
		ZipEntry zipEntry;
		while ((zipEntry = inZip.getNextEntry()) != null) {
			if (!zipEntry.isDirectory())
				s += zipEntry.getSize();
		}
		inZip.close();
		if (s < 0)
			s = 1; // unknown entry sizes (-1) can make the sum negative
		return s;
	}
	
	public static InputStream UpZip(String zipFileString, String fileString) throws Exception {
		ZipFile zipFile = new ZipFile(zipFileString);
		ZipEntry zipEntry = zipFile.getEntry(fileString);
		return zipFile.getInputStream(zipEntry);
	}
	
	/**
	 * Creates missing ancestors first by recursing up to the nearest existing folder, then makes
	 * each level on the way back down.
	 */
	private static void UnZipDirectory(File d) {
		if (!d.exists()) {
			UnZipDirectory(d.getParentFile());
			d.mkdir();
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the check; the appended separator
	 * keeps "/out" from counting "/outside/x" as inside.
	 */
	private static boolean isInsideFolder(File folder, File f) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		return f.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Tries the plain name, then numbered ones: with "a.txt" and "a1.txt" present in outPath,
	 * fileName "a" and fileSuffix ".txt" give "a2.txt".
	 */
	private static String newNameIfFileExist(String fileName, String fileSuffix, String outPath) {
		String add = "";
		int count = 1;
		while (FileHelper.fileExists(fileName + add + fileSuffix, new File(outPath))) {
			add = String.valueOf(count);
			count++;
		}
		return fileName + add + fileSuffix;
	}
	
	/**
	 * Returns false only when opening or reading the archive throws; a failed write of one file is
	 * logged and extraction moves on, and a cancel still returns true.
	 */
	public static boolean UnZipFolder(String zipFileString, String outPathString, FileHelper.OnProgressListener listener) {
		try {
			ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
			ZipEntry zipEntry;
			String szName = "";
			// Maps each top-level folder name in the archive to its chosen output name.
			HashMap<String, String> outFolders = new HashMap<String, String>();
			while ((zipEntry = inZip.getNextEntry()) != null) {
				if (listener != null && listener.onCancel()) {
					break;
				}
				szName = zipEntry.getName();
				String fileName, fileSuffix;
				// The first entry of each top folder picks its output name. Later entries of that
				// folder reuse it, so "docs/a" and "docs/b" both land in "docs1" when "docs"
				// already exists.
				if (szName.contains("/")) {
					int posSlash = szName.indexOf("/");
					fileName = szName.substring(0, posSlash);
					fileSuffix = szName.substring(posSlash);
					if (!outFolders.containsKey(fileName)) {
						outFolders.put(fileName, newNameIfFileExist(fileName, "", outPathString));
					}
					szName = outFolders.get(fileName) + fileSuffix;
				} else {
					// A top-level file gets its own free name, with the number placed before the
					// last extension: "notes.txt" may become "notes1.txt".
					int posDot = szName.lastIndexOf(".");
					fileSuffix = (posDot == -1) ? "" : szName.substring(posDot);
					fileName = (posDot == -1) ? szName :szName.substring(0, posDot);
					szName = newNameIfFileExist(fileName, fileSuffix, outPathString);
				}
				// Checked on the final, renamed path; an entry whose path leads outside
				// outPathString is logged and skipped.
				if (!isInsideFolder(new File(outPathString + File.separator),
						new File(outPathString + File.separator + szName))) {
					Log.e(TAG, "entry outside target folder: " + zipEntry.getName());
					continue;
				}
				if (zipEntry.isDirectory()) {
					File folder = new File(outPathString + File.separator + szName);
					folder.mkdirs();
				} else {
					File f = new File(outPathString + File.separator + szName);
					// Parent folders are made first because an archive may list a file before, or
					// without, its folder entry.
					UnZipDirectory(f.getParentFile());
					try {
						f = new File(outPathString + File.separator + szName);
						f.createNewFile();
						FileOutputStream out = new FileOutputStream(f);
						byte[] buffer = new byte[1024];
						int len;
						// Progress is reported once per read of up to 1024 bytes; a cancel stops
						// this file, and the outer loop then stops at its next check.
						while ((len = inZip.read(buffer)) != -1) {
							if (listener != null) {
								if (listener.onCancel()) {
									break;
								}
								listener.onProgress();
							}
							out.write(buffer, 0, len);
							out.flush();
						}
						out.close();
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
				}
			}
			inZip.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
		return true;
	}
	
	/**
	 * Errors are logged here and thrown on to the caller.
	 */
	public static void ZipFolder(String srcFileString, String zipFileString, FileHelper.OnProgressListener listener) throws Exception {
		try {
			ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));
			File file = new File(srcFileString);
			// Entry names are taken relative to the source's parent, so zipping "/sdcard/docs"
			// gives entries such as "docs/a.txt".
			ZipFiles(file.getParent() + File.separator, file.getName(), outZip, listener);
			outZip.finish();
			outZip.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			throw e;
		}
	}
	
	public static void ZipFolderList(List<File> srcFileList, String zipFileString, FileHelper.OnProgressListener listener) throws Exception {
		try {
			ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));
			// All items go into one shared stream; two items with the same name from different
			// folders yield the same entry name, which ZipOutputStream rejects with a
			// ZipException.
			for(File s: srcFileList)
				ZipFiles(s.getParent() + File.separator, s.getName(), outZip, listener);
			outZip.finish();
			outZip.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			throw e;
		}
	}
	
	/**
	 * folderString stays fixed through the recursion while fileString grows, so entry names stay
	 * relative to the first parent folder.
	 */
	private static void ZipFiles(String folderString, String fileString, ZipOutputStream zipOutputStream, FileHelper.OnProgressListener listener) throws Exception {
		if(zipOutputStream == null || (listener != null && listener.onCancel()))
			return;
		File file = new File(folderString + fileString);
		if (file.isFile()) {
			ZipEntry zipEntry = new ZipEntry(fileString);
			FileInputStream inputStream = new FileInputStream(file);
		    zipEntry.setMethod(ZipEntry.STORED);
			// stored entries need their CRC and size before the data is written
			CRC32 crc = new CRC32();
			crc.reset();
			byte[] buffer = new byte[1024];
			InputStream is = new FileInputStream(file);
			// This pass only computes the CRC; the loop below reads the file again from the start
			// and writes it.
			for(int got; (got = is.read(buffer, 0, buffer.length)) > 0; ) {
				if (listener != null) {
					if (listener.onCancel()) {
						break;
					}
					listener.onProgress();
				}
				crc.update(buffer, 0, got);
			}
		    is.close();
		    zipEntry.setCrc(crc.getValue());
			zipEntry.setSize(file.length());
			zipOutputStream.putNextEntry(zipEntry);
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				if (listener != null) {
					if (listener.onCancel()) {
						break;
					}
					listener.onProgress();
				}
				zipOutputStream.write(buffer, 0, len);
			}
			inputStream.close();
			zipOutputStream.closeEntry();
		}
		else {
			String[] fileList = file.list();
			if (fileList == null) {
				throw new IOException("can't list " + file.getPath());
			}
			// An empty folder gets its own entry ending in the separator, because only files
			// otherwise produce entries and the folder would vanish.
			if (fileList.length <= 0) {
				ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
				zipOutputStream.putNextEntry(zipEntry);
				zipOutputStream.closeEntry();
			}
		for (int i = 0; (i < fileList.length) && ((listener == null) || (!listener.onCancel())); i++)
			ZipFiles(folderString, fileString + File.separator + fileList[i], zipOutputStream, listener);
		}
	}
}
