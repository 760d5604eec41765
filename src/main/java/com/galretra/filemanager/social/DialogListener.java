/*
 * Callbacks through which the auth, network, album-choice and album-creation dialogs report
 * results to one caller.
 */
package com.galretra.filemanager.social;

public interface DialogListener
{
	void onAuthComplete(String token, String id);

	void onSocialNetworkSelected(int networkId);

	void onAlbumCreateRequest(String name, String desc);

	void onAlbumSelected(int albumPos);

	boolean canPostToWall();

	void onNetworkError();

	void onAuthFailed();
}
