/*
 * Re-exports eleven view ids from R under camel-case names: header, back button and title, four
 * import cards, the picture and QR code layouts, the no-QR-code view and the next button.
 */
package cn.bralaro.importdata;

import cn.bralaro.R;

public final class ViewIds {
    public static final int header = R.id.header;
    public static final int backButton = R.id.back_button;
    public static final int title = R.id.title;
    public static final int importCardOne = R.id.import_card_one;
    public static final int importCardTwo = R.id.import_card_two;
    public static final int importCardThree = R.id.import_card_three;
    public static final int importCardFour = R.id.import_card_four;
    public static final int picLayout = R.id.pic_layout;
    public static final int qrcodeLayout = R.id.qrcode_layout;
    public static final int noQrcode = R.id.no_qrcode;
    public static final int nextButton = R.id.next_button;
}
