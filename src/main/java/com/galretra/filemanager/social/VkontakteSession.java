/*
 * Talks to the VK API through HTTPS method calls, with the access token in the query string or the
 * body. Photo and audio uploads follow three steps: ask a method for an upload URL, POST the file
 * there, then pass the server, hash and file descriptor from that reply to a save method. Wall
 * posting adds a fourth call that attaches the saved photo. mToken must hold the access token, and
 * postToWall also needs mUserId for the wall owner. Any failure, including an error reply that
 * lacks the expected JSON keys, becomes a bare SocialNetworkException.
 */
package com.galretra.filemanager.social;

import android.util.Log;

import com.galretra.filemanager.FileManager;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class VkontakteSession extends SocialSession {

	private static final boolean DEBUG = false;
	private static final String TAG = VkontakteSession.class.getSimpleName();

	public static final int ID = 1;

	@Override
	public void preAuthorize() throws SocialNetworkException {

	}

	@Override
	public String getAuthRequest() {
		// response_type=token has the token returned in the redirect, and the scope requests the
		// photo, wall and audio rights that the methods below use.
		String request = "http://api.vk.com/oauth/authorize?" + "client_id=" + "YOUR_VK_APP_ID"
				+ "&client_secret=" + "YOUR_VK_APP_SECRET"
				+ "&scope=photos,wall,audio&redirect_uri=" + "http://api.vk.com/blank.html" + "&response_type=token";
		return request;
	}

	@Override
	public boolean hasAlbums() {
		return true;
	}

	@Override
	public ArrayList<AlbumModel> fetchAlbums() throws SocialNetworkException {
		try {
			String requestAlbums = "https://api.vk.com/method/photos.getAlbums?access_token=" + mToken;

			HttpPost post = new HttpPost(requestAlbums);
			String responseBody = mClient.execute(post, mHandler);
			JSONObject json = new JSONObject(responseBody);

			// Albums sit under "response". An error reply lacks that array, so getJSONArray throws
			// and the catch logs the cause under tag FILEMANAGER before wrapping it.
			JSONArray response = json.getJSONArray("response");
			ArrayList<AlbumModel> albums = new ArrayList<AlbumModel>();
			for (int i = 0; i < response.length(); i++) {
				json = response.getJSONObject(i);
				albums.add(new AlbumModel(json, ID));
			}

			return albums;

		} catch (Exception err) {
			Log.e("FILEMANAGER", "err", err);
			throw new SocialNetworkException();
		}
	}

	@Override
	public void authTokenCallback(String token, String userId) {

	}

	@Override
	public void postToWall(File file) throws SocialNetworkException {
		try {
			FileManager.getFileManager().logFlurry("VKONTAKTE_UPLOAD_FILES");
			String request = "https://api.vk.com/method/photos.getWallUploadServer?access_token=" + mToken;

			HttpGet get = new HttpGet(request);
			// The first step asks for the address that will accept the file; its reply nests
			// upload_url inside "response".
			String s = mClient.execute(get, mHandler);
			JSONObject json = new JSONObject(s);

			json = json.getJSONObject("response");

			String upload_url = json.getString("upload_url");

			MultipartEntity entity = new MultipartEntity();
			// The file goes to the upload server as part "photo". That server answers with
			// top-level server, photo and hash fields, not nested under "response".
			entity.addPart("photo", new FileBody(file));

			HttpPost post = new HttpPost(upload_url);
			post.setEntity(entity);

			s = mClient.execute(post, mHandler);
			json = new JSONObject(s);

			String tagServer = json.getString("server");
			String tagPhoto = json.getString("photo");
			String tagHash = json.getString("hash");

			// The second step registers the uploaded file as a wall photo, passing the three
			// values back unchanged.
			request = "https://api.vk.com/method/photos.saveWallPhoto?access_token=" + mToken;
			post = new HttpPost(request);

			entity = new MultipartEntity();
			entity.addPart("photo", new StringBody(tagPhoto));
			entity.addPart("server", new StringBody(tagServer));
			entity.addPart("hash", new StringBody(tagHash));
			post.setEntity(entity);
			s = mClient.execute(post, mHandler);
			json = new JSONObject(s);
			// The id of the first saved photo becomes the attachment of the wall post.
			String photoId = json.getJSONArray("response").getJSONObject(0).getString("id");

			// owner_id comes from mUserId, set through setUserId; the reply to this final call is
			// not inspected.
			request = "https://api.vk.com/method/wall.post?access_token=" + mToken + "&attachments=" + photoId
					+ "&owner_id=" + mUserId;
			get = new HttpGet(request);
			s = mClient.execute(get, mHandler);

		} catch (Exception err) {
			throw new SocialNetworkException();
		}
	}

	@Override
	public void postToAlbum(String albumId, File file) throws SocialNetworkException {
		try {
			FileManager.getFileManager().logFlurry("VKONTAKTE_POST_TO_ALBUM");
			String requestUploadServer = "https://api.vk.com/method/photos.getUploadServer?access_token=" + mToken
					+ "&aid=" + albumId;

			HttpPost post = new HttpPost(requestUploadServer);
			String responseBody = mClient.execute(post, mHandler);

			JSONObject json = new JSONObject(responseBody);

			JSONObject response = json.getJSONObject("response");

			String upload_url = response.getString("upload_url");

			HttpPost postFals = new HttpPost(upload_url);
			MultipartEntity entityFals = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// This endpoint takes the file as part "file1", and its reply carries photos_list
			// instead of photo.
			entityFals.addPart("file1", new FileBody(file));
			postFals.setEntity(entityFals);

			String responseBodyFals = mClient.execute(postFals, mHandler);
			JSONObject jsonFals = new JSONObject(responseBodyFals);

			String tagServer = jsonFals.getString("server");
			String tagPhotosList = jsonFals.getString("photos_list");
			String tagHash = jsonFals.getString("hash");

			// hash travels in the query string, while server and photos_list go in the body;
			// photos.save needs all three plus aid.
			String requestSavePhotos = "https://api.vk.com/method/photos.save?access_token=" + mToken + "&aid="
					+ albumId + "&hash=" + tagHash;

			post = new HttpPost(requestSavePhotos);

			MultipartEntity entitySave = new MultipartEntity();
			entitySave.addPart("server", new StringBody(tagServer));
			entitySave.addPart("photos_list", new StringBody(tagPhotosList));
			post.setEntity(entitySave);

			responseBody = mClient.execute(post, mHandler);

		} catch (Exception err) {
			throw new SocialNetworkException();
		}
	}

	@Override
	public void postAudio(File content) throws SocialNetworkException {
		try {
			FileManager.getFileManager().logFlurry("VKONTAKTE_POST_AUDIO");
			String request = "https://api.vk.com/method/audio.getUploadServer?access_token=" + mToken;

			HttpGet get = new HttpGet(request);
			String s = mClient.execute(get, mHandler);
			JSONObject json = new JSONObject(s);

			json = json.getJSONObject("response");

			String upload_url = json.getString("upload_url");

			HttpPost post = new HttpPost(upload_url);
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Audio is uploaded as part "file", and the reply adds audio_hash to the usual server
			// and hash fields.
			entity.addPart("file", new FileBody(content));
			post.setEntity(entity);

			s = mClient.execute(post, mHandler);
			json = new JSONObject(s);

			String tagServer = json.getString("server");
			String tagAudio = json.getString("audio");
			String tagHash = json.getString("hash");
			String tagAudioHash = json.getString("audio_hash");

			request = "https://api.vk.com/method/audio.save";
			entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("access_token", new StringBody(mToken));
			entity.addPart("server", new StringBody(tagServer));
			entity.addPart("audio", new StringBody(tagAudio));
			entity.addPart("hash", new StringBody(tagHash));
			entity.addPart("audio_hash", new StringBody(tagAudioHash));
			post = new HttpPost(request);
			post.setEntity(entity);

			s = mClient.execute(post, mHandler);
			// The response handler accepts any status below 300, so an API error delivered in a
			// normal reply is detected here by its prefix. The exception thrown here is caught
			// just below and replaced by a new one.
			if (s.startsWith("{\"error\":"))
				throw new SocialNetworkException();

		} catch (Exception err) {
			throw new SocialNetworkException();
		}
	}

	@Override
	public void postRawFiles(ArrayList<File> files) throws SocialNetworkException {
		// Raw-file posting is not offered for this network: every call fails immediately without
		// network traffic.
		throw new SocialNetworkException();
	}

	@Override
	public String createAlbum(String albumName, String albumDesc) throws SocialNetworkException {
		try {
			FileManager.getFileManager().logFlurry("VKONTAKTE_CREATE_ALBUM");
			String request = "https://api.vk.com/method/photos.createAlbum?access_token=" + mToken;

			HttpPost post = new HttpPost(request);

			MultipartEntity entity = new MultipartEntity();
			// UTF-8 is set explicitly so non-ASCII titles and descriptions are encoded intact.
			entity.addPart("title", new StringBody(albumName, Charset.forName("UTF-8")));
			entity.addPart("description", new StringBody(albumDesc, Charset.forName("UTF-8")));
			post.setEntity(entity);

			String result = mClient.execute(post, mHandler);

			JSONObject json = new JSONObject(result);

			json = json.getJSONObject("response");
			// The new album's aid is returned; it matches the aid parameter that postToAlbum
			// sends.
			return json.getString("aid");
		} catch (Exception err) {
			throw new SocialNetworkException();
		}
	}

}
