package cn.bralaro.importdata;

import cn.bralaro.R;

public final class ImportLayouts {
    public static final int new_phone_reduplicate = R.layout.new_phone_reduplicate;
}
