package cn.bralaro.core.util;

import cn.bralaro.R;
import cn.bralaro.core.AppContext;

/**
 * Layout choices that depend on the device's configuration.
 */
public class LayoutConfig {
    /** True where the QR code screens show the picture instead of the QR code (small screens). */
    public static boolean usePictureLayout() {
        return AppContext.getContext().getResources().getBoolean(R.bool.use_picture_layout);
    }
}
