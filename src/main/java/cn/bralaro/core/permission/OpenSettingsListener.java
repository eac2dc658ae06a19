package cn.bralaro.core.permission;

import android.view.View;

/**
 * Settings button handler. The owner's request code decides which screen opens.
 */
class OpenSettingsListener implements View.OnClickListener {
	final PermissionConfirmActivity owner;

	OpenSettingsListener(PermissionConfirmActivity paramPermissionRequestActivity) {
		owner = paramPermissionRequestActivity;
	}

	@Override
	public void onClick(View arg0) {
		owner.openPermissionSettings();
	}
}
