/*
 * Checks the transfer bookkeeping, starting with TransferSpeedCalculator's windowed and average
 * speeds with paused time left out. It then checks FileInformation: its status steps and events as
 * bytes arrive, its display-name rules, and create built from an APK and a registered peer. Events
 * posted on the default EventBus reach onEvent while this object is registered.
 */
package cn.bralaro.core.progress;

import static org.junit.Assert.*;

import cn.bralaro.core.phone.model.DeviceEntry;
import cn.bralaro.core.phone.registry.DeviceRegistry;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileInformationTest {
    final List<FileInformationEvent> events = new ArrayList<>();

    /**
     * EventBus finds this handler by its onEvent name and its FileInformationEvent parameter.
     */
    public void onEvent(FileInformationEvent e) {
        events.add(e);
    }

    @Test
    public void speedWindowAndAverage() throws Exception {
        TransferSpeedCalculator calc = new TransferSpeedCalculator(1000, 200, null);
        calc.start();
        // Deltas 100..600: the 5-sample window drops the first, holding 2000 bytes over 1 s.
        long total = 0;
        for (int i = 1; i <= 6; i++) {
            // updateBytes takes the running total, not the delta: 100, 300, 600, 1000, 1500, then
            // 2100.
            calc.updateBytes(total += i * 100);
        }
        assertTrue(calc.isWindowFull());
        assertEquals(2000f, calc.getSpeed(), 0.01f);
        assertEquals(2100, calc.getTotalBytes());
        Thread.sleep(100);
        calc.pause();
        long elapsed = calc.getElapsedTime();
        Thread.sleep(50);
        // Paused time is left out of the elapsed time and the average.
        assertEquals(elapsed, calc.getElapsedTime());
        assertTrue(elapsed >= 100);
        // The average is in bytes per second: 2100 bytes times 1000 over the elapsed milliseconds.
        assertEquals(2100 * 1000f / elapsed, calc.getAverageSpeed(), 0.01f);
    }

    @Test
    public void addTransferredStepsAndDisplayName() {
        EventBus.getDefault().register(this);
        FileInformation fi = new FileInformation();
        fi.totalSize = 1000;
        // With totalSize 1000, 600 bytes puts the status at 1. By 900 bytes one event has come,
        // and reaching 1000 sets status 2 and posts a second event marked as a status change.
        fi.addTransferred(600);
        assertEquals(1, fi.getStatus());
        fi.addTransferred(300);
        assertEquals(1, events.size());
        fi.addTransferred(100);
        assertEquals(2, fi.getStatus());
        assertEquals(2, events.size());
        assertTrue(events.get(1).isStatusChanged());
        EventBus.getDefault().unregister(this);

        // For sms the name is the last part of remotePath. For image it is fileName unless
        // fileName holds a '?', in which case it falls back to remotePath. For folder it is
        // fileName as is.
        fi.remotePath = "a/b/c.jpg";
        fi.mediaType = "sms";
        fi.fileName = "x.txt";
        assertEquals("c.jpg", fi.getDisplayName());
        fi.mediaType = "image";
        assertEquals("x.txt", fi.getDisplayName());
        fi.fileName = "x?y";
        assertEquals("c.jpg", fi.getDisplayName());
        fi.mediaType = "folder";
        assertEquals("x?y", fi.getDisplayName());
    }

    @Test
    public void createFromApk() throws Exception {
        File apk = File.createTempFile("made", ".apk");
        // target/resources.ap_ is the build's packaged resources, copied to a name ending in .apk.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        DeviceRegistry.getInstance().register(new DeviceEntry("id1", "peer", "127.0.0.1", "android"));
        // The empty task id is replaced by a generated one. The peer name "peer" resolves to the
        // registered entry's id and ip, while an unknown name leaves peerId null.
        FileInformation fi = FileInformation.create("", apk.getPath(), "peer");
        assertFalse(fi.taskId.isEmpty());
        assertEquals(apk.length(), fi.totalSize);
        // The label of the APK's manifest names the file.
        assertEquals("Bralaro.apk", fi.fileName);
        assertEquals("id1", fi.peerId);
        assertEquals("127.0.0.1", fi.peerIp);
        assertNull(FileInformation.create("t", apk.getPath(), "nobody").peerId);
    }
}
