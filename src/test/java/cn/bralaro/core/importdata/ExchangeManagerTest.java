/*
 * Runs a data exchange end to end and checks the order of the progress events the exchange manager
 * posts on the bus. Each handler appends one readable token to a shared transcript, so a whole run
 * can be compared as a single string. The first test serves the peer side with this app's own HTTP
 * server on loopback, filled through stub content providers and a fake installed package. The
 * second feeds peer lists directly and exercises stopping. Runs happen on the manager's thread, so
 * the test polls the transcript and the manager's waiting flag.
 */
package cn.bralaro.core.importdata;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import cn.bralaro.core.AppContext;
import cn.bralaro.core.cache.CachePathManager;
import cn.bralaro.core.config.AppConfig;
import cn.bralaro.core.phone.client.MessageSender;
import cn.bralaro.core.phone.model.DeviceEntry;
import cn.bralaro.core.phone.registry.DeviceRegistry;
import cn.bralaro.core.phone.registry.PhoneHttpServer;
import cn.bralaro.stubs.SystemProviderStub;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ExchangeManagerTest {
    /**
     * StringBuffer is synchronized, and events are appended from the run's thread while the test
     * thread reads.
     */
    private final StringBuffer events = new StringBuffer();
    private final ExchangeManager manager = ExchangeManager.getInstance();

    public void onEvent(ExchangeCateCountEvent e) {
        events.append("count " + e.getCate() + " " + e.getCount() + ", ");
    }

    public void onEvent(ExchangeReadyEvent e) {
        events.append("ready, ");
    }

    public void onEvent(ExchangeCateStartOrEndEvent e) {
        events.append((e.isStart() ? "start " : "end ") + e.getCate() + ", ");
    }

    public void onEvent(ExchangeCateFinishedCountEvent e) {
        events.append("done " + e.getCate() + " " + e.getFinishedCount() + ", ");
    }

    public void onEvent(ExchangeAllFinishedEvent e) {
        events.append("finished " + e.isStopped());
    }

    /** Runs until the thread ends, clearing waiting as the screen does after each saved category. */
    private void awaitFinished(boolean clearWaiting) throws Exception {
        // Gives up after 1000 polls of 10 ms, about ten seconds; the final assertions then report
        // what was missing.
        for (int i = 0; i < 1000 && !events.toString().contains("finished"); i++) {
            if (clearWaiting && manager.waiting) {
                manager.setProcessing(false);
            }
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private static File file(String name, String content) throws Exception {
        File file = new File(AppContext.getContext().getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    /**
     * Arguments alternate column name and value; an odd count throws when the last name has no
     * value.
     */
    private static void insert(Uri uri, String... pairs) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        AppContext.getContext().getContentResolver().insert(uri, row);
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    /** This app's own server on loopback plays the old phone. */
    @Test
    public void importsEveryAskedCategoryFromThePeer() throws Exception {
        // Registering the stub under each real authority makes both these inserts and the server's
        // queries land in it.
        for (String authority : new String[]{ContactsContract.AUTHORITY, CallLog.AUTHORITY, MediaStore.AUTHORITY}) {
            Robolectric.setupContentProvider(SystemProviderStub.class, authority);
        }
        insert(ContactsContract.Data.CONTENT_URI, "raw_contact_id", "7", "mimetype", "vnd.android.cursor.item/phone_v2",
                "data1", "555", "data2", "2", "data3", null);
        insert(CallLog.Calls.CONTENT_URI, "number", "555", "type", "1", "date", "100", "duration", "9");
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA, file("photo.jpg", "jpeg bytes").getPath());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.game";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.sourceDir = file("game.apk", "apk bytes").getPath();
        shadowOf(AppContext.getContext().getPackageManager()).installPackage(app);
        CachePathManager.getInstance().init();
        DeviceRegistry.getInstance().clear();
        // The peer is this device on loopback, so requests reach the server started below.
        DeviceRegistry.getInstance().register(new DeviceEntry("old", "Old", "127.0.0.1", "android"));
        PhoneHttpServer server = new PhoneHttpServer(AppContext.getContext(), null, AppConfig.HTTP_PORT, null, null);
        server.start();
        try {
            SyncMessage message = new SyncMessage();
            message.setContact(true);
            message.setPhonecall(true);
            message.setPhotos(true);
            message.setApp(true);
            MessageSender.send(message.toString());
            // Waits up to about five seconds for the counts answer, which ends with the ready
            // event, before starting.
            for (int i = 0; i < 500 && events.indexOf("ready") < 0; i++) {
                Thread.sleep(10);
            }
            manager.start(null);
            awaitFinished(true);
            // The server's progress endpoint must show the image and app categories finished one
            // of one with status OK.
            URL url = new URL("http://127.0.0.1:" + AppConfig.HTTP_PORT + "/waiter/cloneProgress");
            String progress = new String(url.openStream().readAllBytes(), "UTF-8");
            assertTrue(progress, progress.matches(".*image\",\"finished\":1,\"total\":1,\"status\":\"OK.*app\",\"finished\":1,.*"));
        } finally {
            // Stopping in finally frees the fixed port for the next test even when an assertion
            // fails.
            server.stop();
        }
        // Counts come in the asked order, then ready, then a start, done and end triple per
        // category. The run ends with finished false because nothing was stopped.
        assertEquals("count name_card 1, count phonecall 1, count image 1, count app 1, ready, "
                + "start name_card, done name_card 1, end name_card, start phonecall, done phonecall 1, end phonecall, "
                + "start image, done image 1, end image, start app, done app 1, end app, finished false", events.toString());
        String root = CachePathManager.getInstance().getRootDir() + "/Bralaro/";
        String contacts = manager.getFileMap().get("name_card").get(0).filePath;
        assertTrue(contacts.startsWith(root) && read(contacts).contains("\"data1\":\"555\""));
        assertTrue(read(manager.getCategoryFiles("phonecall").get(0).filePath).contains("\"number\":\"555\""));
        // Images keep their source file name under the image folder.
        assertEquals(root + "image/photo.jpg", manager.getCategoryFiles("image").get(0).filePath);
        assertEquals("jpeg bytes", read(root + "image/photo.jpg"));
        assertEquals("apk bytes", read(manager.getCategoryFiles("app").get(0).filePath));
    }

    @Test
    public void stopEndsTheRunAndASecondStartStartsNothingAndAStopWithNoRunIsNotTheNextRuns() throws Exception {
        // The peer list names one contact file and an empty image list, so the counts are 1 and 0.
        manager.setPeerLists(new DeviceEntry("id", "old", "127.0.0.1", "android"),
                "{\"name_card\":[{\"path\":\"/c.txt\",\"name\":\"c.txt\",\"size\":3,\"type\":\"name_card\"}],\"image\":[]}");
        manager.start(null);
        for (int i = 0; i < 500 && !manager.waiting; i++) {
            Thread.sleep(10);
        }
        // A second start while the run is waiting must add no events; the exact transcript below
        // checks that.
        manager.start(null);
        Thread.sleep(100);
        // Stopping while the run waits ends it with finished true and leaves no saved contact
        // files.
        manager.setStopped(true);
        awaitFinished(false);
        assertEquals("count name_card 1, count image 0, ready, start name_card, done name_card 1, end name_card, finished true", events.toString());
        assertNull(manager.getCategoryFiles("name_card"));
        // a stop while no run is there (the waiting dialog's cancel) does not stop the next run;
        // the run's thread ends just after its last event
        Thread.sleep(100);
        events.setLength(0);
        // Stop comes before start here, so it must not carry into the new run, which ends with
        // finished false.
        manager.setStopped(true);
        manager.start(null);
        awaitFinished(true);
        assertTrue(events.toString(), events.toString().endsWith("finished false"));
    }
}
