/*
 * Decodes the image file named by the path parameter and answers a centre-cropped 96 by 96 PNG
 * thumbnail; a missing parameter, a directory or an undecodable file ends in an error response.
 */
package cn.bralaro.core.phone.waiter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.Status;

import java.io.File;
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
        File file = requestedFile(session);
        if (file == null) {
            return missing("path");
        }
        // Directories and missing files skip decoding, and BitmapFactory.decodeFile returns null
        // for data it cannot decode, so all of these reach the 404.
        Bitmap image = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (image == null) {
            return error(Status.NOT_FOUND, "no image " + file);
        }
        return png(ThumbnailUtils.extractThumbnail(image, 96, 96));
    }
}
