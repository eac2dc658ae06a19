/*
 * Names color resources for the import screens: dialog text, accent, the wipe screen's background,
 * one color for each of the seven transfer categories, and finished and reveal colors.
 */
package cn.bralaro.importdata;

import cn.bralaro.R;

public final class ImportColors {
    public static final int dialog_text = R.color.dialog_text;
    public static final int accent = R.color.accent;
    public static final int prevent_restore_background = R.color.prevent_restore_background;
    /**
     * The category colors follow the same seven categories as the icon sets in ImportDrawables.
     */
    public static final int color_contact = R.color.color_contact;
    public static final int color_phonecall = R.color.color_phonecall;
    public static final int color_sms = R.color.color_sms;
    public static final int color_video = R.color.color_video;
    public static final int color_audio = R.color.color_audio;
    public static final int color_image = R.color.color_image;
    public static final int color_app = R.color.color_app;
    public static final int color_finished = R.color.color_finished;
    public static final int reveal_initial = R.color.reveal_initial;
}
