/*
 * One-shot task that triggers a reload after a response with no banners, by sending message 1003
 * to the refresher's handler.
 */
package unnamed;

import java.util.TimerTask;

final class AdBannerView$BannerRefresher$2
  extends TimerTask
{
  private AdBannerView.BannerRefresher refresher;
  
  AdBannerView$BannerRefresher$2(AdBannerView.BannerRefresher refresher)
  {
    this.refresher = refresher;
  }
  
  @Override
  public final void run()
  {
    this.refresher.handler.sendEmptyMessage(1003);
  }
}
