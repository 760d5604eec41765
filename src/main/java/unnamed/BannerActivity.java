/*
 * Abstract fullscreen activity that shows an OrmmaView for the space id given in the launching
 * intent. The view sits in a vertically centered ScrollView inside a RelativeLayout root. A close
 * button that finishes the activity can be added right away with addCloseButton, or later with
 * scheduleCloseButton: its Timer fires on a background thread and hands the work to a Handler so
 * the view change runs on the Handler's thread. The ad listener is held only weakly and forwarded
 * to the OrmmaView.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.mad.ad.AdStaticView;
import com.mad.view.OrmmaView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BannerActivity extends Activity {
	private ImageView closeButton;
	private static final float CLOSE_BUTTON_SIZE_DP = 32.0f;
	private static final float CLOSE_BUTTON_MARGIN_DP = 10.0f;
	private RelativeLayout rootLayout;
	private WeakReference<AdStaticView.AdListener> adListener;
	public OrmmaView ormmaView;
	/**
	 * Intent extra read in onCreate; getExtras returns null for an intent without extras, so the
	 * launching intent must carry a bundle.
	 */
	private  static  String SPACE_ID_KEY = "space_id";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView further down, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        Bundle extras = getIntent().getExtras();
        rootLayout = new RelativeLayout(this);
		android.widget.RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		rootLayout.setLayoutParams(rootParams);
		android.widget.RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		ScrollView scrollView = new ScrollView(this);
		// The scroll view only wraps its content's height, so this rule centers short ads
		// vertically on the screen.
		scrollParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		scrollView.setLayoutParams(scrollParams);		
		ormmaView = new OrmmaView(this, extras.getString(SPACE_ID_KEY), null);
		// Gives the OrmmaView the same params instance as the scroll view: full width, wrapped
		// height.
		ormmaView.setLayoutParams(scrollView.getLayoutParams());
		scrollView.addView(ormmaView);
		rootLayout.addView(scrollView);
		setContentView(rootLayout);
	}

	/**
	 * Builds the same hierarchy as onCreate and returns the root without setting it as content
	 * view, replacing rootLayout and ormmaView.
	 */
	private View buildLayout(Bundle extras) {
		rootLayout = new RelativeLayout(this);
		android.widget.RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		rootLayout.setLayoutParams(rootParams);
		android.widget.RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		ScrollView scrollView = new ScrollView(this);
		scrollParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		scrollView.setLayoutParams(scrollParams);		
		ormmaView = new OrmmaView(this, extras.getString(SPACE_ID_KEY), null);
		ormmaView.setLayoutParams(scrollView.getLayoutParams());
		scrollView.addView(ormmaView);
		rootLayout.addView(scrollView);
		return rootLayout;
	}

	/**
	 * Must run on the UI thread because it changes the view tree. The button is created once and
	 * reused on later calls.
	 */
	protected final void addCloseButton() {

		if (closeButton == null) {
			closeButton = new ImageButton(this);
			closeButton.setBackgroundDrawable(new BitmapDrawable(DeviceUtil
					.loadDensityBitmap(this, "close.png", true)));
			final BannerActivity banner = this;
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					banner.finish();
				}
			});
		}

		Resources resources = getResources();
		float density = resources.getDisplayMetrics().density;
		// Converts dp to pixels, rounding to nearest; at density 1.5 the size is 32 × 1.5 + 0.5 =
		// 48.5, truncated to 48 px, and the margin is 10 × 1.5 + 0.5 = 15.5, giving 15 px.
		int closeButtonSize = (int) (CLOSE_BUTTON_SIZE_DP * density + 0.5f);
		int closeButtonMargin = (int) (CLOSE_BUTTON_MARGIN_DP * density + 0.5f);

		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				closeButtonSize, closeButtonSize);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.setMargins(closeButtonMargin, closeButtonMargin,
				closeButtonMargin, closeButtonMargin);

		// Detaching first lets repeated calls re-add the same button, since addView throws for a
		// child that already has a parent.
		rootLayout.removeView(closeButton);
		rootLayout.addView(closeButton, closeParams);
	}

	/**
	 * The delay is in milliseconds and is unboxed, so null throws. The Handler binds to the
	 * calling thread's Looper, so call this from the main thread. Each call starts its own Timer
	 * thread.
	 */
	public final void scheduleCloseButton(Long delay) {
		Timer timer = new Timer();
		Handler handler = new Handler();
		timer.schedule(new DelayedCloseTask(handler), delay);
	}

	/**
	 * Runs on the Timer thread, so it only posts CloseButtonTask to the handler instead of
	 * touching views itself.
	 */
	final class DelayedCloseTask extends TimerTask {
		private BannerActivity activity;
		private Handler handler;

		public DelayedCloseTask(Handler handler) {
			this.activity = BannerActivity.this;
			this.handler = handler;
		}

		public final void run() {
			handler.post(activity.new CloseButtonTask());
		}
	}

	final class CloseButtonTask implements Runnable {

		private BannerActivity activity = BannerActivity.this;

		public final void run() {
			activity.addCloseButton();
		}
	}

	private void removeCloseButton() {
		rootLayout.removeView(closeButton);
	}

	/**
	 * Detaches the OrmmaView and close button from the root before the activity is torn down.
	 */
	protected void onDestroy() {
		rootLayout.removeAllViews();
		super.onDestroy();
	}
	/**
	 * ormmaView is created in onCreate, so calling this earlier throws. The weak reference keeps
	 * this activity from holding the listener alive.
	 */
	public void setAdListener(AdStaticView.AdListener adListener) {
		this.adListener = new WeakReference<AdStaticView.AdListener>(adListener);
		ormmaView.setAdListener(this.adListener);
	}

	/**
	 * Acts only while the listener is still reachable. It clears the reference and then detaches
	 * the listener from the OrmmaView.
	 */
	public void clearAdListener() {
		if (adListener != null && adListener.get() != null) {
			adListener.clear();
			ormmaView.removeAdListener();
		}
	}
}
