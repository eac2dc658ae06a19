/*
 * Calls the phone server's HTTP handlers through the helpers of ServerTestBase and checks status
 * codes and JSON bodies. Answers come back as a status number, a space and a body, which object
 * splits and parses. The tests build the data the handlers read: stub content providers, a fake
 * installed package, image files, share lists and queued progress messages. Where a handler talks
 * to a peer, this app's own server on the exchange port plays that peer, and the test polls
 * ProgressManager for the finished download.
 */
package cn.bralaro.core.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;

import cn.bralaro.core.AppContext;
import cn.bralaro.core.apshare.ApShareInfo;
import cn.bralaro.core.cache.CachePathManager;
import cn.bralaro.core.config.AppConfig;
import cn.bralaro.core.phone.registry.DeviceRegistry;
import cn.bralaro.core.phone.registry.PhoneHttpServer;
import cn.bralaro.core.phone.waiter.ClientJoinedEvent;
import cn.bralaro.core.phone.waiter.CloneProgressHandler;
import cn.bralaro.core.progress.ProgressManager;
import cn.bralaro.stubs.SystemProviderStub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest extends ServerTestBase {
    /**
     * Set on the server's thread when a client joins and read by the test thread.
     */
    private volatile boolean joined;

    public void onEvent(ClientJoinedEvent event) {
        joined = true;
    }

    /**
     * Fails unless the answer is a 200, then parses the JSON after the four-character status
     * prefix.
     */
    static JsonObject object(String answer) {
        assertTrue(answer, answer.startsWith("200 "));
        return JsonParser.parseString(answer.substring(4)).getAsJsonObject();
    }

    /** Installs a user app whose APK is a file the test writes. */
    static File installApp() throws Exception {
        // The nine bytes of "apk bytes" give the size 9 that the handlers later report.
        File apk = file("game.apk", "apk bytes");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.versionName = "1.2";
        info.versionCode = 3;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.name = "Game";
        shadowOf(AppContext.getContext().getPackageManager()).installPackage(info);
        return apk;
    }

    @Test
    public void devicesJoinAndAreListed() throws Exception {
        EventBus.getDefault().register(this);
        // Clearing the registry keeps devices from other tests out of the listings.
        DeviceRegistry.getInstance().clear();
        String local = AppConfig.getLocalDeviceId();
        assertEquals("{\"nickname\":\"" + AppConfig.getNickname() + "\"}", object(get("/waiter/name")).toString());
        assertEquals(local, object(get("/waiter/lan")).get("id").getAsString());
        // A join records the caller's address, here loopback, with the id and name from the query,
        // and posts ClientJoinedEvent.
        assertEquals(local, object(get("/waiter/waitingClientIPOnAP?id=old&name=Old&deviceType=android")).get("id").getAsString());
        assertEquals("127.0.0.1", DeviceRegistry.getInstance().getDevice("old").getIp());
        assertEquals("Old", DeviceRegistry.getInstance().getDevice("old").getName());
        assertTrue(joined);
        assertEquals("400 missing parameter id", get("/waiter/waitingClientIPOnAP?name=x"));
        String all = get("/waiter/waitingAllIPOnWifi");
        // The joined device is listed first, followed by this device's own entry.
        assertTrue(all.startsWith("200 [{\"id\":\"old\"") && all.contains(local));
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void appsAreListedOfferedAndDownloaded() throws Exception {
        File apk = installApp();
        String all = get("/waiter/requestAllAppInfo");
        String one = get("/waiter/requestAppInfo?packageName=com.example.game");
        // The full list holds exactly the one installed app, with the same JSON as the single
        // lookup.
        assertEquals("200 [" + one.substring(4) + "]", all);
        JsonObject game = object(one);
        assertEquals(apk.getPath(), game.get("path").getAsString());
        assertEquals(9, game.get("size").getAsLong());
        assertEquals("400 missing parameter packageName", get("/waiter/requestAppInfo"));
        assertEquals("404 no app x", get("/waiter/requestAppInfo?packageName=x"));
        HttpURLConnection icon = open("GET", "/waiter/downloadAppIcon?packageName=com.example.game");
        assertEquals("image/png", icon.getContentType());
        assertEquals("404 no app x", get("/waiter/downloadAppIcon?packageName=x"));

        // this app's own server on the exchange port is the peer that offers the app
        CachePathManager.getInstance().init();
        // A received app lands under Bralaro/app by the name the offer carries.
        String landed = CachePathManager.getInstance().getRootDir() + "/Bralaro/app/" + game.get("name").getAsString();
        PhoneHttpServer peer = new PhoneHttpServer(AppContext.getContext(), null, AppConfig.HTTP_PORT, null, null);
        peer.start();
        try {
            // Posting the list makes the server download the app from the peer; the answer only
            // counts what was accepted.
            assertEquals("200 {\"count\":1}", post("/waiter/receiveAppInfo", "application/json", all.substring(4)));
            // The download runs in the background, so the test waits for its progress task with
            // status 2 before stopping the peer.
            await(() -> ProgressManager.getInstance().findTask("127.0.0.1", landed, 2) != null);
        } finally {
            peer.stop();
        }
        assertEquals("apk bytes", new String(Files.readAllBytes(new File(landed).toPath()), StandardCharsets.UTF_8));
        assertTrue(object(get("/waiter/CanSlide")).get("canSlide").getAsBoolean());
        // A body that is not valid JSON is answered with 400.
        assertEquals("400 missing parameter app list", post("/waiter/receiveAppInfo", "application/json", "{"));

        // Pointing this app's own source at the test file makes the invite endpoint serve known
        // bytes.
        AppContext.getContext().getApplicationInfo().sourceDir = apk.getPath();
        HttpURLConnection invite = open("GET", "/waiter/inviteFriendOnRes");
        assertEquals("200 apk bytes", text(invite));
        assertTrue(invite.getHeaderField("Content-Disposition").startsWith("attachment"));
        // Serving the invite download also records a progress task flagged as a friend's app
        // download.
        await(() -> ProgressManager.getInstance().findTask("127.0.0.1", apk.getPath(), 2) != null);
        assertTrue(ProgressManager.getInstance().findTask("127.0.0.1", apk.getPath(), 2).isFriendsAppDownload);
    }

    @Test
    public void countsImagesAndThumbnails() throws Exception {
        Context context = AppContext.getContext();
        // Stubs are registered by authority name, so each handler's query finds one.
        Robolectric.setupContentProvider(SystemProviderStub.class, "com.android.contacts");
        Robolectric.setupContentProvider(SystemProviderStub.class, "call_log");
        Robolectric.setupContentProvider(SystemProviderStub.class, "sms");
        Robolectric.setupContentProvider(SystemProviderStub.class, "media");
        File image = new File(context.getFilesDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, image.getPath());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // The same row inserted into contacts, call log and SMS gives each of those categories a
        // count of 1.
        context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, row);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
        context.getContentResolver().insert(Telephony.Sms.CONTENT_URI, row);
        installApp();
        // Video and audio have no rows and count 0; the app count comes from installApp.
        assertEquals("{\"name_card\":1,\"phonecall\":1,\"sms\":1,\"image\":1,\"video\":0,\"audio\":0,\"app\":1}",
                object(get("/waiter/count")).toString());
        assertTrue(get("/waiter/imageinfo").startsWith("200 [{\"path\":\"" + image.getPath()));
        // The thumbnail is served as PNG for a path the media provider lists.
        HttpURLConnection icon = open("GET", "/waiter/icon?path=" + image.getPath());
        assertEquals("image/png", icon.getContentType());
        assertEquals("400 missing parameter path", get("/waiter/icon"));
        assertEquals("404 no image /none.png", get("/waiter/icon?path=/none.png"));
    }

    @Test
    public void progressSharesAndHotspot() throws Exception {
        // Two messages are queued: a progress entry and a bare status, which comes back with an
        // empty category and zero counts.
        CloneProgressHandler.sendProgress(CloneProgressHandler.createProgress("image", 1, 2, "OK", ""));
        CloneProgressHandler.send("all_finished");
        assertEquals("200 [{\"cate\":\"image\",\"finished\":1,\"total\":2,\"status\":\"OK\",\"text\":\"\"},"
                + "{\"cate\":\"\",\"finished\":0,\"total\":0,\"status\":\"all_finished\",\"text\":\"\"}]", get("/waiter/cloneProgress"));
        // Posting cancel returns an empty list and sets the cancelled flag; sending END afterwards
        // clears it.
        assertEquals("200 []", post("/waiter/cloneProgress", "application/json", "{\"status\":\"cancel\"}"));
        assertTrue(CloneProgressHandler.isCancelled());
        CloneProgressHandler.send("END");
        assertFalse(CloneProgressHandler.isCancelled());
        assertEquals("400 missing parameter progress message", post("/waiter/cloneProgress", "application/json", "["));

        File shared = file("s.txt", "shared");
        // With no share list set, the endpoint answers 404.
        assertEquals("404 nothing shared", get("/apsharelist"));
        ApShareInfo.getInstance().setList(Collections.singletonList(shared.getPath()));
        // The six-byte file is listed with type other, and only listed paths can be downloaded;
        // any other path gets 403.
        assertEquals("200 [{\"path\":\"" + shared.getPath() + "\",\"name\":\"s.txt\",\"size\":6,\"type\":\"other\"}]", get("/apsharelist"));
        assertEquals("200 shared", get("/downloadApSharedFile?path=" + shared.getPath()));
        assertEquals("403 not shared: /etc/hosts", get("/downloadApSharedFile?path=/etc/hosts"));
        // Clearing the list keeps the share from leaking into later tests.
        ApShareInfo.getInstance().setList(null);

        // The plus in the query decodes to a space, and the handler starts a chooser wrapping a
        // send intent with that text.
        assertEquals("200 {\"text\":\"hi there\"}", get("/waiter/shareSomethingOnMessage?text=hi+there"));
        Intent chooser = shadowOf(AppContext.getInstance()).getNextStartedActivity();
        assertEquals("hi there", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("400 missing parameter text", get("/waiter/shareSomethingOnMessage"));
        // No hotspot has been started, so the status reports it disabled.
        assertEquals("200 {\"apEnabled\":false}", get("/5"));
    }
}
