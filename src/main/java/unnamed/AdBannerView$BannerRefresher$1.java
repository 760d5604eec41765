/*
 * Receives the banner loader's results and drives the reload cycle. Message 1000 carries a
 * BannerHolder under "data" and replaces the view's pending and active banners with it. Messages
 * 1001 and 1002 mean no usable result, and 1003 asks the refresher to load again. Each retry is a
 * one-shot Timer that sends 1003 back here, so loads keep repeating.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

final class AdBannerView$BannerRefresher$1
  extends Handler
{
  AdBannerView.BannerRefresher refresher;
  
  AdBannerView$BannerRefresher$1(AdBannerView.BannerRefresher refresher)
  {
    this.refresher = refresher;
  }
  
  @Override
  public final void handleMessage(Message message)
  {
    Bundle data = message.getData();
    switch (message.what)
    {
    case 1000:
      if (data != null)
      {
        BannerHolder holder = (BannerHolder)data.get("data");
        refresher.adView.pendingBanners.clear();
        refresher.adView.activeBanners.clear();
        // Without banners, the holder's refresh time decides the next load. BannerParser sets it
        // to refresh_time seconds times 1000, so 30 becomes 30000 ms, or to -1 when the field is
        // absent.
        if (holder.getBanners().isEmpty())
        {
          long refreshTime = holder.getRefreshTime();
          // A refresh time of -1 falls back to the fixed 60-second retry via message 1001.
          if (refreshTime == -1L)
          {
            refresher.handler.sendEmptyMessage(1001);
            return;
          }
          TimerTask reloadTask = new AdBannerView$BannerRefresher$2(refresher);
          Log.d("BannerLayout", "have no internet connection looper prepared");
          new Timer().schedule(reloadTask, refreshTime);
          return;
        }
        for (AdComponent component : holder.getBanners())
        {
          AdBannerView.addBanner(refresher.adView, component);
        }
      }
      return;
    case 1001: 
    case 1002: 
      scheduleRetry();
      return;
    case 1003: 
      refresher.refresh();
      return;
    }
  }
  
  /**
   * Always waits 60000 ms, whether the failure was a missing holder (1001) or an HTTP 204 (1002).
   */
  private void scheduleRetry()
  {
    TimerTask retryTask = new AdBannerView$BannerRefresher$1$1(this);
    Log.d("BannerLayout", "have no internet connection looper prepared");
    new Timer().schedule(retryTask, 60000L);
  }
}
