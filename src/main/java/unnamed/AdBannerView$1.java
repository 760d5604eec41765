/*
 * Marks the owning banner view's pageFinished flag once the WebView finishes a page, after the
 * base client's own handling.
 */
package unnamed;

import android.webkit.WebView;

final class AdBannerView$1
  extends AdWebViewClient
{
  private AdBannerView owner;
  
  AdBannerView$1(AdBannerView owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);
    this.owner.pageFinished = true;
  }
}
