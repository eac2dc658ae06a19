/*
 * Holds the fields of an image request, set one by one by name, and exposes the path.
 */
package cn.bralaro.core.phone.registry;

import java.util.regex.Pattern;

public class ImageRequestParams {
    static String PREFIX = "respImage";
    /**
     * Captures the segment after "respImage/" up to the next slash, then the rest:
     * "respImage/abc/dir/x.jpg" gives "abc" and "dir/x.jpg".
     */
    static Pattern PATTERN = Pattern.compile(PREFIX + "/(.+?)/(.*)");
    String imei;
    String path;
    String mime;
    String size;

    public String getPath() {
        return path;
    }

    /**
     * Unrecognised names are ignored silently.
     */
    public void setField(String name, String value) {
        if (name.equals("imei")) {
            imei = value;
        } else if (name.equals("path")) {
            path = value;
        } else if (name.equals("mime")) {
            mime = value;
        } else if (name.equals("size")) {
            size = value;
        }
    }

    @Override
    public String toString() {
        return getPath();
    }
}
