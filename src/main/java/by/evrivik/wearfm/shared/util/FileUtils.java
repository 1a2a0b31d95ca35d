package by.evrivik.wearfm.shared.util;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /**
     * Returns dir/baseName if no such file exists. Otherwise it inserts a counter before the last
     * dot. For example, "a.txt" becomes "a (1).txt", then "a (2).txt", and "README" becomes
     * "README (1)".
     */
    public static File uniqueFile(File dir, String baseName) {
        File result = new File(dir, baseName);
        if (result.exists()) {
            String name;
            String ext;
            int pos = baseName.lastIndexOf('.');
            if (pos != -1) {
                name = baseName.substring(0, pos);
                ext = baseName.substring(pos);
            } else {
                name = baseName;
                ext = "";
            }
            int i = 1;
            // After counter 1000 the loop stops and returns the last candidate, whether or not it
            // exists.
            while (result.exists() && i <= 1000) {
                result = new File(dir, name + " (" + i + ")" + ext);
                i++;
            }
        }
        return result;
    }

    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // For example, 1536 binary bytes gives exp 1 and 1536/1024 = 1.5, so the result is "1.5
        // KiB". With si, 1500 gives "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

}
