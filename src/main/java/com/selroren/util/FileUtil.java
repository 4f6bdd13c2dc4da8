package com.selroren.util;

import java.io.File;

public class FileUtil {

    /**
     * Deletes a file, or a directory with everything below it.
     */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Children go first because a non-empty directory cannot be deleted; the result is
        // ignored.
        file.delete();
    }
}
