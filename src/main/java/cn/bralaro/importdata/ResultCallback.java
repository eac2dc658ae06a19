package cn.bralaro.importdata;

import cn.bralaro.views.materialdesign.dialog.MaterialDialog;

/**
 * The wipe confirm dialog's answer: the positive button starts the delete and the rotation; the
 * negative one only closes the dialog.
 */
class ResultCallback extends MaterialDialog.ButtonCallback {
    final OldPhonePreventRestoreFragment fragment;

    ResultCallback(OldPhonePreventRestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        fragment.restoreController.startDelete();
        fragment.startRotation();
    }
}
