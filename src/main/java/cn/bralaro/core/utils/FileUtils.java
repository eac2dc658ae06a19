package cn.bralaro.core.utils;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.IOException;

/**
 * File checks and document access for the storage root.
 */
public class FileUtils {
    public static boolean isWritable(String path) {
        File dir = new File(path);
        return dir.isDirectory() && dir.canWrite();
    }

    public static boolean isDocumentWritable(String path) {
        DocumentFile doc = DocumentFile.fromFile(new File(path));
        return doc.isDirectory() && doc.canWrite();
    }

    /** This app's own folder on the given volume. */
    public static File getAppDir(Context context, String root) {
        File dir = new File(root, "Android/data/" + context.getPackageName());
        dir.mkdirs();
        return dir;
    }

    /** The document for the file or folder; with create, the folder or empty file is made. */
    public static DocumentFile getDocumentFile(File file, boolean isDirectory, boolean create) {
        if (create) {
            if (isDirectory) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
                try {
                    file.createNewFile();
                } catch (IOException ignore) { }
            }
        }
        return DocumentFile.fromFile(file);
    }
}
