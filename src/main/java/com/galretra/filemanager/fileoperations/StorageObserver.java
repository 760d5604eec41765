/*
 * Watches /proc for open events; when "stat" is opened it rescans storages and calls the listener,
 * which must not be null, only if the storage count changed.
 */
package com.galretra.filemanager.fileoperations;

import android.os.FileObserver;

public class StorageObserver extends FileObserver {
	
	public interface ModifyListener {
		public void modify();
	}
	
	private ModifyListener mListener;

	public StorageObserver(ModifyListener listener) {
		super("/proc", FileObserver.OPEN);
		mListener = listener;
	}

	@Override
	public void onEvent(int event, String path) {
		if (event == FileObserver.OPEN) {
			if ("stat".equals(path)) {
				if (Storages.update()) { 
					mListener.modify();
				}
			}
		}
	}

}
