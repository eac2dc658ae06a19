/*
 * Finishes its PermissionConfirmActivity with RESULT_CANCELED through finishWithResult, whichever
 * view was clicked.
 */
package cn.bralaro.core.permission;

import android.app.Activity;
import android.view.View;

/**
 * Cancel button handler: the owner finishes cancelled.
 */
class CancelListener implements View.OnClickListener {
	final PermissionConfirmActivity owner;

	CancelListener(PermissionConfirmActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.finishWithResult(Activity.RESULT_CANCELED);
	}
}
