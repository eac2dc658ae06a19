package cn.bralaro.importdata;

import android.Manifest;
import android.view.View;

import cn.bralaro.core.permission.PermissionSettingActivity;

/**
 * The snackbar's action after a permission was refused: opens the permission settings screen for
 * the permissions the contacts, call log and SMS imports need.
 */
class SnackbarActionListener implements View.OnClickListener {
    /** Not a write-settings code, so the settings screen opens the app's details. */
    static final int REQUEST_PERMISSION_SETTINGS = 1;
    final NewPhoneReduplicateFragment fragment;

    SnackbarActionListener(NewPhoneReduplicateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PermissionSettingActivity.launch(fragment.getActivity(), new String[]{Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_SMS}, REQUEST_PERMISSION_SETTINGS);
    }
}
