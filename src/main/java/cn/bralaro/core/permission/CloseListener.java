/*
 * Finishes its PermissionSettingActivity with RESULT_CANCELED through finishWithResult, whichever
 * view was clicked.
 */
package cn.bralaro.core.permission;

import android.app.Activity;
import android.view.View;

/**
 * Close button handler: the owner finishes cancelled.
 */
class CloseListener implements View.OnClickListener {
	final PermissionSettingActivity owner;

	CloseListener(PermissionSettingActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.finishWithResult(Activity.RESULT_CANCELED);
	}
}
