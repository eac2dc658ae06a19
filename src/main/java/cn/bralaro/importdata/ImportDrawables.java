/*
 * Names drawable ids for the seven transfer categories in two sets, list icons and progress icons,
 * each set in the same category order.
 */
package cn.bralaro.importdata;

import cn.bralaro.R;

public final class ImportDrawables {
    /**
     * These list_icon_* ids are the same resources Drawables exposes as contactIcon, phonecallIcon
     * and so on, so either name refers to one image.
     */
    public static final int list_icon_contact = R.drawable.list_icon_contact;
    public static final int list_icon_phonecall = R.drawable.list_icon_phonecall;
    public static final int list_icon_sms = R.drawable.list_icon_sms;
    public static final int list_icon_video = R.drawable.list_icon_video;
    public static final int list_icon_audio = R.drawable.list_icon_audio;
    public static final int list_icon_image = R.drawable.list_icon_image;
    public static final int list_icon_app = R.drawable.list_icon_app;
    /**
     * One progress icon per category, matching the list icon above it by suffix.
     */
    public static final int progress_icon_contact = R.drawable.progress_icon_contact;
    public static final int progress_icon_phonecall = R.drawable.progress_icon_phonecall;
    public static final int progress_icon_sms = R.drawable.progress_icon_sms;
    public static final int progress_icon_video = R.drawable.progress_icon_video;
    public static final int progress_icon_audio = R.drawable.progress_icon_audio;
    public static final int progress_icon_image = R.drawable.progress_icon_image;
    public static final int progress_icon_app = R.drawable.progress_icon_app;
}
