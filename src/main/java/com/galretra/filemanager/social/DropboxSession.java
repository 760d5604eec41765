/*
 * Handles network id 2 on top of the OAuth 1.0 base class, using PLAINTEXT signatures.
 * preAuthorize fetches a request token and secret, and getAuthRequest builds the browser authorize
 * URL from that token. The first postRawFiles call exchanges the token for an access token, then
 * uploads each file as a multipart POST. The album, wall and audio methods do nothing or return
 * null, and hasAlbums reports false.
 */
package com.galretra.filemanager.social;

import com.galretra.filemanager.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class DropboxSession extends Oauth10Session
{
	private static final String TAG = DropboxSession.class.getSimpleName();
	private static final boolean DEBUG = false;
	public static final int ID = 2;

	@Override
	public ArrayList<AlbumModel> fetchAlbums() throws SocialSession.SocialNetworkException
	{
		return null;
	}

	@Override
	public void preAuthorize() throws SocialSession.SocialNetworkException
	{
		// The timestamp is in whole seconds, as OAuth 1.0 expects, and is also passed to
		// generateNonce.
		long timestamp = new Date().getTime() / 1000;
		final String get = "https://api.dropbox.com/1/oauth/request_token?oauth_consumer_key="
		+ getConsumerKey()
		+ "&oauth_signature_method=PLAINTEXT&oauth_signature="
		+ getApiSecret() + "%26&oauth_timestamp=" + timestamp
		+ "&oauth_nonce=" + generateNonce(timestamp) + "&oauth_version=1.0";
		HttpPost post = new HttpPost(get);
		String resp;
		try
		{
			resp = mClient.execute(post, mHandler);
			StringTokenizer stk = new StringTokenizer(resp, "&");

			// The form-encoded reply is read by position: the first pair as the secret, the second
			// as the token. A reply with fewer than two pairs throws and becomes
			// SocialNetworkException.
			String secret = stk.nextToken();
			String token = stk.nextToken();

			mAuthToken = token.substring(token.indexOf('=') + 1);
			mTokenSecret = secret.substring(secret.indexOf('=') + 1);
		}
		catch (Exception e)
		{
			throw new SocialSession.SocialNetworkException();
		}
	}

	public void postAuthorize()
	{
	}

	@Override
	public void postToWall(File file) throws SocialSession.SocialNetworkException
	{
	}

	@Override
	public void postToAlbum(String id, File file) throws SocialSession.SocialNetworkException
	{
	}

	@Override
	public String createAlbum(String name, String caption) throws SocialSession.SocialNetworkException
	{
		return null;
	}

	@Override
	public void postAudio(File file) throws SocialSession.SocialNetworkException
	{

	}

	@Override
	public void postRawFiles(ArrayList<File> files) throws SocialSession.SocialNetworkException
	{
		try
		{
			// mPostAuthComplete makes the access-token exchange run once per session. Afterwards
			// mToken holds the access token, so every later upload is signed with it.
			if (!mPostAuthComplete)
			{
				String get = "https://api.dropbox.com/1/oauth/access_token?" + getSignRequest(mToken);
				HttpPost post = new HttpPost(get);
				String resp = mClient.execute(post, mHandler);
				StringTokenizer stk = new StringTokenizer(resp, "&");
	
				String secret = stk.nextToken();
				String token = stk.nextToken();
	
				mTokenSecret = secret.substring(secret.indexOf('=') + 1);
				mAuthToken = token.substring(token.indexOf('=') + 1);
	
				mPostAuthComplete = true;
				mToken = mAuthToken;
			}

			FileManager.getFileManager().logFlurry("DROPBOX_UPLOAD_FILES");		

			// Each file gets its own timestamp and nonce. The first failed upload stops the loop,
			// and files sent before it stay uploaded.
			for (int i = 0; i < files.size(); i++)
			{			
				long timestamp = new Date().getTime() / 1000;
				File file = files.get(i);

				String postLink = "https://api-content.dropbox.com/1/files/sandbox/?" + getSignRequest(mToken);
				
				MultipartEntity entity = new MultipartEntity();
				entity.addPart("file", new FileBody(file));
								

				entity.addPart("oauth_consumer_key", new StringBody(getConsumerKey()));
				entity.addPart("oauth_token", new StringBody(mToken));
				entity.addPart("oauth_signature_method", new StringBody("PLAINTEXT"));
				// After authorization, the signature joins the consumer secret and the access
				// token secret with %26.
				entity.addPart("oauth_signature", new StringBody(getApiSecret() + "%26" + mTokenSecret));
				entity.addPart("oauth_timestamp", new StringBody(timestamp + ""));
				entity.addPart("oauth_nonce", new StringBody(generateNonce(timestamp)));
				entity.addPart("oauth_version", new StringBody("1.0"));

				HttpPost post = new HttpPost(postLink);
				post.setEntity(entity);
				String s = mClient.execute(post, mHandler);
			}
		}
		catch (Exception e)
		{
			throw new SocialSession.SocialNetworkException();
		}
	}

	@Override
	public void authTokenCallback(String token, String verifier)
	{
	}

	@Override
	public String getAuthRequest()
	{
		String auth;

		auth = "https://www.dropbox.com/1/oauth/authorize?oauth_token=" + mAuthToken
				+ "&oauth_callback=http://api.vk.com/blank.html";
		return auth;
	}

	@Override
	public boolean hasAlbums()
	{
		return false;
	}

	@Override
	protected String getConsumerKey()
	{
		return "YOUR_DROPBOX_APP_KEY";
	}

	@Override
	protected String getApiSecret()
	{
		return "YOUR_DROPBOX_APP_SECRET";
	}

}
