/*
 * Ensures a file exists at a path, creating any missing parent directories on the way.
 */
package com.taltanix.lib.utils;

import java.io.File;
import java.io.IOException;

/**
 * Description: com.taltanix.lib.utils.FileUtils
 */
public class FileUtils {

    /**
     * 创建文件(连同缺少的上级目录), 返回该文件; 已存在时直接返回
     */
    public static File createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // Returns false without error when the file exists. An IOException is only printed, so
            // the returned File may not exist.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
