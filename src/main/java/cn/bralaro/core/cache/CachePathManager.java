package cn.bralaro.core.cache;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import cn.bralaro.core.AppContext;
import cn.bralaro.core.config.AppConfig;
import cn.bralaro.core.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton that picks the storage root, builds category paths under its Bralaro folder, and hands
 * out write streams through the current storage strategy.
 */
public class CachePathManager {
    private static CachePathManager instance = new CachePathManager();
    /**
     * Category key to folder name. It stays empty until init() runs, so category lookups need
     * init() first.
     */
    private Map<String, String> categoryDirs = new HashMap<String, String>();

    private CachePathManager(){ }

    public static CachePathManager getInstance() {
        return instance;
    }

    /**
     * Returns the first path not flagged removable, or null. HashMap order is unspecified, so with
     * several matches the pick is arbitrary.
     */
    private String findNonRemovableVolume(Map<String, Boolean> storagePaths) {
        String rootPath = null;
        for (String path : storagePaths.keySet()) {
            if (!storagePaths.get(path)) {
                rootPath = path;
                break;
            }
        }
        return rootPath;
    }

    /**
     * Same as above, for the first removable path.
     */
    private String findRemovableVolume(Map<String, Boolean> storagePaths) {
        String rootPath = null;
        for (String path : storagePaths.keySet()) {
            if (storagePaths.get(path)) {
                rootPath = path;
                break;
            }
        }
        return rootPath;
    }

    private void initCategoryDirs() {
        categoryDirs.put("app", "app");
        categoryDirs.put("image", "image");
        categoryDirs.put("audio", "audio");
        categoryDirs.put("video", "video");
        categoryDirs.put("folder", "folder");
        categoryDirs.put("other", "other");
        categoryDirs.put("doc", "documemt");
        categoryDirs.put("cache", ".cache");
    }

    private void registerBralaroPath() {
        // The list is colon-separated. For example, "/a:/b" with root "/r" becomes
        // "/a:/b:/r/Bralaro", and an empty list becomes just "/r/Bralaro". Nothing changes if the
        // entry is already present.
        String paths = AppConfig.getPathList();
        String[] paths_array = paths.split(":");
        String bralaroPath = AppConfig.getStorageRoot() + "/Bralaro";
        if (!Arrays.asList(paths_array).contains(bralaroPath)) {
            if (!TextUtils.isEmpty(paths))
                bralaroPath = paths + ":" + bralaroPath;
            AppConfig.setPathList(bralaroPath);
        }
    }

    /**
     * A new strategy is built on each call, so a change of document mode applies to the next open.
     */
    private StorageStrategy createStorage() {
        if (AppConfig.isDocumentMode()) {
            return new ScopedStorage(this);
        }
        return new FileStorage(this);
    }

    public String getCategoryPath(String category) {
        return getRootDir() + "/" + getCategoryDir(category);
    }

    public String getFilePath(String category, String fileName) {
        return getCategoryPath(category) + "/" + fileName;
    }

    /**
     * Rejects names that canonicalize outside the category folder, such as "../x". Also rejects an
     * empty name, which resolves to the folder itself. Returns the path as built, not
     * canonicalized.
     */
    private String resolveFilePath(String category, String fileName) throws FileNotFoundException {
        String filePath = getFilePath(category, fileName);
        String base;
        String target;
        try {
            base = new File(getCategoryPath(category)).getCanonicalPath();
            target = new File(filePath).getCanonicalPath();
        } catch (IOException e) {
            throw new FileNotFoundException(filePath);
        }
        // The trailing separator stops a sibling like "imageX" passing as inside "image".
        if (!target.startsWith(base + File.separator)) {
            throw new FileNotFoundException(filePath);
        }
        return filePath;
    }

