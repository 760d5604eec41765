/*
 * Maps the four sort folders (documents, images, music, video) between their index constants,
 * localised titles, icons and numeric file-type codes. The state is static and shared.
 * initSortFolders needs the app's Android resources and must run before any title lookup, because
 * it rebuilds both the title list and the title-to-icon map. Title lookups match exactly.
 */
package com.galretra.filemanager.content.home;

import android.content.res.Resources;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SortFolders {
	public static final int DOCUMENTS = 0;
	public static final int IMAGES = 1;
	public static final int MUSIC = 2;
	public static final int VIDEO = 3;
	
	/**
	 * The index of each title is its constant value, so the adds in updateSortFolderList must keep
	 * the DOCUMENTS..VIDEO order.
	 */
	private static ArrayList<String> mSortFoldersList = new ArrayList<String>();
	/**
	 * LinkedHashMap keeps insertion order, so the static items come out in constant order.
	 */
	private static LinkedHashMap<String, TextureRegion> mSortedFolderMap = new LinkedHashMap<String, TextureRegion>();
	
	/*
	 * Build the map of sort folder titles to their icons
	 */
	public static void initSortFolders() {
		
		updateSortFolderList();

		if (mSortedFolderMap == null) {
			mSortedFolderMap = new LinkedHashMap<String, TextureRegion>();
		}
		// Clearing first lets repeated calls rebuild the map; if two localised titles were equal,
		// the later put would replace the earlier entry.
		mSortedFolderMap.clear();
		mSortedFolderMap.put(getSortFolderTitle(0), 
				GLFileManager.getSortIconTexture(0));
		mSortedFolderMap.put(getSortFolderTitle(1), 
				GLFileManager.getSortIconTexture(1));
		mSortedFolderMap.put(getSortFolderTitle(2), 
				GLFileManager.getSortIconTexture(2));
		mSortedFolderMap.put(getSortFolderTitle(3), 
				GLFileManager.getSortIconTexture(3));
		
	}
	
	private static void updateSortFolderList() {
		Resources r = FileManager.getFileManager().getResources();
		
		mSortFoldersList.clear();
		mSortFoldersList.add(r.getString(R.string.documents_folder_name));
		mSortFoldersList.add(r.getString(R.string.images_folder_name));
		mSortFoldersList.add(r.getString(R.string.music_folder_name));
		mSortFoldersList.add(r.getString(R.string.video_folder_name));
	}

	public static LinkedHashMap<String, TextureRegion> getSortFoldersMap() {
		return mSortedFolderMap;
	}
	
	public static String getSortFolderTitle(int pos) {
		// An out-of-range index returns an empty string instead of throwing.
		return (pos >= 0 && pos < mSortFoldersList.size()) ?
				mSortFoldersList.get(pos) : "";
	}
	
	public static int getSortFolderType(String title) {
		// Linear search that returns the first exact match, or -1 when nothing matches or the list
		// has not been filled yet.
		for (int i = 0; i < mSortFoldersList.size(); i++) {
			String baseTitle = mSortFoldersList.get(i);
			if (baseTitle.equals(title)) {
				return i;
			}
		}
		return -1;
	}
	
	public static int getSortFolderType(int fileType) {
		int sortFolderType = -1;
		// Several file-type codes group into documents; any code not listed stays at -1.
		switch (fileType) {
		case 4:
		case 5:
		case 6:
		case 7:
		case 10:
		case 14:
		case 17:
			// documents
			sortFolderType = DOCUMENTS;
			break;
		case 8:
			//music
			sortFolderType = MUSIC;
			break;
		case 9:
			// video
			sortFolderType = VIDEO;
			break;
		case 13:
			// images
			sortFolderType = IMAGES;
			break;
		}
		
		return sortFolderType;
	}
	
	public static ArrayList<Integer> getFileType(int sortFolderType) {
		// A new list is made on each call, and an unknown sort folder type gives an empty list.
		ArrayList<Integer> fileType = new ArrayList<Integer>();
		switch (sortFolderType) {
		case DOCUMENTS:
			fileType.add(7);
			fileType.add(10);
			fileType.add(4);
			fileType.add(6);
			fileType.add(5);
			fileType.add(14);
			fileType.add(17);
			break;
		case IMAGES:
			fileType.add(13);
			break;
		case MUSIC:
			fileType.add(8);
			break;
		case VIDEO:
			fileType.add(9);
			break; 
		}
		
		return fileType;
	}
}
