/*
 * Posts images to Facebook through the Graph API, using the HTTP client and response handler
 * inherited from SocialSession. getAuthRequest builds the OAuth dialog URL. Every other network
 * call reads the access token from mToken, so setToken must fill it first; it goes either in the
 * query string or as a multipart field. Album listing and creation parse JSON replies, while the
 * upload methods discard the reply body. Network errors, HTTP statuses of 300 and above and JSON
 * errors all surface as a SocialNetworkException with no cause attached.
 */
package com.galretra.filemanager.social;

import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.R;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookSession extends SocialSession {

	private static final boolean DEBUG = false;
	private static final String TAG = FacebookSession.class.getSimpleName();

	public static final int ID = 0;

	@Override
	public void preAuthorize() throws SocialNetworkException {
	}

	@Override
	public String getAuthRequest() {

		// response_type=token asks for the access token to come back directly in the redirect, and
		// the scope lists the photo and publishing permissions the uploads below rely on.
		String request = "https://www.facebook.com/dialog/oauth?" + "client_id="
				+ "YOUR_FACEBOOK_APP_ID" + "&client_secret=" + "YOUR_FACEBOOK_APP_SECRET"
				+ "&scope=user_photos,photo_upload,publish_stream&redirect_uri=" + "http://api.vk.com/blank.html"
				+ "&response_type=token";
		return request;
	}

	@Override
	public boolean hasAlbums() {
		return true;
	}

	@Override
	public ArrayList<AlbumModel> fetchAlbums() throws SocialNetworkException {
		String requestAlbums = "https://graph.facebook.com/me/albums?access_token=" + mToken;

		try {
			HttpGet post = new HttpGet(requestAlbums);
			String responseBody = mClient.execute(post, mHandler);

			JSONObject json = new JSONObject(responseBody);

			// Albums sit under the "data" array. A reply without it makes getJSONArray throw
			// JSONException, which the catch turns into SocialNetworkException; each entry becomes
			// an AlbumModel tagged with this class's ID of 0.
			JSONArray response = json.getJSONArray("data");
			ArrayList<AlbumModel> albums = new ArrayList<AlbumModel>();
			for (int i = 0; i < response.length(); i++) {
				json = response.getJSONObject(i);
				albums.add(new AlbumModel(json, ID));
			}

			return albums;

		} catch (Exception err) {
			throw new SocialNetworkException();
		}
	}

	@Override
	public void authTokenCallback(String token, String userId) {

	}

	@Override
	public void postToWall(File file) throws SocialNetworkException {
		String request = "https://graph.facebook.com/me/photos";
		try {
			FileManager.getFileManager().logFlurry("FACEBOOK_POST_TO_WALL");
			HttpPost post = new HttpPost(request);
			MultipartEntity entity = new MultipartEntity();
			// Here the token travels as a form part rather than in the URL, and the caption comes
			// from the socialFileSign string resource.
			entity.addPart("access_token", new StringBody(mToken));
			entity.addPart("picture", new FileBody(file));
			entity.addPart("message", new StringBody(FileManager.getFileManager().getResources()
					.getString(R.string.socialFileSign)));
			post.setEntity(entity);
			// BasicResponseHandler throws for statuses of 300 and above, so getting past this call
			// means the upload was accepted; the returned body is not used.
			String s = mClient.execute(post, mHandler);
		} catch (Exception err) {
			throw new SocialNetworkException();
		}

	}

	@Override
	public void postToAlbum(String albumId, File file) throws SocialNetworkException {

		try {
			FileManager.getFileManager().logFlurry("FACEBOOK_POST_TO_ALBUM");
			String uploadAlbumsRequest = "https://graph.facebook.com/" + albumId + "/photos";
			HttpPost post = new HttpPost(uploadAlbumsRequest);
			// BROWSER_COMPATIBLE mode writes each part the way a browser form would, with only the
			// name and file name headers.
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("picture", new FileBody(file));
			entity.addPart("access_token", new StringBody(mToken));
			entity.addPart("message", new StringBody(FileManager.getFileManager().getResources()
					.getString(R.string.socialFileSign)));
			post.setEntity(entity);
			mClient.execute(post, mHandler);
		} catch (Exception err) {
			throw new SocialNetworkException();
		}

	}

	@Override
	public String createAlbum(String albumName, String albumDesc) throws SocialNetworkException {
		String request = "https://graph.facebook.com/me/albums?access_token=" + mToken;
		try {
			FileManager.getFileManager().logFlurry("FACEBOOK_CREATE_ALBUM");
			HttpPost post = new HttpPost(request);

			MultipartEntity entity = new MultipartEntity();
			// An explicit UTF-8 charset keeps non-ASCII album names and descriptions intact; the
			// plain StringBody constructor used elsewhere applies its default charset.
			entity.addPart(new FormBodyPart("message", new StringBody(albumDesc, Charset.forName("UTF-8"))));
			entity.addPart(new FormBodyPart("name", new StringBody(albumName, Charset.forName("UTF-8"))));
			post.setEntity(entity);

			String result = mClient.execute(post, mHandler);

			JSONObject json = new JSONObject(result);

			// The new album's id is returned for use as postToAlbum's albumId. A reply without
			// "id" fails with JSONException and is reported as SocialNetworkException.
			return json.getString("id");
		} catch (Exception err) {
			throw new SocialNetworkException();
		}
	}

	/**
	 * Audio and raw-file posting are no-ops for this network: both return normally with no network
	 * traffic.
	 */
	@Override
	public void postAudio(File file) throws SocialNetworkException {
	}

	@Override
	public void postRawFiles(ArrayList<File> files) throws SocialNetworkException {
	}

}
