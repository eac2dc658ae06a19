/*
 * A permission prompt with a button that opens system settings and a close control. It reads the
 * same bundle as PermissionConfirmActivity but groups request codes differently: 2-6, 11 and 16-18
 * open the write-settings screen, and every other code opens the app details page, with no
 * separate location handling. On return, onActivityResult finishes with RESULT_OK once the grant
 * holds. onCreate makes the status bar translucent and tinted on KitKat and later.
 */
package cn.bralaro.core.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.bralaro.core.LayoutIds;
import cn.bralaro.core.StatusBarTinter;
import cn.bralaro.core.ViewIds;

public class PermissionSettingActivity extends Activity{

    String[] permissions;
    int requestCode;
    TextView closeButton;
    Button openSettingsButton;

    /**
     * Unlike the confirm dialog, no message or icons are set here; only the two controls are
     * bound.
     */
    private void initViews() {
        openSettingsButton = (Button) findViewById(ViewIds.openSettings);
        openSettingsButton.setOnClickListener(new SettingsConfirmListener(this));
        closeButton = (TextView)findViewById(ViewIds.close);
        closeButton.setOnClickListener(new CloseListener(this));
    }

    final void finishWithResult(int result) {
        Intent intent = new Intent();
        // The extra is true on both OK and canceled results, so callers must read the result code
        // to learn the outcome.
        intent.putExtra("INTENT_WRITER_SETTING_PERMISSION", true);
        setResult(result, intent);
        finish();
    }

    /**
     * Uses the same bundle keys that onCreate reads; the request code doubles as the activity
     * request code.
     */
    public static void launch(Activity activity, String[] permissions, int requestCode) {
        Intent intent = new Intent(activity, PermissionSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArray("permissionIntentKey", permissions);
        bundle.putInt("permissionIntentCode", requestCode);
        intent.putExtra("permissionBundle", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    private boolean isArgsInvalid(String[] permissions, int requestCode) {
        // A code missing from the bundle reads as -1 in onCreate and fails here.
        return (permissions == null) || (permissions.length < 1) || (requestCode < 1);
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    final void openPermissionSettings() {
        // Code 18 belongs to the write-settings group here but not in PermissionConfirmActivity,
        // where it falls to the app details page. The location codes 7, 8, 13 and 14 also open the
        // app details page here.
        switch(requestCode) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
            case 16:
            case 17:
            case 18:
                startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + getPackageName())), requestCode);
                break;
            default: {
                openAppDetailsSettings();
                break;
            }
        }
    }


    public void openAppDetailsSettings() {
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The result returns under this activity's request code, so onActivityResult can re-check
        // it.
        startActivityForResult(intent, requestCode);
    }


    public void setStatusBarTint(int color) {
        // Below KitKat the status bar is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        setTranslucentStatus(true,this);
        StatusBarTinter tinter = new StatusBarTinter(this);
        tinter.setTintEnabled(true);
        tinter.setTintColor(color);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setTranslucentStatus(boolean on,Activity context) {
        Window win = context.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves the window's other flags as
        // they were; the window comes from the context argument, not necessarily from this
        // activity.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    @TargetApi(value = Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the write-settings codes check canWriteSettings. Every other code needs each
        // requested permission granted before finishing with RESULT_OK.
        if (requestCode == this.requestCode) {
            // Codes other than this activity's own fall through to super untouched; a failed check
            // leaves the screen open for another attempt.
            switch (this.requestCode) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 11:
                case 16:
                case 17:
                case 18: {
                    if (PermissionChecker.canWriteSettings(this)) {
                        finishWithResult(Activity.RESULT_OK);
                    }
                    break;
                }
                default: {
                    for (String permission : this.permissions) {
                        if (this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                            // Returning here also skips the super call at the end.
                            return;
                        }
                    }
                    this.finishWithResult(Activity.RESULT_OK);
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.permissionSetting);
        // The tint is applied before the bundle is read, so it happens even when onCreate returns
        // early or finishes with RESULT_CANCELED.
        setStatusBarTint(0x33000000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            Intent intent = getIntent();
            // On these early returns initViews is skipped, leaving both controls without
            // listeners.
            if (intent == null) {
                return;
            }
            final Bundle bundle = intent.getBundleExtra("permissionBundle");
            if (bundle == null) {
                return;
            }
            final String[] requested = bundle.getStringArray("permissionIntentKey");
            final int reqCode = bundle.getInt("permissionIntentCode", -1);
            if (isArgsInvalid(requested, reqCode)) {
                finishWithResult(Activity.RESULT_CANCELED);
                return;
            }
            permissions = requested;
            requestCode = reqCode;
        }
        initViews();
    }

    /* (non-Javadoc)
         * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
         */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes with RESULT_CANCELED with the extra still set; true is returned for
            // every key code.
            case KeyEvent.KEYCODE_BACK: {
                finishWithResult(Activity.RESULT_CANCELED);
                break;
            }
            default:
                break;
        }
        return true;
    }
}
