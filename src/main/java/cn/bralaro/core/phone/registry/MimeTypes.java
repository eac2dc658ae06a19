/*
 * A fixed table from extension to MIME type, filled in the constructor. get returns null for any
 * extension not listed, and since the keys are lower case without a dot, "PNG" or ".png" also
 * returns null.
 */
package cn.bralaro.core.phone.registry;

import java.util.HashMap;

/**
 * File extension (lower case, no dot) to MIME type, for the files the server hands out.
 */
public class MimeTypes extends HashMap<String, String> {
    public MimeTypes() {
        put("html", "text/html");
        put("htm", "text/html");
        put("css", "text/css");
        put("js", "application/javascript");
        put("json", "application/json");
        put("txt", "text/plain");
        put("png", "image/png");
        put("jpg", "image/jpeg");
        put("jpeg", "image/jpeg");
        put("gif", "image/gif");
        put("ico", "image/x-icon");
        put("svg", "image/svg+xml");
        put("woff", "application/font-woff");
        put("ttf", "application/x-font-ttf");
        put("mp3", "audio/mpeg");
        put("mp4", "video/mp4");
        put("apk", "application/vnd.android.package-archive");
    }
}
