/*
 * Collects file paths by walking a folder with File.listFiles, going into sub-folders only on
 * request.
 */
package com.baidu.wearable.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * The paths of the files in dir whose names end with suffix (null: every file), with those of
     * its sub-directories when recursive. A missing directory gives an empty list.
     */
    public static List<String> getListFiles(String dir, String suffix, boolean recursive) {
        List<String> paths = new ArrayList<String>();
        File[] files = new File(dir).listFiles();
        // listFiles returns null when dir is missing, is not a directory or cannot be read; all
        // three cases give an empty list.
        if (files == null) {
            return paths;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (recursive) {
                    paths.addAll(getListFiles(file.getPath(), suffix, true));
                }
            } else if (suffix == null || file.getName().endsWith(suffix)) {
                // Paths come in the order listFiles gives, with no sorting, and a sub-folder's
                // files are added where that folder appears.
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }
}
