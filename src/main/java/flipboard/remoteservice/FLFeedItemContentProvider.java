/*
 * Exposes the feed items of one section through a read-only content provider. query checks four
 * selection arguments (section language, content locale, country, content type) and resolves a
 * section id with SectionLookup. It then records a usage event and hands a SectionItemsTask the
 * MatrixCursor it returns, so the task can add rows from the stored sections table. insert, update
 * and delete change nothing. Bad arguments produce an empty cursor instead of an error.
 */
package flipboard.remoteservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import flipboard.io.UsageEvent;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;
import flipboard.util.Strings;

import java.util.Locale;

public class FLFeedItemContentProvider extends ContentProvider {

    public static final Log log = Log.create("Content provider");

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://flipboard.remoteservice.feeds/feeditems");

    /**
     * Match codes returned by URI_MATCHER: SELECT for the feeditems collection and SELECT_ITEM for
     * feeditems/ followed by a numeric id.
     */
    private static final int SELECT = 1;
    private static final int SELECT_ITEM = 2;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI("flipboard.remoteservice.feeds", "feeditems", SELECT);
        URI_MATCHER.addURI("flipboard.remoteservice.feeds", "feeditems/#", SELECT_ITEM);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        String retval;
        switch (URI_MATCHER.match(uri)) {
        case SELECT:
            retval = "vnd.android.cursor.dir/vnd.flipboard.feeditems";
            break;
        case SELECT_ITEM:
            retval = "vnd.android.cursor.item/vnd.flipboard.feeditems";
            break;
        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return retval;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs,
            String sortOrder) {

        // Column order must match the values written by SectionItemsTask.addItemRow, because
        // MatrixCursor rows are positional.
        String[] from = { "_id", "title", "text", "author", "type", "sourceurl", "pagekey", "time" };
        final MatrixCursor cursor = new MatrixCursor(from);

        String sqlString = null;

        final int matchType = URI_MATCHER.match(uri);
        switch (matchType) {
        case SELECT:
            sqlString = "SELECT items, descriptor FROM sections";
            break;

        // A single-item URI sets no SQL, so no task is started later and the cursor comes back
        // with no rows.
        case SELECT_ITEM:
            break;

        default:
            throw new IllegalArgumentException("Unknown URI");
        }

        // Exactly four non-null arguments are required. If any is missing, only a warning is
        // logged and the empty cursor is returned. projection, selection and sortOrder are never
        // read.
        if (selectionArgs == null || selectionArgs.length != 4 || selectionArgs[0] == null || selectionArgs[1] == null ||
                selectionArgs[2] == null || selectionArgs[3] == null) {
            log.warn("Invalid selection parameters - selection parameters are required");
        } else {

            final String sectionLanguage = selectionArgs[0];
            final String contentLocale = selectionArgs[1];
            final String sectionCountry = selectionArgs[2];

            ContentType requestedContentType = null;
            try {
                // valueOf is case-sensitive and throws on an unknown name, which ends the query
                // with the empty cursor.
                requestedContentType = ContentType.valueOf(selectionArgs[3]);
            } catch (IllegalArgumentException e) {
                Log.defaultLog.warn(e);
                return cursor;
            }

            Locale locale = null;
            try {
                locale = new Locale(contentLocale, sectionCountry);
            } catch (Exception e) {
                Log.defaultLog.warn(e);
                return cursor;
            }

            // Example: args {"news", "en", "US", "TEXT"} give the locale en_US, and the id is
            // looked up under the key "news_us_text".
            final String sectionIdentifier = SectionLookup.resolveSectionId(sectionLanguage, locale, requestedContentType);

            final UsageEvent usageEvent = new UsageEvent("get");
            usageEvent.addParam("what", "items");
            usageEvent.addParam("sectionIdentifier", sectionIdentifier);
            // Lowercased as a whole, so "news_US_TEXT" is recorded as "news_us_text".
            usageEvent.addParam("sectionType", Strings.format("%s_%s_%s", sectionLanguage, sectionCountry, requestedContentType.toString()).toLowerCase());
            usageEvent.send();

            if (sqlString != null) {
                // The task gets the same cursor instance that is returned below and adds its rows
                // to it.
                FlipboardManager.instance.runTask("sections", new SectionItemsTask(this, sqlString, sectionIdentifier, requestedContentType, cursor));
            }
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
