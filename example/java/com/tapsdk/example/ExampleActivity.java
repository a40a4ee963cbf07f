/*
 * Starts a local server, points the TapTap SDK at its URL and asks for a TapTap login. On success
 * it reads the current user again through BridgeDispatcher, calling a service by name with a JSON
 * argument. The server lives as long as the activity: onCreate starts it and onDestroy shuts it
 * down.
 */
package com.tapsdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.tapsdk.bootstrap.Callback;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tds.common.bridge.BridgeDispatcher;
import com.tds.common.entities.TapConfig;

import java.io.IOException;

import localserver.LocalServer;

/**
 * The game's part of the start: a TapConfig pointing at the local server, TapBootstrap.init, a
 * TapTap login, then the current user read through the bridge as the Unity host reads it.
 */
public class ExampleActivity extends Activity {
    /**
     * A field, so onDestroy shuts down the same server that onCreate started.
     */
    private final LocalServer server = new LocalServer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String serverUrl;
        try {
            // start returns the URL the config needs; if it fails, onCreate throws instead of
            // going on without a server.
            serverUrl = server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        TapConfig config = new TapConfig.Builder()
                .withAppContext(this)
                .withClientId("exampleclient")
                .withClientToken("example-token")
                .withServerUrl(serverUrl)
                .withRegionType(0)
                .build();
        TapBootstrap.init(this, config);
        System.out.println("TapBootstrap.init done, server " + serverUrl);

        TapBootstrap.loginWithTapTap(this, new Callback<TDSUser>() {
            @Override
            public void onSuccess(TDSUser user) {
                System.out.println("loginWithTapTap: logged in as " + user.getServerData().get("nickname"));
                // Made only inside onSuccess, so getUser runs after the login is done; "{}" is an
                // empty JSON argument, and the lambda prints whatever comes back.
                BridgeDispatcher.getInstance().call(ExampleActivity.this, "TapBootstrapService", "getUser", "{}",
                        result -> System.out.println("TapBootstrapService.getUser: " + result));
            }

            @Override
            public void onFail(TapError error) {
                System.out.println("loginWithTapTap failed: " + error.toJSON());
            }
        });
        // Printed when loginWithTapTap returns; the callback above fires when the player's answer
        // arrives.
        System.out.println("loginWithTapTap: waiting for the player in the TapTap app");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // A failed shutdown is only printed, so destroy still completes.
            server.shutdown();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