    // Maps the path of every mounted volume to whether it is removable.
    public Map<String, Boolean> getVolumePaths(Context context) {
        Map<String, Boolean> storages = new HashMap<String, Boolean>();
        // Hidden APIs are reached by reflection. A failure on one volume skips it; a failure here
        // returns whatever was gathered, possibly an empty map.
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

            Method getVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class);
            Method getList = storageManager.getClass().getDeclaredMethod("getVolumeList");
            Class<?> clazz = Class.forName("android.os.storage.StorageVolume");
            Method isRemovable = clazz.getDeclaredMethod("isRemovable");
            Object volumes = getList.invoke(storageManager);
            Method getPath = clazz.getDeclaredMethod("getPath");
            int length = Array.getLength(volumes);
            for (int i = 0; i < length; i++) {
                Object volume = Array.get(volumes, i);
                try {
                    String path = (String) getPath.invoke(volume);
                    boolean removable = (boolean) isRemovable.invoke(volume);
                    String state = "";
                    if (getVolumeState != null) {
                        state = (String) getVolumeState.invoke(storageManager, path);
                    }
                    // Volumes with no reported state, or any state other than mounted, are left
                    // out.
                    if (!TextUtils.isEmpty(state)) {
                        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
                            storages.put(path, removable);
                        }
                    }
                } catch (Exception ignore) { }
            }
        } catch (Exception e) { }
        return storages;
    }

    public StreamHandle openWriter(String category, String fileName) throws FileNotFoundException {
        String filePath = resolveFilePath(category, fileName);
        return createStorage().openFile(filePath);
    }

    public String getCategoryDir(String category) {
        String categoryDir = categoryDirs.get(category);
        // Unknown categories fall back to the "other" folder, e.g. "xyz" gives "Bralaro/other".
        return "Bralaro/" + (categoryDir == null ? categoryDirs.get("other") : categoryDir);
    }

    /**
     * Re-picks the root when none is saved or the saved one is not writable. The root must be set
     * before registerBralaroPath, which reads it.
     */
    public void init() {
        String storageRoot = AppConfig.getStorageRoot();
        if (TextUtils.isEmpty(storageRoot)) {
            storageRoot = findStorageRoot();
            AppConfig.setStorageRoot(storageRoot);
        } else if (!isRootWritable()) {
            storageRoot = findStorageRoot();
            AppConfig.setStorageRoot(storageRoot);
        }
        AppConfig.setStorageRoot(storageRoot);
        registerBralaroPath();
        initCategoryDirs();
    }

    /**
     * Only paths under the root go through the current strategy; any other path always uses plain
     * file access.
     */
    public StreamHandle openPath(String filePath) throws FileNotFoundException {
        return filePath.startsWith(getRootDir()) ?
                createStorage().openFile(filePath) :
                new FileStorage(this).openFile(filePath);
    }

    public StreamHandle openRelative(String category, String fileName) throws FileNotFoundException {
        String filePath = resolveFilePath(category, fileName);
        // An existing file is written from the start, not appended to.
        return createStorage().openFileMode(filePath, false);
    }

    /**
     * A volume found alone is used as is, and with none found primary external storage is used.
     * With both kinds, prefers a writable non-removable volume, then a writable removable one,
     * then the app directory on it. Returns null when none of those is writable.
     */
    public String findStorageRoot() {
        Map<String, Boolean> volumes = getVolumePaths(AppContext.getContext());
        String root = findRemovableVolume(volumes);
        String nonRemovable = findNonRemovableVolume(volumes);
        if (root == null && nonRemovable == null) {
            root = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else if (nonRemovable != null && root == null) {
            root = nonRemovable;
        } else if (nonRemovable == null && root != null) {
            // Only a removable volume: keep it.
        } else if (!FileUtils.isWritable(nonRemovable)) {
            if (!FileUtils.isWritable(root)) {
                // Fall back to the app directory on the removable volume.
                nonRemovable = FileUtils.getAppDir(AppContext.getContext(), root).getAbsolutePath();
                if (FileUtils.isWritable(nonRemovable)) {
                    root = nonRemovable;
                } else {
                    root = null;
                }
            }
        } else {
            root = nonRemovable;
        }
        return root;
    }

    public String getRemovableRoot() {
        return findRemovableVolume(getVolumePaths(AppContext.getContext()));
    }

    public String prepareDir(String category, String fileName) throws FileNotFoundException {
        String filePath = resolveFilePath(category, fileName);
        return createStorage().prepareFilePath(filePath);
    }

    public String getNonRemovableRoot() {
        return findNonRemovableVolume(getVolumePaths(AppContext.getContext()));
    }

    public String getRootDir() {
        return AppConfig.getStorageRoot();
    }

    /**
     * An empty or unset root counts as not writable. Document mode checks through the document API
     * instead of java.io.
     */
    public boolean isRootWritable() {
        String root = AppConfig.getStorageRoot();
        if (TextUtils.isEmpty(root)) {
            return false;
        } else if (AppConfig.isDocumentMode()) {
            return FileUtils.isDocumentWritable(root);
        }
        return FileUtils.isWritable(root);
    }
}
