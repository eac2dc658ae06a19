/*
 * Click listener that hands a tap to the owning PermissionConfirmActivity's
 * openPermissionSettings, which picks a settings screen by request code.
 */
package cn.bralaro.core.permission;

import android.view.View;

class OpenSettingsListener implements View.OnClickListener {
	final PermissionConfirmActivity owner;

	OpenSettingsListener(PermissionConfirmActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.openPermissionSettings();
	}
}
