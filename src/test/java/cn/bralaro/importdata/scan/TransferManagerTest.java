/*
 * Exercises TransferManager end to end by installing an in-memory provider under the contacts,
 * call log and SMS authorities and registering the test on the default EventBus, so each save
 * progress event is recorded as text. It then writes JSON into temp files, hands them to the
 * manager, waits for the last end event and reads the stored rows back through the content
 * resolver. The bus is unregistered in tearDown after the manager is stopped.
 */
package cn.bralaro.importdata.scan;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import cn.bralaro.core.AppContext;
import cn.bralaro.core.progress.FileInformation;
import cn.bralaro.importdata.doimport.SmsStore;
import cn.bralaro.importdata.event.SaveContactEvent;
import cn.bralaro.importdata.event.SavePhonecallEvent;
import cn.bralaro.importdata.event.SaveSmsEvent;
import cn.bralaro.stubs.SystemProviderStub;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TransferManagerTest {
    /**
     * A synchronized buffer, because events() reads it while it polls and may see appends made
     * elsewhere.
     */
    private final StringBuffer events = new StringBuffer();
    private final TransferManager manager = new TransferManager(AppContext.getContext());

    private void add(String cate, int finished, int total, boolean end, String result) {
        // Example: add("call", 1, 1, true, "1") appends "call 1/1 end 1, "; without end only "call
        // 1/1, " is written.
        events.append(cate + " " + finished + "/" + total + (end ? " end " + result : "") + ", ");
    }

    /**
     * Greenrobot EventBus delivers to public onEvent methods, picked by the event's parameter
     * type.
     */
    public void onEvent(SaveContactEvent e) {
        add("contact", e.getFinishedCount(), e.getTotalCount(), e.isEnd(), e.getResult());
    }

    public void onEvent(SavePhonecallEvent e) {
        add("call", e.getFinishedCount(), e.getTotalCount(), e.isEnd(), e.getResult());
    }

    public void onEvent(SaveSmsEvent e) {
        add("sms", e.getFinishedCount(), e.getTotalCount(), e.isEnd(), e.getResult());
    }

    @Before
    public void setUp() {
        for (String authority : new String[]{ContactsContract.AUTHORITY, CallLog.AUTHORITY, "sms"}) {
            Robolectric.setupContentProvider(SystemProviderStub.class, authority);
        }
        EventBus.getDefault().register(this);
        manager.start();
    }

    @After
    public void tearDown() {
        manager.stop();
        EventBus.getDefault().unregister(this);
    }

    private void importFile(String cate, String json) throws Exception {
        File file = File.createTempFile(cate, ".csv");
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        FileInformation info = new FileInformation();
        info.mediaType = cate;
        // Empty JSON swaps in a path with ".none" appended, which was never created, so the
        // manager gets a file it cannot read.
        info.filePath = json.isEmpty() ? file.getPath() + ".none" : file.getPath();
        manager.importFile(info);
    }

    /** The events once the last file's end event is in. */
    private String events(String lastEnd) throws Exception {
        // Polls at most 500 times at 10 ms, about five seconds, then returns whatever was logged,
        // so a missing end event shows up as a failed comparison rather than a hang.
        for (int i = 0; i < 500 && !events.toString().contains(lastEnd + " end"); i++) {
            Thread.sleep(10);
        }
        return events.toString();
    }

    private String column(Uri uri, String column) {
        StringBuilder values = new StringBuilder();
        // Ordered by _id so values come back in insert order.
        try (Cursor c = AppContext.getContext().getContentResolver().query(uri, new String[]{column}, null, null, "_id")) {
            while (c.moveToNext()) values.append(c.getString(0)).append(';');
        }
        return values.toString();
    }

    @Test
    public void savesReceivedContactsCallLogsAndSms() throws Exception {
        importFile("name_card", "[{\"raw_contact_id\":\"3\",\"mimetype\":\"vnd.android.cursor.item/name\",\"data1\":\"Ann Lee\"},"
                + "{\"raw_contact_id\":\"3\",\"mimetype\":\"vnd.android.cursor.item/phone_v2\",\"data1\":\"5551\",\"data2\":\"2\"},"
                + "{\"raw_contact_id\":\"5\",\"mimetype\":\"vnd.android.cursor.item/name\",\"data1\":\"Bo\"}]");
        importFile("phonecall", "[{\"number\":\"5551\",\"date\":\"1700000000000\",\"duration\":\"30\",\"type\":\"1\"}]");
        importFile("sms", "[{\"address\":\"5551\",\"body\":\"hi\",\"type\":\"1\"}]");
        // Contacts are counted by raw_contact_id: three rows carry ids 3 and 5, giving a total of
        // 2.
        assertEquals("contact 1/2, contact 2/2, contact 2/2 end 1, call 1/1, call 1/1 end 1, sms 1/1, sms 1/1 end 1, ", events("sms"));
        // each contact gets a raw contact of its own, its data rows point at it
        assertEquals("1;2;", column(ContactsContract.RawContacts.CONTENT_URI, "_id"));
        // The stub numbers rows from 1, so ids 3 and 5 in the file become raw contacts 1 and 2.
        assertEquals("1;1;2;", column(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.RAW_CONTACT_ID));
        assertEquals("Ann Lee;5551;Bo;", column(ContactsContract.Data.CONTENT_URI, "data1"));
        assertEquals("1700000000000;", column(CallLog.Calls.CONTENT_URI, CallLog.Calls.DATE));
        assertEquals("hi;", column(SmsStore.CONTENT_URI, "body"));
    }

    @Test
    public void unreadableFileEndsWithFailure() throws Exception {
        importFile("sms", "");
        // The failed read yields no progress step, just an end event with 0/0 and result 0.
        assertEquals("sms 0/0 end 0, ", events("sms"));
    }
}
