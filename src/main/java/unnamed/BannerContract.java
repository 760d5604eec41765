package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

import com.mad.provider.MadProvider;

public final class BannerContract {
    private BannerContract() {
    }

    private static long UNSET_ID = -1;
    private static long INVALID_ID = -2;

    private static final String BUILDER_PATH = "builder";
    private static final String EVENT_REPORTER_PATH = "event_reporter";
    private static final String MRAID_PATH = "mraid";
    private static final String ORMMA_PATH = "ormma";
    private static final String ORMMA_BRIDGE_PATH = "ormma_bridge";

    /** Base content URI of the provider. */
    private static final Uri CONTENT_URI = Uri.parse("content://" + MadProvider.AUTHORITY);

    /**
     * Adds the updated column name to every table class; through BaseColumns each table also gets
     * _id and _count.
     */
    public interface UpdatedColumns {
        public static final String UPDATED = "updated";
    }

    interface BuilderColumns {
        public static final String VERSION = "version";
        public static final String BLOB = "blob";
        public static final String TIMESTAMP = "timestamp";
    }

    /**
     * Builder script rows. The CONTENT_URI field here hides the root one in BannerContract, so the
     * initializer must qualify the root as BannerContract.CONTENT_URI to reach it.
     */
    public static final class BuilderTable implements BuilderColumns, UpdatedColumns, BaseColumns {
        public static final Uri CONTENT_URI = BannerContract.CONTENT_URI.buildUpon().appendPath(BUILDER_PATH).build();
        /**
         * Second path segment that selects a filter; FILTER_BY_TIMESTAMP has no URI helper in this
         * class.
         */
        private static final String FILTER_BY_VERSION = "filter_by_version";
        private static final String FILTER_BY_LAST = "filter_by_last";
        private static final String FILTER_BY_TIMESTAMP = "filter_by_timestamp";

        /**
         * Single-row and row-set MIME types for this table, following Android's
         * vnd.android.cursor.item and vnd.android.cursor.dir convention.
         */
        private static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mad.madsdk.builder";
        private static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mad.madsdk.builder";

        private static Uri uriForVersion(String version) {
            return CONTENT_URI.buildUpon().appendPath(FILTER_BY_VERSION).appendPath(version).build();
        }

        private static Uri uriForLast() {
            return CONTENT_URI.buildUpon().appendPath(FILTER_BY_LAST).build();
        }

        private static String getVersionSegment(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    interface EventReporterColumns {
        public static final String VERSION = "version";
        public static final String BLOB = "blob";
        public static final String TIMESTAMP = "timestamp";
    }

    /**
     * Same URI and filter layout as BuilderTable under the event_reporter segment; here
     * CONTENT_URI is private and not final, so only code in this class can use it.
     */
    public static final class EventReporterTable
            implements EventReporterColumns, UpdatedColumns, BaseColumns {
        private static Uri CONTENT_URI = BannerContract.CONTENT_URI.buildUpon().appendPath(EVENT_REPORTER_PATH).build();
        private static final String FILTER_BY_VERSION = "filter_by_version";
        private static final String FILTER_BY_LAST = "filter_by_last";
        private static final String FILTER_BY_TIMESTAMP = "filter_by_timestamp";

        private static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mad.madsdk.event_reporter";
        private static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mad.madsdk.event_reporter";

        private static Uri uriForVersion(String version) {
            return CONTENT_URI.buildUpon().appendPath(FILTER_BY_VERSION).appendPath(version).build();
        }

        private static Uri uriForLast() {
            return CONTENT_URI.buildUpon().appendPath(FILTER_BY_LAST).build();
        }

        private static String getVersionSegment(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    interface MraidColumns {
        public static final String VERSION = "version";
        public static final String BLOB = "blob";
        public static final String TIMESTAMP = "timestamp";
    }

    public static final class MraidTable implements MraidColumns, UpdatedColumns, BaseColumns {
        public static final Uri CONTENT_URI = BannerContract.CONTENT_URI.buildUpon().appendPath(MRAID_PATH).build();
        private static final String FILTER_BY_VERSION = "filter_by_version";
        private static final String FILTER_BY_LAST = "filter_by_last";
        private static final String FILTER_BY_TIMESTAMP = "filter_by_timestamp";

        private static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mad.madsdk.mraid";
        private static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mad.madsdk.mraid";

        private static Uri uriForVersion(String version) {
            return CONTENT_URI.buildUpon().appendPath(FILTER_BY_VERSION).appendPath(version).build();
        }

        private static Uri uriForLast() {
            return CONTENT_URI.buildUpon().appendPath(FILTER_BY_LAST).build();
        }

        private static String getVersionSegment(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    interface OrmmaBridgeColumns {
        public static final String VERSION = "version";
        public static final String BLOB = "blob";
        public static final String TIMESTAMP = "timestamp";
    }

    public static final class OrmmaBridgeTable
            implements OrmmaBridgeColumns, UpdatedColumns, BaseColumns {
        public static final Uri CONTENT_URI = BannerContract.CONTENT_URI.buildUpon().appendPath(ORMMA_BRIDGE_PATH).build();
        private static final String FILTER_BY_VERSION = "filter_by_version";
        private static final String FILTER_BY_LAST = "filter_by_last";
        private static final String FILTER_BY_TIMESTAMP = "filter_by_timestamp";

        private static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mad.madsdk.ormma_bridge";
        private static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mad.madsdk.ormma_bridge";

        private static Uri uriForVersion(String version) {
            return CONTENT_URI.buildUpon().appendPath(FILTER_BY_VERSION).appendPath(version).build();
        }

        private static Uri uriForLast() {
            return CONTENT_URI.buildUpon().appendPath(FILTER_BY_LAST).build();
        }

        private static String getVersionSegment(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }

    interface OrmmaColumns {
        public static final String VERSION = "version";
        public static final String BLOB = "blob";
        public static final String TIMESTAMP = "timestamp";
    }

    public static final class OrmmaTable implements OrmmaColumns, UpdatedColumns, BaseColumns {
        public static final Uri CONTENT_URI = BannerContract.CONTENT_URI.buildUpon().appendPath(ORMMA_PATH).build();
        private static final String FILTER_BY_VERSION = "filter_by_version";
        private static final String FILTER_BY_LAST = "filter_by_last";

        private static String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.mad.madsdk.ormma";
        private static String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.mad.madsdk.ormma";

        private static Uri uriForVersion(String version) {
            return CONTENT_URI.buildUpon().appendPath(FILTER_BY_VERSION).appendPath(version).build();
        }

        private static Uri uriForLast() {
            return CONTENT_URI.buildUpon().appendPath(FILTER_BY_LAST).build();
        }

        private static String getVersionSegment(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }
}
