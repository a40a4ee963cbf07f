/*
 * Wraps whole-file UTF-8 reads and writes and directory creation, so callers get null or false
 * instead of handling IOException.
 */
package com.tds.common.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class IoUtil {

    /**
     * The file's text in UTF-8, or null when it cannot be read.
     */
    public static String readString(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the text in UTF-8; returns whether it was written.
     */
    public static boolean writeString(File file, String content) {
        try {
            // Replaces any existing content; a null content throws NullPointerException, which is
            // not caught here.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean mkdirs(File dir) {
        // True if the directory already exists or mkdirs creates it with its parents, false
        // otherwise.
        return dir.isDirectory() || dir.mkdirs();
    }
}
