/*
 * Runs ExchangeActivity as Android would and walks a new phone's import end to end, with this
 * app's own HTTP server on AppConfig.HTTP_PORT answering as the old phone. oldPhoneData fills
 * providers that both sides read. join gets from the first screen to the transfer screen by having
 * the old phone announce itself over HTTP. startImport picks categories and starts, and
 * ExchangeAllFinishedEvent on EventBus marks each run's end. Work posted to the main looper runs
 * only when the test idles it, so every wait idles it too.
 */
package cn.bralaro.importdata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bralaro.R;
import cn.bralaro.core.AppContext;
import cn.bralaro.core.config.AppConfig;
import cn.bralaro.core.importdata.ExchangeAllFinishedEvent;
import cn.bralaro.core.importdata.ExchangeManager;
import cn.bralaro.importdata.doimport.SmsStore;
import cn.bralaro.stubs.SystemProviderStub;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTelephony;

/**
 * The start, as Android would run it. README's example: -Dtest=ExchangeActivityTest#startShowsTheScreen
 * -Dscreen=NAME (a FragmentType) prints the texts on screen and saves target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeActivityTest {
    private ActivityController<ExchangeActivity> controller;
    private ExchangeActivity activity;

    /**
     * screen is a FragmentType name placed in the "fragment" extra; null leaves the activity on
     * its start screen. setup takes the activity through create, start and resume before the idle.
     */
    private void start(String screen) {
        Intent intent = new Intent(AppContext.getContext(), ExchangeActivity.class);
        if (screen != null) {
            intent.putExtra("fragment", screen);
        }
        controller = Robolectric.buildActivity(ExchangeActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stop() {
        // Covers the tests that registered in oldPhoneData. Each test calls start, so controller
        // is always set here.
        EventBus.getDefault().unregister(this);
        // EventBus's main thread queue is left empty for the next test
        idle();
        controller.pause().stop().destroy();
    }

    private static void idle() {
        // Runs the main-thread tasks that fall due within one simulated second.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms real sleep, which gives background threads time, and an
        // idle, which delivers what they posted to the main thread before the condition is read
        // again.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + AppConfig.HTTP_PORT + path).openStream()) {
            // ISO-8859-1 maps each byte to one char, so the string's length equals the byte count;
            // the invite check relies on that.
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

    /**
     * Walks the view tree depth first and writes the text of each shown TextView, one per line.
     * Hidden text views are skipped.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startShowsTheScreen() throws Exception {
        String name = System.getProperty("screen");
        start(name);
        // With no screen property, the start screen must be NewPhoneImportFromFragment; with one,
        // any named screen is accepted.
        assertTrue(name != null || screen() instanceof NewPhoneImportFromFragment);
        View window = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        texts(window, out);
        System.out.print(out);
        // NATIVE graphics mode makes the draw below give real pixels. The bitmap takes the decor
        // view's size from setup's layout.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream file = new FileOutputStream(new File("target", "screen-" + (name == null ? "start" : name) + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }

    /**
     * Set by onEvent on delivery and reset to null before each run, so a wait on it sees only the
     * new run's end.
     */
    private ExchangeAllFinishedEvent finished;

    public void onEvent(ExchangeAllFinishedEvent event) {
        finished = event;
    }

    /**
     * The old phone's photo, contact and message in the stand-in providers, which both phones share
     * here, and the permissions that importing them asks.
     */
    private void oldPhoneData() throws Exception {
        // Registers SystemProviderStub for the contacts, media and sms authorities, so reads and
        // writes on those URIs reach it.
        for (String authority : new String[]{ContactsContract.AUTHORITY, MediaStore.AUTHORITY, "sms"}) {
            Robolectric.setupContentProvider(SystemProviderStub.class, authority);
        }
        File photo = new File(AppContext.getContext().getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes());
        ContentValues image = new ContentValues();
        image.put(MediaStore.MediaColumns.DATA, photo.getPath());
        AppContext.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        ContentValues row = new ContentValues();
        row.put("raw_contact_id", "7");
        row.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        row.put("data1", "555");
        row.put("data2", "2");
        row.putNull("data3");
        AppContext.getContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, row);
        ContentValues sms = new ContentValues();
        sms.put("address", "555");
        sms.put("body", "hi");
        sms.put("date", 1L);
        sms.put("type", 1);
        sms.put("read", 1);
        AppContext.getContext().getContentResolver().insert(SmsStore.CONTENT_URI, sms);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SMS);
        // Registering here, not in start, means only tests with old phone data receive finished
        // events.
        EventBus.getDefault().register(this);
    }

    /** From the first screen, an Android old phone joins: the transfer screen. */
    private NewPhoneReduplicateFragment join() throws Exception {
        // Card one leads to the QR screen, and next leads to the waiting screen, whose text is
        // checked before the old phone joins.
        activity.findViewById(R.id.import_card_one).performClick();
        idle();
        assertTrue(screen() instanceof NewPhoneQrcodeFragment);
        activity.findViewById(R.id.next_button).performClick();
        idle();
        assertTrue(((TextView) activity.findViewById(R.id.wait_text)).getText().toString().contains("ADY"));
        get("/waiter/waitingClientIPOnAP?id=old&name=Old&deviceType=android");
        // The GET above announces an Android old phone with id old and name Old. The transfer
        // screen appears once that news reaches the UI.
        await(() -> screen() instanceof NewPhoneReduplicateFragment);
        return (NewPhoneReduplicateFragment) screen();
    }

    /** Picks the grid's rows (0 contacts, 2 messages, 3 photos) and starts. */
    private void startImport(NewPhoneReduplicateFragment transfer, int... rows) {
        for (int row : rows) {
            // Each click toggles one row on the grid.
            transfer.categoryGrid.performItemClick(transfer.categoryGrid.getChildAt(row), row, row);
        }
        // Cleared just before start, so the event awaited afterwards belongs to this run.
        finished = null;
        activity.findViewById(R.id.start_button).performClick();
    }

    /** Waits until the run stands at the messages, for the answer to the default SMS app request. */
    private void awaitTheSmsStep() throws InterruptedException {
        // Nothing in these tests answers the request, so the run stays at this step until it is
        // cancelled or stopped.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
    }

    private static int count(Uri uri) {
        try (Cursor c = AppContext.getContext().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void startJoinAndTheWholeImportWithThisAppsServerAsTheOldPhone() throws Exception {
        oldPhoneData();
        start(null);
        NewPhoneReduplicateFragment transfer = join();
        // Rows 0 and 3 pick contacts and photos.
        startImport(transfer, 0, 3);
        await(() -> finished != null && transfer.listAdapter.getCount() == 2);
        assertFalse(finished.isStopped());
        assertEquals("Photos (1) Contacts (1)", transfer.listAdapter.getItemAt(0).title + " " + transfer.listAdapter.getItemAt(1).title);
        // Both phones use the same contacts provider, so the old row plus its imported copy make
        // two.
        assertEquals(2, count(ContactsContract.Data.CONTENT_URI));
        // a results row's Import runs the exchange again and saves the contacts again; the run's
        // thread ends just after its last event
        Thread.sleep(100);
        finished = null;
        // Import on a results row runs the exchange again, and one more saved contact brings the
        // count to three.
        transfer.listAdapter.getView(0, null, transfer.categoryList).findViewById(R.id.complete_item_button).performClick();
        await(() -> finished != null);
        assertFalse(finished.isStopped());
        assertEquals(3, count(ContactsContract.Data.CONTENT_URI));
        // Done returns to the first screen.
        activity.findViewById(R.id.done_text).performClick();
        idle();
        assertTrue(screen() instanceof NewPhoneImportFromFragment);
    }

    @Test
    public void messagesAreImportedWhenThisAppIsTheDefaultSmsAppAlready() throws Exception {
        oldPhoneData();
        // Naming this app the default SMS package skips the request, so messages import straight
        // away; the two rows are the old message and its copy.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(AppContext.getContext().getPackageName());
        start(null);
        NewPhoneReduplicateFragment transfer = join();
        startImport(transfer, 2, 3);
        await(() -> finished != null && transfer.listAdapter.getCount() == 2);
        assertFalse(finished.isStopped());
        assertEquals(2, count(SmsStore.CONTENT_URI));
    }

    @Test
    public void cancelAtTheMessagesEndsTheRunAndTheNextImportRuns() throws Exception {
        oldPhoneData();
        start(null);
        startImport(join(), 0, 2, 3);
        awaitTheSmsStep();
        // Cancelling while the SMS request waits stops the run and returns to the first screen,
        // and the finished event is marked stopped.
        activity.findViewById(R.id.cancel_layout).performClick();
        await(() -> finished != null && screen() instanceof NewPhoneImportFromFragment);
        assertTrue(finished.isStopped());
        // A second join and a photos-only run must still work after the cancelled one.
        NewPhoneReduplicateFragment transfer = join();
        startImport(transfer, 3);
        await(() -> finished != null && transfer.listAdapter != null && transfer.listAdapter.getCount() == 1);
        assertFalse(finished.isStopped());
        // The saved photo must hold the old phone's bytes.
        String photo = ExchangeManager.getInstance().getCategoryFiles("image").get(0).filePath;
        assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(photo).toPath())));
    }

    @Test
    public void backStopsARunThenShowsTheSelectionThenLeaves() throws Exception {
        oldPhoneData();
        start(null);
        NewPhoneReduplicateFragment transfer = join();
        startImport(transfer, 2, 3);
        awaitTheSmsStep();
        // Back during a run stops it and shows the results with done_text, without leaving the
        // activity.
        activity.findViewById(R.id.back_button).performClick();
        await(() -> finished != null && activity.findViewById(R.id.done_text).isShown());
        assertTrue(finished.isStopped());
        assertFalse(activity.isFinishing());
        // The first back shows the category selection again; the second finishes the activity.
        activity.onBackPressed();
        assertTrue(transfer.isSelectVisible());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadMeScreenShowsTheAddressOfTheDownloadPage() throws Exception {
        // Starts directly on the QR screen by its FragmentType name.
        start(FragmentType.NewPhoneQrcodeFragment.name());
        activity.findViewById(R.id.no_qrcode).performClick();
        idle();
        assertTrue(((TextView) activity.findViewById(R.id.wait_text)).getText().toString().contains("http://192.168.43.1:" + AppConfig.HTTP_PORT + "/"));
        assertTrue(get("/").contains("href=\"/waiter/inviteFriendOnRes\""));
        File apk = new File("target/resources.ap_");
        // Points the app's sourceDir at the built resource package, so the invite route serves
        // that file and its full length comes back.
        AppContext.getContext().getApplicationInfo().sourceDir = apk.getAbsolutePath();
        assertEquals(apk.length(), get("/waiter/inviteFriendOnRes").length());
    }

    @Test
    public void theWipeScreenByName() {
        // Naming OldPhonePreventRestoreFragment in the extra opens that screen directly.
        start(FragmentType.OldPhonePreventRestoreFragment.name());
        assertTrue(screen() instanceof OldPhonePreventRestoreFragment);
    }
}
