/*
 * Fetches banner JSON from the first URL on a background thread and parses it with BannerParser.
 * It reports to the handler by message code: 1000 with the BannerHolder under "data"; 1001 when no
 * holder results (non-http URL, no network, any request or parse failure); 1002 on HTTP 204.
 * Cookies come from the WebView CookieManager, and Set-Cookie headers from the response are stored
 * back into it.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class BannerLoader
  extends AsyncTask<String, BannerHolder, Void>
{
  private static final int HTTP_NO_CONTENT = 204;
  private static final String TAG = "BannerLoader";
  
  @Override
  protected Void doInBackground(String... urls)
  {
    Log.w("BannerLoader", " + loader do in background started");
    // Only the first argument is used; any further URLs are ignored.
    String url = urls[0];
    try
    {
      BannerHolder holder = loadBanners(url);
      dispatchResult(holder);
      return null;
    }
    catch (NoContentException e)
    {
      Log.w("BannerLoader", "Server return 204 connection code");
      handler.sendEmptyMessage(1002);
    }
    return null;
  }
  
  private Context context;
  private Handler handler;
  
  public BannerLoader(Handler handler, Context context)
  {
    this.handler = handler;
    this.context = context;
  }
  
  /**
   * Package-private so StubBannerLoader can replace it. A failed download yields null content,
   * which BannerParser turns into a null holder.
   */
  BannerHolder loadBanners(String url)
    throws NoContentException
  {
    url = downloadContent(url, this.context);
    return new BannerParser(url).parse();
  }
  
  private String downloadContent(String url, Context context)
    throws NoContentException
  {
    String content = null;
    if (!url.startsWith("http://")) {
      return content;
    }
    try
    {
      boolean connected = isNetworkAvailable(context);
      if (!connected) {
        return null;
      }
      URL requestUrl = new URL(url);
      HttpURLConnection connection = (HttpURLConnection)requestUrl.openConnection();
      connection.setRequestMethod("GET");
      connection.setConnectTimeout(30000);
      connection.setRequestProperty("Cookie", getCookies(context, requestUrl));
      connection.setRequestProperty("Accept-Language", DeviceUtil.getLocale());
      connection.setRequestProperty("User-Agent", DeviceUtil.getUserAgent(context));
      connection.setDoInput(true);
      // getHeaderFields makes the connection send the request, so every request property must be
      // set before this line.
      storeCookies(connection.getHeaderFields(), context, requestUrl);
      Log.d("BannerLoader", "Connection response code = " + connection.getResponseCode());
      // NoContentException is a Throwable, so it is not swallowed by the catch below
      if (connection.getResponseCode() == 204) {
        throw new NoContentException();
      }
      content = DeviceUtil.readStream(connection.getInputStream());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      content = null;
    }
    return content;
  }
  
  /**
   * Gathers every value of a "Set-Cookie" header and stores them for the request URL. Session
   * cookies are removed first. CookieSyncManager.createInstance must run before its getInstance
   * and sync.
   */
  private static void storeCookies(Map<String, List<String>> headers, Context context, URL url)
  {
    if (headers != null)
    {
      for (Map.Entry<String, List<String>> entry : headers.entrySet())
      {
        if ("Set-Cookie".equals(entry.getKey()))
        {
          StringBuilder builder = new StringBuilder();
          for (String value : entry.getValue()) {
            builder.append(value);
          }
          String cookies = builder.toString();
          CookieSyncManager.createInstance(context);
          CookieManager cookieManager = CookieManager.getInstance();
          cookieManager.removeSessionCookie();
          cookieManager.setCookie(url.toString(), cookies);
          CookieSyncManager.getInstance().sync();
        }
      }
    }
  }
  
  /**
   * CookieSyncManager.getInstance throws IllegalStateException until createInstance has been
   * called, so the catch creates it; the return is null when no cookie is stored for the URL.
   */
  private static String getCookies(Context context, URL url)
  {
    try
    {
      CookieSyncManager.getInstance();
    }
    catch (IllegalStateException e)
    {
      CookieSyncManager.createInstance(context);
    }
    return CookieManager.getInstance().getCookie(url.toString());
  }
  
  /**
   * putSerializable means BannerHolder must be Serializable; the handler unpacks it from the same
   * "data" key.
   */
  private void dispatchResult(BannerHolder holder)
  {
    if (holder == null)
    {
      this.handler.sendEmptyMessage(1001);
      return;
    }
    Message message = this.handler.obtainMessage(1000);
    Bundle bundle = new Bundle();
    bundle.putSerializable("data", holder);
    message.setData(bundle);
    this.handler.sendMessage(message);
  }
  
  /**
   * Needs the ACCESS_NETWORK_STATE permission; a missing or disconnected active network counts as
   * unavailable.
   */
  private static boolean isNetworkAvailable(Context context)
  {
    NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }
}
