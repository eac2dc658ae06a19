/*
 * Holds generated resource ids under constant names for core code. Despite the class name, the
 * first ten are drawable ids.
 */
package cn.bralaro.core;

import cn.bralaro.R;

/** Resource ids the core code reads. */
public final class StringIds {
    /**
     * Upload icons for five kinds of file (app, image, audio, video, other), followed by the
     * download icons for the same kinds in the same order.
     */
    public static final int UPLOAD_APP = R.drawable.upload_app;
    public static final int UPLOAD_IMAGE = R.drawable.upload_image;
    public static final int UPLOAD_AUDIO = R.drawable.upload_audio;
    public static final int UPLOAD_VIDEO = R.drawable.upload_video;
    public static final int UPLOAD_OTHER = R.drawable.upload_other;
    public static final int DOWNLOAD_APP = R.drawable.download_app;
    public static final int DOWNLOAD_IMAGE = R.drawable.download_image;
    public static final int DOWNLOAD_AUDIO = R.drawable.download_audio;
    public static final int DOWNLOAD_VIDEO = R.drawable.download_video;
    public static final int DOWNLOAD_OTHER = R.drawable.download_other;
    /**
     * String ids for the permission messages; these five constants are the only real strings in
     * this class.
     */
    public static final int msgFirst = R.string.permission_msg_first;
    public static final int msgWriteSettings = R.string.permission_msg_write_settings;
    public static final int msgLocation = R.string.permission_msg_location;
    public static final int msgCase9 = R.string.permission_msg_case9;
    public static final int msgCases10And12 = R.string.permission_msg_cases_10_and_12;
}
