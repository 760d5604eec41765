package com.mad.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mad.controller.version.VersionController;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import unnamed.BannerHolder;
import unnamed.BannerLoader;
import unnamed.DeviceUtil;
import unnamed.LocationCache;
import unnamed.StubBannerLoader;

/**
 * Creates an object of this class and use the {@link #loadBanner(AdRequest)} 
 * method to load the banner, then use the {@link #showBanner} method to show it
 */
public final class AdInterstitialView {

	/**
	 * Log tag for this view.
	 */
	private static final String TAG = "AdInterstitialView";

	private Context context;
	private String spaceId;
	private String partnerId;
	private boolean testMode;
	private boolean debugMode;
	private InterstitialHandler adHandler;
	private String url;
	/**
	 * Weakly held, so setting a listener does not keep it alive. setListener keeps it in step with
	 * the handler's own reference.
	 */
	private WeakReference<AdInterstitialListener> listener;

	/**
	 * Interface to define an AdInterstitialListener
	 * 
	 */
	public interface AdInterstitialListener {
		/**
		 * Called when the banner has loaded; use {@link AdInterstitialView#showBanner()}
		 * to display it
		 */
		public void onReady();
	}

	/**
	 * Used for testing purposes. When set, the banner is loaded from this url
	 * instead of the one built from the request
	 */
	@Deprecated
	public final void setUrl(String url) {
		// While this is non-null, loadBanner uses StubBannerLoader and requests this url, ignoring
		// the url built from the AdRequest.
		this.url = url;
	}

	/**
	 * Create an AdInterstitialView without partner id
	 * 
	 * @param context
	 *            the context
	 * @param spaceId
	 *            the space id
	 * @param testMode
	 * @param debugMode
	 */
	public AdInterstitialView(Context context, String spaceId, boolean testMode, boolean debugMode) {
		this.context = context;
		this.spaceId = spaceId;
		this.partnerId = null;
		this.testMode = testMode;
		this.debugMode = debugMode;
		// this.listener is still null at this point, so the handler starts with no listener. Until
		// setListener is called, a loaded banner is launched as soon as it arrives.
		this.adHandler = new InterstitialHandler(this.context, this.spaceId, this.listener);
		// Every constructor ends with this check, so it runs once per instance.
		this.checkVersion();
	}

	/**
	 * Use this constructor to create an AdInterstitialView
	 * 
	 * @param context
	 *            the context (android)
	 * @param partnerId
	 *            the partner id
	 * @param spaceId
	 *            the space id
	 * @param testMode
	 *            test mode flag passed with the request
	 * @param debugMode
	 *            debug mode flag passed with the request
	 */
	public AdInterstitialView(Context context, String partnerId, String spaceId, boolean testMode, boolean debugMode) {
		this.context = context;
		this.spaceId = spaceId;
		this.partnerId = partnerId;
		this.testMode = testMode;
		this.debugMode = debugMode;
		// The listener is null here too, as in the other constructors; setListener is what wires
		// one in.
		this.adHandler = new InterstitialHandler(this.context, this.spaceId, this.listener);
		this.checkVersion();
	}

	/**
	 * Create an {@link AdInterstitialView}. With this constructor the test and
	 * debug mode will be false.
	 * 
	 * @param context
	 *            the context
	 * @param spaceId
	 *            the space id
	 * 
	 * @see #AdInterstitialView(Context, String, String)
	 */
	public AdInterstitialView(Context context, String spaceId) {
		this.context = context;
		this.spaceId = spaceId;
		this.partnerId = null;
		this.testMode = false;
		this.debugMode = false;
		// The listener is null here too, as in the other constructors; setListener is what wires
		// one in.
		this.adHandler = new InterstitialHandler(this.context, this.spaceId, this.listener);
		this.checkVersion();
	}

