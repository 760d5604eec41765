/*
 * Serves as the main JavaScript-facing controller of an ORMMA ad view. The constructor builds five
 * sub-controllers (assets, display, location, network, sensor), all sharing the same view and
 * context, and registers each on the view as a named JavaScript bridge. The ad's script can then
 * send SMS or mail, open the dialer, add calendar events, and switch event listeners on and off by
 * name. init, ready and firePositionChange push state to the page by injecting JavaScript calls.
 * Errors go to BugReportTask, which posts a form-encoded report with device identifiers on an
 * AsyncTask background thread.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.mad.view.OrmmaController;
import com.mad.view.OrmmaView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class OrmmaUtilityController extends OrmmaController {

    private static final String LOG_TAG = "OrmmaUtilityController";

    /**
     * Endpoint that receives every POST sent by BugReportTask.
     */
    private static final String BUG_REPORT_URL = "https://reports.example/bugreport";

    private AssetsController assetsController;

    private DisplayController displayController;

    private LocationController locationController;

    private NetworkController networkController;

    private SensorController sensorController;

    /**
     * Map keys for the id and name of each named calendar collected in createEvent.
     */
    private static final String KEY_ID = "ID";

    private static final String KEY_NAME = "NAME";

    /**
     * Sent with each bug report as the "p" parameter.
     */
    private String publisherId;

    /**
     * The bridge names passed to addJavascriptInterface are the global object names the ad's
     * script uses to call each sub-controller.
     */
    public OrmmaUtilityController(final OrmmaView ad, final Context context, final String publisherId) {

        super(ad, context);

        this.publisherId = publisherId;

        this.assetsController = new AssetsController(ad, context);
        this.displayController = new DisplayController(ad, context);
        this.locationController = new LocationController(ad, context);
        this.networkController = new NetworkController(ad, context);
        this.sensorController = new SensorController(ad, context);

        ad.addJavascriptInterface(this.assetsController, "ORMMAAssetsControllerBridge");

        ad.addJavascriptInterface(this.displayController, "ORMMADisplayControllerBridge");

        ad.addJavascriptInterface(this.locationController, "ORMMALocationControllerBridge");

        ad.addJavascriptInterface(this.networkController, "ORMMANetworkControllerBridge");

        ad.addJavascriptInterface(this.sensorController, "ORMMASensorControllerBridge");

    }

    /**
     * Injects one fireChangeEvent call with state 'default', viewable true, the current network,
     * sizes, orientation and supported features. The default position is always 0,0. Width and
     * height are pixels divided by density and truncated, so 480 px at density 1.5 gives 320.
     */
    public void init(float density) {
        int[] location = new int[2];
        this.ormmaView.getLocationOnScreen(location);

        StringBuilder defaultStateChangeEvent = new StringBuilder();
        // Controller values are appended unquoted, except the network, which is wrapped in single
        // quotes. getSize, getMaxSize, getScreenSize and getOrientation must therefore already
        // return valid JavaScript expressions.
        defaultStateChangeEvent.append("window.ormmaview.fireChangeEvent({")
                .append(" state: 'default',")
                .append(" viewable: true ,")
                .append(" network: '").append(this.networkController.getNetwork()).append("',")
                .append(" size: ").append(this.displayController.getSize()).append(",")
                .append(" maxSize: ").append(this.displayController.getMaxSize()).append(",")
                .append(" screenSize: ").append(this.displayController.getScreenSize()).append(",")
                .append(" defaultPosition: { x: ").append(0).append(" , ")
                .append("y: ").append(0).append(", ")
                .append("width: ").append((int) (this.ormmaView.getWidth() / density))
                .append(", height: ").append((int) (this.ormmaView.getHeight() / density)).append(" }, ")

                .append("orientation:")
                .append(this.displayController.getOrientation()).append(",")
                .append(getSupportedFeatures())
                .append(" });");

        String stateChangeEvent = defaultStateChangeEvent.toString();
        Log.d("OrmmaUtilityController", stateChangeEvent);

        this.ormmaView.injectJavaScript(stateChangeEvent);
    }

    /**
     * Returns a "supports: [...]" fragment for the change event. 'location' is added only when
     * location services are allowed and coarse or fine location is granted. 'calendar' is added
     * only when both read and write are granted. For example, with location allowed and coarse
     * granted but no calendar rights, the list ends "'phone', 'location', 'video', 'audio', 'map',
     * 'email' ]".
     */
    private String getSupportedFeatures() {
        String features = "supports: [ 'level-1', 'level-2', 'level-3', 'screen', 'orientation', 'network', 'sms', 'phone'";

        if ((this.locationController.allowLocationServices()) &&
                ((this.context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)
                        || (this.context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED))
                ) features += ", 'location'";

        if ((this.context.checkCallingOrSelfPermission("android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED) &&
                (this.context.checkCallingOrSelfPermission("android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED))
            features += ", 'calendar'";


        features += ", 'video'";
        features += ", 'audio'";
        features += ", 'map'";
        features += ", 'email' ]";
        return features;
    }


    public void ready() {

        // The state is injected before ORMMAReady() so it is already set when the page's ready
        // handler runs. The state text is placed between double quotes.
        this.ormmaView.injectJavaScript("Ormma.setState(\"" + ormmaView.getState() + "\");");

        this.ormmaView.injectJavaScript("ORMMAReady();");
    }


    /**
     * Opens the messaging app with the recipient and body prefilled. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work from a context that is not an Activity.
     */
    @JavascriptInterface
    public void sendSMS(final String recipient, final String text) {

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("address", recipient);
        intent.putExtra("sms_body", text);
        intent.setType("vnd.android-dir/mms-sms");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (final ActivityNotFoundException e) {

            // When no app handles the SMS intent, this falls back to the dialer with the recipient
            // as the number. This second start is not caught.
            final Intent fallbackIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + recipient));
            fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fallbackIntent);
        }

    }


    /**
     * Opens a send chooser with recipient, subject and body. An ActivityNotFoundException from
     * startActivity is not caught here.
     */
    @JavascriptInterface
    public void sendMail(final String recipient, final String subject, final String body) {

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }


    /**
     * Returns null for a null or empty number, otherwise prefixes "tel:". For example, "123"
     * becomes "tel:123".
     */
    private static String toTelUri(String phoneNumber) {
        return TextUtils.isEmpty(phoneNumber) ? null : ("tel:" + phoneNumber);
    }


    /**
     * Only opens the dialer with the number filled in; the user still places the call. An empty
     * number instead raises a "Bad Phone Number" error to the view.
     */
    @JavascriptInterface
    public void makeCall(final String phoneNumber) {

        String telUri = toTelUri(phoneNumber);
        if (telUri == null) {
            this.ormmaView.raiseError("Bad Phone Number", "makeCall");
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telUri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        }
    }

    /**
     * Reads the calendars provider for each calendar's _id and name. If none is found, it reports
     * an error. Exactly one calendar receives the event directly; more than one brings up a
     * chooser. date must be a decimal string of epoch milliseconds, because insertCalendarEvent
     * parses it with Long.parseLong.
     */
    @JavascriptInterface
    public void createEvent(final String date, final String title, final String body) {

        Cursor calendarCursor = null;
        final ContentResolver cr = this.context.getContentResolver();

        final String[] cols = new String[]{"_id", "name"};
        String accountConstraint = null;
        // From API 11 only visible calendars are listed. Below that the selection stays null, so
        // all rows match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            accountConstraint = "visible=1";
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                calendarCursor = cr.query(
                        Uri.parse("content://com.android.calendar/calendars"), cols, accountConstraint,
                        null, null);
            } else {
                calendarCursor = cr.query(
                        Uri.parse("content://com.android.calendar/calendars"), cols, accountConstraint,
                        null, null);
            }
        } catch (final Exception e) {
            // A failed query leaves the cursor null, so the check below also shows its toast and
            // fires a second error event.
            this.ormmaView.injectJavaScript("window.ormmaview.fireErrorEvent ('Can`t read calendar','createEvent');");
        }

        // Handles both a null cursor and an empty result. The cursor is closed before returning.
        if ((calendarCursor == null) || ((calendarCursor != null) && (!calendarCursor.moveToFirst()))) {

            Toast.makeText(this.context,
                    "No calendar account found", Toast.LENGTH_LONG).show();
            this.ormmaView.injectJavaScript("window.ormmaview.fireErrorEvent ('No calendar account found','createEvent');");
            if (calendarCursor != null) calendarCursor.close();
            return;
        }

        // moveToFirst has succeeded, so a count other than 1 means two or more calendars.
        if (calendarCursor.getCount() != 1) {

            // Several calendars: let the user pick the one with a non-empty name
            final List<Map<String, String>> calendars = new ArrayList<Map<String, String>>();
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle("Choose Calendar to save event to");
            List<String> items = new ArrayList<String>();
            // The cursor starts on the first row. Rows with a null or blank name are skipped in
            // both lists, which keeps calendars and items index-aligned.
            for (int i = 0; i < calendarCursor.getCount(); i++) {
                Map<String, String> calendar = new HashMap<String, String>();

                if ((calendarCursor.getString(1) != null) && (!calendarCursor.getString(1).trim().equals(""))) {
                    calendar.put(KEY_ID, calendarCursor.getString(0));
                    calendar.put(KEY_NAME, calendarCursor.getString(1));
                    calendars.add(calendar);
                    items.add(calendarCursor.getString(1));
                }
                calendarCursor.moveToNext();
            }

            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int item) {
                    // The clicked position indexes items, which matches the same position in
                    // calendars.
                    final Map<String, String> calendar = calendars.get(item);
                    dialog.dismiss();
                    // Runs after createEvent has returned. The id was copied as a string from the
                    // cursor and is parsed back to an int here.
                    insertCalendarEvent(Integer.parseInt(calendar.get(KEY_ID)), date, title, body);
                }
            };
            builder.setItems(items.toArray(new String[calendars.size()]), listener);

            final AlertDialog dialog = builder.create();
            dialog.show();


        } else
            insertCalendarEvent(calendarCursor.getInt(0), date, title, body);
        // Closing is fine while the dialog is open because the listener reads only the copied
        // maps, never the cursor.
        calendarCursor.close();
    }

    /**
     * The end time is one hour after the start: 1000*60*60 = 3,600,000 ms, so a start of 1,000,000
     * ends at 4,600,000. The event uses the device's default time zone and has an alarm flag. A
     * successful insert also gets a 15-minute alert reminder.
     */
    private void insertCalendarEvent(final int calendarId, final String date, final String title, final String body) {

        final ContentResolver cr = this.context.getContentResolver();
        final long start = Long.parseLong(date);
        final long end = start + (1000 * 60 * 60);
        final ContentValues values = new ContentValues();
        final TimeZone timeZone = Calendar.getInstance().getTimeZone();

        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, body);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());

        final Uri uri = cr.insert(Uri.parse("content://com.android.calendar/events"), values);
        if (uri != null) {

            // The returned URI ends with the new event's row id; a URI ending in "/42" gives 42.
            final long eventId = Long.parseLong(uri.getLastPathSegment());

            final ContentValues reminderValues = new ContentValues();
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventId);
            reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            reminderValues.put(CalendarContract.Reminders.MINUTES, 15);
            cr.insert(Uri.parse("content://com.android.calendar/reminders"), reminderValues);
        } else {
            this.ormmaView.injectJavaScript("window.ormmaview.fireErrorEvent ('No calendar account found','createEvent');");
        }

        final Toast toast = Toast.makeText(this.context,
                "Event added to calendar", Toast.LENGTH_SHORT);
        toast.show();
    }

    public void setMaxSize(final int w, final int h) {

        this.displayController.setMaxSize(w, h);
    }

    public String writeToDiskWrap(final InputStream source, final String tempFileName,
                                  final boolean isImage, final String id, final String sourceUrl,
                                  final String coords, final String action, final boolean useBackground) {

        return null;
    }

    /**
     * Delegates to the assets controller, and its IOException and IllegalStateException reach the
     * caller.
     */
    public String writeToDisk(final InputStream source, final String tempFileName, final boolean isImage)
            throws IllegalStateException, IOException {

        return this.assetsController.writeToDisk(source, tempFileName, isImage);
    }

    /**
     * Names match case-insensitively, and unknown names do nothing. "locationChange" starts a
     * listener only while location services are allowed. A null name throws NullPointerException.
     */
    @JavascriptInterface
    public void activate(final String name) {
        if (name.equalsIgnoreCase("networkChange")) {
            this.networkController.startNetworkListener();
        } else if (this.locationController.allowLocationServices()
                && name.equalsIgnoreCase("locationChange")) {
            this.locationController.startLocationListener();
        } else if (name.equalsIgnoreCase("shake")) {
            this.sensorController.startShakeListener();
        } else if (name.equalsIgnoreCase("tiltChange")) {
            this.sensorController.startTiltListener();
        } else if (name.equalsIgnoreCase("headingChange")) {
            this.sensorController.startHeadingListener();
        } else if (name.equalsIgnoreCase("orientationChange")) {
            this.displayController.startConfigurationListener();
        }
    }

    @JavascriptInterface
    public void deactivate(final String name) {
        if (name.equalsIgnoreCase("networkChange")) {
            this.networkController.stopNetworkListener();
        } else if (name.equalsIgnoreCase("locationChange")) {
            // Stops every location listener, whatever the allow flag is.
            this.locationController.stopAllListeners();
        } else if (name.equalsIgnoreCase("shake")) {
            this.sensorController.stopShakeListener();
        } else if (name.equalsIgnoreCase("tiltChange")) {
            this.sensorController.stopTiltListener();
        } else if (name.equalsIgnoreCase("headingChange")) {
            this.sensorController.stopHeadingListener();
        } else if (name.equalsIgnoreCase("orientationChange")) {
            this.displayController.stopConfigurationListener();
        }
    }

    public void deleteOldAds() {
        this.assetsController.deleteOldAds();
    }

    @Override
    public void stopAllListeners() {
        // One try block covers all five calls. If one throws, the calls after it are skipped and
        // the exception is dropped.
        try {
            this.assetsController.stopAllListeners();
            this.displayController.stopAllListeners();
            this.locationController.stopAllListeners();
            this.networkController.stopAllListeners();
            this.sensorController.stopAllListeners();
        } catch (final Exception ignored) {
        }
    }

    /**
     * Injects updated size, max size and position. x and y come from getLeft and getTop, which are
     * relative to the parent, and are divided by density. For example, left 150 at density 1.5
     * gives x 100.
     */
    public void firePositionChange(float density) {
        final int[] location = new int[2];
        this.ormmaView.getLocationOnScreen(location);

        final StringBuilder defaultStateChangeEvent = new StringBuilder();
        defaultStateChangeEvent.append("window.ormmaview.fireChangeEvent({")
                .append("  size: ").append(this.displayController.getSize()).append(",")
                .append(" maxSize: ").append(this.displayController.getMaxSize()).append(",")
                .append(" defaultPosition: { x:").append((int) (this.ormmaView.getLeft() / density)).append(",")
                .append(" y:").append((int) (this.ormmaView.getTop() / density)).append(",")
                .append(" width: ").append((int) (this.ormmaView.getWidth() / density)).append(",")
                .append(" height: ").append((int) (this.ormmaView.getHeight() / density)).append(" }")
                .append(" });");

        final String stateChangeEvent = defaultStateChangeEvent.toString();
        this.ormmaView.injectJavaScript(stateChangeEvent);
    }

    /**
     * Sends the report asynchronously with the publisher id given at construction.
     */
    public void onError(String errorMessage, String action) {
        new BugReportTask(context, publisherId).execute(errorMessage, action);
    }

    /**
     * Static form for callers that have a context and publisher id but no controller.
     */
    static void reportError(Context context, String publisherId, String errorMessage, String action){
        new BugReportTask(context, publisherId).execute(errorMessage, action);
    }

    /**
     * Posts one error report in the background. execute must receive the message and then the
     * action; fewer than two params throws ArrayIndexOutOfBoundsException in sendReport.
     */
    public static final class BugReportTask extends AsyncTask<String, Void, Void> {

        /**
         * Form field names used in the report body.
         */
        private static final String KEY_OWN_ID = "ownid";
        private static final String KEY_ANDROID_ID = "androidid";
        private static final String KEY_MESSAGE = "message";
        private static final String KEY_ACTION = "action";
        private static final String KEY_UID = "uid";
        private static final String KEY_MAC_MD5 = "macmd5";
        private static final String KEY_ODIN = "odin";
        private static final String KEY_PUBLISHER = "p";

        private Context appContext;

        private String publisherId;

        public BugReportTask(Context context, String publisherId) {
            this.appContext = context;
            this.publisherId = publisherId;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs on the AsyncTask worker thread, so the network call stays off the main thread.
            return sendReport(params);
        }

        private Void sendReport(String... params) {
            String message = params[0];
            String action = params[1];
            String ownId = DeviceUtil.getDeviceId(appContext);
            String odin = DeviceUtil.getHashedMacSha1(appContext);
            String macMd5 = DeviceUtil.getHashedMac(appContext);
            String androidId = DeviceUtil.getAndroidId(appContext);

            StringBuilder requestBuilder = new StringBuilder("");

            // The body has the form "message=...&action=...&p=...". The message is encoded here,
            // and every other field passes through appendParam, which drops null values.
            requestBuilder.append("message=").append(Uri.encode(message));
            appendParam(requestBuilder, KEY_ACTION, action);
            appendParam(requestBuilder, KEY_PUBLISHER, publisherId);
            appendParam(requestBuilder, KEY_OWN_ID, ownId);
            appendParam(requestBuilder, KEY_ANDROID_ID, androidId);
            appendParam(requestBuilder, KEY_MAC_MD5, macMd5);
            appendParam(requestBuilder, KEY_ODIN, odin);
            appendParam(requestBuilder, KEY_UID, DeviceUtil.buildUuid(androidId));

            String reportBody = requestBuilder.toString();
            try {
                reportBody = reportBody.replaceAll(" ", "%20");
                URL url = new URL(BUG_REPORT_URL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);


                byte[] body;
                // The body is sent as UTF-8 bytes with no explicit Content-Type set.
                body = reportBody.getBytes("UTF8");

                OutputStream os = connection.getOutputStream();
                os.write(body);
                os.close();
                // The request is only sent once the response is requested
                connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                // Failures are only printed; the report is not retried.
                e.printStackTrace();

            }
            return null;
        }

        /**
         * Produces the same fields in the same order as sendReport, except that the message is
         * appended without Uri.encode.
         */
        private String buildReportBody(String errorMessage, String action){
            String ownId = DeviceUtil.getDeviceId(appContext);
            String odin = DeviceUtil.getHashedMacSha1(appContext);
            String macMd5 = DeviceUtil.getHashedMac(appContext);
            String androidId = DeviceUtil.getAndroidId(appContext);

            StringBuilder requestBuilder = new StringBuilder("");

            requestBuilder.append("message=").append(errorMessage);
            appendParam(requestBuilder, KEY_ACTION, action);
            appendParam(requestBuilder, KEY_PUBLISHER, publisherId);
            appendParam(requestBuilder, KEY_OWN_ID, ownId);
            appendParam(requestBuilder, KEY_ANDROID_ID, androidId);
            appendParam(requestBuilder, KEY_MAC_MD5, macMd5);
            appendParam(requestBuilder, KEY_ODIN, odin);
            appendParam(requestBuilder, KEY_UID, DeviceUtil.buildUuid(androidId));
            return requestBuilder.toString();
        }

        /**
         * Skips null values. Otherwise it appends "&key=" plus the Uri.encode of
         * String.valueOf(value), so key "p" with value "a b" gives "&p=a%20b".
         */
        private static void appendParam(StringBuilder requestBuilder, String key, Object value) {
            if(value == null) return;
            requestBuilder.append("&")
                    .append(key)
                    .append("=")
                    .append(Uri.encode(String.valueOf(value)));
        }
    }
}
