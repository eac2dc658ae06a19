/*
 * Re-exports three layout ids from R under the snake-case names the import screens use.
 */
package cn.bralaro.importdata;

import cn.bralaro.R;

public final class ImportLayouts {
    public static final int old_phone_prevent_restore = R.layout.old_phone_prevent_restore;
    public static final int new_phone_reduplicate = R.layout.new_phone_reduplicate;
    public static final int new_phone_wait = R.layout.new_phone_wait;
}
