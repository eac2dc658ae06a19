/*
 * Checks the old-phone screen that scans local data and, after the user confirms, erases it. Setup
 * registers SystemProviderStub for the contacts, SMS, call-log and media authorities. It inserts
 * one raw contact, one SMS and one call-log row, and creates an image file and a document file
 * under the app root path. Showing the fragment starts work that sets isRestoring. So setup waits
 * for it to end and for the confirm button to become enabled. waitFor pumps the main looper
 * between checks so work posted there runs.
 */
package cn.bralaro.importdata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;

import cn.bralaro.core.config.AppConfig;
import cn.bralaro.importdata.doimport.SmsStore;
import cn.bralaro.stubs.SystemProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OldPhonePreventRestoreFragmentTest {
    private OldPhonePreventRestoreFragment fragment;
    private File image;
    private File document;

    @Before
    public void showScreen() throws Exception {
        // Each authority the screen touches is served by the same stub class, so inserts and
        // queries run without real system providers.
        for (String authority : new String[]{"com.android.contacts", "sms", "call_log", "media"}) {
            Robolectric.setupContentProvider(SystemProviderStub.class, authority);
        }
        ContentValues row = new ContentValues();
        // One ContentValues is reused: the contact and SMS rows get deleted=0, and the call-log
        // row also gets a date of 1.
        row.put("deleted", 0);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(ContactsContract.RawContacts.CONTENT_URI, row);
        resolver.insert(SmsStore.CONTENT_URI, row);
        row.put("date", 1L);
        resolver.insert(CallLog.Calls.CONTENT_URI, row);
        image = new File(AppConfig.getRootPath(), "a.jpg");
        document = new File(AppConfig.getRootPath(), "b.pdf");
        image.createNewFile();
        document.createNewFile();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = OldPhonePreventRestoreFragment.newInstance("a", "b");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertFalse(fragment.confirmButton.isEnabled());
        waitFor(() -> !fragment.isRestoring());
        assertTrue(fragment.confirmButton.isEnabled());
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 20 ms, about ten seconds. A final idle and assertion then make a
        // timeout fail the test.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    private AlertDialog confirm() {
        fragment.confirmButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(fragment.getString(ImportStrings.prevent_restore_dialog_content), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void scansThenPositiveWipesEverything() throws Exception {
        assertEquals(fragment.getResources().getColor(ImportColors.prevent_restore_background),
                ((ColorDrawable) fragment.header.getBackground()).getColor());
        assertEquals(fragment.getString(ImportStrings.prevent_restore_title), fragment.titleView.getText().toString());
        // Before erasing, the hint must equal the scanned string formatted with these eight
        // arguments, and the wave must show full level 100.
        assertEquals(fragment.getString(ImportStrings.prevent_restore_scanned, 1, 1, 1, 1, 0, 1, 0, 0),
                fragment.waveHintText.getText().toString());
        assertEquals(100, fragment.waveView.getLevel());

        // The positive button starts the erase. After one idle the rotation view is animating, and
        // the animation must be cleared once restoring ends.
        confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fragment.rootView.findViewById(ImportIds.rotation_view).getAnimation());
        waitFor(() -> !fragment.isRestoring());

        assertFalse(image.exists() || document.exists());
        assertEquals(0, count(ContactsContract.RawContacts.CONTENT_URI) + count(SmsStore.CONTENT_URI)
                + count(CallLog.Calls.CONTENT_URI));
        // The finished count of 5 equals the five items set up: one contact, one SMS, one call-log
        // row and two files.
        assertEquals(fragment.getString(ImportStrings.prevent_restore_finished, 5),
                fragment.waveHintText.getText().toString());
        assertEquals(0, fragment.waveView.getLevel());
        assertNull(fragment.rootView.findViewById(ImportIds.rotation_view).getAnimation());
        // After an erase the confirm button stays disabled.
        assertFalse(fragment.confirmButton.isEnabled());
    }

    @Test
    public void negativeDeletesNothing() throws Exception {
        AlertDialog dialog = confirm();
        // The negative button must dismiss the dialog without starting work, so both files and the
        // contact row remain.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(fragment.isRestoring());
        assertTrue(image.exists() && document.exists());
        assertEquals(1, count(ContactsContract.RawContacts.CONTENT_URI));
    }

    private int count(Uri uri) {
        // try-with-resources closes the cursor. The helper expects query to return a cursor, not
        // null.
        try (Cursor c = fragment.activity.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
