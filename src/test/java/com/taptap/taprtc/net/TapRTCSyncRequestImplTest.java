/*
 * Tests TapRTCSyncRequestImpl against a LocalServer that serves the RTC host over HTTPS, with one
 * app registered under a key and the provider id that initialize should return. The first test
 * checks the happy path: initialize echoes the user and provider id, room tokens differ between
 * rooms, and transformOpenID maps each open id to the same value every time and to a different
 * value for each open id. The second test checks that the server's refusal status reaches the
 * caller as the code of a TapNetException.
 */
package com.taptap.taprtc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.taptap.taprtc.DeviceID;
import com.taptap.taprtc.RoomID;
import com.taptap.taprtc.UserID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class TapRTCSyncRequestImplTest {
    /**
     * Each test instance gets its own server, which tearDown shuts down.
     */
    private final LocalServer server = new LocalServer();
    private TapRTCSyncRequest rtc;

    @Before
    public void setUp() throws Exception {
        // useHttps comes before serve, so the client's requests to this host go over TLS.
        server.useHttps().serve("rtc.test.example");
        server.rtc.registerApp("app-1", "key-1", "1400000001");
        rtc = new TapRTCSyncRequestImpl("rtc.test.example");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void initializeThenRoomTokenAndOpenIdOverTls() throws Exception {
        InitResult init = rtc.initialize("app-1", "key-1", new UserID("u1"), new DeviceID("d1"));
        assertEquals("1400000001", init.getProviderId());
        assertEquals("u1", init.getUserId());

        JoinRoomResult room = rtc.acquireRoomToken(new UserID("u1"), new RoomID("r1"), "secure");
        assertEquals("r1", room.getRoomId());
        assertNotEquals(room.getAuthBuffer(),
                rtc.acquireRoomToken(new UserID("u1"), new RoomID("r2"), "secure").getAuthBuffer());

        String rtcUserId = rtc.transformOpenID("open-1").value();
        assertEquals(rtcUserId, rtc.transformOpenID("open-1").value());
        assertNotEquals(rtcUserId, rtc.transformOpenID("open-2").value());
    }

    @Test
    public void wrongKeyAndUnregisteredUserAreRefusedWithTheirStatus() throws Exception {
        // The wrong key is refused with 401; the successful initialize after it is needed so that
        // the 403 below comes from u2 not being registered, not from a missing init.
        assertRefused(401, () -> rtc.initialize("app-1", "wrong", new UserID("u1"), new DeviceID("d1")));
        rtc.initialize("app-1", "key-1", new UserID("u1"), new DeviceID("d1"));
        assertRefused(403, () -> rtc.acquireRoomToken(new UserID("u2"), new RoomID("r1"), "secure"));
    }

    /**
     * Lets the lambdas throw the checked TapNetException, which Runnable could not.
     */
    private interface Call {
        void run() throws TapNetException;
    }

    /**
     * fail() throws an AssertionError, which this catch does not catch, so a call that succeeds
     * makes the test fail.
     */
    private static void assertRefused(int code, Call call) {
        try {
            call.run();
            fail();
        } catch (TapNetException e) {
            assertEquals(code, e.getCode());
        }
    }
}
