/*
 * Checks the bootstrap SDK under Robolectric: init, TapTap and anonymous login, getUser, logout
 * and preferred language, through both the TapBootstrap facade and the TapBootstrapService bridge.
 * setUp initialises with a new activity and config for every test, and tearDown logs out, drops
 * any pending TapTap sign-in and resets the language, since these are reached through static calls
 * and would otherwise carry into the next test. TapTapSignIn holds a login open until the test
 * accepts, cancels or fails it, so the callback or bridge reply comes only after that call.
 */
package com.tapsdk.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.taptap.signin.TapTapSignIn;
import com.tds.common.TapCommon;
import com.tds.common.bridge.BridgeDispatcher;
import com.tds.common.entities.TapConfig;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.utils.GUIDHelper;
import com.tds.common.wrapper.TapPropertiesHolder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.leancloud.LCUser;

@RunWith(RobolectricTestRunner.class)
public class TapBootstrapTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> results = new ArrayList<>();
    /**
     * The callback appends the TDSUser on success or the TapError on failure, so a test can tell
     * which one came.
     */
    private final List<Object> outcomes = new ArrayList<>();
    private final Callback<TDSUser> callback = new Callback<TDSUser>() {
        @Override
        public void onSuccess(TDSUser result) {
            outcomes.add(result);
        }

        @Override
        public void onFail(TapError error) {
            outcomes.add(error);
        }
    };

    /**
     * Kept as a field so the init test can check the very same object was stored.
     */
    private final TapConfig config = new TapConfig.Builder().withAppContext(activity).withClientId("client").build();

    @Before
    public void setUp() {
        TapBootstrap.init(activity, config);
    }

    @After
    public void tearDown() {
        TDSUser.logOut();
        // Drops a sign-in left pending, so it cannot answer a later test's login.
        TapTapSignIn.cancelPending();
        LocalizeManager.setPreferredLanguage(0);
    }

    private JSONObject bridge(String method, String args) throws Exception {
        BridgeDispatcher.getInstance().call(activity, "TapBootstrapService", method, args, results::add);
        // Bridge replies given during the call are queued in results; this returns the first as
        // JSON and removes it, or null when the method answers later, as a pending login does.
        return results.isEmpty() ? null : new JSONObject(results.remove(0));
    }

    private static Object currentAccessToken() throws Exception {
        // Asks the TapLogin service that init registers for the current token; null when the user
        // has no TapTap token.
        return IscServiceManager.service("TapLogin").method("currentAccessToken").call();
    }

    @Test
    public void initKeepsConfigAndJoinsTheTapLoginService() {
        assertSame(config, TapCommon.getTapConfig());
        assertTrue(GUIDHelper.INSTANCE.initialized());
        assertTrue(IscServiceManager.hasService("TapLogin"));
    }

    @Test
    public void acceptedTapTapLoginMakesTheCurrentUserAndSharesItsToken() throws Exception {
        TapBootstrap.loginWithTapTap(activity, callback);
        // No outcome yet, because the sign-in stays pending until acceptPending.
        assertTrue(outcomes.isEmpty());

        TapTapSignIn.acceptPending("open-1", "Alice", "avatar-url");

        TDSUser user = (TDSUser) outcomes.get(0);
        assertSame(user, TDSUser.currentUser());
        assertEquals("Alice", user.getServerData().get("nickname"));
        // Login copies the session token and objectId into TapPropertiesHolder, where other
        // modules read them.
        assertEquals(user.getSessionToken(), TapPropertiesHolder.INSTANCE.getProperty("sessionToken"));
        assertEquals(user.getObjectId(), TapPropertiesHolder.INSTANCE.getProperty("objectId"));
        // The shared token comes back as a JSON string whose kid matches the user's token and
        // whose token_type is "mac".
        JSONObject token = new JSONObject((String) currentAccessToken());
        assertEquals(user.getTapTapAccessToken().kid, token.getString("kid"));
        assertEquals("mac", token.getString("token_type"));
    }

    @Test
    public void cancelledOrFailedTapTapLoginAnswersTheBridgeWithTheError() throws Exception {
        // This bridge call gets no reply until the pending sign-in is cancelled, so its result is
        // read from results afterwards.
        bridge("login", "{\"permissions\":[\"public_profile\"]}");
        TapTapSignIn.cancelPending();
        JSONObject cancelled = new JSONObject(results.remove(0));
        bridge("login", "{}");
        TapTapSignIn.failPending("no network");
        JSONObject failed = new JSONObject(results.remove(0));

        // A cancel replies loginCallbackCode 2 with wrapper code 1; a failure passes its message
        // through as error_description.
        assertEquals(2, cancelled.getInt("loginCallbackCode"));
        assertEquals(1, new JSONObject(cancelled.getString("wrapper")).getInt("code"));
        assertEquals("no network", new JSONObject(failed.getString("wrapper")).getString("error_description"));
        assertNull(TDSUser.currentUser());
    }

    @Test
    public void anonymousLoginThroughTheBridgeGivesAUserWithoutTapTapToken() throws Exception {
        JSONObject reply = bridge("anonymouslyLogin", null);

        assertEquals(0, reply.getInt("loginCallbackCode"));
        JSONObject info = new JSONObject(reply.getString("wrapper"));
        assertEquals(TDSUser.currentUser().getObjectId(), info.getString("objectId"));
        assertEquals(TDSUser.currentUser().getSessionToken(), info.getString("sessionToken"));
        // An anonymous user holds no TapTap token, so the TapLogin service has none to share.
        assertNull(currentAccessToken());
    }

    @Test
    public void getUserAnswersTheUserOrAFailureWithoutOne() throws Exception {
        JSONObject without = bridge("getUser", null);
        bridge("anonymouslyLogin", null);
        JSONObject with = bridge("getUser", null);

        // Without a user, getUser answers code 1 with an empty wrapper; with one, code 0 and the
        // user's toJSONInfo.
        assertEquals(1, without.getInt("getUserInfoCode"));
        assertEquals("{}", without.getString("wrapper"));
        assertEquals(0, with.getInt("getUserInfoCode"));
        assertEquals(TDSUser.currentUser().toJSONInfo(), with.getString("wrapper"));
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheSharedValues() throws Exception {
        TapBootstrap.loginWithTapTap(activity, callback);
        TapTapSignIn.acceptPending("open-2", "Bob", "avatar-url");
        String sessionToken = TDSUser.currentUser().getSessionToken();

        bridge("logout", null);

        assertNull(TDSUser.getCurrentUser());
        // After logout the old session token no longer finds a user and the shared values are
        // gone.
        assertNull(LCUser.findBySessionToken(sessionToken));
        assertNull(TapPropertiesHolder.INSTANCE.getProperty("sessionToken"));
        assertNull(TapPropertiesHolder.INSTANCE.getProperty("objectId"));
        assertNull(currentAccessToken());
    }

    @Test
    public void preferredLanguageReachesLocalizeManager() throws Exception {
        TapBootstrap.setPreferredLanguage(4);
        // Read before the bridge call overwrites it: 4 from the facade gives ja_JP, then 2 through
        // the bridge gives en_US.
        String fromFacade = LocalizeManager.getPreferredLanguageString();
        bridge("setPreferredLanguage", "{\"language\":2}");

        assertEquals("ja_JP", fromFacade);
        assertEquals("en_US", LocalizeManager.getPreferredLanguageString());
    }
}
