/*
 * Looks up an installed package by the packageName parameter, draws its icon into an ARGB bitmap
 * at the drawable's own size and answers it as a PNG; a missing parameter or an unknown package
 * ends early with an error response.
 */
package cn.bralaro.core.phone.waiter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.Status;

import java.io.IOException;
import java.util.Map;

/**
 * Answers an installed app's icon (parameter packageName) as a PNG.
 */
public class DownloadAppIconHandler extends WaiterHandler {
    public DownloadAppIconHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        String packageName = session.getParameters().get("packageName");
        if (packageName == null) {
            return missing("packageName");
        }
        Drawable icon;
        try {
            PackageManager manager = context.getPackageManager();
            // For an unknown package the lookup throws NameNotFoundException, which becomes the
            // 404 below.
            icon = manager.getApplicationIcon(manager.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return error(Status.NOT_FOUND, "no app " + packageName);
        }
        // A drawable with no intrinsic size reports -1, so 96 pixels is used for that side
        // instead; an icon reporting 48 by -1 is drawn at 48 by 96.
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 96;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 96;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        return png(bitmap);
    }
}
