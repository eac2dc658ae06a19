package cn.bralaro.importdata;

import cn.bralaro.R;

public final class ImportStrings {
    public static final int prevent_restore_title = R.string.prevent_restore_title;
    public static final int prevent_restore_dialog_title = R.string.prevent_restore_dialog_title;
    public static final int prevent_restore_dialog_content = R.string.prevent_restore_dialog_content;
    public static final int confirm = R.string.confirm;
    public static final int cancel = R.string.cancel;
    public static final int prevent_restore_scanning = R.string.prevent_restore_scanning;
    public static final int prevent_restore_scanned = R.string.prevent_restore_scanned;
    public static final int prevent_restore_deleting = R.string.prevent_restore_deleting;
    public static final int prevent_restore_finished = R.string.prevent_restore_finished;
}
