/*
 * Static helpers that gather device and network facts and load images bundled in the jar. Most
 * readers check a runtime permission first and return null when it is missing, so callers must
 * handle null for MAC, device id, operator, MCC-MNC, IP and connection type. Identifiers are
 * hashed through md5Hex and sha1Hex, and both render digests through toHex. buildUuid hashes its
 * joined components, then formatUuid reshapes the hex into a UUID-like string. Bitmaps are found
 * through the class loader and read straight out of the containing jar, with the density bucket
 * choosing the folder.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.mad.ad.Dimension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class DeviceUtil
{
	/**
	 * Private preferences file and key that hold a cached user agent string.
	 */
	private static final String userAgentPrefName = "MadOrmmaViewUserAgent";
	private static final String userAgentKey = "MadUA";

	private static final String ldpiBucket = "ldpi";
	private static final String mdpiBucket = "mdpi";
	private static final String hdpiBucket = "hdpi";
	private static final String xhdpiBucket = "xhdpi";

	/**
	 * Logical density of the default display, where 1.0 is the 160 dpi baseline.
	 */
	public static float getDensity(final Context context)
	{
		final DisplayMetrics metrics = new DisplayMetrics();
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	/**
	 * Tests upper bounds in ascending order with a 0.01 tolerance, so the first bound reached
	 * wins. For example, 0.75 gives ldpi, 1.005 gives mdpi (near 1.0), 1.33 gives hdpi (below 1.5)
	 * and 2.0 gives xhdpi. Anything above 1.5 plus the tolerance falls into xhdpi.
	 */
	public static String getDensityBucket(final Context context)
	{
		final float density = getDensity(context);

		if (isNear(density, 0.75F) || density < 0.75F) {
			return ldpiBucket;
		} else {
			if (isNear(density, 1.0F) || density < 1.0F) {
				return mdpiBucket;
			}
			else if (isNear(density, 1.5F) || density < 1.5F) {
				return hdpiBucket;
			} else return xhdpiBucket;
		}
	}

	/**
	 * The check is strict, so a difference of exactly 0.01 does not count as near.
	 */
	private static boolean isNear(float a, float b)
	{
		return Math.abs(a - b) < 0.01;
	}
	
	/**
	 * Returns the MD5 hex (32 lowercase chars) of the Wi-Fi MAC string. It returns null without
	 * ACCESS_WIFI_STATE, when there is no MAC, or when MD5 is unavailable.
	 */
	public static String getHashedMac(final Context context)
	{
		String mac = null;

		if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo info = wm.getConnectionInfo();
			mac = info.getMacAddress();
		}
		if (mac != null)
			mac = md5Hex(mac);
		return mac;
	}
	
	/**
	 * Hashes twice: SHA-1 over the 32-char MD5 hex from getHashedMac, giving 40 hex chars. A null
	 * from the first step passes through, and digest or encoding failures also give null.
	 */
	public static String getHashedMacSha1(final Context context)
	{
		String mac = getHashedMac(context);
		try
		{
			if (mac!=null)
				mac = sha1Hex(mac);
		}
		catch (NoSuchAlgorithmException e) { mac = null; }
		catch (UnsupportedEncodingException e) { mac = null; }
		return mac;
	}

	/**
	 * Same permission check as getHashedMac, but returns the raw, unhashed MAC string.
	 */
	private static String getMacAddress(final Context context)
	{
		String mac = null;

		if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo info = wm.getConnectionInfo();
			mac = info.getMacAddress();
		}

		return mac;
	}
	
	/**
	 * Returns the telephony device id, or null when READ_PHONE_STATE is not granted.
	 */
	public static String getDeviceId(final Context context)
	{
		String result = null;

		if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			final TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			result =  tmgr.getDeviceId();
		}

		return result;
	}
	
	/**
	 * build a uuid based on components passed in
	 */
	public static String buildUuid ( String... components )
	{
		// Slots 0 to 8 each add their value plus "::", or just "::" when the value is null or
		// absent, and slot 9 adds its value with no separator. The key therefore always has nine
		// separators: ("a","b") gives "a::b::" followed by seven more "::". The key is SHA-1
		// hashed and then formatted, and more than ten components throws
		// ArrayIndexOutOfBoundsException.
		if(components.length <= 10) {
			StringBuilder string = new StringBuilder();
			String uuid;
			for(int n = 0; n < 10; n++) {
				// Past the end of the array only slot 9 is skipped; earlier missing slots still
				// add "::".
				if(n < components.length || n == 9) {
					if(n >= components.length) {
						continue;
					}
					if(components[n] != null || n == 9) {
						if(n == 9) {
							if(components[n] != null) {
								string.append(components[n]);
							}
						} else {
							string.append(components[n]).append("::");
						}
					} else {
						string.append("::");
					}
				} else {
					string.append("::");
				}
			}

			try {
				// The hex digest is 40 chars, which meets formatUuid's 30-char minimum.
				uuid = DeviceUtil.sha1Hex(string.toString());
			} catch(NoSuchAlgorithmException e) {
				uuid = null;
			} catch(UnsupportedEncodingException e) {
				uuid = null;
			}

			return uuid != null ? formatUuid(uuid) : null;
		}
		
		
		throw new ArrayIndexOutOfBoundsException();
	}
	
	/**
	* transforms a hex string into a string that resembles a standard uuid string
	* @param s the src String
	**/
	private static String formatUuid ( String s ) 
	{
		// Builds 8-4-4-4-12 groups from the first 30 hex chars. The third group is "4" plus chars
		// 12-14, the fourth is a variant digit plus chars 15-17, and the last is chars 18-29.
		// Input shorter than 30 chars gives null; a full result is 36 chars long.
		String uuid = null;
		if ( s.length() < 30 )
		{
			uuid = null;
		}
		else
		{
			uuid = s;
			// create uuid
			String b1 = uuid.substring(0,8),
			b2 = uuid.substring(8,12),
			b3 = uuid.substring(12,15),
			b4 = "",
			b5 = uuid.substring(15,18),
			b6 = uuid.substring(18,30),
			c4 = uuid.substring ( uuid.length() - 1 );
	
			// Maps the final hex digit to a variant digit in blocks of four: 0-3 to 8, 4-7 to 9,
			// 8-b to a and c-f to b. For example, a hash ending in 'e' gets 'b'. Only lowercase
			// digits match, which is what toHex produces.
			if ( c4.equals("0") || c4.equals("1") || c4.equals("2") || c4.equals("3") )
			{
				b4 = "8";
			}
			else if ( c4.equals("4") ||c4.equals("5") ||c4.equals("6") ||c4.equals("7") )
			{
				b4 = "9";
			}
			else if ( c4.equals("8") ||c4.equals("9") ||c4.equals("a") ||c4.equals("b") )
			{
				b4 = "a";
			}
			else if ( c4.equals("c") ||c4.equals("d") ||c4.equals("e") ||c4.equals("f") )
			{
				b4 = "b";
			}
	
			// add 4 to third group
			uuid = b1 + "-" + b2 + "-" + "4" + b3 + "-" + b4 + b5 + "-" + b6;
		}
		return uuid;
	}
	
	/**
	 * Writes each byte as two lowercase hex digits, high nibble first, so n bytes give 2n chars.
	 * Example: byte 0xA5 gives high 10 as 'a' and low 5 as '5', i.e. "a5".
	 */
	private static String toHex(byte[] block)
	{
		StringBuilder buf = new StringBuilder();

		int len = block.length;
		int high = 0;
		int low = 0;
		char h;

		for ( int i = 0; i < len; i ++ )
		{
			byte b = block[i];
			// The byte is sign-extended to int before the shift; masking with 0x0f keeps only the
			// original top four bits, so negative bytes still give 0-15.
			high = ((b >>> 4) & 0x0f);
			low = (b & 0x0F);

			// The loop below runs exactly twice: pass 0 emits the high nibble and pass 1 the low
			// one.
			int cnt = 0;

			// go through the bits
			while ( true )
			{
				// low or high
				int bit = ( cnt == 0 ) ? high : low;

				// Values 0-9 map to '0'-'9' and 10-15 map to 'a'-'f'.
				h = (char) ( ( bit >= 0 && bit <= 9 ) ? ( bit + '0') : ('a' + ( bit - 10) ) );
				buf.append(h);

				// break at second time, cnt=0 high, cnt=1 low
				if ( cnt > 0 ) {break;}
				else {cnt++;}
			}
		}
		
		return buf.toString();
	}

	private static String sha1Hex(String utf8String) 
		throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		// ISO-8859-1 encodes each char as one byte, so the char count passed as the length equals
		// the byte count. Chars outside that charset each become one replacement byte.
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(utf8String.getBytes("iso-8859-1"), 0, utf8String.length());
		return toHex(md.digest());
	}
	
	/**
	 * Returns the cached user agent from private preferences, or null if none is stored.
	 */
	public static String getUserAgent(final Context context)
	{
		return context.getSharedPreferences(userAgentPrefName, Context.MODE_PRIVATE).getString(userAgentKey, null);
	}
	
	public static String getPackageName(Context context)
	{
		return context.getApplicationContext().getPackageName();
	}

	/**
	 * Same lookup as getUserAgent.
	 */
	private static String readUserAgent(Context context)
	{
		return context.getSharedPreferences(userAgentPrefName, Context.MODE_PRIVATE).getString(userAgentKey, null);
	}
	
	public static String getIpAddress(final Context context)
	{
		String result = null;
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			final int addr = wm.getDhcpInfo().ipAddress;

			result = new StringBuilder().append(addr & 0xFF).append(".").append((addr >> 8) & 0xFF).append(".").append((addr >> 16) & 0xFF).append(".").append((addr >> 24) & 0xFF).toString();
		}
		return result;
	}
	
	/**
	 * Returns the operator display name, or null without READ_PHONE_STATE.
	 */
	public static String getNetworkOperatorName(final Context context)
	{
		String result = null;

		if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			final TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			result = tmgr.getNetworkOperatorName();
		}

		return result;
	}
	
	/**
	 * Splits the numeric operator string after its third char into MCC and MNC and joins them with
	 * "-". Parsing to int drops leading zeros, so "310026" gives "310-26". Strings shorter than
	 * three chars, or with non-digits, throw and give null.
	 */
	public static String getMccMnc(final Context context)
	{
		String result = null;
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			final TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String netString =  tmgr.getNetworkOperator();
			if (netString!=null)
			{
				try
				{
					final int mcc = Integer.parseInt(netString.substring(0, 3));
					final int mnc = Integer.parseInt(netString.substring(3));
					result = new StringBuilder().append(mcc).append("-").append(mnc).toString();
				}
				catch (Exception e) { result = null; }
			}
		}
		return result;
	}
	
	/**
	 * No permission check is made for this value.
	 */
	public static String getAndroidId(final Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Default locale in Java's toString form, e.g. "en_US".
	 */
	public static String getLocale()
	{
		return Locale.getDefault().toString();
	}
	
	/**
	 * Returns "wifi" when the active network's type name is wifi in any case, and "carrier" for
	 * any other type. It returns null without ACCESS_NETWORK_STATE or without an active network.
	 */
	public static String getConnectionType(final Context context)
	{
		String result = null;

		if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNet = cm.getActiveNetworkInfo();
			if (activeNet != null)
			{
				final String typeName = activeNet.getTypeName();
				if (typeName != null)
				{
					result = typeName.equalsIgnoreCase("wifi") ? "wifi" : "carrier";
				}
			}
		}
		return result;
	}
	
	/**
	 * Width and height of the default display in pixels.
	 */
	public static Dimension getScreenSize(final Context context)
	{
		final DisplayMetrics metrics  = new DisplayMetrics();
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return new Dimension(metrics.widthPixels, metrics.heightPixels);
	}
	
	/**
	 * True only if a network is connected or connecting and the URL answers with HTTP 200. Other
	 * status codes, malformed URLs and I/O errors give false. The connect timeout is 1000 ms, and
	 * any opened connection is disconnected in the finally block.
	 */
	public static boolean isUrlReachable(final Context context, final String url)
	{
		boolean reachable = false;

		HttpURLConnection connection = null;
		
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		final NetworkInfo activeNet = cm.getActiveNetworkInfo();
		boolean isConnected = activeNet != null && activeNet.isConnectedOrConnecting();
				
		try
		{
			
			if(isConnected){
				final URL server  = new URL(url);
				connection = (HttpURLConnection) server.openConnection();
				connection.setConnectTimeout(1000);
				connection.connect();
				reachable = connection.getResponseCode()==200;
			}
		}
		catch (IOException e) { reachable = false; }
		finally
		{
			if (connection!=null)
			{
				try { connection.disconnect(); } catch (Exception e) { }
			}
		}
		return reachable;
	}
	
	/**
	 * Reads to the end of the stream in the platform charset and ends every line with "\n". This
	 * normalizes "\r\n" endings and adds a trailing newline. The stream is not closed here.
	 */
	public static String readStream(InputStream inStream) throws IOException
	{
		final BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
		final StringBuilder data = new StringBuilder();

		for (String line = reader.readLine(); line != null; line = reader.readLine())
			data.append(line).append("\n");

		return data.toString();
	}

	public static Bitmap loadDensityBitmap(Context context, String bitmapFileName, boolean userBucket)
	{
		final String bucket = getDensityBucket(context);
		final String pathToFile = bucket + "/" + bitmapFileName;
		final Bitmap bitmap = loadJarBitmap(pathToFile);
		return bitmap;
	}

	/**
	 * Finds the resource through the class loader, then opens the containing jar directly. A URL
	 * file such as "file:/x/app.jar!/hdpi/a.png" is cut to "/x/app.jar", and the named entry is
	 * decoded. Any failure prints the stack trace and returns null; both the entry stream and the
	 * jar are closed in the finally block.
	 */
	public static Bitmap loadJarBitmap(final String bitmapFileName)
	{
		Bitmap bitmap  = null;
		InputStream input = null;
		JarFile file = null;
		try
		{
			URL url = DeviceUtil.class.getClassLoader().getResource(bitmapFileName);
			if (url==null)
				return null;
			String bmpFile = url.getFile();
			if (bmpFile==null)
				return null;
			// Removing "file:" leaves a filesystem path before "!". When there is no "!", the
			// whole path is used as the jar name.
			if (bmpFile.startsWith("file:"))
				bmpFile = bmpFile.substring(5);
			final int index = bmpFile.indexOf("!");
			final String jarFileName = index > 0 ? bmpFile.substring(0, index) : bmpFile;
			file = new JarFile(jarFileName);
			final JarEntry entry = file.getJarEntry(bitmapFileName);
			input = file.getInputStream(entry);
			bitmap = BitmapFactory.decodeStream(input);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (input!=null)
			{
				try { input.close(); } catch (Exception e) { }
			}
			if (file!=null)
			{
				try { file.close(); } catch (Exception e) { }
			}
		}

		return bitmap;
	}

	/**
	 * Same jar lookup as loadJarBitmap, but returns the open entry stream, or null on any failure.
	 * The jar is left open so the stream stays readable, and the caller must close the stream.
	 */
	public static InputStream openResourceStream(final String bitmapFileName)
	{
		InputStream input = null;
		try
		{
			final URL url = DeviceUtil.class.getClassLoader().getResource(bitmapFileName);
			if (url!=null)
			{
				String bmpFile = url.getFile();
				if (bmpFile!=null)
				{
					if (bmpFile.startsWith("file:"))
						bmpFile = bmpFile.substring(5);
					final int index = bmpFile.indexOf("!");
					final String jarFileName = index > 0 ? bmpFile.substring(0, index) : bmpFile;
					final JarFile file = new JarFile(jarFileName);
					final JarEntry entry = file.getJarEntry(bitmapFileName);
					input = file.getInputStream(entry);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return input;
	}

	/**
	 * MD5 of the string's bytes in the platform default charset, as 32 lowercase hex chars, or
	 * null if MD5 is unavailable. Each call logs the digester at debug level.
	 */
	private static String md5Hex(String s)
	{
		String result = null;
		try
		{
			final MessageDigest digester = MessageDigest.getInstance("MD5");
			Log.d("UTIL", "digester "+digester);

			byte[] digest;
			digester.update(s.getBytes());
			digest = digester.digest();
			result = toHex(digest);

		} catch (NoSuchAlgorithmException e)
		{
		}
		return result;
	}

	/**
	 * Gives the same result as getDeviceId.
	 */
	private static String readDeviceId(final Context context)
	{
		String result = null;

		if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			final TelephonyManager tmgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			result =  tmgr.getDeviceId();
		}

		return result;
	}
	
}
