package com.miui.zeus.utils.io;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delete(File file) {
        // Null for a plain file or on an I/O error, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
