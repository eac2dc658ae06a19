/*
 * Gathers drawable resource ids under short names: an icon and a background for each of seven
 * transfer categories (contact, phonecall, sms, image, video, audio, app), plus two checkbox
 * states.
 */
package cn.bralaro.importdata;

import cn.bralaro.R;

public final class Drawables {
    /**
     * Each icon here is the same resource ImportDrawables exposes as list_icon_*, so both names
     * point to one image.
     */
    public static final int contactIcon = R.drawable.list_icon_contact;
    public static final int contactBackground = R.drawable.background_contact;
    public static final int phonecallIcon = R.drawable.list_icon_phonecall;
    public static final int phonecallBackground = R.drawable.background_phonecall;
    public static final int smsIcon = R.drawable.list_icon_sms;
    public static final int smsBackground = R.drawable.background_sms;
    public static final int imageIcon = R.drawable.list_icon_image;
    public static final int imageBackground = R.drawable.background_image;
    public static final int videoIcon = R.drawable.list_icon_video;
    public static final int videoBackground = R.drawable.background_video;
    public static final int audioIcon = R.drawable.list_icon_audio;
    public static final int audioBackground = R.drawable.background_audio;
    public static final int appIcon = R.drawable.list_icon_app;
    public static final int appBackground = R.drawable.background_app;
    /**
     * The selected and unselected checkbox images of a grid cell.
     */
    public static final int checkedBox = R.drawable.box_checked;
    public static final int uncheckedBox = R.drawable.box_unchecked;
}
