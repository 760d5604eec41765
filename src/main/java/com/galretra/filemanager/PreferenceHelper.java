/*
 * Reads and writes the file manager's settings in one private SharedPreferences file, reached
 * through a lazily created single instance. Boolean flags, a sort order and column pair, and a
 * history of strings each sit under their own key, and every read falls back to a fixed default
 * when its key is absent. Writes are committed synchronously before the setter returns.
 */
package com.galretra.filemanager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class PreferenceHelper {
	
	private static PreferenceHelper sInstance;
	private Context mContext;
	
	private static final String FILE_MANAGER_SHARED_PREF = "FileManagerPreferece"; 
 	
	private static final String PREF_SHOW_HIDDEN_FILES = "show_hidden_files"; 
	private static final String PREF_FILES_VIEW_AS_GRID = "files_view_as_grid";
    private static final String PREF_SORT_GROUP = "sort_group"; 	
    private static final String PREF_SHOW_HINTS = "show_hints"; 
    private static final String PREF_SORT_ORDER = "sort_order";
    private static final String PREF_SORT_COLUMN = "sort_column";
    private static final String PREF_HISTORY = "history";
    
    
	/**
	 * Created on first call from FileManager.getFileManager(), so that must return a usable
	 * Context by then; later calls reuse the same instance and context.
	 */
	public static PreferenceHelper getInstance() 
	{
        if (sInstance == null) 
        	sInstance = new PreferenceHelper(FileManager.getFileManager());
        
        return sInstance;
    }
	
    private PreferenceHelper(Context context) {
        mContext = context;
    }
    
    /**
     * Looked up by name on every access rather than cached, so each getter sees the latest
     * committed values.
     */
    private SharedPreferences getSharedPreferences() {
    	return mContext.getSharedPreferences(FILE_MANAGER_SHARED_PREF, Context.MODE_PRIVATE);
    }
	
	private void putBoolean(String tag, boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(tag, value);
        editor.commit();
    }
	
	/**
	 * Defaults to true when never set; grid view and group sorting default to false, hints to
	 * true.
	 */
	public boolean getConfigShowHiddenFiles() { 
		return getSharedPreferences().getBoolean(PREF_SHOW_HIDDEN_FILES, true);
	}
	
	public void setConfigShowHiddenFiles(boolean flag) {
        putBoolean(PREF_SHOW_HIDDEN_FILES, flag);
    }
	
	public boolean getConfigShowGrid() {
		return getSharedPreferences().getBoolean(PREF_FILES_VIEW_AS_GRID, false);
	}
	
	public void setConfigShowGrid(boolean flag) {
        putBoolean(PREF_FILES_VIEW_AS_GRID, flag);
    }
	
	public boolean getConfigSortGroups() {
		return getSharedPreferences().getBoolean(PREF_SORT_GROUP, false);
	}
	
	public void setConfigSortGroups(boolean flag) {
        putBoolean(PREF_SORT_GROUP, flag);
    }
	
	public boolean getConfigShowHints() {
		return getSharedPreferences().getBoolean(PREF_SHOW_HINTS, true);
	}
	
	public void setConfigShowHints(boolean flag) {
        putBoolean(PREF_SHOW_HINTS, flag);
    }
	
	/**
	 * Both values go into one editor and one commit, so order and column are stored together.
	 */
	public void setConfigSort(int order, int column) {
		SharedPreferences shared_preference = getSharedPreferences();
		SharedPreferences.Editor editor = shared_preference.edit();
		
		editor.putInt(PREF_SORT_ORDER, order);
		editor.putInt(PREF_SORT_COLUMN, column);
		editor.commit();
	}
	
	/**
	 * With no saved value, order and column both read as 0.
	 */
	public int getConfigSortOrder() {
		return getSharedPreferences().getInt(PREF_SORT_ORDER, 0);
	}
	
	public int getConfigSortColumn() {
		return getSharedPreferences().getInt(PREF_SORT_COLUMN, 0);
	}
	
	/**
	 * Returns null when history was never saved, but an empty set when it was saved empty. The
	 * LinkedHashSet keeps stored order and drops repeated entries.
	 */
	public Set<String> restoreHistory() {
		SharedPreferences pref = getSharedPreferences();
		if (pref.contains(PREF_HISTORY)) {
			String historyString = pref.getString(PREF_HISTORY, "");
			// StringTokenizer skips empty tokens, so blank lines vanish, and any saved entry
			// holding a newline comes back as several entries.
			StringTokenizer st = new StringTokenizer(historyString,"\n");
			LinkedHashSet<String> history = new LinkedHashSet<String>();

			while (st.hasMoreTokens()) {
				history.add(st.nextToken());
			}
			return history;
		}
		return null;
	}
	
	/**
	 * Writes each entry followed by a newline; for example, the set {"a", "b"} is stored as
	 * "a\nb\n" and restoreHistory reads it back as "a" then "b", in that order.
	 */
	public void saveHistory(Set<String> history) {
		StringBuilder str = new StringBuilder(); 
		Iterator<String> i = history.iterator();
		while(i.hasNext()){
			String s = i.next();
			str = str.append(s).append('\n');
		}
		SharedPreferences pref = getSharedPreferences();
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_HISTORY, str.toString());
		editor.commit();
	}

}
