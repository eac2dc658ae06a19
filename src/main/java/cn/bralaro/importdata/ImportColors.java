package cn.bralaro.importdata;

import cn.bralaro.R;

public final class ImportColors {
    public static final int dialog_text = R.color.dialog_text;
    public static final int accent = R.color.accent;
    public static final int prevent_restore_background = R.color.prevent_restore_background;
}
