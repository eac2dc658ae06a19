/*
 * Re-exports the string ids of the wipe, transfer and wait screens, and several of them are format
 * strings. The comments below give the arguments that the callers pass.
 */
package cn.bralaro.importdata;

import cn.bralaro.R;

public final class ImportStrings {
    public static final int prevent_restore_title = R.string.prevent_restore_title;
    public static final int prevent_restore_dialog_title = R.string.prevent_restore_dialog_title;
    public static final int prevent_restore_dialog_content = R.string.prevent_restore_dialog_content;
    public static final int confirm = R.string.confirm;
    public static final int cancel = R.string.cancel;
    /**
     * Formatted with the sum of all counts found so far in the scan.
     */
    public static final int prevent_restore_scanning = R.string.prevent_restore_scanning;
    /**
     * Formatted with eight counts, in this order: contacts, SMS, call logs, documents, videos,
     * images, audio, other.
     */
    public static final int prevent_restore_scanned = R.string.prevent_restore_scanned;
    /**
     * Formatted with the count of items still left.
     */
    public static final int prevent_restore_deleting = R.string.prevent_restore_deleting;
    /**
     * Formatted with the total removed, taken from the end message's arg1.
     */
    public static final int prevent_restore_finished = R.string.prevent_restore_finished;
    public static final int new_phone_title = R.string.new_phone_title;
    public static final int snackbar_message = R.string.snackbar_message;
    public static final int snackbar_action = R.string.snackbar_action;
    public static final int save_success = R.string.save_success;
    public static final int save_failed = R.string.save_failed;
    public static final int category_contact = R.string.category_contact;
    public static final int category_phonecall = R.string.category_phonecall;
    public static final int category_sms = R.string.category_sms;
    public static final int category_video = R.string.category_video;
    public static final int category_audio = R.string.category_audio;
    public static final int category_image = R.string.category_image;
    public static final int category_app = R.string.category_app;
    public static final int transferring = R.string.transferring;
    public static final int sync_waiting = R.string.sync_waiting;
    public static final int transfer_finished_title = R.string.transfer_finished_title;
    public static final int transfer_done = R.string.transfer_done;
    public static final int wait_title = R.string.wait_title;
    /**
     * Formatted with the hotspot name.
     */
    public static final int wait_join = R.string.wait_join;
    /**
     * Formatted with the hotspot name, then the page address.
     */
    public static final int wait_download = R.string.wait_download;
}
