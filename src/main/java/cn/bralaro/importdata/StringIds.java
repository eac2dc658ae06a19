/*
 * Re-exports three title string ids from R under camel-case names.
 */
package cn.bralaro.importdata;

import cn.bralaro.R;

public final class StringIds {
    public static final int importFromTitle = R.string.import_from_title;
    public static final int qrcodeTitle = R.string.qrcode_title;
    public static final int qrcodeForIphoneTitle = R.string.qrcode_for_iphone_title;
}
