/*
 * Keeps a static map from storage root folders to a kind code (internal, external or USB) and
 * answers lookups against it. update() rebuilds the map from /proc/mounts and the entries of /mnt,
 * and the other methods find nothing until it has run. Every public method is synchronized on the
 * class, so lookups wait while a rebuild is running. getName and convertFilePath turn a path into
 * a storage label read from app resources.
 */
package com.galretra.filemanager.fileoperations;

import android.content.Context;
import android.text.TextUtils;

import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Storages {
	
	private static final int TYPE_INTERNAL = 0, TYPE_EXTERNAL = 1, TYPE_USB = 2;
	
	// Don't allow usage this class as an instance
	private Storages() { }
	
	/**
	 * Values are TYPE_INTERNAL, TYPE_EXTERNAL or TYPE_USB; HashMap iteration order decides which
	 * storage a lookup finds first.
	 */
	private static Map<File, Integer> sStorages = Collections.synchronizedMap(new HashMap<File, Integer>());
	
	/**
	 * Returns true only when the number of storages changed, so swapping one storage for another
	 * reports false. The map is cleared first, so if /proc/mounts cannot be read no mount points
	 * match and the map ends up empty.
	 */
	public synchronized static boolean update() {
		boolean modify = false;
		int oldStoragesSize = sStorages.size();
		sStorages.clear();
		
		ArrayList<String> blocks;
		blocks = new ArrayList<String>();
		try {
			File mountsFile = new File("/proc/mounts");
			BufferedReader bufferedReader;
			bufferedReader = new BufferedReader(new FileReader(mountsFile.getPath()));
			String str;         // For contents of each line     
			while ((str = bufferedReader.readLine()) != null) {
				// Only lines for /dev/ devices count, and the second space-separated field is the
				// mount point: "/dev/sda1 /mnt/usb vfat rw 0 0" yields "/mnt/usb".
				if (str.startsWith("/dev/")) {
					String[] items = TextUtils.split(str, " ");
					blocks.add(items[1]);
				}
			}
			bufferedReader.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		// Only direct children of /mnt are kept, and only those whose path equals a mount point,
		// whose name does not start with a dot and that are readable.
		File mnt = new File("/mnt");
		if (mnt.exists() && mnt.canRead()) {
			for (File stor : mnt.listFiles()) {
				String storPath = stor.getPath();
				boolean contain = false;
				Iterator<String> iter = blocks.listIterator();
				while (!contain && iter.hasNext()) {
					String block = iter.next();
					if (storPath.equals(block))
						contain = true;
				}
				if (!stor.getName().startsWith(".")) {
					if (contain) {
						if (stor.canRead()) {
							int type = TYPE_INTERNAL;
							// The "usb" test runs first, so a path containing both "usb" and "ext"
							// is USB; any other path, such as /mnt/sdcard, is internal.
							if (storPath.contains("usb"))
								type = TYPE_USB;
							else if (storPath.contains("ext"))
								type = TYPE_EXTERNAL;
							sStorages.put(stor, type);
						}
					}
				}
			}
		}
		modify = oldStoragesSize != sStorages.size();
		return modify;
	}
	
	/**
	 * Returns the first storage whose path is a string prefix of the file's path, or null if none
	 * is.
	 */
	public synchronized static File getStorageFor(File file) {
		File retVal = null;
		Iterator<Map.Entry<File, Integer>> iter = sStorages.entrySet().iterator();
		while (retVal == null && iter.hasNext()) {
			File stor = iter.next().getKey();
			if (file.getPath().startsWith(stor.getPath()))
				retVal = stor;
		}
		return retVal;
	}

	public synchronized static boolean isStorage(File file) {
		boolean retVal = false;
		Iterator<Map.Entry<File, Integer>> iter = sStorages.entrySet().iterator();
		while (!retVal && iter.hasNext()) {
			File stor = iter.next().getKey();
			retVal = stor.equals(file);
		}
		return retVal;
	}
	
	/**
	 * f must lie under a storage from the last update; otherwise the lookup yields null and
	 * unboxing it throws NullPointerException.
	 */
	public synchronized static String getName(File f) {
		File storage = getStorageFor(f);
		int type = sStorages.get(storage);
		return getName(type); 
	}
	
	/**
	 * Returns null for any code other than the three kinds; the context comes from the FileManager
	 * singleton.
	 */
	private static String getName(int type) {
		Context ctx = FileManager.getFileManager().getContext();
		String name = null;
		switch (type) {
			case TYPE_INTERNAL:
				name = ctx.getResources().getString(R.string.internal_storage);
				break;
			case TYPE_EXTERNAL:
				name = ctx.getResources().getString(R.string.external_storage);
				break;
			case TYPE_USB:
				name = ctx.getResources().getString(R.string.usb_storage);
				break;
		}
		return name;
	}

	/**
	 * Builds a new list of the storage roots, so callers can change it without touching the map.
	 */
	public synchronized static ArrayList<File> getStorages() {
		ArrayList<File> stores = new ArrayList<File>();
		Iterator<Map.Entry<File, Integer>> iter = sStorages.entrySet().iterator();
		while (iter.hasNext()) {
			stores.add(iter.next().getKey());
		}
		return stores;
	}

	/**
	 * Replaces full path to the storage with the storage string identifier.
	 */
	public synchronized static String convertFilePath(File storage, String path) {
		// Example: storage /mnt/sdcard and path /mnt/sdcard/Music/a.mp3 give the internal-storage
		// label followed by /Music/a.mp3. An explicit storage must be a prefix of path, since the
		// prefix is cut by length only; if no storage is found, path is returned unchanged.
		if (storage == null)
			storage = getStorageFor(new File(path));
		if (storage != null) {
			String storagePath = storage.getPath();
			String storageName = Storages.getName(storage);
			if (storageName != null) {
				path = storageName.concat(path.substring(storagePath.length()));
			}
		}
		return path;
	}

}
