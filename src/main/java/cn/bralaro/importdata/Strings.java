package cn.bralaro.importdata;

import cn.bralaro.R;

public final class Strings {
    public static final int startImport = R.string.start_import;
    public static final int contacts = R.string.import_contacts;
    public static final int callLogs = R.string.import_call_logs;
    public static final int sms = R.string.import_sms;
    public static final int images = R.string.import_images;
    public static final int videos = R.string.import_videos;
    public static final int audios = R.string.import_audios;
    public static final int apps = R.string.import_apps;
}
