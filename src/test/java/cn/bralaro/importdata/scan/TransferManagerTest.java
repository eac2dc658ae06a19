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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TransferManagerTest {
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final TransferManager manager = new TransferManager(AppContext.getContext());

    public void onEvent(Object event) {
        events.add(event);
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
        File file = File.createTempFile(cate, ".txt");
        if (json != null) {
            Files.write(file.toPath(), json.getBytes("UTF-8"));
        } else {
            file.delete();
        }
        FileInformation info = new FileInformation();
        info.mediaType = cate;
        info.filePath = file.getPath();
        manager.importFile(info);
    }

    /** Waits for the end event of the given type and returns all events of that type in order. */
    private <T> List<T> eventsOf(Class<T> type) throws Exception {
        for (int i = 0; i < 500; i++) {
            List<T> found = new java.util.ArrayList<>();
            for (Object e : events) {
                if (type.isInstance(e)) found.add(type.cast(e));
            }
            if (!found.isEmpty() && (boolean) type.getMethod("isEnd").invoke(found.get(found.size() - 1))) {
                return found;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no end event for " + type);
    }

    private String column(Uri uri, String column, String order) {
        StringBuilder values = new StringBuilder();
        try (Cursor c = AppContext.getContext().getContentResolver().query(uri, new String[]{column}, null, null, order)) {
            while (c.moveToNext()) values.append(c.getString(0)).append(';');
        }
        return values.toString();
    }

    @Test
    public void savesReceivedContactsCallLogsAndSms() throws Exception {
        importFile("name_card", "[{\"_id\":7,\"raw_contact_id\":3,\"contact_id\":1,\"mimetype\":\"vnd.android.cursor.item/name\",\"data1\":\"Ann Lee\"},"
                + "{\"_id\":8,\"raw_contact_id\":3,\"contact_id\":1,\"mimetype\":\"vnd.android.cursor.item/phone_v2\",\"data1\":\"5551\",\"data2\":2},"
                + "{\"_id\":9,\"raw_contact_id\":5,\"contact_id\":2,\"mimetype\":\"vnd.android.cursor.item/name\",\"data1\":\"Bo\",\"data2\":null}]");
        importFile("phonecall", "[{\"_id\":4,\"number\":\"5551\",\"date\":1700000000000,\"duration\":30,\"type\":1}]");
        importFile("sms", "[{\"_id\":2,\"thread_id\":9,\"address\":\"5551\",\"body\":\"hi\",\"type\":1}]");

        List<SaveContactEvent> contacts = eventsOf(SaveContactEvent.class);
        assertEquals(3, contacts.size());
        assertEquals(1, contacts.get(0).getFinishedCount());
        assertEquals(2, contacts.get(1).getTotalCount());
        assertEquals("1", contacts.get(2).getResult());
        // each contact gets a raw contact of its own, its data rows point at it
        assertEquals("1;1;2;", column(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.RAW_CONTACT_ID, "_id"));
        assertEquals("Ann Lee;5551;Bo;", column(ContactsContract.Data.CONTENT_URI, "data1", "_id"));
        assertEquals("1;2;", column(ContactsContract.RawContacts.CONTENT_URI, "_id", "_id"));

        assertEquals("1", eventsOf(SavePhonecallEvent.class).get(1).getResult());
        assertEquals("5551;", column(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, null));
        assertEquals("1700000000000;", column(CallLog.Calls.CONTENT_URI, CallLog.Calls.DATE, null));

        List<SaveSmsEvent> sms = eventsOf(SaveSmsEvent.class);
        assertEquals("1", sms.get(1).getResult());
        assertEquals("hi;", column(SmsStore.CONTENT_URI, "body", null));
    }

    @Test
    public void unreadableFileEndsWithFailure() throws Exception {
        importFile("sms", null);
        List<SaveSmsEvent> sms = eventsOf(SaveSmsEvent.class);
        assertEquals(1, sms.size());
        assertEquals("0", sms.get(0).getResult());
    }
}
