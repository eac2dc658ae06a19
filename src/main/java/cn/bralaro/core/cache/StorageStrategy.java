/*
 * Write operations that CachePathManager calls, implemented by FileStorage for plain files and
 * ScopedStorage for document mode.
 */
package cn.bralaro.core.cache;

import java.io.FileNotFoundException;

interface StorageStrategy {

    StreamHandle openFile(String filePath) throws FileNotFoundException;

    StreamHandle openFileMode(String filePath, boolean append)
            throws FileNotFoundException;

    String prepareFilePath(String filePath) throws FileNotFoundException;
}
