package cn.bralaro.importdata;

import cn.bralaro.R;

public final class ViewIds {
    public static final int header = R.id.header;
    public static final int backButton = R.id.back_button;
    public static final int title = R.id.title;
}
