package cn.bralaro.core.utils;

import java.io.File;

/**
 * Finds a free name for a new file or folder: the path itself, else "name(1).ext", "name(2).ext"….
 */
public class PathUtils {
    public static String getNewFilePath(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        int split = dot > 0 ? path.length() - name.length() + dot : path.length();
        return freePath(path.substring(0, split), path.substring(split));
    }

    public static String getNewDirPath(String path) {
        return freePath(path, "");
    }

    private static String freePath(String base, String ext) {
        String path = base + ext;
        for (int i = 1; new File(path).exists(); i++) {
            path = base + "(" + i + ")" + ext;
        }
        return path;
    }
}
