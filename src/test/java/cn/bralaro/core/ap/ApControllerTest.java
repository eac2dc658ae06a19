/*
 * Drives the hotspot controller singleton through Robolectric's Wi-Fi shadow and checks what it
 * reports on the event bus. Scan and join results arrive as ScanApEvent and JoinApEvent objects.
 * The test collects them in posting order and reads them back with await, which polls because the
 * controller works on its own threads. Hotspot tests instead poll the static
 * CreateApWorker.apState. The controller and worker outlive a single test, so setUp clears their
 * per-app fields and registers this class on the default bus before each test, and tearDown
 * unregisters it.
 */
package cn.bralaro.core.ap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import cn.bralaro.importdata.scan.AdhSsidMatcher;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ApControllerTest {
    /**
     * Filled from the controller's threads while the test thread reads it, hence a copy-on-write
     * list.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final ApController controller = ApController.getInstance();
    private final Context app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Before
    public void setUp() throws Exception {
        // The controller and the hotspot worker live for the process: drop what an earlier test's app made.
        for (String name : new String[] {"joiner", "joinWorker"}) {
            // A renamed field throws NoSuchFieldException here and fails every test before it
            // runs.
            Field field = ApController.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(controller, null);
        }
        CreateApWorker.instance = null;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this, an instance from an earlier test would keep receiving and collecting
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The greenrobot bus finds subscribers by the public onEvent name and the parameter type, so
     * both handlers must keep this shape.
     */
    public void onEvent(ScanApEvent event) {
        events.add(event);
    }

    public void onEvent(JoinApEvent event) {
        events.add(event);
    }

    /**
     * Polls at most 100 times at 10 ms, about one second, then fails unless count events have
     * come; count is 1-based, so await(2) returns the second event.
     */
    private Object await(int count) throws InterruptedException {
        for (int i = 0; i < 100 && events.size() < count; i++) {
            Thread.sleep(10);
        }
        assertTrue("event " + count + " came", events.size() >= count);
        return events.get(count - 1);
    }

    /**
     * Builds an open network entry ([ESS], no security flags) at -50 dBm on 2412 MHz; only the
     * SSID varies between calls.
     */
    private static ScanResult scan(String ssid) {
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[ESS]", -50, 2412);
    }

    @Test
    public void scanFindsOnlyTheIphoneHotspotOneJoinAtATime() throws Exception {
        shadowOf(wifi).setScanResults(Arrays.asList(scan("HomeNet"), scan("ADHYbmljaw"), scan("ADYZbmljaw")));
        controller.startWifiJoin(new AdhSsidMatcher(), 100);
        // A second start while the first scan runs must not add a scan; the final count of exactly
        // two events proves it.
        controller.startWifiJoin(new AdhSsidMatcher(), 100);
        List<ScanResult> found = ((ScanApEvent) await(1)).getAplist();
        assertEquals(1, found.size());
        assertEquals("ADHYbmljaw", found.get(0).SSID);
        assertTrue(((ScanApEvent) await(2)).isScanStoped());
        // Waiting past the 100 passed to both starts gives any extra scan time to post before the
        // count is checked.
        Thread.sleep(150);
        assertEquals(2, events.size());

        events.clear();
        shadowOf(wifi).setScanResults(Arrays.asList(scan("HomeNet")));
        // With only a non-matching network visible, stopping and then restarting with 0 must still
        // make the first event a stopped scan.
        controller.startWifiJoin(new AdhSsidMatcher(), 2000);
        controller.stopWifiJoin();
        controller.startWifiJoin(new AdhSsidMatcher(), 0);
        assertTrue(((ScanApEvent) await(1)).isScanStoped());
    }

    @Test
    public void joinConnectsFailsOnWrongPasswordAndTimesOut() throws Exception {
        controller.joinAp("ADYYbmljaw", "12345678", "127.0.0.1", "nick", 1000);
        assertTrue(((JoinApEvent) await(1)).isSuccess());
        // The platform reports the connected SSID wrapped in double quotes, so the expected value
        // carries them.
        assertEquals("\"ADYYbmljaw\"", wifi.getConnectionInfo().getSSID());

        shadowOf(wifi).setAddNetworkFailure();
        controller.joinAp("ADYZother", "wrong", "127.0.0.1", "nick", 1000);
        // The wrong-password outcome comes from this supplicant broadcast carrying
        // ERROR_AUTHENTICATING, not from the join call itself.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        // The receiver runs on the paused main looper, so the looper must be drained before
        // waiting for the second event.
        shadowOf(Looper.getMainLooper()).idle();
        JoinApEvent wrong = (JoinApEvent) await(2);
        assertTrue(wrong.isWrongPassword() && !wrong.isSuccess());

        // A 50 ms limit with no broadcast ends the join as a timeout, reporting neither success
        // nor wrong password.
        controller.joinAp("ADYZother", "", "127.0.0.1", "nick", 50);
        JoinApEvent timedOut = (JoinApEvent) await(3);
        assertFalse(timedOut.isSuccess() || timedOut.isWrongPassword());
    }

    private void awaitTimeout() throws InterruptedException {
        // Uses the same one-second polling as await, but on the worker's static state.
        for (int i = 0; i < 100 && CreateApWorker.apState.state != CreateApWorker.ApState.State.TIMED_OUT; i++) {
            Thread.sleep(10);
        }
        assertEquals(CreateApWorker.ApState.State.TIMED_OUT, CreateApWorker.apState.state);
    }

    @Test
    public void hotspotOpensWithOrWithoutPasswordAndCloses() throws Exception {
        controller.createAp("ADYYbmljaw", "secret", 200, 0);
        awaitTimeout();
        // After a hotspot is created, the test expects the Wi-Fi client to be off.
        assertFalse(wifi.isWifiEnabled());
        assertEquals("secret", wifi.getWifiApConfiguration().preSharedKey);

        // commit writes synchronously, so startAp sees the preference. With it off, the hotspot
        // opens without a key even though a password is passed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("password_enabled", false).commit();
        controller.startAp("ADYYbmljaw", "secret", 200, 1);
        awaitTimeout();
        WifiConfiguration open = wifi.getWifiApConfiguration();
        assertNull(open.preSharedKey);
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

        controller.stopAp();
        assertFalse(controller.isApEnabled());
        assertEquals(CreateApWorker.ApState.State.IDLE, CreateApWorker.apState.state);
    }
}
