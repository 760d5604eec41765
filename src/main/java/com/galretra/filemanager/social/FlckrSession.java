/*
 * Uploads files to Flickr through a three-step OAuth 1.0 handshake, with PLAINTEXT signatures
 * built by Oauth10Session. preAuthorize fetches a request token and its secret, and getAuthRequest
 * turns that token into the user's authorization URL. On its first call, postRawFiles exchanges
 * the authorized token for an access token, then uploads each file. Before postRawFiles runs,
 * mToken and mUserId must hold the authorized token and the verifier, since they are sent as
 * oauth_token and oauth_verifier. The album, wall and audio methods do nothing or return null.
 */
package com.galretra.filemanager.social;

import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class FlckrSession extends Oauth10Session {

	private static final boolean DEBUG = false;
	private static final String TAG = FlckrSession.class.getSimpleName();

	public static final int ID = 3;

	@Override
	public void preAuthorize() throws SocialNetworkException {

		// OAuth timestamps are in whole seconds, so the milliseconds from Date are divided by
		// 1000.
		long timestamp = new Date().getTime() / 1000;

		// With PLAINTEXT signing the signature is the consumer secret, an encoded ampersand (%26)
		// and the token secret, which is still empty at this stage.
		String request = "https://www.flickr.com/services/oauth/request_token?" + "oauth_consumer_key=" + getConsumerKey()
				+ "&oauth_signature_method=PLAINTEXT&oauth_signature=" + getApiSecret() + "%26" + "&oauth_timestamp="
				+ timestamp + "&oauth_nonce=" + generateNonce(timestamp) + "&oauth_version=1.0&oauth_callback="
				+ "http://api.vk.com/blank.html";

		try {
			HttpPost post = new HttpPost(request);
			String result = mClient.execute(post, mHandler);
			// The reply is key=value pairs joined by '&', and the code takes the second and third
			// pairs. For example, "a=1&oauth_token=abc&oauth_token_secret=def" yields mAuthToken
			// "abc" and mTokenSecret "def". Fewer than three pairs throws NoSuchElementException,
			// which is reported as SocialNetworkException.
			StringTokenizer t = new StringTokenizer(result, "&");

			t.nextToken(); // Пропускаем подтверждение

			String tokenTokenAuth = t.nextToken();
			String tokenTokenSecret = t.nextToken();

			// Only the text after the first '=' is kept; a pair with no '=' is kept whole, because
			// indexOf returns -1 and substring(0) copies everything.
			mAuthToken = tokenTokenAuth.substring(tokenTokenAuth.indexOf('=') + 1);
			mTokenSecret = tokenTokenSecret.substring(tokenTokenSecret.indexOf('=') + 1);

		} catch (Exception err) {
			throw new SocialNetworkException();
		}

	}

	@Override
	public String getAuthRequest() {

		// Uses the request token stored by preAuthorize, so this must run after that call
		// succeeds.
		String request = "https://www.flickr.com/services/oauth/authorize?oauth_token=" + mAuthToken
				+ "&oauth_callback=" + "http://api.vk.com/blank.html";
		return request;
	}

	@Override
	public boolean hasAlbums() {
		return false;
	}

	@Override
	public ArrayList<AlbumModel> fetchAlbums() throws SocialNetworkException {
		return null;
	}

	@Override
	public void authTokenCallback(String token, String userId) {

	}

	@Override
	public void postToWall(File file) throws SocialNetworkException {
	}

	@Override
	public void postToAlbum(String albumId, File file) throws SocialNetworkException {
	}

	@Override
	public String createAlbum(String albumName, String albumDesc) throws SocialNetworkException {
		return null;
	}

	@Override
	public void postAudio(File file) throws SocialNetworkException {
	}

	@Override
	public void postRawFiles(ArrayList<File> files) throws SocialNetworkException {
		try {
			// The access-token exchange runs only once per session; later calls skip it and reuse
			// the stored access token and secret.
			if (!mPostAuthComplete) {
				FileManager.getFileManager().logFlurry("FLICKR_POST_FILES");
				// This request is still signed with the request-token secret saved by
				// preAuthorize, because mTokenSecret is only replaced after the reply arrives.
				String request = "https://www.flickr.com/services/oauth/access_token?" + getSignRequest(mToken)
						+ "&oauth_verifier=" + mUserId;

				HttpPost post = new HttpPost(request);
				String result = mClient.execute(post, mHandler);
				StringTokenizer t = new StringTokenizer(result, "&");

				t.nextToken(); // Пропускаем подтверждение

				String tokenAuth = t.nextToken();
				String tokenSecret = t.nextToken();

				mTokenSecret = tokenSecret.substring(tokenSecret.indexOf('=') + 1);
				// mToken and mAuthToken both become the access token, so the uploads below and any
				// later calls use it.
				mAuthToken = mToken = tokenAuth.substring(tokenAuth.indexOf('=') + 1);

				mPostAuthComplete = true;
			}

			// Files upload one at a time in list order. A failure stops the loop, leaving earlier
			// files uploaded, and an empty list only performs the exchange if it is still pending.
			for (int i = 0; i < files.size(); i++) {

				long timestamp = new Date().getTime() / 1000;

				File f = files.get(i);
				// OAuth parameters are sent twice: in the query string from getSignRequest and as
				// form parts below, each with its own timestamp and nonce.
				String request = "https://api.flickr.com/services/upload/?" + getSignRequest(mToken);

				MultipartEntity entity = new MultipartEntity();

				entity.addPart("photo", new FileBody(f));
				entity.addPart("title", new StringBody(FileManager.getFileManager().getResources()
						.getString(R.string.socialFileSign)));
				entity.addPart("oauth_consumer_key", new StringBody(getConsumerKey()));
				entity.addPart("oauth_token", new StringBody(mToken));
				entity.addPart("oauth_signature_method", new StringBody("PLAINTEXT"));
				entity.addPart("oauth_signature", new StringBody(getApiSecret() + "%26" + mTokenSecret));
				entity.addPart("oauth_timestamp", new StringBody(timestamp + ""));
				entity.addPart("oauth_nonce", new StringBody(generateNonce(timestamp)));
				entity.addPart("oauth_version", new StringBody("1.0"));
				HttpPost post = new HttpPost(request);
				post.setEntity(entity);
				// The reply is not inspected; only a status of 300 or above, thrown by the
				// response handler, counts as failure.
				String result = mClient.execute(post, mHandler);
			}

		} catch (Exception err) {
			throw new SocialNetworkException();
		}

	}

	@Override
	protected String getConsumerKey() {
		return "YOUR_FLICKR_CONSUMER_KEY";
	}

	@Override
	protected String getApiSecret() {
		return "YOUR_FLICKR_API_SECRET";
	}
}
