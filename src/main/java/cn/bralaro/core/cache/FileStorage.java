/*
 * Writes files with plain java.io for CachePathManager, which picks it when document mode is off
 * and for any path outside the storage root. New files pass through PathUtils.getNewFilePath and
 * are wrapped in a StreamHandle that carries the path actually used.
 */
package cn.bralaro.core.cache;

import cn.bralaro.core.utils.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

class FileStorage implements StorageStrategy {
    final CachePathManager owner;

    FileStorage(CachePathManager owner) {
        this.owner = owner;
    }

    @Override
    public StreamHandle openFile(String filePath) throws FileNotFoundException {
        filePath = PathUtils.getNewFilePath(filePath);
        File file = new File(filePath);
        // The result of mkdirs is ignored, so a parent that can't be made shows up later as a
        // FileNotFoundException from the stream constructor.
        file.getParentFile().mkdirs();
        OutputStream stream = new FileOutputStream(file);
        return new StreamHandle(owner, filePath, stream);
    }

    @Override
    public StreamHandle openFileMode(String filePath, boolean append) throws FileNotFoundException {
        // An existing file is opened at its given path, skipping getNewFilePath, so append or
        // overwrite applies to that same file.
        if (new File(filePath).exists()) {
            OutputStream stream = new FileOutputStream(filePath, append);
            return new StreamHandle(owner, filePath, stream);
        } else {
            return openFile(filePath);
        }
    }

    @Override
    public String prepareFilePath(String filePath) {
        filePath = PathUtils.getNewDirPath(filePath);
        // Make sure the parent directory exists.
        File file = new File(filePath);
        File parent = file.getParentFile();
        parent.mkdirs();
        return filePath;
    }
}
