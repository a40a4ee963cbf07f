/*
 * Receives the outcome of NetSaveImageHelper.download on the main thread.
 */
package com.tapsdk.moment.image;

import java.io.File;

public interface SaveImageCallback {

    /**
     * @param file the downloaded file, or null when isSuccess is false
     */
    void callback(boolean isSuccess, File file);
}
