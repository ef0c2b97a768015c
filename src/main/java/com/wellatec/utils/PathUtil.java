package com.wellatec.utils;

import java.io.File;

/** Where generated pictures (such as video thumbnails) are written. */
public class PathUtil {

    private static PathUtil instance;

    public static synchronized PathUtil getInstance() {
        if (instance == null) {
            instance = new PathUtil();
        }
        return instance;
    }

    public File getImagePath() {
        return new File(FileUtil.getImageFolder());
    }
}