	/**
	 * Create an {@link AdInterstitialView}. With this constructor the test and
	 * debug mode will be false.
	 * 
	 * @param context
	 *            the context
	 * @param partnerId
	 *            the partner id
	 * @param spaceId
	 *            the space id
	 */
	public AdInterstitialView(Context context, String partnerId, String spaceId) {
		this.context = context;
		this.spaceId = spaceId;
		this.partnerId = partnerId;
		this.testMode = false;
		this.debugMode = false;
		// The listener is null here too, as in the other constructors; setListener is what wires
		// one in.
		this.adHandler = new InterstitialHandler(this.context, this.spaceId, this.listener);
		this.checkVersion();
	}

	/**
	 * Load a banner from the server
	 * 
	 * @param adRequest with additional info
	 */
	public final void loadBanner(AdRequest adRequest) {

		// Location is only attached when the request allows it. setLocation ignores null, so if no
		// best location is known the request keeps any location given to its Builder.
		if (adRequest.isAllowLocation()) {
			// Fetch the user's Location using the LocationCache class
			LocationCache locationCache = LocationCache.getInstance(this.context);
			locationCache.requestLocationUpdates();
			adRequest.setLocation(locationCache.getBestLocation());
		}

		Dimension screenSize = DeviceUtil.getScreenSize(this.context);

		// The 1 and "interstitial" are fixed for this view. The caller's AdRequest decides only
		// the targeting parameters.
		String adUrl = adRequest.buildUrl(this.context, screenSize, this.partnerId, this.spaceId, 1, "interstitial",
				testMode, debugMode);

		BannerLoader adLoadingTask;
		if (this.url == null) {
			adLoadingTask = new BannerLoader(this.adHandler, this.context);
		} else {
			adLoadingTask = new StubBannerLoader(this.adHandler, this.context);
			adUrl = this.url;
		}
		// executeOnExecutor exists only from API level 11. Older devices fall back to execute.
		// Each call here creates a new cached thread pool.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			adLoadingTask.executeOnExecutor(Executors.newCachedThreadPool(), adUrl);
		} else {
			adLoadingTask.execute(adUrl);
		}
	}

	/**
	 * Set whether the ad is opened in the internal browser (default is true).
	 * 
	 * @param b
	 *            the new value
	 */
	public final void setUseInternalBrowser(boolean useInternalBrowser) {
		// The handler reads this value when it builds the launch intent, so a change after loading
		// still applies to the next showBanner.
		adHandler.useInternalBrowser = useInternalBrowser;
	}

	/**
	 * See if the ad will be shown in the internal or the external browser
	 * 
	 * @return true if in the internal browser or false if in the external
	 *         browser
	 */
	public final boolean isUseInternalBrowser() {
		return this.adHandler.useInternalBrowser;
	}

	/**
	 * Show the full screen ad
	 */
	public final void showBanner() {
		// This does nothing until a banner has arrived, or once the context has been collected.
		this.adHandler.launchInterstitial();
	}

	// /////////////////////////////////////////////////
	// The listener methods
	// /////////////////////////////////////////////////

	/**
	 * Set a listener (more info at {@link AdInterstitialListener})
	 * 
	 * @param listener
	 *            the listener
	 */
	public final void setListener(AdInterstitialListener listener) {
		// The handler keeps its own reference, so both must be replaced. Otherwise it would keep
		// notifying the old listener.
		if (this.adHandler != null) {
			this.adHandler.listenerRef = new WeakReference<AdInterstitialListener>(listener);
		}
		// Passing null stores a reference to null, and the handler then treats the listener as
		// absent.
		this.listener = new WeakReference<AdInterstitialListener>(listener);

	}

	/**
	 * Helper method to set all the listeners for this banner to null
	 */
	public final void clearListener() {
		// Nothing is cleared when the listener is already gone, including the handler's reference.
		// When both still point at the same live object, clearing the first does not affect the
		// second, which is why each is cleared separately.
		if (this.listener != null) {
			if (this.listener.get() != null) {
				this.listener.clear();
				if (this.adHandler != null) {
					if (this.adHandler.listenerRef != null) {
						if (this.adHandler.listenerRef.get() != null) {
							this.adHandler.listenerRef.clear();
						}
					}
				}
			}
		}
	}

	/**
	 * Handler for the incoming banner.
	 * 
	 */
	final static class InterstitialHandler extends Handler {

		/**
		 * The context is weakly held so a pending load does not keep an Activity alive. If it has
		 * been collected, launching is skipped.
		 */
		private WeakReference<Context> contextRef;
		private WeakReference<AdInterstitialListener> listenerRef;
		private BannerHolder banner;
		private String spaceId;
		/**
		 * Boxed, but it is never assigned null here and defaults to true. It is sent as the
		 * "browser" intent extra.
		 */
		private Boolean useInternalBrowser = true;

		/**
		 * Inits the handler.
		 * 
		 * @param con
		 *            the context
		 * @param listener
		 */
		InterstitialHandler(Context context, String spaceId, WeakReference<AdInterstitialListener> listener) {
			this.spaceId = spaceId;
			this.contextRef = new WeakReference<Context>(context);
			this.listenerRef = listener;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public final void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Only message 1000 (banner loaded) is handled. Any other what value is ignored.
			switch (msg.what) {
				// banner loaded
				case 1000:
					if (data != null) {
						// Each load replaces the stored banner, so showBanner always shows the
						// most recent one.
						this.banner = (BannerHolder) data.get("data");

						// When a live listener exists, it decides when to show the banner. Without
						// one, the banner is launched immediately.
						if (this.listenerRef != null && this.listenerRef.get() != null) {
							this.listenerRef.get().onReady();
						} else {
							this.launchInterstitial();
						}

					}
			}
		}

		/**
		 * Both a loaded banner and a live context are required. If either is missing, nothing is
		 * launched and no error is raised.
		 */
		private void launchInterstitial() {
			if (banner != null) {
				if (this.contextRef.get() != null) {
					Intent intent = new Intent(this.contextRef.get(), InterstitialActivity.class);
					// InterstitialActivity reads these three extras by the keys "banner_to_load",
					// "space_id" and "browser".
					intent.putExtra("banner_to_load", this.banner);
					intent.putExtra("space_id", this.spaceId);
					intent.putExtra("browser", this.useInternalBrowser);

					this.contextRef.get().startActivity(intent);
				}
			}
		}

		/**
		 * Same effect as the outer setListener, but it touches only the handler's reference.
		 */
		private void setListener(AdInterstitialListener listener) {
			this.listenerRef = new WeakReference<AdInterstitialListener>(listener);
		}

		private void clearListener() {
			if (this.listenerRef != null) {
				if (this.listenerRef.get() != null) {
					this.listenerRef.clear();
				}
			}
		}
	} // end class InterstitialHandler

	////////////////////////////////////////////////////////////////

	private String getSpaceId() {
		return this.spaceId;
	}

	private void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	private String getPartnerId() {
		return partnerId;
	}

	private void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	/**
	 * Same steps as loadBanner: attach location if allowed, build the url, or use the test url
	 * when set, then load it asynchronously.
	 */
	private void fetchBanner(AdRequest adRequest) {

		if (adRequest.isAllowLocation()) {
			// Fetch the user's Location using the LocationCache class
			LocationCache locationCache = LocationCache.getInstance(this.context);
			locationCache.requestLocationUpdates();

			adRequest.setLocation(locationCache.getBestLocation());
		}

		Dimension screenSize = DeviceUtil.getScreenSize(this.context);

		String adUrl = adRequest.buildUrl(this.context, screenSize, this.partnerId, this.spaceId, 1, "interstitial",
				testMode, debugMode);

		BannerLoader adLoadingTask;
		if (this.url == null) {
			adLoadingTask = new BannerLoader(this.adHandler, this.context);
		} else {
			adLoadingTask = new StubBannerLoader(this.adHandler, this.context);
			adUrl = this.url;
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			adLoadingTask.executeOnExecutor(Executors.newCachedThreadPool(), adUrl);
		} else {
			adLoadingTask.execute(adUrl);
		}
	}

	/**
	 * A new VersionController is created for each call.
	 */
	private void checkVersion() {
		VersionController versionController = new VersionController(this.context);
		versionController.checkVersion();
	}

}
