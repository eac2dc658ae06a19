/*
 * Hosts the exchange flow in one activity, showing each screen as a fragment in the content view
 * and replacing it when a SwitchFragmentEvent arrives on EventBus. onCreate starts PhoneHttpServer
 * before it subscribes to events; onDestroy unsubscribes, then stops the access point and the
 * server. StatusBarEvent recolors the status bar, ExchangeDisconnectEvent ends the session and
 * returns to the first screen, and ExchangeReadyEvent restarts the transfer screen's run. Back
 * presses and permission results are passed to the transfer or wipe screen when that screen is
 * showing.
 */
package cn.bralaro.importdata;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.bralaro.core.ExitAppEvent;
import cn.bralaro.core.StatusBarTinter;
import cn.bralaro.core.ap.ApController;
import cn.bralaro.core.cache.CachePathManager;
import cn.bralaro.core.config.AppConfig;
import cn.bralaro.core.importdata.ExchangeManager;
import cn.bralaro.core.importdata.ExchangeReadyEvent;
import cn.bralaro.core.permission.PermissionChecker;
import cn.bralaro.core.phone.registry.DeviceRegistry;
import cn.bralaro.core.phone.registry.PhoneHttpServer;
import cn.bralaro.importdata.event.ExchangeDisconnectEvent;
import cn.bralaro.importdata.event.StatusBarEvent;
import cn.bralaro.importdata.event.SwitchFragmentEvent;
import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * The launcher: hosts one exchange screen at a time, starting with the one the intent's
 * "fragment" extra names, and runs this phone's HTTP server while it lives.
 */
public class ExchangeActivity extends FragmentActivity {
    PhoneHttpServer server;
    /**
     * Used when the intent has no "fragment" extra, and shown again after ExchangeDisconnectEvent.
     */
    private FragmentType firstScreen = FragmentType.NewPhoneImportFromFragment;
    private StatusBarTinter tinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CachePathManager.getInstance().init();
        String name = getIntent().getStringExtra("fragment");
        if (name != null) {
            // valueOf throws IllegalArgumentException for a name that matches no constant, so the
            // extra must be an exact constant name such as "NewPhoneQrcodeFragment".
            firstScreen = FragmentType.valueOf(name);
        }
        tinter = new StatusBarTinter(this);
        tinter.setTintEnabled(true);
        server = new PhoneHttpServer(this, null, AppConfig.HTTP_PORT, null, getFilesDir().getPath());
        // An IOException from start is rethrown unchecked, so the activity does not go on without
        // a server.
        try {
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // If start threw, this line is never reached, so no event handler runs without a server.
        EventBus.getDefault().register(this);
        // On recreation the fragment manager restores the shown screen itself; showing firstScreen
        // again would replace it.
        if (savedInstanceState == null) {
            show(firstScreen);
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing first means ExitAppEvent, posted below, reaches only other subscribers,
        // and no screen switch runs during teardown.
        EventBus.getDefault().unregister(this);
        ApController.getInstance().stopAp();
        server.stop();
        EventBus.getDefault().post(new ExitAppEvent());
        super.onDestroy();
    }

    private void show(FragmentType type) {
        Fragment screen;
        switch (type) {
            case NewPhoneQrcodeFragment: screen = new NewPhoneQrcodeFragment(); break;
            case NewPhoneQrcodeForIphoneFragment: screen = new NewPhoneQrcodeForIphoneFragment(); break;
            case NewPhoneReduplicateFragment: screen = new NewPhoneReduplicateFragment(); break;
            case OldPhonePreventRestoreFragment: screen = new OldPhonePreventRestoreFragment(); break;
            case NewPhoneImportFromFragment: screen = new NewPhoneImportFromFragment(); break;
            // The remaining three constants, the wait screens, share one fragment class that
            // receives the type.
            default: screen = NewPhoneWaitFragment.newInstance(type);
        }
        // replace keeps one screen in the content view and adds nothing to the back stack, so back
        // leaves the activity instead of returning to the previous screen; commitAllowingStateLoss
        // lets an event-driven switch commit even after the state was saved.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen).commitAllowingStateLoss();
    }

    private Fragment currentScreen() {
        return getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * onEventMainThread runs on the main thread whichever thread posted, as the fragment
     * transaction needs.
     */
    public void onEventMainThread(SwitchFragmentEvent event) {
        show(event.getType());
    }

    public void onEventMainThread(StatusBarEvent event) {
        tinter.setTintColor(event.toColor);
    }

    /**
     * The transfer screen stops its run, or else goes back to its selection, before back leaves
     * it; the wipe screen stays while it deletes.
     */
    @Override
    public void onBackPressed() {
        Fragment screen = currentScreen();
        if (screen instanceof NewPhoneReduplicateFragment) {
            NewPhoneReduplicateFragment transfer = (NewPhoneReduplicateFragment) screen;
            if (transfer.isTransferring()) {
                transfer.cancelPending();
                return;
            }
            // Reached only when no transfer runs: with the selection hidden, onCancel is used and
            // the activity stays open.
            if (!transfer.isSelectVisible()) {
                transfer.onCancel();
                return;
            }
        } else if (screen instanceof OldPhonePreventRestoreFragment && ((OldPhonePreventRestoreFragment) screen).isRestoring()) {
            return;
        }
        super.onBackPressed();
    }

    public void onEventMainThread(ExchangeDisconnectEvent event) {
        // Pending transfer work is cancelled before the hotspot stops, so it does not run on
        // against a closed network.
        if (currentScreen() instanceof NewPhoneReduplicateFragment) {
            ((NewPhoneReduplicateFragment) currentScreen()).cancelPending();
        }
        ApController.getInstance().stopAp();
        // Devices from the ended session are dropped before the first screen appears again.
        DeviceRegistry.getInstance().clear();
        show(firstScreen);
    }

    /**
     * Ignored unless the transfer screen shows; it restores its state before ExchangeManager
     * starts with this activity.
     */
    public void onEventMainThread(ExchangeReadyEvent event) {
        if (currentScreen() instanceof NewPhoneReduplicateFragment) {
            ((NewPhoneReduplicateFragment) currentScreen()).restoreState();
            ExchangeManager.getInstance().start(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results arriving while another screen shows are dropped.
        if (!(currentScreen() instanceof NewPhoneReduplicateFragment)) {
            return;
        }
        NewPhoneReduplicateFragment screen = (NewPhoneReduplicateFragment) currentScreen();
        // An empty result array, as when the request was interrupted, counts as denied; only the
        // first permission's result decides.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Each request code sets one receive flag on the transfer screen; other codes change
        // nothing.
        if (requestCode == PermissionChecker.REQUEST_CONTACTS) {
            screen.setContactReceiving(granted);
        } else if (requestCode == PermissionChecker.REQUEST_SMS) {
            screen.setSmsReceiving(granted);
        } else if (requestCode == PermissionChecker.REQUEST_CALL_LOG) {
            screen.setPhonecallReceiving(granted);
        }
    }
}
