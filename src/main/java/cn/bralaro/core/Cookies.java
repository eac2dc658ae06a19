/*
 * Builds Set-Cookie values. Each set call formats one value with a GMT expiry and a site-wide path
 * and queues it. After the handler returns, the connection handler copies the queue onto the
 * response with unloadQueue.
 */
package cn.bralaro.core;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Cookies a handler sets on a request; the server sends them back as Set-Cookie headers.
 */
public class Cookies {
    private final List<String> queue = new ArrayList<String>();

    public void set(String name, String value, int days) {
        SimpleDateFormat format = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The product is computed as a long, so a large day count does not overflow int. For
        // example, days = 2 adds 172800000 ms to now, and a negative count gives an expiry in the
        // past.
        String expires = format.format(new Date(System.currentTimeMillis() + days * 86400000L));
        queue.add(name + "=" + value + "; expires=" + expires + "; path=/");
    }

    void unloadQueue(Response response) {
        for (String cookie : queue) {
            response.addHeader("Set-Cookie", cookie);
        }
    }
}
