/*
 * Maps eight Android permissions, named after their platform constants, to the generated drawable
 * id of an icon for each. Coarse and fine location each have their own icon.
 */
package cn.bralaro.core;

import cn.bralaro.R;

public final class PermissionIcons {
    public static final int WRITE_SETTINGS = R.drawable.permission_write_settings;
    public static final int COARSE_LOCATION = R.drawable.permission_coarse_location;
    public static final int FINE_LOCATION = R.drawable.permission_fine_location;
    public static final int WRITE_CONTACTS = R.drawable.permission_write_contacts;
    public static final int READ_SMS = R.drawable.permission_read_sms;
    public static final int CAMERA = R.drawable.permission_camera;
    public static final int WRITE_EXTERNAL_STORAGE = R.drawable.permission_write_external_storage;
    public static final int WRITE_CALL_LOG = R.drawable.permission_write_call_log;
}
