/*
 * Runs on a Timer thread and posts message 1003 to the refresher's handler, which then calls
 * refresh on the handler's own thread.
 */
package unnamed;

import java.util.TimerTask;

final class AdBannerView$BannerRefresher$1$1
  extends TimerTask
{
  private final AdBannerView$BannerRefresher$1 owner;
  
  AdBannerView$BannerRefresher$1$1(final AdBannerView$BannerRefresher$1 owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    owner.refresher.handler.sendEmptyMessage(1003);
  }
}
