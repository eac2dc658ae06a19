/*
 * Gives second names to string ids. Contacts through apps point at the same category strings that
 * ImportStrings exposes, so both names share one text.
 */
package cn.bralaro.importdata;

import cn.bralaro.R;

public final class Strings {
    public static final int startImport = R.string.start_import;
    public static final int contacts = R.string.category_contact;
    public static final int callLogs = R.string.category_phonecall;
    public static final int sms = R.string.category_sms;
    public static final int images = R.string.category_image;
    public static final int videos = R.string.category_video;
    public static final int audios = R.string.category_audio;
    public static final int apps = R.string.category_app;
}
