/*
 * Looks up the package named by the packageName parameter and answers it as a PhoneContent app
 * entry with APK path, label-based name, size, package and version; unlike the app list, system
 * apps and this app are not filtered out.
 */
package cn.bralaro.core.phone.waiter;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.bralaro.core.HttpRequest;
import cn.bralaro.core.Response;
import cn.bralaro.core.Status;

import java.io.IOException;
import java.util.Map;

/**
 * Answers one installed app (parameter packageName) as an entry (see PhoneContent.app).
 */
public class RequestAppInfoHandler extends WaiterHandler {
    public RequestAppInfoHandler(Context context) {
        super(context);
    }

    @Override
    public Response respond(Map<String, String> headers, HttpRequest session, String uri) throws IOException {
        String packageName = session.getParameters().get("packageName");
        if (packageName == null) {
            return missing("packageName");
        }
        PackageManager manager = context.getPackageManager();
        try {
            // An unknown package throws NameNotFoundException from getPackageInfo and becomes a
            // 404.
            return json(PhoneContent.app(manager, manager.getPackageInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return error(Status.NOT_FOUND, "no app " + packageName);
        }
    }
}
