package cn.bralaro.importdata;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Turns ImportCleaner's messages into the wipe screen's state. Scan messages (100005-100012) carry
 * a category's count so far, 100013 ends the scan; delete messages (200005-200012) carry, for
 * contacts, SMS and call logs, the count removed and, for files, the count still left; 200004 ends
 * the delete with the total removed. The wave shows the share of scanned items still left. Confirm
 * is enabled from the scan's end to the delete's end.
 */
class PreventRestoreHandler extends Handler {
    final OldPhonePreventRestoreFragment fragment;
    /** Counts per category, in message order: contacts, SMS, call logs, documents, videos, images, audio, other. */
    final int[] counts = new int[8];
    int scanned;

    PreventRestoreHandler(OldPhonePreventRestoreFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what >= 100005 && msg.what <= 100012) {
            counts[msg.what - 100005] = msg.arg1;
            fragment.waveView.setLevel(left() > 0 ? 100 : 0);
            fragment.waveHintText.setText(fragment.activity.getString(ImportStrings.prevent_restore_scanning, left()));
        } else if (msg.what == 100013) {
            scanned = left();
            fragment.waveHintText.setText(fragment.activity.getString(ImportStrings.prevent_restore_scanned,
                    counts[0], counts[1], counts[2], counts[3], counts[4], counts[5], counts[6], counts[7]));
            fragment.confirmButton.setEnabled(true);
        } else if (msg.what >= 200005 && msg.what <= 200012) {
            counts[msg.what - 200005] = msg.what <= 200007 ? 0 : msg.arg1;
            fragment.waveView.setLevel(scanned > 0 ? left() * 100 / scanned : 0);
            fragment.waveHintText.setText(fragment.activity.getString(ImportStrings.prevent_restore_deleting, left()));
        } else if (msg.what == 200004) {
            fragment.waveView.setLevel(0);
            fragment.waveHintText.setText(fragment.activity.getString(ImportStrings.prevent_restore_finished, msg.arg1));
            fragment.rootView.findViewById(ImportIds.rotation_view).clearAnimation();
            fragment.confirmButton.setEnabled(false);
        }
    }

    private int left() {
        int sum = 0;
        for (int count : counts) {
            sum += count;
        }
        return sum;
    }
}
