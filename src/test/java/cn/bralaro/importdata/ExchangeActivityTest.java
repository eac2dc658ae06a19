package cn.bralaro.importdata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

/**
 * The start, as Android would run it. README's example: -Dtest=ExchangeActivityTest#startShowsTheScreen
 * -Dscreen=NAME (a FragmentType) prints the texts on screen and saves target/screen-NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExchangeActivityTest {
    private ActivityController<ExchangeActivity> controller;
    private ExchangeActivity activity;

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
        controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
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
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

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
        assertTrue(name != null || screen() instanceof NewPhoneImportFromFragment);
        View window = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        texts(window, out);
        System.out.print(out);
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream file = new FileOutputStream(new File("target", "screen-" + (name == null ? "start" : name) + ".png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
    }

    private ExchangeAllFinishedEvent finished;

    public void onEvent(ExchangeAllFinishedEvent event) {
        finished = event;
    }

    @Test
    public void startJoinAndTheWholeImportWithThisAppsServerAsTheOldPhone() throws Exception {
        Robolectric.setupContentProvider(SystemProviderStub.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(SystemProviderStub.class, MediaStore.AUTHORITY);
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        start(null);
        activity.findViewById(R.id.import_card_one).performClick();
        idle();
        assertTrue(screen() instanceof NewPhoneQrcodeFragment);
        activity.findViewById(R.id.next_button).performClick();
        idle();
        assertTrue(((TextView) activity.findViewById(R.id.wait_text)).getText().toString().contains("ADY"));
        get("/waiter/waitingClientIPOnAP?id=old&name=Old&deviceType=android");
        await(() -> screen() instanceof NewPhoneReduplicateFragment);
        NewPhoneReduplicateFragment transfer = (NewPhoneReduplicateFragment) screen();
        transfer.categoryGrid.performItemClick(transfer.categoryGrid.getChildAt(0), 0, 0);
        transfer.categoryGrid.performItemClick(transfer.categoryGrid.getChildAt(3), 3, 3);
        EventBus.getDefault().register(this);
        activity.findViewById(R.id.start_button).performClick();
        await(() -> finished != null && transfer.listAdapter.getCount() == 2);
        EventBus.getDefault().unregister(this);
        assertFalse(finished.isStopped());
        assertEquals("Photos (1) Contacts (1)", transfer.listAdapter.getItemAt(0).title + " " + transfer.listAdapter.getItemAt(1).title);
        try (Cursor c = AppContext.getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, "data1='555'", null, null)) {
            assertEquals(2, c.getCount());
        }
        activity.findViewById(R.id.done_text).performClick();
        idle();
        assertTrue(screen() instanceof NewPhoneImportFromFragment);
    }

    @Test
    public void downloadMeScreenShowsTheAddressOfTheDownloadPage() throws Exception {
        start(FragmentType.NewPhoneQrcodeFragment.name());
        activity.findViewById(R.id.no_qrcode).performClick();
        idle();
        assertTrue(((TextView) activity.findViewById(R.id.wait_text)).getText().toString().contains("http://192.168.43.1:" + AppConfig.HTTP_PORT + "/"));
        assertTrue(get("/").contains("href=\"/waiter/inviteFriendOnRes\""));
        File apk = new File("target/resources.ap_");
        AppContext.getContext().getApplicationInfo().sourceDir = apk.getAbsolutePath();
        assertEquals(apk.length(), get("/waiter/inviteFriendOnRes").length());
    }

    @Test
    public void theWipeScreenByName() {
        start(FragmentType.OldPhonePreventRestoreFragment.name());
        assertTrue(screen() instanceof OldPhonePreventRestoreFragment);
    }
}
