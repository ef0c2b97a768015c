/*
 * Reports whether external storage is mounted and how much space is free on it or on the data
 * partition, in whole megabytes.
 */
package tv.lanbefen.utils.device;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage checks; sizes are in MB.
 */
public class SDCardUtil {

    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getSDFreeSize() {
        return freeSize(Environment.getExternalStorageDirectory().getPath());
    }

    public static long getInternalFreeSize() {
        return freeSize(Environment.getDataDirectory().getPath());
    }

    private static long freeSize(String path) {
        StatFs stat = new StatFs(path);
        // Integer division rounds down: 1,572,864,000 bytes gives 1500 MB, and anything under 1 MB
        // gives 0.
        return stat.getAvailableBytes() / 1024 / 1024;
    }
}
