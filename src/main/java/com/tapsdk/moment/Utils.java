/*
 * Holds a close helper for places where a failure to close must not surface.
 */
package com.tapsdk.moment;

import java.io.Closeable;
import java.io.IOException;

class Utils {

    /**
     * Closes the closeable, if any, and ignores an IOException.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
