package cn.bralaro.core.permission;

import android.view.View;

/**
 * Open-settings button handler. The owner's request code decides which screen opens.
 */
class SettingsConfirmListener implements View.OnClickListener {
	final PermissionSettingActivity owner;

	SettingsConfirmListener(PermissionSettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.openPermissionSettings();
	}
}
