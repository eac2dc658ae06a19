/*
 * Answers a JSON array of every file the external MediaStore images table lists, each as a
 * PhoneContent entry with path, name, byte size and type "image"; the list is rebuilt on each
 * request.
 */
package cn.bralaro.core.phone.waiter;

import android.content.Context;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;

import java.io.IOException;
import java.util.Map;

/**
 * Answers the images this phone holds, as entries (see PhoneContent).
 */
public class ImageInfoHandler extends WaiterHandler {
    public ImageInfoHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        return json(PhoneContent.media(context, PhoneContent.IMAGES, "image"));
    }
}
