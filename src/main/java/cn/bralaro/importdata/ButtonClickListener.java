package cn.bralaro.importdata;

import android.view.View;

/**
 * The wipe screen's confirm button: asks before anything is deleted.
 */
class ButtonClickListener implements View.OnClickListener {
    final OldPhonePreventRestoreFragment fragment;

    ButtonClickListener(OldPhonePreventRestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showConfirmDialog();
    }
}
