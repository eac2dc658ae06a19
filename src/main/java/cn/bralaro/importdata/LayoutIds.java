/*
 * Re-exports three layout ids from R: the import-from screen and two QR code screens.
 */
package cn.bralaro.importdata;

import cn.bralaro.R;

public final class LayoutIds {
    public static final int newPhoneImportFrom = R.layout.new_phone_import_from;
    public static final int newPhoneQrcode = R.layout.new_phone_qrcode;
    public static final int newPhoneQrcodeForIphone = R.layout.new_phone_qrcode_for_iphone;
}
