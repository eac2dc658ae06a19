/*
 * Runs ProgressManager through one download and one upload. Adding them sets sort order and icon,
 * starting them sets their statuses, and its timer posts progress. A failure plus a completion
 * then ends with ALL_TASK_FINISHED. Finally updateMd5 is checked to write one history row per task
 * and to update it on later calls. The event lists are CopyOnWriteArrayList because events arrive
 * from the timer's thread while the test reads them.
 */
package cn.bralaro.core.progress;

import static org.junit.Assert.*;

import android.database.Cursor;

import cn.bralaro.core.AppContext;
import cn.bralaro.core.StringIds;
import cn.bralaro.core.provider.HistoryTable;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressManagerTest {
    final List<ProgressManagerEvent> events = new CopyOnWriteArrayList<>();
    final List<FileInformationEvent> fileEvents = new CopyOnWriteArrayList<>();

    public void onEvent(ProgressManagerEvent e) {
        events.add(e);
    }

    public void onEvent(FileInformationEvent e) {
        fileEvents.add(e);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    static FileInformation task(String id, int type, String media, long size) {
        FileInformation fi = new FileInformation();
        fi.taskId = id;
        fi.taskType = type;
        fi.mediaType = media;
        fi.totalSize = size;
        fi.infoId = -1;
        fi.peerIp = "127.0.0.1";
        fi.filePath = "/f/" + id;
        return fi;
    }

    @Test
    public void tasksRunToAllFinished() throws Exception {
        ProgressManager pm = new ProgressManager();
        FileInformation down = task("d", 0, "image", 1000);
        FileInformation up = task("u", 1, "video", 10);
        pm.addTasks(down, up);
        // The test expects 11 and DOWNLOAD_IMAGE for a type 0 image task, and 23 and UPLOAD_VIDEO
        // for a type 1 video task.
        assertEquals(11, (int) down.sortOrder);
        assertEquals(StringIds.DOWNLOAD_IMAGE, (int) down.iconResId);
        assertEquals(23, (int) up.sortOrder);
        assertEquals(StringIds.UPLOAD_VIDEO, (int) up.iconResId);
        assertEquals(ProgressManagerEvent.TASK_ADDED, events.get(0).getType());
        assertEquals(2, pm.countUnfinished());

        pm.startTask("d");
        pm.startTask("u");
        assertEquals(1, down.getStatus());
        assertEquals(4, up.getStatus());
        // findTask finds up under 4, the status it now has, and not under 1, which is its task
        // type.
        assertSame(up, pm.findTask("127.0.0.1", "/f/u", 4));
        assertNull(pm.findTask("127.0.0.1", "/f/u", 1));
        pm.addTransferredBytes("d", 600);
        // The timer samples the running tasks and posts per-file and overall progress.
        long until = System.currentTimeMillis() + 5000;
        // Polls up to 5 s for an overall update of 600 bytes. 600 of 1000 gives the 60 percent
        // checked below.
        while (events.stream().noneMatch(e -> e.getType() == ProgressManagerEvent.PROGRESS_UPDATED && e.getTransferedBytes() == 600) && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertTrue(fileEvents.stream().anyMatch(e -> !e.isStatusChanged()));
        assertEquals(60f, down.progressPercent, 0.01f);

        // failTask sets status 3 and the error code, and the task no longer counts as unfinished.
        pm.failTask("u", 7);
        assertEquals(3, up.getStatus());
        assertEquals(7, up.errorCode);
        assertEquals(1, pm.countUnfinished());
        pm.addTransferredBytes("d", 400);
        assertEquals(2, down.getStatus());
        // The last 400 bytes finish d. With u failed and d done, the last event is
        // ALL_TASK_FINISHED over both tasks, and its 1000 bytes are d's alone since u sent none.
        ProgressManagerEvent last = events.get(events.size() - 1);
        assertEquals(ProgressManagerEvent.ALL_TASK_FINISHED, last.getType());
        assertEquals(2, last.getAllTasksCount());
        assertEquals(1000, last.getTransferedBytes());

        // The first updateMd5 inserts a history row and stores its id in infoId. The second
        // updates that same row, so exactly one row holds data1 "d" and data5 "def".
        pm.updateMd5("d", "abc");
        assertTrue(down.infoId > 0);
        pm.updateMd5("d", "def");
        try (Cursor c = AppContext.getContext().getContentResolver().query(HistoryTable.CONTENT_URI, new String[]{"data1", "data5"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("d", c.getString(0));
            assertEquals("def", c.getString(1));
        }
    }

    @Test
    public void stopAfterPauseAddsNoTime() {
        TransferSpeedCalculator calculator = new TransferSpeedCalculator(5000, 200, null);
        calculator.start();
        calculator.pause();
        calculator.stop();
        // Stop straight after pause must not count running time again; with no sleeps, the elapsed
        // time stays under a second.
        assertTrue(calculator.getElapsedTime() < 1000);
    }
}
