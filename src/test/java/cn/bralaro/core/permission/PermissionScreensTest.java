/*
 * Drives the two permission screens through their launch helpers and checks what they show and how
 * they finish. start opens a host activity, calls the screen's launch method and builds the screen
 * from the intent the host started, so every extra passes through launch. The confirm screen picks
 * its message from the request code and fills icon slots from the permission list. Both screens
 * open a settings page chosen by code and, on return, decide from the current permission state
 * rather than the returned result code. Every finish of the setting screen must carry the
 * write-settings extra.
 */
package cn.bralaro.core.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bralaro.core.PermissionIcons;
import cn.bralaro.core.StringIds;
import cn.bralaro.core.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionScreensTest {
    private static final String SMS = Manifest.permission.READ_SMS;
    private static final String CAMERA = Manifest.permission.CAMERA;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Any type other than the confirm screen is launched as the setting screen.
     */
    private <T extends Activity> T start(Class<T> type, int code, String... permissions) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (type == PermissionConfirmActivity.class) {
            PermissionConfirmActivity.launch(host, permissions, code);
        } else {
            PermissionSettingActivity.launch(host, permissions, code);
        }
        return Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * Expects the message for the code and three icon slots; a null slot's frame must be GONE, and
     * every other slot must show the given drawable resource.
     */
    private static void assertIcons(Activity activity, int message, Integer... drawables) {
        assertEquals(activity.getString(message), ((TextView) activity.findViewById(ViewIds.message)).getText().toString());
        int[] icons = {ViewIds.firstIcon, ViewIds.secondIcon, ViewIds.thirdIcon};
        int[] frames = {ViewIds.firstIconFrame, ViewIds.secondIconFrame, ViewIds.thirdIconFrame};
        for (int i = 0; i < 3; i++) {
            assertEquals(drawables[i] == null ? View.GONE : View.VISIBLE, activity.findViewById(frames[i]).getVisibility());
            if (drawables[i] != null) {
                ImageView icon = activity.findViewById(icons[i]);
                assertEquals(drawables[i].intValue(), shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void confirmShowsMessageForCodeAndIconsForPermissions() {
        // One permission uses the first slot; two leave the first empty and fill the second and
        // third; three fill all.
        assertIcons(start(PermissionConfirmActivity.class, 1, SMS), StringIds.msgFirst, PermissionIcons.READ_SMS, null, null);
        assertIcons(start(PermissionConfirmActivity.class, 13, SMS, CAMERA), StringIds.msgLocation,
                null, PermissionIcons.READ_SMS, PermissionIcons.CAMERA);
        assertIcons(start(PermissionConfirmActivity.class, 12, Manifest.permission.WRITE_CONTACTS, SMS, CAMERA),
                StringIds.msgCases10And12, PermissionIcons.WRITE_CONTACTS, PermissionIcons.READ_SMS, PermissionIcons.CAMERA);
    }

    /** Clicks the settings button and returns, as the user would, from the screen it opened. */
    private static Intent clickSettings(Activity activity, int buttonId, String action) {
        activity.findViewById(buttonId).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        // Returning RESULT_CANCELED, as a user backing out of settings would, shows that the
        // screen ignores the result code.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        return intent;
    }

    /**
     * Sets the app-op that backs the write-settings grant for this app's uid and package.
     */
    private void allowWriteSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void confirmOpensSettingsByCodeAndFinishesOkOnceGranted() {
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        PermissionConfirmActivity write = start(PermissionConfirmActivity.class, 2, Manifest.permission.WRITE_SETTINGS);
        Intent intent = clickSettings(write, ViewIds.settings, Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The op is still errored, so the screen stays open and waits.
        assertFalse(write.isFinishing());
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        // The result is the same cancelled one, but the op is now allowed, so the screen finishes
        // with RESULT_OK.
        shadowOf(write).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

        PermissionConfirmActivity details = start(PermissionConfirmActivity.class, 10, SMS, CAMERA);
        intent = clickSettings(details, ViewIds.settings, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertFalse(details.isFinishing());
        shadowOf(app).grantPermissions(SMS, CAMERA);
        shadowOf(details).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    private static void back(Activity activity) {
        // Calls the handler directly, so only the screen's own key handling is under test.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void assertCancelled(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void confirmBackCancelAndBadArgumentsFinishCancelled() {
        PermissionConfirmActivity activity = start(PermissionConfirmActivity.class, 1, SMS);
        back(activity);
        assertCancelled(activity);
        activity = start(PermissionConfirmActivity.class, 1, SMS);
        activity.findViewById(ViewIds.cancel).performClick();
        assertCancelled(activity);
        // No permissions, or the code 0, are bad arguments and finish cancelled at once.
        assertCancelled(start(PermissionConfirmActivity.class, 1));
        assertCancelled(start(PermissionConfirmActivity.class, 0, SMS));
    }

    private static void assertCancelledWithExtra(Activity activity) {
        assertCancelled(activity);
        // Finishing cancelled must still set the write-settings extra to true.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("INTENT_WRITER_SETTING_PERMISSION", false));
    }

    @Test
    public void settingScreenOpensByCodeAndCarriesExtraOnEveryFinish() {
        PermissionSettingActivity activity = start(PermissionSettingActivity.class, 18, Manifest.permission.WRITE_SETTINGS);
        clickSettings(activity, ViewIds.openSettings, Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // Code 18 with write settings finishes OK as soon as the settings page returns, carrying
        // the extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("INTENT_WRITER_SETTING_PERMISSION"));

        activity = start(PermissionSettingActivity.class, 7, SMS);
        clickSettings(activity, ViewIds.openSettings, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Code 7 opens app details and stays open while the permission is still missing.
        assertFalse(activity.isFinishing());

        activity.findViewById(ViewIds.close).performClick();
        assertCancelledWithExtra(activity);
        activity = start(PermissionSettingActivity.class, 18, SMS);
        back(activity);
        assertCancelledWithExtra(activity);
        assertCancelledWithExtra(start(PermissionSettingActivity.class, 1));
    }
}
