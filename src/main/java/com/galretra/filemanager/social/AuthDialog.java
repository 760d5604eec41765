/*
 * Shows a login page in a WebView and checks each URL the page starts loading to find the end of
 * an OAuth flow. prepare must be called before the dialog is shown, because onStart loads the
 * stored request URL and the callbacks report to the stored listener. While the page loads, the
 * WebView stays hidden and the title shows the percentage; at 100 the page is shown. A matched
 * callback URL hands a token and id, or an OAuth token and verifier, to the listener. A failure
 * URL or load error reports failure, and the dialog dismisses itself in each of these cases.
 */
package com.galretra.filemanager.social;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.R;

import java.util.StringTokenizer;

public class AuthDialog extends Dialog
{
	private static final String TAG = AuthDialog.class.getSimpleName();
	private static final boolean DEBUG = false;
	private DialogListener mListener;
	private WebView mWebView;
	private int mId;
	private String mRequest;
	private TextView mTitle;

	public AuthDialog(Context context)
	{
		super(context, R.style.CustomDialogTheme);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
	}

	public void prepare(DialogListener listener, String request)
	{
		mListener = listener;
		mRequest = request;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(false);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setAppCacheEnabled(false);
		mWebView.requestFocus(View.FOCUS_DOWN);
		// Focus is requested on touch down and up so the page's input fields can take focus.
		// Returning false still lets the WebView handle the touch.
		mWebView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus())
					{
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		mWebView.setVisibility(View.GONE);
		mWebView.clearCache(true);

		Display dis = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The WebView takes the full display width and half the display height.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dis.getWidth(), dis.getHeight() / 2);
		mWebView.setLayoutParams(param);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setTypeface(FileManager.getFileManager().getGeneralFont());
		mTitle.setVisibility(View.VISIBLE);

		mWebView.setWebChromeClient(new WebChromeClient()
		{
			public void onProgressChanged(WebView view, int progress)
			{
				super.onProgressChanged(view, progress);

				// Example: progress 42 gives the auth text followed by "(42%)". At 100 nothing is
				// appended, and the title is hidden instead.
				String str = new StringBuilder(getContext().getResources().getString(R.string.authInProcess))
						.append(progress != 100 ? "(" + (progress) + "%)" : "").toString();
				mTitle.setText(str);
				mTitle.setVisibility(progress != 100 ? View.VISIBLE : View.GONE);
				mWebView.setVisibility(progress == 100 ? View.VISIBLE : View.GONE);

				if (progress == 100)
				{
					mWebView.requestFocus(View.FOCUS_DOWN);
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// A load error is reported as onAuthComplete with two nulls, not onAuthFailed, so
				// the listener sees a completion with a null token.
				dismiss();
				mListener.onAuthComplete(null, null);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// Cancelling drops the page on an SSL error; nothing here notifies the listener in
				// that case.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				String access = "access_token=";
				int startIndex = url.indexOf(access);
				// The failure URLs are checked before token parsing, so a failure redirect ends
				// the flow with onAuthFailed even if it carries other parameters.
				if (url.contains("#error") || url.contains("www.flickr.com/services/oauth/callback-host.example") ||
						url.contains("blank.html?error_reason=") || url.contains("dropbox.com/home"))
				{
					mListener.onAuthFailed();
					dismiss();
				} else if (startIndex > -1)
				{
					String accessToken;
					// Everything after "access_token=" is split on '&': first the token, then a
					// skipped field and the user id, when the network sends them.
					accessToken = url.substring(startIndex + access.length(), url.length());
					StringTokenizer tok = new StringTokenizer(accessToken, "&");
					// Example: "...#access_token=abc&expires_in=0&user_id=7" yields token "abc",
					// skips "expires_in=0", and gives id "7", the text after the last '='.
					String token = tok.nextToken();
					if (tok.hasMoreTokens())
						tok.nextToken();
					String id = null;
					if (tok.hasMoreTokens())
					{
						id = tok.nextToken();
						id = id.substring(id.lastIndexOf('=') + 1);
					}
					// Loading stops before the listener runs, so the redirect page is not rendered
					// while the dialog closes.
					mWebView.stopLoading();
					mListener.onAuthComplete(token, id);
					dismiss();
				} else if (url.indexOf("http://api.vk.com/blank.html") == 0 && url.indexOf("oauth_token=") > 0)
				{
					// For an OAuth 1.0 callback, the query after '?' is split on '&'. The
					// oauth_token and oauth_verifier values are taken from their pairs, and either
					// stays null if absent.
					StringTokenizer stk = new StringTokenizer(url.substring(url.indexOf('?') + 1), "&");
					String oauthToken = null;
					String oauthVerifier = null;
					while (stk.hasMoreTokens())
					{
						String tk = stk.nextToken();
						if (tk.startsWith("oauth_token"))
							oauthToken = tk.substring(tk.indexOf('=') + 1, tk.length());
						else if (tk.startsWith("oauth_verifier"))
							oauthVerifier = tk.substring(tk.indexOf('=') + 1);
					}

					mListener.onAuthComplete(oauthToken, oauthVerifier);
					mWebView.stopLoading();
					dismiss();
				}
			}
		});
		mWebView.loadUrl(mRequest);
	}

	@Override
	public void onStop()
	{
		// A blank page replaces the login page on stop, so a dialog shown again does not flash the
		// old page.
		mWebView.loadUrl("about:blank");
		mWebView.clearView();
		super.onStop();
	}
}
