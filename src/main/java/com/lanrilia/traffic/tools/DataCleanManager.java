/*
 * Measures and deletes the app's cache directories. The internal cache directory is always
 * included; the external one is included only while external storage reports MEDIA_MOUNTED.
 * getTotalCacheSize sums both trees with the recursive getFolderSize and formats the byte count
 * with getFormatSize. clearAllCache removes both trees with the recursive deleteDir.
 */
package com.lanrilia.traffic.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class DataCleanManager {
    /**
     * 获取缓存大小
     *
     * @param context
     * @return
     * @throws Exception
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        // Example: 1,000,000 internal bytes plus 572,864 external bytes, with storage mounted,
        // make 1,572,864 bytes, which getFormatSize prints as "1.50M".
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //获取SD卡缓存大小
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 清除缓存
     *
     * @param context
     * @return
     */
    public static boolean clearAllCache(Context context) {
        // The internal deletion result is not used. The returned flag is the external deletion
        // result, or false when external storage is not mounted.
        deleteDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //SD卡清除
            return deleteDir(context.getExternalCacheDir());
        }
        return false;
    }

    /**
     * 删除文件
     *
     * @param dir
     * @return
     */
    private static boolean deleteDir(File dir) {
        // Depth-first: a directory's entries go before the directory itself, because File.delete
        // fails on a non-empty directory. The first failed child stops the walk and returns false,
        // leaving later entries in place. The directory passed in is deleted too, not just
        // emptied.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 获取文件夹大小
     *
     * @param file
     * @return
     * @throws Exception
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        try {
            // listFiles returns null for a plain file or missing folder, and a null argument fails
            // here too. The exception is caught, so such input counts as 0 bytes, and a failure
            // mid-walk returns the bytes summed so far.
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    // 格式化单位KB,M,GB,TB
    public static String getFormatSize(double size) {
        // Each step divides by 1024, and the first unit whose value is at least 1 but under 1024
        // is printed, rounded half-up to two places. Example: 1536 bytes is 1.5 KB, under 1 MB, so
        // the result is "1.50KB"; fewer than 1024 bytes give "0.00M".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0.00M";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString makes the BigDecimal hold the printed decimal, not the
            // double's exact binary expansion.
            BigDecimal result = new BigDecimal(Double.toString(kiloByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result = new BigDecimal(Double.toString(megaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result = new BigDecimal(Double.toString(gigaByte));
            return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result = new BigDecimal(teraBytes);
        return result.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
