package cn.bralaro.core.phone.waiter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.Status;

import java.io.IOException;
import java.util.Map;

/**
 * Answers a thumbnail (96 by 96) of the image file at parameter path, as a PNG.
 */
public class IconHandler extends WaiterHandler {
    public IconHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        String path = session.getParameters().get("path");
        if (path == null) {
            return missing("path");
        }
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) {
            return error(Status.NOT_FOUND, "no image " + path);
        }
        return png(ThumbnailUtils.extractThumbnail(image, 96, 96));
    }
}
