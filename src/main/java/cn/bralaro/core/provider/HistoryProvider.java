/*
 * Exposes the history table through a ContentProvider. Every insert, query, update and delete
 * opens the database through the helper built in onCreate, matches the URI against the two codes
 * and runs the SQL. Writes then notify the content resolver, and query cursors watch their URI, so
 * open cursors learn of changes. Failures are printed and turned into 0 rows or a null result
 * rather than thrown; only getType throws. applyBatch runs the base class batch inside one
 * database transaction.
 */
package cn.bralaro.core.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import cn.bralaro.core.log.AppLog;

import java.util.ArrayList;

/**
 * Serves the "history" table under authority cn.bralaro.provider.history. Code 1 matches the whole
 * table ("history") and code 2 matches one row ("history/#").
 */
public class HistoryProvider extends ContentProvider {

    /**
     * Set in onCreate; every other method dereferences it, so it relies on onCreate having run
     * first.
     */
    DatabaseHelper dbHelper;

    int mode = 1;

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("cn.bralaro.provider.history", "history", 1);
        uriMatcher.addURI("cn.bralaro.provider.history", "history/#", 2);
    }

    /**
     * super.applyBatch calls this provider's insert, update and delete, which get the same
     * database from dbHelper, so their writes join this transaction; an exception escaping any
     * operation skips setTransactionSuccessful and endTransaction rolls all of them back. Failures
     * that delete and update catch themselves return 0 and do not stop the batch.
     */
    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        sqlDB.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            sqlDB.setTransactionSuccessful();
            return results;
        } finally {
            sqlDB.endTransaction();
        }
    }

    /**
     * A row URI ("history/5") adds its _id to the selection; on the table URI a null selection
     * deletes every row. Any failure is printed and reported as 0 rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase sqlDB = null;
        int i = 0;
        try {
            sqlDB = dbHelper.getWritableDatabase();
            if (uriMatcher.match(uri) == 2) {
                // With selection "d3=1" and URI history/5 this yields "(d3=1) AND (_id=?)" with
                // "5" appended as the last argument, so caller arguments keep their positions.
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
            }
            i = sqlDB.delete("history", selection, selectionArgs);
            // Notifies the URI as given, even when no row matched.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            i = 0;
        }
        return i;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.andou.history";
            case 2:
                return "vnd.android.cursor.item/vnd.andou.history";
            default:
                // Unknown URIs throw here, while the other methods only log them or return 0 or
                // null.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase sqlDB = null;
        long rowId = 0;
        // Only the table URI accepts inserts; a row URI such as history/5 is logged and yields
        // null.
        if (uriMatcher.match(uri) != 1) {
            AppLog.warn("history", "Unknown URI " + uri);
        } else {
            try {
                sqlDB = dbHelper.getWritableDatabase();
                // insert returns -1 when the row cannot be written, which the positive check below
                // rejects.
                rowId = sqlDB.insert("history", null, values);
                if (rowId > 0) {
                    // A row id of 12 gives CONTENT_URI with "/12" appended; observers are notified
                    // on that new row URI rather than on the URI passed in.
                    Uri _uri = ContentUris.withAppendedId(HistoryTable.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached when the insert returned a non-positive id or threw.
            AppLog.warn("history", "Failed to insert row into " + uri);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Building the helper does not open the file; that happens on the first
        // getWritableDatabase or getReadableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Strict mode has the builder check the caller's selection before running it.
        qb.setStrict(true);
        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables("history");
                break;
            case 2:
                qb.setTables("history");
                long _id = ContentUris.parseId(uri);
                // The id comes from ContentUris.parseId as a long, so only digits enter the SQL;
                // the builder ANDs this clause with the caller's selection, e.g. history/7 with
                // "d3=1" reads rows where _id=7 and d3=1.
                qb.appendWhere("_id=" + _id);
                break;
            default:
                // Only logged; execution falls through to the query with no table set.
                AppLog.warn("history", "Unknown URI " + uri);
                break;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase sqlDB = dbHelper.getReadableDatabase();
            cursor = qb.query(sqlDB, projection, selection, selectionArgs,
                    null, null, sortOrder);
            // Ties the cursor to this URI, so notifyChange calls from the write methods make it
            // report a change.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Callers get null on failure and must check for it.
            cursor = null;
        }
        return cursor;
    }

    /**
     * Synchronized, unlike delete and insert. Like delete it takes a row URI's _id, and on the table
     * URI a null selection updates every row; failures return 0.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values,
                                   String selection, String[] selectionArgs) {
        SQLiteDatabase sqlDB = null;
        int i = 0;
        try {
            sqlDB = dbHelper.getWritableDatabase();
            if (uriMatcher.match(uri) == 2) {
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
            }
            i = sqlDB.update("history", values, selection, selectionArgs);
            // Notifies even when zero rows were updated.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            i = 0;
        }
        return i;
    }

}
