/*
 * Gives the external storage root as an absolute path that ends in the file separator, ready for a
 * child path to be appended.
 */
package com.taltanix.lib.utils;

import android.os.Environment;

import java.io.File;

/**
 * Description: com.taltanix.lib.utils.SdcardUtils
 */
public class SdcardUtils {

    /**
     * 外部存储根目录, 以 "/" 结尾(调用方直接拼接子路径)
     */
    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
