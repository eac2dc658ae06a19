package cn.bralaro.core;

import cn.bralaro.R;

public final class StringIds {
    public static final int msgFirst = R.string.permission_msg_first;
    public static final int msgWriteSettings = R.string.permission_msg_write_settings;
    public static final int msgLocation = R.string.permission_msg_location;
    public static final int msgCase9 = R.string.permission_msg_case9;
    public static final int msgCases10And12 = R.string.permission_msg_cases_10_and_12;
}
