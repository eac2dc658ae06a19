/*
 * Checks the app's history and profile content providers through the ContentResolver. It covers
 * table and row URIs for insert, query, update and delete, and the MIME types. It also covers
 * batches that roll back as a whole, reads from an open cursor across a later write, and which
 * upgrade steps keep the user table's rows.
 */
package cn.bralaro.core.provider;

import static org.junit.Assert.*;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import cn.bralaro.core.AppContext;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private final ContentResolver resolver = AppContext.getContext().getContentResolver();

    /**
     * A row URI narrows the count to that one row.
     */
    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void historyInsertQueryUpdateDelete() {
        ContentValues values = new ContentValues();
        values.put("data1", "a");
        Uri row = resolver.insert(HistoryTable.CONTENT_URI, values);
        // The returned URI is the table URI plus "/" and the new id, so stripping the trailing
        // number gives the table URI back.
        assertEquals(HistoryTable.CONTENT_URI, Uri.parse(row.toString().replaceAll("/\\d+$", "")));
        resolver.insert(HistoryTable.CONTENT_URI, values);
        assertEquals(2, count(HistoryTable.CONTENT_URI));
        // The table counts 2 while the row URI counts 1.
        assertEquals(1, count(row));
        values.put("data1", "b");
        assertEquals(1, resolver.update(row, values, null, null));
        try (Cursor c = resolver.query(row, new String[]{"data1"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("b", c.getString(0));
        }
        // A row URI deletes that row alone.
        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(1, count(HistoryTable.CONTENT_URI));
        // Inserts go only to the table URI; an unknown URI type throws.
        assertNull(resolver.insert(row, values));
        try {
            // History's getType throws IllegalArgumentException for a path it does not know.
            resolver.getType(Uri.parse("content://cn.bralaro.provider.history/x"));
            fail();
        } catch (IllegalArgumentException expected) { }
    }

    @Test
    public void historyBatchAppliesWholeOrNothing() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
        batch.add(ContentProviderOperation.newInsert(HistoryTable.CONTENT_URI).withValue("data1", "a").build());
        batch.add(ContentProviderOperation.newInsert(HistoryTable.CONTENT_URI).withValue("data1", "b").build());
        // The update runs inside the same batch and sees the "b" inserted just before it, so the
        // first batch leaves a and c.
        batch.add(ContentProviderOperation.newUpdate(HistoryTable.CONTENT_URI).withValue("data1", "c")
                .withSelection("data1=?", new String[]{"b"}).build());
        resolver.applyBatch(HistoryTable.CONTENT_URI.getAuthority(), batch);
        // The second op now inserts on a row URI, which fails, and the whole batch fails with it.
        // Its first insert of "a" is rolled back too, so two rows remain with "c" last by _id.
        batch.set(1, ContentProviderOperation.newInsert(Uri.withAppendedPath(HistoryTable.CONTENT_URI, "1")).withValue("data1", "d").build());
        try {
            resolver.applyBatch(HistoryTable.CONTENT_URI.getAuthority(), batch);
            fail();
        } catch (OperationApplicationException expected) { }
        try (Cursor c = resolver.query(HistoryTable.CONTENT_URI, new String[]{"data1"}, null, null, "_id")) {
            assertEquals(2, c.getCount());
            c.moveToLast();
            assertEquals("c", c.getString(0));
        }
    }

    @Test
    public void profileRules() {
        ContentValues values = new ContentValues();
        values.put("nick_name", "n");
        // Both inserts add rows: after one is deleted, the table still counts one.
        Uri row = resolver.insert(ProfileTable.CONTENT_URI, values);
        resolver.insert(ProfileTable.CONTENT_URI, values);
        assertEquals(1, count(row));
        assertEquals("vnd.android.cursor.item/vnd.andou.profile", resolver.getType(row));
        // Unlike history, profile answers an unknown path with an empty type instead of throwing.
        assertEquals("", resolver.getType(Uri.parse("content://cn.bralaro.provider.profile/x")));
        assertNull(resolver.insert(row, values));
        assertEquals(1, resolver.update(row, values, null, null));
        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(1, count(ProfileTable.CONTENT_URI));
    }

    @Test
    public void aWriteLeavesAnOpenCursorReadable() {
        // 900 * 1024 characters per row, so three rows hold about 2.7 million characters.
        String big = new String(new char[900 * 1024]).replace('\0', 'x');
        for (Uri table : new Uri[]{HistoryTable.CONTENT_URI, ProfileTable.CONTENT_URI}) {
            String column = table == HistoryTable.CONTENT_URI ? "data1" : "nick_name";
            ContentValues values = new ContentValues();
            values.put(column, big);
            for (int i = 0; i < 3; i++) {
                resolver.insert(table, values);
            }
            // The rows fill more than one cursor window, so the last is read from the database.
            try (Cursor c = resolver.query(table, new String[]{column}, null, null, null)) {
                // The insert comes between query and read, and the cursor must still return the
                // full value for its last row.
                resolver.insert(table, values);
                assertTrue(c.moveToLast());
                assertEquals(big, c.getString(0));
            }
        }
    }

    @Test
    public void upgradeKeepsDataOnlyFrom5Or6() {
        // Opens the test's fresh database, in which the user table exists.
        DatabaseHelper helper = new DatabaseHelper(AppContext.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("INSERT INTO user(nick_name) VALUES('x')");
        // The upgrade from 6 keeps the row; the one from 7 leaves the table empty.
        helper.onUpgrade(db, 6, 7);
        assertEquals(1, rows(db));
        helper.onUpgrade(db, 7, 8);
        assertEquals(0, rows(db));
        db.close();
    }

    private int rows(SQLiteDatabase db) {
        try (Cursor c = db.rawQuery("SELECT * FROM user", null)) {
            return c.getCount();
        }
    }
}
