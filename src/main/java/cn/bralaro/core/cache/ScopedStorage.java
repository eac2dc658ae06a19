/*
 * Writes files through Android's document framework when CachePathManager is in document mode.
 * Each call maps the java.io path to a DocumentFile with FileUtils.getDocumentFile and opens a
 * stream on its Uri through the app ContentResolver. The StreamHandle returned carries the path
 * that was actually used.
 */
package cn.bralaro.core.cache;

import android.support.v4.provider.DocumentFile;

import cn.bralaro.core.AppContext;
import cn.bralaro.core.utils.FileUtils;
import cn.bralaro.core.utils.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

class ScopedStorage implements StorageStrategy {
    final CachePathManager owner;

    ScopedStorage(CachePathManager owner) {
        this.owner = owner;
    }

    @Override
    public StreamHandle openFile(String filePath) throws FileNotFoundException {
        filePath = PathUtils.getNewFilePath(filePath);
        DocumentFile docFile = FileUtils.getDocumentFile(new File(filePath), false, true);
        // Without a mode argument, the ContentResolver opens the stream in its default write mode.
        OutputStream stream = AppContext.getContext().getContentResolver().openOutputStream(docFile.getUri());
        return new StreamHandle(owner, filePath, stream);
    }

    @Override
    public StreamHandle openFileMode(String filePath, boolean append) throws FileNotFoundException {
        StreamHandle handle;
        // Only an existing file is opened in place. Otherwise this falls through to openFile,
        // which passes the path through getNewFilePath first.
        if (new File(filePath).exists()) {
            DocumentFile docFile = FileUtils.getDocumentFile(new File(filePath), false, true);
            // "wt" writes from the start and truncates, as a plain "w" need not.
            String mode = append ? "wa" : "wt";
            OutputStream stream = AppContext.getContext().getContentResolver().openOutputStream(docFile.getUri(), mode);
            handle = new StreamHandle(owner, filePath, stream);
        } else {
            handle = openFile(filePath);
        }
        return handle;
    }

    @Override
    public String prepareFilePath(String filePath) throws FileNotFoundException {
        filePath = PathUtils.getNewDirPath(filePath);
        File file = new File(filePath);
        // The DocumentFile returned here is not kept; only the call itself and the adjusted path
        // matter.
        FileUtils.getDocumentFile(file, true, true);
        return filePath;
    }
}
