package cn.bralaro.importdata;

import cn.bralaro.R;

public final class ImportIds {
    public static final int wave_hint_text = R.id.wave_hint_text;
    public static final int wave_view = R.id.wave_view;
    public static final int rotation_view = R.id.rotation_view;
    public static final int confirm_button = R.id.confirm_button;
}
