/*
 * Dialog button callback that, for whichever action it is attached to, asks the fragment to post a
 * disconnect event with false.
 */
package cn.bralaro.importdata;

import cn.bralaro.views.materialdesign.dialog.DialogAction;
import cn.bralaro.views.materialdesign.dialog.MaterialDialog;

class ReduplicateDialogCallback implements MaterialDialog.SingleButtonCallback {
        final NewPhoneReduplicateFragment fragment;

        ReduplicateDialogCallback(NewPhoneReduplicateFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(MaterialDialog materialDialog, DialogAction action) {
            // The action argument is ignored, so every button this callback is attached to behaves
            // the same.
            fragment.postDisconnectEvent(false);
        }
    }
