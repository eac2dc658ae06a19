/*
 * Exposes the user table through a ContentProvider built the same way as the history provider,
 * with its own helper over the same database file. Writes notify the content resolver and query
 * cursors watch their URI. query and update are synchronized on the provider instance, so they
 * wait for each other, while insert and delete take no lock. Unknown URIs make getType return an
 * empty string, insert return null and query run with no table.
 */
package cn.bralaro.core.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import cn.bralaro.core.log.AppLog;

/**
 * Serves the "user" table under authority cn.bralaro.provider.profile, with code 1 for the table
 * and code 2 for one row. There is no applyBatch override, so a batch here runs its operations
 * without a shared transaction.
 */
public class ProfileProvider extends ContentProvider {

    /**
     * Assigned in onCreate; the other methods use it without a null check.
     */
    DatabaseHelper dbHelper;

    int mode = 1;

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("cn.bralaro.provider.profile", "user", 1);
        uriMatcher.addURI("cn.bralaro.provider.profile", "user/#", 2);
    }

    /**
     * A row URI ("user/3") adds its _id to the selection; on the table URI a null selection deletes
     * all rows. Any failure returns 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase sqlDB = null;
        int i = 0;
        try {
            sqlDB = dbHelper.getWritableDatabase();
            if (uriMatcher.match(uri) == 2) {
                // For user/3 with a null selection this becomes "_id=?" with arguments ["3"],
                // deleting just that row.
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
            }
            i = sqlDB.delete("user", selection, selectionArgs);
            // Fires even when nothing was deleted.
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
                return "vnd.android.cursor.dir/vnd.andou.profile";
            case 2:
                return "vnd.android.cursor.item/vnd.andou.profile";
            default:
                // Unknown URIs give an empty string here instead of an exception.
                return "";
        }

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase sqlDB = null;
        long rowId = 0;
        // Only the table URI can insert; a row URI such as user/3 is logged and returns null.
        if (uriMatcher.match(uri) != 1) {
            AppLog.warn("profile", "Unknown URI " + uri);
        } else {
            try {
                sqlDB = dbHelper.getWritableDatabase();
                // A failed insert returns -1, which the check below treats as failure.
                rowId = sqlDB.insert("user", null, values);
                if (rowId > 0) {
                    // A row id of 4 yields CONTENT_URI followed by "/4", and that row URI is the
                    // one notified.
                    Uri _uri = ContentUris.withAppendedId(ProfileTable.CONTENT_URI, rowId);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            AppLog.warn("user_table", "Failed to insert row into " + uri);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // The database file is not opened here but on the first read or write call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection,
                                     String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Has the builder check the caller's selection before it runs.
        qb.setStrict(true);
        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables("user");
                break;
            case 2:
                qb.setTables("user");
                long _id = ContentUris.parseId(uri);
                // parseId gives a long, so the clause holds only digits; it is ANDed with the
                // caller's selection.
                qb.appendWhere("_id=" + _id);
                break;
            default:
                // Only logged; the query still runs with no table set.
                AppLog.warn("user_table", "Unknown URI " + uri);
                break;
        }
        // Exceptions are printed. A failed query returns null, but if only setNotificationUri
        // fails, the cursor is still returned.
        Cursor cursor = null;
        try {
            SQLiteDatabase sqlDB = dbHelper.getReadableDatabase();
            cursor = qb.query(sqlDB, projection, selection, selectionArgs,
                    null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values,
                                   String selection, String[] selectionArgs) {
        SQLiteDatabase sqlDB = null;
        int i = 0;
        try {
            sqlDB = dbHelper.getWritableDatabase();
            if (uriMatcher.match(uri) == 2) {
                // On the table URI the selection stays as given, so a null selection updates every
                // row in user.
                selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
            }
            i = sqlDB.update("user", values, selection, selectionArgs);
            // Notifies the URI passed in, even when zero rows changed.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            i = 0;
        }
        return i;
    }

}
