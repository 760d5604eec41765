/*
 * Defines the contract every network session implements (authorization, album listing and
 * creation, and photo, audio and raw-file posting) and supplies the HTTP plumbing they share. The
 * constructor builds one thread-safe HttpClient and a BasicResponseHandler, which subclasses pass
 * to execute. Any reply with status 300 or above therefore reaches subclasses as an exception, and
 * the body of any other reply arrives as a String. Tokens and the user id are stored through the
 * setters, and subclasses read them when building request URLs and bodies.
 */
package com.galretra.filemanager.social;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public abstract class SocialSession {

	/**
	 * As an inner class, each instance is bound to a session. It carries no message or cause, so
	 * the underlying error is not passed on to the caller.
	 */
	public class SocialNetworkException extends Exception {
		private static final long serialVersionUID = -6015170210035373371L;
	}

	protected HttpClient mClient;
	protected ResponseHandler<String> mHandler;
	protected String mUserId;
	protected String mToken;
	protected String mLegacyToken;

	public abstract void preAuthorize() throws SocialNetworkException;

	public abstract void authTokenCallback(String token, String userId);

	public abstract String getAuthRequest();

	public abstract boolean hasAlbums();

	public abstract ArrayList<AlbumModel> fetchAlbums() throws SocialNetworkException;

	public abstract String createAlbum(String albumName, String albumDesc) throws SocialNetworkException;

	public abstract void postToWall(File image) throws SocialNetworkException;

	public abstract void postToAlbum(String albumId, File file) throws SocialNetworkException;

	public abstract void postRawFiles(ArrayList<File> files) throws SocialNetworkException;

	/**
	 * Uploads the files in list order through the single-file overload. An empty list does
	 * nothing, and the first failure stops the loop with earlier files already posted.
	 */
	public void postToAlbum(String albumId, ArrayList<File> files) throws SocialNetworkException {
		try {
			for (File f : files)
				postToAlbum(albumId, f);

		} catch (Exception err) {
			throw new SocialNetworkException();
		}

	}

	public abstract void postAudio(File content) throws SocialNetworkException;

	public void setTokens(String token, String legacyToken) {
		mToken = token;
		mLegacyToken = legacyToken;
	}

	/**
	 * For networks with a single token, the same value fills both mToken and mLegacyToken.
	 */
	public void setToken(String token) {
		setTokens(token, token);
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public interface SocialSessionListener {
		public abstract void onAuthComplete();

		public abstract void onError();
	}

	public SocialSession() {
		final HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		// Turning off expect-continue sends request bodies at once, instead of waiting for a 100
		// Continue reply before streaming the multipart uploads.
		params.setBooleanParameter("http.protocol.expect-continue", false);

		// Register the HTTP and HTTPS protocol schemes, they are
		// required by the default operator to look up socket
		// factories.
		final SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// We create a connection manager with custom configuration.
		final ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);

		// Create an HttpClient with the connection manager we created and
		// default params.
		mClient = new DefaultHttpClient(manager, params);

		// Create the response handler.
		mHandler = new BasicResponseHandler();
	}
}
