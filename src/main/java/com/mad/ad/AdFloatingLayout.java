/*
 * Floats an ad banner over a ListView, pinned to the top or bottom edge of this RelativeLayout.
 * Construction builds a container holding the banner, plus a spacer view as tall as the banner.
 * setListView adds that spacer as the list's header or footer, so the first or last row is not
 * covered. attachAdViewToContainer then places the container and, if custom close is on, the close
 * button. Banner updates pass through a Handler, scroll state changes slide the container, and the
 * close button leads to dismiss, either directly or after a listener approves.
 */
package com.mad.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import unnamed.AdBannerView;
import unnamed.DeviceUtil;
import unnamed.AnimationFactory;
import unnamed.AnimationConfig;

/**
 * Serves as the banner's callback (onBannerShown), the close button's click listener and the
 * list's scroll listener, so all three event sources meet in this class.
 */
public final class AdFloatingLayout extends RelativeLayout implements
		android.view.View.OnClickListener, AbsListView.OnScrollListener, AdBannerView.Callback {
	private static final String TAG = "AdListView";
	/**
	 * These fixed ids let RelativeLayout rules find views: close button params align to BANNER_ID,
	 * the footer rule puts the banner below CLOSE_BUTTON_ID, and onClick recognises the button by
	 * its id.
	 */
	private static final int CONTAINER_ID = 1000000;
	private static final int BANNER_ID = 1000001;
	/** 关闭按钮的位置偏差 */
	private static final float CLOSE_OFFSET_DP = 14F;
	/**
	 * Side of the square close button in dip; at a density factor of 1.5 it becomes 48 px.
	 */
	private static final float CLOSE_BUTTON_SIZE_DP = 32F;
	private static final boolean ENABLE_LOGGING = false;
	private static final boolean ENABLE_CACHE = false;
	/** dimension of banner */
	private Dimension dimension;
	/**
	 * Partner and space ids reach the banner's constructor in createBanner, so they must be set
	 * before createLayout runs; the setters also push new values into the current banner.
	 */
	private String partnerId;
	private String spaceId;
	private boolean testMode;
	private boolean debugMode;
	/** 当广告条在Listview标题栏 */
	public static final int IN_HEADER = 1;
	/** 当广告条在Listview底部 */
	public static final int IN_FOOTER = 2;
	private static final int CLOSE_BUTTON_ID = 100002;
	/** 广告条容器 */
	private RelativeLayout container;
	/** 占位标签，挡住listview的第一行 */
	private View spacerView;
	/** 关闭按钮 */
	private ImageButton closeButton;
	/** 已经绑定的list view */
	private ListView listView;
	/** 广告条 */
	private AdStaticView bannerView;
	/**
	 * 宽度 单位为px
	 */
	private int widthPx;
	/**
	 * 高度 单位为px
	 */
	private int heightPx;
	/**
	 * External listener that receives every scroll callback after this layout has handled it.
	 */
	private AbsListView.OnScrollListener scrollListener;
	/**
	 * When set, a close click only asks this listener, and removal waits for onCloseApproved; when
	 * null, a click dismisses at once.
	 */
	private OnFloatingCloseListener closeListener;
	/** true为标题栏位置 */
	private boolean isHeaderPlacement = true;
	/** true为显示关闭*/
	private boolean useCustomClose;
	/**
	 * Cleared in showBannerInContainer and set in onBannerShown, so the close button animation
	 * starts once per banner.
	 */
	private boolean isAnimationRunning = false;
	/**
	 * True from the first non-idle scroll state until the next idle state, so the slide-out
	 * animation starts once per scroll gesture.
	 */
	private boolean isScrolling;
	/**
	 * Listener attached to the animation that animateContainer(true, ...) starts. The banner is
	 * visible while it runs and becomes GONE when it ends.
	 */
	private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
		public final void onAnimationEnd(Animation animation) {
			bannerView.setVisibility(View.GONE);
		}

		public final void onAnimationRepeat(Animation animation) {
		}

		public final void onAnimationStart(Animation animation) {
			bannerView.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Attached to the animation that animateContainer(false, ...) starts when scrolling stops; it
	 * keeps the banner visible at both start and end.
	 */
	private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
		public final void onAnimationEnd(Animation animation) {
			bannerView.setVisibility(View.VISIBLE);
		}

		public final void onAnimationRepeat(Animation animation) {
		}

		public final void onAnimationStart(Animation animation) {
			bannerView.setVisibility(View.VISIBLE);
		}
	};

	/** 关闭按钮尚未创建 */
	private boolean closeButtonPending = true;
	/**
	 * Each constructor builds this on the constructing thread's looper. Message 1 carries an
	 * AdRequest under "request"; message 2 carries an optional "url" for rebuilding the banner.
	 */
	private Handler handler;

	/**
	 * Reads isHeaderPlacement when called, so setAdViewPlace has to come first. The spacer was
	 * made in the constructor, so it already exists here.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
		// The banner hides while the list scrolls and comes back when it is idle.
		this.listView.setOnScrollListener(this);
		if (isHeaderPlacement) {
			this.listView.addHeaderView(spacerView);
			this.listView.setHeaderDividersEnabled(false);
		} else {
			this.listView.addFooterView(spacerView);
			this.listView.setFooterDividersEnabled(false);
		}
	}

	/**
	 * Any value other than IN_HEADER selects footer placement, e.g. 0 or 3 both act like
	 * IN_FOOTER. The choice is copied to the banner and later read by the list binding, container
	 * params, close button params and animations.
	 */
	public void setAdViewPlace(int place) {
		if (place == IN_HEADER) {
			isHeaderPlacement = true;
		} else {
			isHeaderPlacement = false;
		}
		if (isHeaderPlacement) {
			bannerView.placement = IN_HEADER;
		} else {
			bannerView.placement = IN_FOOTER;
		}
	}

	/**
	 * @param isUseCustomClose
	 *            if is true,useCustomClose = true ,Otherwise useClose= false
	 */
	public void useCustomClose(boolean isUseCustomClose) {
		// Read by attachAdViewToContainer, which is the only place the button is built, so this
		// must be set before that call for a close button to appear.
		this.useCustomClose = isUseCustomClose;
	}

	@SuppressLint("HandlerLeak")
	public AdFloatingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Message 1 forwards the request to the current banner on this handler's thread. Message 2
		// replaces the banner object, re-registers listeners and the id, and inserts it into the
		// container.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					AdRequest request = (AdRequest) msg.getData()
							.getSerializable("request");
					bannerView.showBanners(request);
				}
				if (msg.what == 2) {
					Bundle bundle = msg.getData();
					String url = bundle.getString("url");
					// A null url builds a plain banner; otherwise the url is given as content to
					// the constructor that takes an empty string and a flag. The id must be set
					// before insertion because the close button rules refer to BANNER_ID.
					if (url == null) {
						bannerView = new AdStaticView(getContext(), dimension,
								partnerId, spaceId);
					} else {
						bannerView = new AdStaticView(getContext(), dimension,
								partnerId, spaceId, "", url, true);
					}
					setBannerListeners();
					bannerView.setId(BANNER_ID);
					showBannerInContainer();
				}
			}
		};
		Log.d(TAG, "child count = " + getChildCount());
		// Must run before createLayout, since the banner reads dimension and the ids and the
		// spacer reads heightPx. When a size is missing, dimension stays null and the spacer gets
		// height 0.
		parseAttributes(attrs);

		createLayout(null);
	}

	@SuppressLint("HandlerLeak")
	public AdFloatingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					AdRequest request = (AdRequest) msg.getData()
							.getSerializable("request");
					bannerView.showBanners(request);
				}
				if (msg.what == 2) {
					Bundle bundle = msg.getData();
					String url = bundle.getString("url");
					if (url == null) {
						bannerView = new AdStaticView(getContext(), dimension,
								partnerId, spaceId);
					} else {
						bannerView = new AdStaticView(getContext(), dimension,
								partnerId, spaceId, "", url, true);
					}
					setBannerListeners();
					bannerView.setId(BANNER_ID);
					showBannerInContainer();
				}
			}
		};
		Log.d(TAG, "child count = " + getChildCount());
		parseAttributes(attrs);

		createLayout(null);
	}

	/**
	 * This constructor takes the banner's size from its dimension argument; the width and height
	 * strings are not read.
	 */
	@SuppressLint("HandlerLeak")
	public AdFloatingLayout(Context context, Dimension dimension,
			String adWidth, String adHeight) {
		super(context);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					AdRequest request = (AdRequest) msg.getData()
							.getSerializable("request");
					bannerView.showBanners(request);
				}
				if (msg.what == 2) {
					Bundle bundle = msg.getData();
					String url = bundle.getString("url");
					if (url == null) {
						bannerView = new AdStaticView(getContext(), AdFloatingLayout.this.dimension,
								partnerId, spaceId);
					} else {
						bannerView = new AdStaticView(getContext(), AdFloatingLayout.this.dimension,
								partnerId, spaceId, "", url, true);
					}
					setBannerListeners();
					bannerView.setId(BANNER_ID);
					showBannerInContainer();
				}
			}
		};
		// Stored before createLayout so createBanner and createSpacerView see the size; the
		// partner and space ids stay null until their setters are called.
		this.dimension = dimension;
		computeSizePx(context, dimension);
		createLayout(null);
	}

	/**
	 * 
	 * @param dimension
	 *            广告尺寸
	 * @param partnerId
	 *            开发者ID
	 * @param spaceId
	 *            广告位ID
	 * @param testMode
	 *            测试模式
	 * @param debugMode
	 *            调试模式
	 */
	@SuppressLint("HandlerLeak")
	public AdFloatingLayout(Context context, Dimension dimension,
			String partnerId, String spaceId, boolean testMode, boolean debugMode) {
		super(context);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					AdRequest request = (AdRequest) msg.getData()
							.getSerializable("request");
					bannerView.showBanners(request);
				}
				if (msg.what == 2) {
					Bundle bundle = msg.getData();
					String url = bundle.getString("url");
					if (url == null) {
						bannerView = new AdStaticView(getContext(), AdFloatingLayout.this.dimension,
								AdFloatingLayout.this.partnerId, AdFloatingLayout.this.spaceId);
					} else {
						bannerView = new AdStaticView(getContext(), AdFloatingLayout.this.dimension,
								AdFloatingLayout.this.partnerId, AdFloatingLayout.this.spaceId, "", url, true);
					}
					setBannerListeners();
					bannerView.setId(BANNER_ID);
					showBannerInContainer();
				}
			}
		};
		// All fields are assigned before computeSizePx and createLayout, because createBanner
		// passes them straight to the banner.
		this.dimension = dimension;
		this.partnerId = partnerId;
		this.spaceId = spaceId;
		this.testMode = testMode;
		this.debugMode = debugMode;
		computeSizePx(context, dimension);
		createLayout(null);
	}

	/**
	 * Wraps the request in a Bundle as a Serializable and posts it, so the banner's showBanners
	 * runs on the handler's looper thread rather than the caller's.
	 */
	public void showBanners(AdRequest adRequest) {
		Message message = handler.obtainMessage(1);
		Bundle bundle = new Bundle();
		bundle.putSerializable("request", adRequest);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	/**
	 * @return adid
	 */
	private String getBannerSpaceId() {
		// Reads the value from the banner, which can differ from this layout's spaceId field if
		// the banner was changed directly.
		return bannerView.getSpaceId();
	}

	/**
	 * 设置adid
	 * 
	 */
	public void setSpaceId(String adid) {
		// Updates both this field, used when a banner is rebuilt, and the live banner.
		this.spaceId = adid;
		bannerView.setSpaceId(adid);
	}

	/**
	 * 
	 * @return partnerId
	 */
	private String getBannerPartnerId() {
		return bannerView.getPartnerId();
	}

	/**
	 * 设置开发者ID
	 * 
	 */
	public void setPartnerId(String appid) {
		this.partnerId = appid;
		bannerView.setPartnerId(appid);
	}

	/**
	 * 设置是否使用内置浏览器
	 */
	public void setUseInternalBrowser(boolean mUseInternalBrowser) {
		bannerView.setUseInternalBrowser(mUseInternalBrowser);
	}

	/**
	 * 判断是否使用内置浏览器
	 */
	public boolean isUseInternalBrowser() {
		return bannerView.isUseInternalBrowser();
	}

	/**
	 * 设置轮播间隔
	 * 
	 */
	public void setDuration(Long mDuration) {
		bannerView.setDuration(mDuration);
	}

	/**
	 * Re-initializes the banner view.
	 */
	@Deprecated
	public final void reinitializeBanner(String html) {
		// Old banner is removed first so the container never holds two views with BANNER_ID; the
		// new banner receives html as content.
		container.removeView(bannerView);
		bannerView = new AdStaticView(getContext(), dimension, partnerId,
				spaceId, "", html, true);
		setBannerListeners();
		bannerView.setId(BANNER_ID);
		showBannerInContainer();
	}

	/**
	 * Replaces the banner view with a freshly created one.
	 */
	@Deprecated
	public final void reinitializeBanner() {
		container.removeView(bannerView);
		bannerView = new AdStaticView(getContext(), dimension, partnerId,
				spaceId);
		setBannerListeners();
		bannerView.setId(BANNER_ID);
		showBannerInContainer();
	}

	/** 将广告条添加到容器中 */
	private void showBannerInContainer() {
		// Cleared so onBannerShown animates the close button again for the new banner.
		isAnimationRunning = false;
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
				bannerView.getLayoutParams());
		bannerParams.addRule(CENTER_HORIZONTAL);
		// Insert index is derived from this layout's child count, not the container's.
		container.addView(bannerView, getChildCount() - 2,
				bannerParams);
		// Starts the new banner with a default request built directly, without the handler.
		bannerView.showBanners(new AdRequest.Builder().getRequest());
		if (isHeaderPlacement) {
			bannerView.placement = IN_HEADER;
		} else {
			bannerView.placement = IN_FOOTER;
		}
		// Close button rules are rebuilt so they point at the new banner; in footer placement this
		// also adds the BELOW rule to the new banner's params.
		if (closeButton != null) {
			closeButton.setLayoutParams(buildCloseButtonParams());
		}
	}

	public void setListener(AdStaticView.AdListener listener) {
		bannerView.setListener(listener);
	}

	public void clearListener() {
		bannerView.clearListener();
	}

	/** 监听广告响应生命事件 */
	private void setBannerListeners() {
		// One listener object is registered on both the event manager and the display manager.
		// Removal and closing take the close button out of the container; attach and reattach add
		// it at the last index so it is drawn above the banner.
		BannerEventListener bannerListener = new BannerEventListener() {

			@Override
			public void onBannerLoaded() {
			}

			@Override
			public boolean shouldShowBanner() {
				return true;
			}

			@Override
			public void onBannerRemoved() {
				if (closeButton != null) {
					container.removeView(closeButton);
				}
			}

			@Override
			public void onBannerClosed() {
				if (closeButton != null) {
					container.removeView(closeButton);
				}
			}

			@Override
			public void onBannerAttached() {
				if (closeButton != null) {
					container.addView(closeButton, container.getChildCount(), buildCloseButtonParams());
				}
			}

			@Override
			public void onBannerReattached() {
				if (closeButton != null) {
					container.addView(closeButton,
							container.getChildCount(),
							buildCloseButtonParams());
				}
			}

			@Override
			public void onBannerClicked() {
			}
		};
		bannerView.eventManager.addListener(bannerListener);
		bannerView.displayManager.addListener(bannerListener);
	}

	/**
	 * Sets an external {@link AbsListView.OnScrollListener} which receives notifications
	 * about
	 * received scroll events.
	 */
	public void setOnListScrollListener(AbsListView.OnScrollListener onScrollListener) {
		scrollListener = onScrollListener;
	}

	/**
	 * Sets the listener that is asked before the ad is closed and is
	 * notified once closing succeeds.
	 * 
	 * @param onFloatingCloseListener
	 *            The callback that is to be used
	 */
	public void setOnFloatingCloseListener(
			OnFloatingCloseListener onFloatingCloseListener) {
		closeListener = onFloatingCloseListener;
	}

	/**
	 * Second step of the listener close flow; without a listener this does nothing, and a close
	 * then happens only through the direct dismiss in onClick.
	 */
	public void onCloseApproved() {
		if (closeListener != null) {
			closeListener.onCloseSuccess(this);
			dismiss();
		}
	}

	@Deprecated
	static final class AttachedListViewException extends RuntimeException {
		public AttachedListViewException() {
			super("List view already attached to MadListLayout");
		}
	}

	/** 创建广告 */
	private void createLayout(String html) {
		// The html argument is not passed on; the banner is built with the test and debug flags.
		// Listeners must be registered before the banner is added, so the attach callbacks can
		// reach the close button logic.
		container = createContainer();
		this.bannerView = createBanner(null);
		setBannerListeners();
		spacerView = createSpacerView();
		addBannerToContainer();
	}

	/**
	 * 创建占位View，高度与广告条相同
	 */
	private View createSpacerView() {
		View spacer = new View(getContext());
		// Uses AbsListView.LayoutParams because the spacer is added to a ListView as a header or
		// footer; its height heightPx reserves the banner's space.
		spacer.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.FILL_PARENT, heightPx));
		return spacer;
	}

	/**
	 * 创建广告
	 */
	private AdStaticView createBanner(String html) {
		AdStaticView banner;
		if (html == null) {
			banner = new AdStaticView(getContext(), dimension, partnerId,
					spaceId, testMode, debugMode);
		} else {
			banner = new AdStaticView(getContext(), dimension, partnerId,
					spaceId, "", html, true);
		}
		// Registering this as callback is what routes onBannerShown here.
		banner.bannerCallback = this;
		banner.setId(BANNER_ID);
		return banner;
	}

	private RelativeLayout createContainer() {
		// Full width and wrapped height, centred; createContainerParams later copies these params
		// and adds the top or bottom rule.
		RelativeLayout container = new RelativeLayout(super.getContext());
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		containerParams.addRule(CENTER_HORIZONTAL);
		container.setLayoutParams(containerParams);
		container.setId(CONTAINER_ID);
		return container;
	}

	/** 添加banner 到 container */
	private void addBannerToContainer() {
		RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
				bannerView.getLayoutParams());
		bannerParams.addRule(CENTER_HORIZONTAL);
		container.addView(bannerView, bannerParams);
	}

	/**
	 * 读取自定义属性 space_id、partner_id、testmode、debug、dimension、
	 * mad_width 和 mad_height（单位为dip）
	 * */
	private void parseAttributes(AttributeSet attrs) {
		// Attribute names are matched without namespace. A later "dimension" attribute replaces dm
		// entirely, so mad_width and mad_height take effect only when they come after it.
		Dimension dm = new Dimension(0, 0);
		partnerId = null;
		int count = attrs.getAttributeCount();
		for (int i = 0; i < count; i++) {
			if (attrs.getAttributeName(i).equals("space_id")) {
				spaceId = attrs.getAttributeValue(i);
			} else if (attrs.getAttributeName(i).equals("partner_id")) {
				partnerId = attrs.getAttributeValue(i);
			} else if (attrs.getAttributeName(i).equals("testmode")) {
				testMode = attrs.getAttributeBooleanValue(i, false);
			} else if (attrs.getAttributeName(i).equals("debug")) {
				debugMode = attrs.getAttributeBooleanValue(i, false);
			} else if (attrs.getAttributeName(i).equals("dimension")) {
				dm = Dimension.fromString(attrs.getAttributeValue(i));
			} else if (attrs.getAttributeName(i).equals("mad_width")) {
				dm.setWidth(attrs.getAttributeIntValue(i, 0));
			} else if (attrs.getAttributeName(i).equals("mad_height")) {
				dm.setHeight(attrs.getAttributeIntValue(i, 0));

			}
		}
		// Any missing or zero size leaves dimension and the pixel sizes unset, so the spacer ends
		// up 0 px tall.
		if (dm == null || dm.getHeight() == 0 || dm.getWidth() == 0) {
			return;
		}
		this.dimension = dm;
		float densityScalingFactor = DeviceUtil.getDensity(getContext());
		// Pixel sizes are dip times the density factor, truncated; e.g. 320×50 dip at 1.5 gives
		// 480×75 px.
		widthPx = (int) (dimension.getWidth() * densityScalingFactor);
		heightPx = (int) (dimension.getHeight() * densityScalingFactor);
	}

	/**
	 * Same conversion as the end of parseAttributes, without validation; e.g. 50 dip at density
	 * 1.75 gives 87.5, truncated to 87 px.
	 */
	private void computeSizePx(final Context context, Dimension dimension) {
		final float densityScalingFactor = DeviceUtil.getDensity(context);
		widthPx = (int) (dimension.getWidth() * densityScalingFactor);
		heightPx = (int) (dimension.getHeight() * densityScalingFactor);
	}

	/**
	 * Same binding as setListView, except this layout is not registered as scroll listener, so
	 * scroll animations stay off.
	 */
	private void bindListView(ListView listView) {
		this.listView = listView;
		if (isHeaderPlacement) {
			this.listView.addHeaderView(spacerView);
			this.listView.setHeaderDividersEnabled(false);
		} else {
			this.listView.addFooterView(spacerView);
			this.listView.setFooterDividersEnabled(false);
		}
	}

	/** 检测listview是否加入 */
	@Deprecated
	private void ensureNotAttached() {
		if (listView != null) {
			throw new AttachedListViewException();
		}
	}

	/** 将容器加入布局，需要时同时创建关闭按钮 */
	public void attachAdViewToContainer() {
		// Appends the container to this layout, pinned to the top or bottom by placement. The
		// pending flag limits the close button to one creation even if this is called again.
		addView(container, getChildCount(), createContainerParams());
		if (useCustomClose && closeButtonPending) {
			addCloseButton();
			closeButtonPending = false;
		}
	}

	/** 创建关闭按钮并加入容器 */
	private void addCloseButton() {
		closeButton = createCloseButton();
		// Index comes from this layout's child count; with the container as the only child it is
		// 0, so the button goes before the banner in the container.
		container.addView(closeButton, getChildCount() - 1,
				buildCloseButtonParams());
	}

	/**
	 * 创建关闭按钮
	 */
	private ImageButton createCloseButton() {
		// Only the not-pressed state has an image. The button starts GONE and becomes visible in
		// onBannerShown or playShowAnimation.
		StateListDrawable states = new StateListDrawable();
		states.addState(
				new int[] { -android.R.attr.state_pressed },
				new BitmapDrawable(DeviceUtil.loadDensityBitmap(getContext(),
						"close.png", true)));

		ImageButton closeButton = new ImageButton(getContext());
		closeButton.setBackgroundDrawable(states);
		closeButton.setOnClickListener(this);
		closeButton.setId(CLOSE_BUTTON_ID);
		closeButton.setVisibility(View.GONE);
		return closeButton;
	}

	private RelativeLayout.LayoutParams buildCloseButtonParams() {
		final float density = DeviceUtil.getDensity(getContext());
		int buttonSize = (int)(CLOSE_BUTTON_SIZE_DP * density);
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
				buttonSize, buttonSize);
		closeButtonParams.addRule(ALIGN_RIGHT, BANNER_ID);
		// Rounded overlap in px; e.g. 14 dip at density 1.5 gives 21.5, truncated to 21.
		int closeButtonOffset = (int)(CLOSE_OFFSET_DP * density + 0.5F);
		if (isHeaderPlacement) {
			// Header placement: the button sits below the banner, and the negative top margin
			// pulls it up over the banner's bottom edge.
			closeButtonParams.addRule(BELOW, BANNER_ID);
			closeButtonParams.topMargin = -closeButtonOffset;
		} else {
			((RelativeLayout.LayoutParams)bannerView.getLayoutParams()).addRule(BELOW, CLOSE_BUTTON_ID);
			closeButtonParams.bottomMargin = -closeButtonOffset;
		}
		return closeButtonParams;
	}

	/**
	 * 创建动画
	 */
	private Animation createSlideAnimation() {
		Animation animation;
		// Builds the close button's 1000 ms animation with INFINITE repeat, using vertical down
		// for header placement and vertical up for footer placement.
		Dimension dimension = new Dimension(widthPx, heightPx);
		AnimationFactory animationBuilder = new AnimationFactory(
				dimension);
		if (isHeaderPlacement) {
			animation = animationBuilder
					.getAnimation(
							new AnimationConfig(1000L, 0L,
									AnimationConfig.AnimationType.ANIMATION_VERTICAL_DOWN),
							Animation.INFINITE);
		} else {
			animation = animationBuilder
					.getAnimation(
							new AnimationConfig(1000L, 0L,
									AnimationConfig.AnimationType.ANIMATION_VERTICAL_UP),
							Animation.INFINITE);
		}
		return animation;
	}

	private RelativeLayout.LayoutParams createContainerParams() {
		// Copies the container's own width and height, then pins it by placement.
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				container.getLayoutParams());
		if (isHeaderPlacement) {
			containerParams.addRule(ALIGN_PARENT_TOP);
		} else {
			containerParams.addRule(ALIGN_PARENT_BOTTOM);
		}
		return containerParams;
	}

	/**
	 * 将Spacer进行隐藏，并将容器移除
	 */
	private void dismiss() {
		Log.d(TAG, "Dismiss");

		// Needs a bound list view, since listView is dereferenced here. The spacer is hidden
		// together with the container so the list no longer reserves the banner's space.
		listView.getLayoutParams();
		spacerView.setVisibility(View.GONE);
		removeView(container);
	}

	/**
	 * Same spacer hiding as dismiss, but the container stays in the layout.
	 */
	private void hideSpacer() {
		listView.getLayoutParams();
		spacerView.setVisibility(View.GONE);
	}

	/** 展示关闭按钮 */
	private void playShowAnimation() {
		Animation animation;
		// Same animation and visibility steps as onBannerShown, but without the once-per-banner
		// guard.
		if (useCustomClose) {
			Dimension dimension = new Dimension(widthPx, heightPx);
			AnimationFactory animationBuilder = new AnimationFactory(
					dimension);
			if (isHeaderPlacement) {
				animation = animationBuilder
						.getAnimation(
								new AnimationConfig(1000L, 0L,
										AnimationConfig.AnimationType.ANIMATION_VERTICAL_DOWN),
								Animation.INFINITE);
			} else {
				animation = animationBuilder
						.getAnimation(
								new AnimationConfig(1000L, 0L,
										AnimationConfig.AnimationType.ANIMATION_VERTICAL_UP),
								Animation.INFINITE);
			}
			closeButton.setVisibility(View.VISIBLE);
			closeButton.startAnimation(animation);
		}
	}

	/**
	 * isShow true runs when scrolling starts: a 200 ms animation with no repeat whose listener
	 * hides the banner when it ends. isShow false runs when scrolling stops: an INFINITE 200 ms
	 * animation whose listener keeps the banner visible. In each case the direction is flipped
	 * between header and footer.
	 */
	private void animateContainer(boolean isShow, boolean isTop) {
		Animation inOutAnimation;
		Dimension dimension = new Dimension(widthPx, heightPx);
		if (isShow) {
			isScrolling = true;
			AnimationFactory animationBuilder = new AnimationFactory(
					dimension);
			if (isTop) {
				inOutAnimation = animationBuilder
						.getAnimation(
								new AnimationConfig(200L, 0L,
										AnimationConfig.AnimationType.ANIMATION_VERTICAL_UP),
								0);
			} else {
				inOutAnimation = animationBuilder
						.getAnimation(
								new AnimationConfig(200L, 0L,
										AnimationConfig.AnimationType.ANIMATION_VERTICAL_DOWN),
								0);
			}
			inOutAnimation.setAnimationListener(showAnimationListener);
		} else {
			isScrolling = false;
			AnimationFactory animationBuilder = new AnimationFactory(
					dimension);
			if (isTop) {
				inOutAnimation = animationBuilder
						.getAnimation(
								new AnimationConfig(200L, 0L,
										AnimationConfig.AnimationType.ANIMATION_VERTICAL_DOWN),
								Animation.INFINITE);
			} else {
				inOutAnimation = animationBuilder
						.getAnimation(
								new AnimationConfig(200L, 0L,
										AnimationConfig.AnimationType.ANIMATION_VERTICAL_UP),
								Animation.INFINITE);
			}
			inOutAnimation.setAnimationListener(hideAnimationListener);
		}
		container.startAnimation(inOutAnimation);
	}

	/**
	 * Builds the same animation as the isShow branch of animateContainer.
	 */
	private static Animation createSlideInAnimation(Dimension dimension, boolean isTop) {
		Animation inOutAnimation;
		AnimationFactory animationBuilder = new AnimationFactory(
				dimension);
		if (isTop) {
			inOutAnimation = animationBuilder
					.getAnimation(
							new AnimationConfig(200L, 0L,
									AnimationConfig.AnimationType.ANIMATION_VERTICAL_UP),
							0);
		} else {
			inOutAnimation = animationBuilder
					.getAnimation(
							new AnimationConfig(200L, 0L,
									AnimationConfig.AnimationType.ANIMATION_VERTICAL_DOWN),
							0);
		}
		return inOutAnimation;
	}

	/**
	 * Builds the same animation as the isShow false branch of animateContainer.
	 */
	private static Animation createSlideOutAnimation(Dimension dimension, boolean isTop) {
		Animation inOutAnimation;
		AnimationFactory animationBuilder = new AnimationFactory(
				dimension);
		if (isTop) {
			inOutAnimation = animationBuilder
					.getAnimation(
							new AnimationConfig(200L, 0L,
									AnimationConfig.AnimationType.ANIMATION_VERTICAL_DOWN),
							Animation.INFINITE);
		} else {
			inOutAnimation = animationBuilder
					.getAnimation(
							new AnimationConfig(200L, 0L,
									AnimationConfig.AnimationType.ANIMATION_VERTICAL_UP),
							Animation.INFINITE);
		}
		return inOutAnimation;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the close button id is acted on. With a listener, this only calls onCloseRequested,
		// and removal waits for onCloseApproved.
		if (id == CLOSE_BUTTON_ID) {
			Log.w(TAG, "onCLick onCloseButton click");
			if (closeListener != null) {
				closeListener.onCloseRequested(this);
			} else {
				dismiss();
			}
		}
	}

	@Override
	public void onBannerShown() {
		// A second shown event for the same banner is ignored until showBannerInContainer clears
		// the flag.
		if (!isAnimationRunning) {
			isAnimationRunning = true;
			if (useCustomClose) {
				Animation ani = createSlideAnimation();
				closeButton.setVisibility(View.VISIBLE);
				closeButton.startAnimation(ani);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forwards only; this layout does nothing on plain scroll offsets.
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle brings the banner back. Fling, touch scroll and any other state start the hide
		// animation, but only when not already scrolling.
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			animateContainer(false, isHeaderPlacement);
			break;
		case SCROLL_STATE_FLING:
		case SCROLL_STATE_TOUCH_SCROLL:
		default:
			if (!isScrolling) {
				animateContainer(true, isHeaderPlacement);
			}
			break;
		}
		if (scrollListener != null) {
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(view, scrollState);
			}
		}
	}

	/**
	 * Two-step close contract: onCloseRequested comes from a button click, and onCloseSuccess
	 * comes from onCloseApproved just before dismiss.
	 */
	public static interface OnFloatingCloseListener {
		void onCloseRequested(View ad);

		void onCloseSuccess(View ad);
	}
}
