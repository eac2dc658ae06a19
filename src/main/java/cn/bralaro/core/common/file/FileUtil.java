package cn.bralaro.core.common.file;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

/**
 * File helpers that keep the media store in step with the disk.
 */
public class FileUtil {
    /** Deletes the file and its media-store row. */
    public static void deleteFile(Context context, String path) {
        new File(path).delete();
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
    }
}
