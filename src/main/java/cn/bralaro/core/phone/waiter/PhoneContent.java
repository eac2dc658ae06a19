package cn.bralaro.core.phone.waiter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;

import cn.bralaro.core.utils.PathUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * This phone's data as the handlers hand it out: media files and user apps as entries (path, name,
 * size in bytes, type = category key), counts, and the exports of contacts, call logs and SMS.
 */
final class PhoneContent {
    static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    static final Uri AUDIOS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    private PhoneContent() {
    }

    static JsonObject entry(String path, String name, String type) {
        JsonObject entry = new JsonObject();
        entry.addProperty("path", path);
        entry.addProperty("name", name);
        entry.addProperty("size", new File(path).length());
        entry.addProperty("type", type);
        return entry;
    }

    /** The files a MediaStore table lists, as entries of the given type. */
    static JsonArray media(Context context, Uri uri, String type) {
        JsonArray list = new JsonArray();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                list.add(entry(path, new File(path).getName(), type));
            }
        }
        return list;
    }

    static int count(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /** An installed app as an entry of type "app" (its APK, named by its label) with its package and version. */
    static JsonObject app(PackageManager manager, PackageInfo info) {
        ApplicationInfo application = info.applicationInfo;
        JsonObject entry = entry(application.sourceDir, manager.getApplicationLabel(application) + ".apk", "app");
        entry.addProperty("packageName", info.packageName);
        entry.addProperty("versionName", info.versionName);
        entry.addProperty("versionCode", info.versionCode);
        return entry;
    }

    /** The apps the user installed, this app left out (the peer runs it already). */
    static JsonArray apps(Context context) {
        PackageManager manager = context.getPackageManager();
        JsonArray list = new JsonArray();
        for (PackageInfo info : manager.getInstalledPackages(0)) {
            ApplicationInfo application = info.applicationInfo;
            if (application != null && (application.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !info.packageName.equals(context.getPackageName())) {
                list.add(app(manager, info));
            }
        }
        return list;
    }

    /**
     * Exports contacts (ContactsContract.Data rows: raw_contact_id, mimetype, data1, data2,
     * data3), call logs (CallLog.Calls: number, type, date, duration) or SMS (Telephony.Sms:
     * address, body, date, type, read) into one file in the cache folder and lists it as one entry
     * of the category; no rows give an empty list.
     * The file is a JSON array with one object per row whose keys are the provider's column names
     * above and whose values are the column's text (a null column is left out). Its name ends in
     * ".contact" or ".csv", so FileResponse removes it once sent.
     */
    static JsonArray export(Context context, String category) throws IOException {
        Uri uri;
        String[] columns;
        String fileName;
        if ("name_card".equals(category)) {
            uri = ContactsContract.Data.CONTENT_URI;
            columns = new String[]{"raw_contact_id", "mimetype", "data1", "data2", "data3"};
            fileName = "name_card.contact";
        } else if ("phonecall".equals(category)) {
            uri = CallLog.Calls.CONTENT_URI;
            columns = new String[]{"number", "type", "date", "duration"};
            fileName = "phonecall.csv";
        } else {
            uri = Telephony.Sms.CONTENT_URI;
            columns = new String[]{"address", "body", "date", "type", "read"};
            fileName = "sms.csv";
        }
        JsonArray rows = new JsonArray();
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < columns.length; i++) {
                    if (!cursor.isNull(i)) {
                        row.addProperty(columns[i], cursor.getString(i));
                    }
                }
                rows.add(row);
            }
        }
        JsonArray list = new JsonArray();
        if (rows.size() > 0) {
            File file = new File(PathUtils.getNewFilePath(new File(context.getCacheDir(), fileName).getPath()));
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                writer.write(rows.toString());
            }
            list.add(entry(file.getPath(), file.getName(), category));
        }
        return list;
    }
}
