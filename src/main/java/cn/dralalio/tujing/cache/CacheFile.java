/*
 * Resolves the app's cache root once, when the class is first loaded, and derives both cache
 * folder paths from it. initCacheDir creates the folders and clearCache empties them. Both depend
 * on ROOT, which is computed from the context Utils supplies at class load time.
 */
package cn.dralalio.tujing.cache;

import android.content.Context;

import cn.dralalio.tujing.util.FileUtil;
import cn.dralalio.tujing.util.Utils;

import java.io.File;

/**
 * The app's cache folders: images of the image loader and the downloaded POI data (maps and
 * audio). Paths have no trailing slash.
 */
public class CacheFile {
    private static final String ROOT = root(Utils.getContext());

    public static final String IMAGE_LOADER_CACHE = ROOT + "/image";
    public static final String POI_DATA_CACHE = ROOT + "/poi";

    private static String root(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache folder is used instead.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static void initCacheDir() {
        new File(IMAGE_LOADER_CACHE).mkdirs();
        new File(POI_DATA_CACHE).mkdirs();
    }

    /**
     * Deletes everything inside the cache folders and keeps the folders themselves.
     */
    public static void clearCache() {
        // Only the children of each folder are deleted, so the folders themselves stay in place
        // for later writes.
        for (String path : new String[]{IMAGE_LOADER_CACHE, POI_DATA_CACHE}) {
            File[] children = new File(path).listFiles();
            // listFiles returns null when the folder is missing or unreadable, for example before
            // initCacheDir has run.
            if (children != null) {
                for (File child : children) {
                    FileUtil.delete(child);
                }
            }
        }
    }
}
