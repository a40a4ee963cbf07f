/*
 * Expects AuthBuffer.getInstance() to return null while its native library is absent.
 */
package com.tencent.av.sig;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AuthBufferTest {

    @Test
    public void noInstanceWhileTheNativeLibraryIsAbsent() {
        assertNull(AuthBuffer.getInstance());
    }
}
