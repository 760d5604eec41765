/*
 * Assembles the query URL for an ad request from device, network, app and permission details plus
 * the caller's ids, count, format, flags and size. Each value goes through appendParam, which
 * drops empty ones, URL-encodes the rest as &key=value and mirrors the raw pair into the static
 * log, which buildUrl restarts with the current date on each call. The granted-permission checks
 * produce one comma-separated permissions value. buildBaseParams and appendPermissions repeat
 * parts of that sequence on their own: the first returns the partly built URL without restarting
 * the log, the second adds only the permissions value to a given builder.
 */
package com.mad.ad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.net.URLEncoder;
import java.util.Date;

import unnamed.DeviceUtil;

/**
 * This is the base class for request objects. The request objects encapsulate the information
 * required by the server in order to deliver appropriately matching ads.
 */
public class BaseRequest {

    /**
     * Query parameter keys; the VERSION key is written directly as the first pair, the others go
     * through appendParam.
     */
    private static final String VERSION = "v";
    private static final String PARTNER_ID = "pid";
    private static final String SPACE_ID = "p";
    private static final String SITE_TYPE = "sitetype";
    private static final String AD_COUNT = "num";

    private static final String DEVICE_IP = "devip";

    // User-Agent
    private static final String USER_AGENT = "ua";
    private static final String FORMAT = "format";
    private static final String OWN_ID = "ownid";
    private static final String ANDROID_ID = "androidid";
    private static final String MAC_MD5 = "macmd5";
    private static final String ODIN = "odin";
    private static final String APP_NAME = "appname";
    private static final String UID = "uid";
    private static final String OPERATOR = "op";
    private static final String CARRIER_CODE = "carriercode";
    private static final String NET_TYPE = "nettype";
    private static final String LOCALIZATION = "localization";
    private static final String HEIGHT = "h";
    private static final String WIDTH = "w";
    private static final String RESOLUTION = "resolution";
    private static final String TEST_MODE = "testmode";
    private static final String DEBUG = "debug";

    /**
     * Tokens joined into the permissions value, one per granted Android permission; network stands
     * for INTERNET and photoalbum for WRITE_EXTERNAL_STORAGE.
     */
    private static final String LOCATION = "location";
    private static final String WIFI_STATE = "wifi_state";
    private static final String NETWORK_STATE = "network_state";
    private static final String COARSE_LOCATION = "coarse_location";
    private static final String FINE_LOCATION = "fine_location";
    private static final String SEND_SMS = "send_sms";
    private static final String CALL_PHONE = "call_phone";
    private static final String NETWORK = "network";
    private static final String PHOTO_ALBUM = "photoalbum";
    private static final String READ_CALENDAR = "read_calendar";
    private static final String WRITE_CALENDAR = "write_calendar";

    /**
     * The request prefix ends in '?', so the first pair, the version, is appended with no leading
     * '&'.
     */
    private static final String AD_SERVER_BASE = "http://p.adserver.example/";
    private static final String AD_SERVER_MOB_URL = AD_SERVER_BASE + "mob?";

    private static final String BANNER_EMULATOR_BASE = "http://banner-emulator.example/";
    private static final String BANNER_EMULATOR_AD_URL = BANNER_EMULATOR_BASE + "ad?";

    /**
     * Static and shared by all requests; holds a date line followed by one readable key=value line
     * per appended parameter.
     */
    @Deprecated
    private static StringBuilder log = new StringBuilder(new Date().toString());

