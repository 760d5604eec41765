/*
 * Shows one interstitial banner in the ormmaView inherited from BannerActivity, reading a banner
 * holder and a browser-opening flag from the launching intent in onStart. When the page finishes
 * loading, a close button is scheduled after closeDelay unless the ad supplies its own close
 * control. A load error finishes the activity.
 */
package com.mad.ad;

import android.os.Bundle;
import android.webkit.WebView;

import java.util.List;

import unnamed.BannerHolder;
import unnamed.AdWebViewClient;
import unnamed.BannerActivity;
import unnamed.AdComponent;

/**
 * Activity that shows a single interstitial banner.
 */
public final class InterstitialActivity extends BannerActivity {

	private static final String TAG = InterstitialActivity.class.getSimpleName();
	private static String BANNER_KEY = "banner_to_load";
	private static String BROWSER_KEY = "browser";
	/**
	 * Passed to scheduleCloseButton once the page has finished loading.
	 */
	private Long closeDelay = 5000L;
    private Boolean browser = true;

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		final InterstitialActivity activity = this;
		ormmaView.setWebViewClient(new AdWebViewClient() {
			@Override
			public final void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!ormmaView.hasCustomClose()) {
			    	activity.scheduleCloseButton(closeDelay);
				}
			}

			@Override
			public final void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				activity.finish();
			}});
	}

	@Override
	protected final void onStart() {
		super.onStart();

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
            // Whenever extras are present, they must hold a BannerHolder under BANNER_KEY.
            BannerHolder banners = (BannerHolder) extras.getSerializable(BANNER_KEY);
            // A missing flag leaves browser opening on.
            Boolean browser = extras.getBoolean(BROWSER_KEY, true);
            if (null == browser) {
             browser = true;
            }
            this.browser = browser;
            ormmaView.setOpenInBrowser(browser);
			List<AdComponent> bannerList = banners.getBanners();
			// Only a list of exactly one banner is loaded; an empty or longer list leaves the view
			// without content.
			if (!bannerList.isEmpty() && bannerList.size() == 1) {
				AdComponent banner = bannerList.get(0);
				ormmaView.loadBanner(banner);
			}
		}
	}

	@Override
	public final void onBackPressed() {
		// Back presses are swallowed, so the user leaves through the close button, or the activity
		// ends on a load error.
		return;
	}

	/**
	 * Sets the ad listener.
	 *
	 * @param listener the listener to notify
	 */
	@Override
	public final void setAdListener(com.mad.ad.AdStaticView.AdListener listener) {
		super.setAdListener(listener);
	}

	/**
	 * Clears the ad listener.
	 */
	@Override
	public final void clearAdListener() {
		super.clearAdListener();
	}
}
