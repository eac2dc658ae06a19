/*
 * Names the two permission layouts, confirm and setting, for core code.
 */
package cn.bralaro.core;

import cn.bralaro.R;

public final class LayoutIds {
    public static final int permissionConfirm = R.layout.permission_confirm;
    public static final int permissionSetting = R.layout.permission_setting;
}
