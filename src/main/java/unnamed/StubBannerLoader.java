/*
 * Skips download and parsing and wraps the given URL in a single UrlBanner, so the handler always
 * gets message 1000 with one banner.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

public final class StubBannerLoader extends BannerLoader {

	public StubBannerLoader(Handler handler, Context context) {
		super(handler, context);
	}

	@Override
	final BannerHolder loadBanners(String url) {
		AdComponent component = new UrlBanner();
		component.setSource(url);

		BannerHolder holder = new BannerHolder();
		holder.addBanner(component);

		return holder;
	}

}
