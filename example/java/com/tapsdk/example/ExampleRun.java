/*
 * Drives ExampleActivity through its whole lifecycle under Robolectric, with the sign-in accepted
 * in between.
 */
package com.tapsdk.example;

import com.taptap.signin.TapTapSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs ExampleActivity under Robolectric; the player accepts the sign-in in the TapTap app.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        // Accepted after setup, once onCreate has asked for the login; destroy then reaches
        // onDestroy, which stops the server.
        TapTapSignIn.acceptPending("player-1", "Player One", "https://example.com/avatar.png");
        controller.pause().stop().destroy();
    }
}
