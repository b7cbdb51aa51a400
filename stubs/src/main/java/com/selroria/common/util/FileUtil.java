// Stand-in for the maker's file helpers (com.selroria.common.util), written from its callers.
package com.selroria.common.util;

import java.io.File;

public final class FileUtil {

    private FileUtil() {
    }

    /** True when the file or folder named by the relative path exists inside the directory. */
    public static boolean hasFileOrSubDirInDirectory(String directory, String relativePath) {
        return new File(directory, relativePath).exists();
    }

    /** The folder for temporary files (java.io.tmpdir), made when it is missing. */
    public static File getTempDirectory() {
        File folder = new File(System.getProperty("java.io.tmpdir"));
        folder.mkdirs();
        return folder;
    }
}
