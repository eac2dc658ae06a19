package cn.bralaro.core.provider;

import android.net.Uri;

/** The user table served by ProfileProvider. */
public class ProfileTable {
    public static final Uri CONTENT_URI = Uri.parse("content://cn.bralaro.provider.profile/user");
}