    /**
     * Builds the ad request URL and records the appended parameters in the log.
     */
    static String buildUrl(final Context ctx, final Dimension dimension,
            final String partnerId, final String spaceId, final int count, final String format,
            final boolean test, final boolean debug) {

        // Restarts the log for this request with the current date and a newline, before any
        // parameter line is added.
        log = new StringBuilder(new StringBuilder(new Date().toString()).append("\n").toString());

        final StringBuilder adUrl = new StringBuilder(AD_SERVER_MOB_URL);

        // The version pair is written raw, not through appendParam, so it is never skipped or
        // encoded; e.g. versionName 1.2 gives ?v=1.2. getVersionName runs a second time for the
        // log line.
        adUrl.append(VERSION + "=").append(getVersionName(ctx));
        log.append(VERSION + "=").append(getVersionName(ctx)).append("\n");
        // Site type is always the constant 2 in this builder.
        appendParam(adUrl, SITE_TYPE, "2");

        appendParam(adUrl, DEVICE_IP, DeviceUtil.getIpAddress(ctx));

        final String androidId = DeviceUtil.getAndroidId(ctx);
        appendParam(adUrl, ANDROID_ID, androidId);

        // The UID is derived by DeviceUtil from the Android id alone, passed as a one-element
        // array.
        appendParam(adUrl, UID, DeviceUtil.buildUuid(new String[]{androidId}));
        appendParam(adUrl, OWN_ID, DeviceUtil.getDeviceId(ctx));
        appendParam(adUrl, MAC_MD5, DeviceUtil.getHashedMac(ctx));
        appendParam(adUrl, ODIN, DeviceUtil.getHashedMacSha1(ctx));
        appendParam(adUrl, APP_NAME, DeviceUtil.getPackageName(ctx));
        appendParam(adUrl, OPERATOR, DeviceUtil.getNetworkOperatorName(ctx));
        appendParam(adUrl, CARRIER_CODE, DeviceUtil.getMccMnc(ctx));
        appendParam(adUrl, NET_TYPE, DeviceUtil.getConnectionType(ctx));

        // Tokens are appended in this fixed order for each permission the caller or this app
        // holds; with none granted the value is empty and appendParam leaves the permissions
        // parameter out.
        final StringBuilder permissions = new StringBuilder();
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(NETWORK, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(COARSE_LOCATION, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(FINE_LOCATION, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(NETWORK_STATE, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(WIFI_STATE, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(SEND_SMS, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(CALL_PHONE, permissions);
        }
        if (ctx.checkCallingOrSelfPermission("android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(WRITE_CALENDAR, permissions);
        }
        if (ctx.checkCallingOrSelfPermission("android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(READ_CALENDAR, permissions);
        }
        // Granted external-storage write access is reported under the photoalbum token.
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PHOTO_ALBUM, permissions);
        }

        appendParam(adUrl, "permissions", permissions.toString());
        appendParam(adUrl, PARTNER_ID, partnerId);
        appendParam(adUrl, SPACE_ID, spaceId);
        // The count is sent as its decimal text, e.g. 3 becomes &num=3; its range is not checked
        // here.
        appendParam(adUrl, AD_COUNT, new StringBuilder(String.valueOf(count)).toString());
        appendParam(adUrl, FORMAT, format);
        // Both flags are always sent, as true or false, since their text is never empty.
        appendParam(adUrl, TEST_MODE, Boolean.toString(test));
        appendParam(adUrl, DEBUG, Boolean.toString(debug));

        // Size keys are sent only with a dimension, height before width: MAD_SIZE_320x50 yields
        // &h=50&w=320, and a custom 0x0 dimension sends h=0 and w=0.
        if (dimension != null) {
            appendParam(adUrl, HEIGHT, String.valueOf(dimension.getHeight()));
            appendParam(adUrl, WIDTH, String.valueOf(dimension.getWidth()));
        }
        return adUrl.toString();
    }

    /**
     * Builds the same version, device and permissions prefix as buildUrl and returns the builder
     * for further appending; it appends to the existing log instead of restarting it.
     */
    private static StringBuilder buildBaseParams(final Context ctx) {
        final StringBuilder adUrl = new StringBuilder(AD_SERVER_MOB_URL);

        adUrl.append(VERSION + "=").append(getVersionName(ctx));
        log.append(VERSION + "=").append(getVersionName(ctx)).append("\n");
        appendParam(adUrl, SITE_TYPE, "2");

        appendParam(adUrl, DEVICE_IP, DeviceUtil.getIpAddress(ctx));

        final String androidId = DeviceUtil.getAndroidId(ctx);
        appendParam(adUrl, ANDROID_ID, androidId);

        appendParam(adUrl, UID, DeviceUtil.buildUuid(new String[]{androidId}));
        appendParam(adUrl, OWN_ID, DeviceUtil.getDeviceId(ctx));
        appendParam(adUrl, MAC_MD5, DeviceUtil.getHashedMac(ctx));
        appendParam(adUrl, ODIN, DeviceUtil.getHashedMacSha1(ctx));
        appendParam(adUrl, APP_NAME, DeviceUtil.getPackageName(ctx));
        appendParam(adUrl, OPERATOR, DeviceUtil.getNetworkOperatorName(ctx));
        appendParam(adUrl, CARRIER_CODE, DeviceUtil.getMccMnc(ctx));
        appendParam(adUrl, NET_TYPE, DeviceUtil.getConnectionType(ctx));

        final StringBuilder permissions = new StringBuilder();
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(NETWORK, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(COARSE_LOCATION, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(FINE_LOCATION, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(NETWORK_STATE, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(WIFI_STATE, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(SEND_SMS, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(CALL_PHONE, permissions);
        }
        if (ctx.checkCallingOrSelfPermission("android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(WRITE_CALENDAR, permissions);
        }
        if (ctx.checkCallingOrSelfPermission("android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(READ_CALENDAR, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PHOTO_ALBUM, permissions);
        }

        appendParam(adUrl, "permissions", permissions.toString());
        return adUrl;
    }

    /**
     * Computes only the permissions value, with the same checks and order as buildUrl, and appends
     * it to adUrl.
     */
    private static void appendPermissions(final Context ctx, final StringBuilder adUrl) {
        final StringBuilder permissions = new StringBuilder();
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(NETWORK, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(COARSE_LOCATION, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(FINE_LOCATION, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(NETWORK_STATE, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(WIFI_STATE, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(SEND_SMS, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(CALL_PHONE, permissions);
        }
        if (ctx.checkCallingOrSelfPermission("android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(WRITE_CALENDAR, permissions);
        }
        if (ctx.checkCallingOrSelfPermission("android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            appendPermission(READ_CALENDAR, permissions);
        }
        if (ctx.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            appendPermission(PHOTO_ALBUM, permissions);
        }

        appendParam(adUrl, "permissions", permissions.toString());
    }

    /**
     * Joins tokens with commas and no spaces; e.g. network then fine_location gives
     * network,fine_location.
     */
    private static void appendPermission(final String permission, final StringBuilder permissions) {
        if (permissions.length() > 0) {
            permissions.append(",");
        }
        permissions.append(permission);
    }

    static void appendParam(final StringBuilder url, final String key, final Object object) {
        // Null values and values that are empty after trimming add nothing to either the URL or
        // the log.
        if (object != null) {
            final String value = object.toString().trim();
            if (value.length() != 0) {
                // Key and trimmed value are form-encoded, so a value a b is sent as a+b and an
                // ampersand as %26, keeping each pair separable.
                url.append("&").append(URLEncoder.encode(key)).append("=")
                        .append(URLEncoder.encode(value));
                // The log receives the unencoded key and value.
                log.append(key).append("=").append(value).append("\n");
            }
        }
    }

    private static String getVersionName(final Context context) {
        // Returned only when the package manager cannot find this app's own package; a found
        // package's versionName is returned as is.
        String versionName = "0.1";
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
}
