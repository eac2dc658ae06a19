/*
 * Tests ImportCleaner, which scans files under the app root path on a worker and, after
 * startDelete, runs delete steps. It reports progress as integer codes to a handler on the main
 * looper. The handler here records each msg.what in messages, so tests check which codes arrived.
 * Setup backs the system authorities with SystemProviderStub and inserts a raw contact and a
 * call-log row. waitIdle polls isRunning from the test thread, then drains the main looper so
 * queued codes get recorded.
 */
package cn.bralaro.importdata.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import cn.bralaro.core.config.AppConfig;
import cn.bralaro.stubs.SystemProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImportCleanerTest {
    /**
     * Only grows when the main looper is idled, because the handler runs there.
     */
    private final List<Integer> messages = new ArrayList<>();
    private ImportCleaner cleaner;
    private File root;

    @Before
    public void setUp() throws Exception {
        for (String authority : new String[]{"com.android.contacts", "sms", "call_log", "media"}) {
            Robolectric.setupContentProvider(SystemProviderStub.class, authority);
        }
        ContentValues row = new ContentValues();
        row.put("deleted", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, row);
        row.put("date", 1L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
        root = new File(AppConfig.getRootPath());
        cleaner = new ImportCleaner(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
    }

    /**
     * Creates parent folders first, so a name like d/IMG.JPG lands in a subfolder. Returns the
     * absolute path, which the cleaner's lists are compared against.
     */
    private String file(String name) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file.getAbsolutePath();
    }

    private void waitIdle() throws Exception {
        for (int i = 0; i < 500 && cleaner.isRunning(); i++) {
            Thread.sleep(20);
        }
        assertFalse(cleaner.isRunning());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanSortsByLowerCasedExtensionAndSkipsFolderLinks() throws Exception {
        // Matching ignores case, so IMG.JPG counts as an image, and .rec counts as audio. mp3, a
        // trailing dot and a.tar.gz go to otherFiles. The file without an extension must appear in
        // none of the five lists.
        String image = file("d/IMG.JPG"), doc = file("b.pdf"), audio = file("c.rec"), video = file("v.mp4");
        String mp3 = file("s.mp3"), trailingDot = file("a."), gz = file("a.tar.gz");
        file("noext");
        File outside = Files.createTempDirectory("outside").toFile();
        new File(outside, "x.jpg").createNewFile();
        // A link under the root points to a folder outside it. Its x.jpg must not be listed, so
        // the scan does not follow folder links.
        Files.createSymbolicLink(new File(root, "link").toPath(), outside.toPath());

        cleaner.startScan();
        waitIdle();
        assertEquals(Arrays.asList(image), cleaner.imageFiles);
        assertEquals(Arrays.asList(doc), cleaner.docFiles);
        assertEquals(Arrays.asList(audio), cleaner.audioFiles);
        assertEquals(Arrays.asList(video), cleaner.videoFiles);
        // Compared as sets, so the order of otherFiles is not checked.
        assertEquals(new HashSet<>(Arrays.asList(mp3, trailingDot, gz)), new HashSet<>(cleaner.otherFiles));
        // After a scan, the last recorded code must be 100013.
        assertEquals(Integer.valueOf(100013), messages.get(messages.size() - 1));
    }

    /**
     * Scans, starts a delete, and waits up to 400 rounds of 5 ms for the given step code. It then
     * resets mid-run and sleeps a second so the worker can stop. Code 200004 must not appear among
     * the codes recorded since the clear.
     */
    private void resetAfter(int step) throws Exception {
        messages.clear();
        cleaner.startScan();
        waitIdle();
        cleaner.startDelete();
        // The step is done and the task pauses 300 ms before the next one.
        for (int i = 0; i < 400 && !messages.contains(step); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        cleaner.reset();
        Thread.sleep(1000);
        waitIdle();
        assertFalse(messages.contains(200004));
    }

    @Test
    public void resetStopsARunningDelete() throws Exception {
        String image = file("a.jpg");
        ContentValues video = new ContentValues();
        video.put("title", "v");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        // A reset after 200005 leaves the image file in place, while a reset after 200010 finds it
        // already deleted. The video row remains after both runs.
        resetAfter(200005);
        assertTrue(new File(image).exists());
        resetAfter(200010);
        assertFalse(new File(image).exists());
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }
}
