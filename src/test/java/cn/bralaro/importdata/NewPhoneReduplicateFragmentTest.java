/*
 * Exercises the new phone's category-import progress screen: row selection, the start request sent
 * to the peer, progress driven by exchange events, and the finished state. Before each test the
 * shared DeviceRegistry is cleared and this instance subscribes to the default EventBus to count
 * ExchangeDisconnectEvent posts. A fresh fragment is then shown and the main looper advanced one
 * second. After each test an ExitAppEvent is posted before unregistering. Tests read fragment
 * fields such as categoryGrid, startButton, progressDialog and listAdapter directly. They grant
 * runtime permissions through the application shadow to change what a row click does.
 */
package cn.bralaro.importdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bralaro.R;
import cn.bralaro.core.ExitAppEvent;
import cn.bralaro.core.config.AppConfig;
import cn.bralaro.core.importdata.ExchangeAllFinishedEvent;
import cn.bralaro.core.importdata.ExchangeCateCountEvent;
import cn.bralaro.core.importdata.ExchangeCateFinishedCountEvent;
import cn.bralaro.core.importdata.ExchangeCateStartOrEndEvent;
import cn.bralaro.core.importdata.SyncMessage;
import cn.bralaro.core.permission.PermissionSettingActivity;
import cn.bralaro.core.phone.model.DeviceEntry;
import cn.bralaro.core.phone.registry.DeviceRegistry;
import cn.bralaro.importdata.event.ExchangeDisconnectEvent;
import cn.bralaro.importdata.event.SaveContactEvent;
import com.sun.net.httpserver.HttpServer;
import de.greenrobot.event.EventBus;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewPhoneReduplicateFragmentTest {
    /**
     * Counts ExchangeDisconnectEvent posts received while registered; only the finished-state test
     * reads it.
     */
    private int disconnects;
    private NewPhoneReduplicateFragment fragment;
    private View root;

    public void onEvent(ExchangeDisconnectEvent event) {
        disconnects++;
    }

    @Before
    public void show() {
        // The registry is a singleton that outlives a test, so clearing it stops a peer registered
        // earlier from changing the grid this test sees.
        DeviceRegistry.getInstance().clear();
        EventBus.getDefault().register(this);
        showFragment();
    }

    /**
     * Replaces both fragment and root with a new activity. It is called again mid-test to rebuild
     * the grid after a peer has been registered.
     */
    private void showFragment() {
        fragment = new NewPhoneReduplicateFragment();
        root = NewPhoneEntryScreensTest.show(fragment);
        idle();
    }

    @After
    public void exit() {
        EventBus.getDefault().post(new ExitAppEvent());
        EventBus.getDefault().unregister(this);
    }

    /**
     * Advances the main looper by one second of virtual time, running handler messages that fall
     * due within it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private void clickRow(int position) {
        // Goes through the AdapterView click path, using the row's view as the child at that
        // index, with id equal to the position. So the row must already be laid out.
        fragment.categoryGrid.performItemClick(fragment.categoryGrid.getChildAt(position), position, position);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int color(int colorRes) {
        return fragment.getResources().getColor(colorRes);
    }

    private int shownColor() {
        // Casts the content layout's background to ColorDrawable, so it only works while a plain
        // colour is set.
        return ((ColorDrawable) fragment.contentLayout.getBackground()).getColor();
    }

    @Test
    public void sevenRowsAndForAnIosPeerTwoWhoseOthersIgnoreClicks() {
        // READ_SMS is granted first, and with no peer all seven rows show. After an iOS peer is
        // registered, clicking row 2 of the existing grid still leaves start disabled. Only the
        // rebuilt fragment narrows the grid to two rows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        assertEquals(7, fragment.categoryGrid.getCount());
        DeviceRegistry.getInstance().register(new DeviceEntry("1", "old", "127.0.0.1", "ios"));
        clickRow(2);
        assertFalse(fragment.startButton.isEnabled());
        showFragment();
        assertEquals(2, fragment.categoryGrid.getCount());
    }

    @Test
    public void selectingNeedsThePermissionAndTheButtonCounts() {
        // Without WRITE_CONTACTS, clicking row 0 selects nothing, so the button stays disabled and
        // its label carries no count.
        clickRow(0);
        assertFalse(fragment.startButton.isEnabled());
        assertEquals("Start import", text(R.id.start_button));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // After the grant, rows 0 and 3 are selected, and the label shows 2. Clicking row 0 again
        // deselects it, dropping the count to 1.
        clickRow(0);
        clickRow(3);
        assertTrue(fragment.startButton.isEnabled());
        assertEquals("Start import (2)", text(R.id.start_button));
        clickRow(0);
        assertEquals("Start import (1)", text(R.id.start_button));
    }

    @Test
    public void startSendsTheSyncMessageAndShowsTheWaitingDialog() throws Exception {
        final BlockingQueue<String> bodies = new ArrayBlockingQueue<>(1);
        HttpServer peer = HttpServer.create(new InetSocketAddress("127.0.0.1", AppConfig.HTTP_PORT), 0);
        peer.createContext("/waiter/andouMessenger", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // The content length of 2 matches the two-byte "{}" body written next.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes());
            }
        });
        peer.start();
        try {
            DeviceRegistry.getInstance().register(new DeviceEntry("1", "old", "127.0.0.1", "android"));
            clickRow(3);
            root.findViewById(R.id.start_button).performClick();
            assertTrue(fragment.progressDialog.isShowing());
            // Waits up to ten seconds because the request arrives on the server's thread. poll
            // returns null if nothing came.
            SyncMessage sent = SyncMessage.fromJson(bodies.poll(10, TimeUnit.SECONDS));
            // Only row 3 was selected, so the message must ask for photos but not contacts or
            // videos.
            assertTrue(sent.isPhotos());
            assertFalse(sent.isContact() || sent.isVideos());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            peer.stop(0);
        }
    }

    @Test
    public void eventsMoveTheProgressColoursAndResults() {
        clickRow(3);
        root.findViewById(R.id.start_button).performClick();
        // Calling restoreState and idling must close the waiting dialog and show the image colour.
        fragment.restoreState();
        idle();
        assertFalse(fragment.progressDialog.isShowing());
        assertEquals(color(R.color.color_image), shownColor());
        EventBus bus = EventBus.getDefault();
        // A count of 4 images with 1 finished gives 1 * 100 / 4 = 25 on the progress bar.
        bus.post(new ExchangeCateCountEvent("image", 4));
        bus.post(new ExchangeCateStartOrEndEvent("image", true));
        bus.post(new ExchangeCateFinishedCountEvent("image", 1));
        assertEquals(25, ((ProgressBar) root.findViewById(R.id.transfer_progress)).getProgress());
        assertEquals("Photos", text(R.id.message_text));
        bus.post(new ExchangeCateStartOrEndEvent("image", false));
        // Ending image and starting name_card must switch the background to the contact colour
        // once the looper runs.
        bus.post(new ExchangeCateStartOrEndEvent("name_card", true));
        idle();
        assertEquals(color(R.color.color_contact), shownColor());
        // The arguments 1 and 2 move the bar to 50, which fits 1 * 100 / 2.
        bus.post(new SaveContactEvent(1, 2, false, null));
        assertEquals(50, ((ProgressBar) root.findViewById(R.id.transfer_progress)).getProgress());
        bus.post(new SaveContactEvent(2, 2, true, "1"));
        // Results list contacts first and photos second. Each title carries its total: 2 from the
        // last save event and 4 from the image count event.
        assertEquals("Contacts (2)", fragment.listAdapter.getItemAt(0).title);
        assertEquals("Photos (4)", fragment.listAdapter.getItemAt(1).title);
    }

    @Test
    public void allFinishedShowsTheFinishedStateAndDoneAndCancelDisconnect() {
        // No category was started, yet the finished event alone must change the colour and title,
        // hide progress and show the done text.
        EventBus.getDefault().post(new ExchangeAllFinishedEvent(false));
        idle();
        assertEquals(color(R.color.color_finished), shownColor());
        assertEquals("Import finished", text(R.id.title_text));
        assertEquals(View.GONE, root.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.done_text).getVisibility());
        // Done and cancel each post one ExchangeDisconnectEvent, which brings disconnects to 2.
        root.findViewById(R.id.done_text).performClick();
        root.findViewById(R.id.cancel_layout).performClick();
        assertEquals(2, disconnects);
    }

    @Test
    public void aDeselectShowsTheSnackbarWhoseActionOpensThePermissionSettings() {
        // Switching contact receiving off queues the snackbar. Its action must start
        // PermissionSettingActivity, which is read from the shadow's queue of started activities.
        fragment.setContactReceiving(false);
        assertTrue(fragment.snackbar.isShownOrQueued());
        fragment.snackbar.getView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(PermissionSettingActivity.class.getName(),
                shadowOf(fragment.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
