/*
 * Two stream helpers. copy pumps bytes from an input stream to an output stream until end of
 * stream. read drains an input stream into a String through a buffered reader.
 */
package com.tapsdk.moment;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class Streams {
    private static final String ERR_MSG_STREAM_NULL = "Stream must not be null.";

    /**
     * Leaves both streams open for the caller to close, and moves at most 16384 bytes per pass.
     */
    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[16384];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
    }

    /**
     * Decodes with the platform default charset. Both wrappers go to Utils.closeQuietly in
     * finally, whether reading succeeds or throws.
     */
    public static String read(InputStream inputStream) throws IOException {
        final int DEFAULT_BUFFER_SIZE = 2 * 1024;

        InputStreamReader in = null;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(inputStream);
            in = new InputStreamReader(bis);
            StringBuilder result = new StringBuilder();
            char[] buffer = new char[DEFAULT_BUFFER_SIZE];
            int charRead;
            // Appends only the chars filled this pass: a 2548-char input arrives as 2048 and then
            // 500.
            while ((charRead = in.read(buffer)) != -1) {
                result.append(buffer, 0, charRead);
            }
            return result.toString();
        } finally {
            Utils.closeQuietly(bis);
            Utils.closeQuietly(in);
        }
    }
}
