package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the banner JSON into a BannerHolder; any null input, malformed JSON or wrong field type
 * gives null.
 */
public class BannerParser {

	private static final String LOG_TAG;
	private String json;

	public BannerParser(String json) {
		this.json = json;
	}

	public final BannerHolder parse() {
		if (json == null)
			return null;

		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}

		return parseJsonObject(jsonObject);
	}

	private BannerHolder parseJsonObject(JSONObject jsonObject) {
		BannerHolder bannerHolder;
		try {
			bannerHolder = new BannerHolder();

			bannerHolder.setSpaceId(jsonObject.has("spaceid") ? jsonObject
					.getLong("spaceid") : -1L);
			// refresh_time is given in seconds and kept in milliseconds, so 30 becomes 30000; when
			// it is missing, -1 is stored.
			bannerHolder.setRefreshTime(jsonObject.has("refresh_time") ? 1000L * jsonObject
					.getLong("refresh_time") : -1L);

			JSONArray banners = jsonObject.has("banners") ? jsonObject
					.getJSONArray("banners") : null;
			
			// without banners the holder still carries the refresh time
			if(banners == null || banners.length() == 0)
				return bannerHolder;

				// The refresh time is split evenly across the banners, using integer division:
				// 30000 ms over 4 banners gives 7500 ms each.
				long scheduleDuration = bannerHolder.getRefreshTime()
						/ banners.length();
				for (int j = 0; j < banners.length(); j++) {
					JSONObject currentBannerObject = banners.getJSONObject(j);
					
					if(currentBannerObject == null)
						continue;
					
					String type = currentBannerObject.has("source_type") ? currentBannerObject
							.getString("source_type") : "div";

					AdComponent banner = null;
					try {
						banner = AdComponent.create(type);
					} catch (BannerException ex) {
						// A type that AdComponent cannot create is skipped, and the remaining
						// banners are still parsed.
						continue;
					}

					long duration = currentBannerObject
							.has("duration_time") ? currentBannerObject
							.getLong("duration_time")
							: -1L;

					// A missing or non-positive duration falls back to the banner's share of the
					// refresh time, or to 60000 ms when that share is not positive, for example
					// when refresh_time is missing.
					if (duration <= 0)
						duration = scheduleDuration <= 0 ? 60000L
								: scheduleDuration;

					String bugreportUrl = currentBannerObject
							.has("bugreport_url") ? currentBannerObject
							.getString("bugreport_url") : null;

					String src = currentBannerObject.has("src") ? 
							currentBannerObject.getString("src") : null;
					int rotationAnimation = currentBannerObject
							.has("rotation_anim") ? currentBannerObject
							.getInt("rotation_anim") : -1;
					String api = currentBannerObject.has("api") ? currentBannerObject
							.getString("api")
							: null;
					
					banner.setDuration(duration);
					banner.setBugreportUrl(bugreportUrl);
					banner.setSource(src);
					banner.setSourceType(type);
					banner.setRotationAnimation(rotationAnimation);
					banner.setApi(api);

					bannerHolder.addBanner(banner);
				}
		} catch (JSONException e) {
			// A JSON type error anywhere, including in one banner, discards the whole holder
			// instead of returning a partial one.
			bannerHolder = null;
		}

		return bannerHolder;
	}

	@Deprecated
	public interface Constants {


        /**         * Is Native Sdk key.
         */
        public static final String nativeSdk = "native_sdk";
        /**         * Is mad sdk key.
         */
        public static final String madSync = "mad_sync";
        /**         * Current banner sdk version key.
         */
        public static final String localVersion = "local_version";
        /**         * Time interval between last sdk update and current time key.
         */
        public static final String lastUpdate = "last_update";
        /**         * Cookies for communication with mad server key.
         */
        public static final String madCookie = "mad_cookie";
        /**         * Banner way-to-show type constant "div".
         */
        public static final String divType = "div";
        /**         * Banner way-to-show type constant "html".
         */
        public static final String htmlType = "html";
        /**         * Banner way-to-show type constant "script".
         */
        public static final String scriptType = "script";
        /**         * Banner way-to-show type constant "url".
         */
        public static final String urlType = "url";
        /**         * Ormma versions file name.
         */
        public static final String ormmaVersions = "ormma_versions";
        /**         * Ormma bridge versions file name.
         */
        public static final String ormmaBridgeVersions = "ormma_bridge_versions";
        /**         * Mraid versions file name.
         */
        public static final String mraidVersions = "mraid_versions";
        /**         * Event reporter versions file name.
         */
        public static final String eventReporterVersions
                                                                = "event_reporter_versions";
        /**
         * Builder versions file name.
         */
        public static final String builderVersions
                                                                = "builder_versions";
        /**         * "3gp" extension.
         */
        public static final String video3gpExtension = ".3gp";
        /**         * "mp4" extension.
         */
        public static final String videoMp4Extension = ".mp4";
        /**         * "mp3" extension.
         */
        public static final String audioMp3Extension = ".mp3";
        /**         * "ogg" extension.
         */
        public static final String oggExtension = ".ogg";
        /**         * "gif" extension.
         */
        public static final String gifExtension = ".gif";
        /**         * "jpeg" extension.
         */
        public static final String jpegExtension = ".jpeg";
        /**         * "jpg" extension.
         */
        public static final String jpgExtension = ".jpg";
        /**         * "bmp" extension.
         */
        public static final String bmpExtension = ".bmp";
        /**         * "png" extension.
         */
        public static final String pngExtension = ".png";
        /**         * Creates call scheme "tel".
         */
        public static final String telScheme = "tel";
        /**         * Create sms scheme "sms".
         */
        public static final String smsScheme = "sms";
        /**         * Create mail scheme "mailto".
         */
        public static final String mailtoScheme = "mailto";
        /**
         * Show action.
         */
        public static final String showAction = "show";
        /**
         * Specifies market link for Google PLay.
         */
        public static final String marketScheme = "market";
        /**
         * Media extension - ".3gp" for scanning memory card.
         */
        public static final String mediaExt3gp = ".3gp";
        /**
         * Media extension - ".mp4" for scanning memory card.
         */
        public static final String mediaExtMp4 = ".mp4";
        /**
         * Open URL action for MRAID.
         */
        public static final String openUrlAction = "open_url";
        /**
         * Action starts video preview on AdView.
         */
        public static final String videoPlayAction = "video_play";
        /**
         * Action plays audio from url.
         */
        public static final String audioPlayAction = "audio_play";
        /**
         * Page "open map" action for showing list of addresses on Google map.
         */
        public static final String openMapAction = "open_map";
        /**
         * Action for call to number.
         */
        public static final String makeCallAction = "make_call";
        /**
         * Action for sending mail.
         */
        public static final String sendMailAction = "send_mail";
        /**
         * Action for sending sms.
         */
        public static final String sendSmsAction = "send_sms";
        /**
         * Action for storing picture.
         */
        public static final String storePictureAction = "store_picture";
        /**
         * Action for adding events to calendar.
         */
        public static final String createEventAction = "create_event";
        public static final String responseKey = "response";
        /**
         * Space id key for json.
         */
        public static final String spaceIdKey = "spaceid";
        /**
         * Banners array key.
         */
        public static final String bannersKey = "banners";
        /**
         * Refresh time key in json.
         */
        public static final String refreshTimeKey = "refresh_time";
        /**
         * Rotation animation key in json.
         */
        public static final String rotationAnimKey = "rotation_anim";
        /**
         * Duration time key in json.
         */
        public static final String durationTimeKey = "duration_time";
        /**
         * Bugreport key for json.
         */
        public static final String bugreportUrlKey = "bugreport_url";
        /**
         * Source url key for json.
         */
        public static final String srcKey = "src";
        /**
         * Source type key for json.
         */
        public static final String sourceTypeKey = "source_type";
        /**
         * Banner type key.
         */
        public static final String vendorKey = "vendor";
        /**
         * API creative key for json.
         */
        public static final String apiKey = "api";
        /**
         * Ormma.js script name.
         */
        public static final String ormmaScript = "ormma.js";
        /**
         * Ormma_bridge.js script name.
         */
        public static final String ormmaBridgeScript = "ormma_bridge.js";
        /**
         * Mraid.js script name.
         */
        public static final String mraidScript = "mraid.js";
        /**
         * Builder.js script name.
         */
        public static final String builderScript = "builder.js";
        /**
         * event_reporter.js script name.
         */
        public static final String eventReporterScript = "event_reporter.js";


		public void onShow();
		public void onHide();
	}

	static {
		LOG_TAG = BannerParser.class.getSimpleName();
	}
}
