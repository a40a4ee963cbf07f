/*
 * Filters candidate paths down to files that exist and can be read, and returns them as a JSON
 * array for the moment page.
 */
package com.tapsdk.moment.view;

import android.content.Context;

import java.io.File;

import org.json.JSONArray;

/**
 * Picks the local files that the moment page may be given.
 */
public class FilePicker {

    /**
     * The paths that name existing, readable files, in their order; null for null or no paths.
     */
    public static JSONArray getFileValidPathArray(String[] paths, Context context) {
        if (paths == null || paths.length == 0) {
            return null;
        }
        JSONArray validPaths = new JSONArray();
        for (String path : paths) {
            // Null entries are skipped; paths that are all invalid give an empty array rather than
            // null, e.g. a null entry and a missing file give an empty array.
            if (path == null) {
                continue;
            }
            File file = new File(path);
            // isFile leaves out directories as well as missing paths.
            if (file.isFile() && file.canRead()) {
                validPaths.put(path);
            }
        }
        return validPaths;
    }
}
