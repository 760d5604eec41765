/*
 * Field names of the banner server's JSON response; BannerParser reads these names as literals, so
 * a change here must be matched there.
 */
package unnamed;

interface BannerKeys {

	public static final String responseKey = "response";
	
	public static final String spaceIdKey = "spaceid";
	
	public static final String bannersKey = "banners";
	
	public static final String refreshTimeKey = "refresh_time";
	
	public static final String rotationAnimKey = "rotation_anim";
	
	public static final String durationTimeKey = "duration_time";
	
	public static final String bugreportUrlKey = "bugreport_url";
	
	public static final String srcKey = "src";
	
	public static final String sourceTypeKey = "source_type";
	
	public static final String vendorKey = "vendor";
	
	public static final String apiKey = "api";
}
