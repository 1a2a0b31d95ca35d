/*
 * Reads total and free space for a path, and checks whether the app holds storage write
 * permission.
 */
package by.evrivik.wearfm.shared.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import java.io.File;

public class StorageUtils {

    public static class SpaceInfo {
        public final long totalBytes;
        public final long availableBytes;

        SpaceInfo(long totalBytes, long availableBytes) {
            this.totalBytes = totalBytes;
            this.availableBytes = availableBytes;
        }
    }

    /**
     * Multiplies block counts by the block size. For example, 1000 available blocks of 4096 bytes
     * gives 4096000 bytes.
     */
    public static SpaceInfo getStorageInfo(File path) {
        long bytesTotal;
        long bytesAvailable;
        try {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            bytesTotal = totalBlocks * blockSize;
            bytesAvailable = availableBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
            bytesTotal = 0;
            bytesAvailable = 0;
        }
        return new SpaceInfo(bytesTotal, bytesAvailable);
    }

    public static boolean hasStoragePermission(Context context) {
        // Checks only WRITE_EXTERNAL_STORAGE, and this is the same check
        // RequestStoragePermissionActivity uses both before prompting and after.
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
