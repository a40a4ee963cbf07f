/*
 * Robolectric tests drive TapAchievement against a LocalServer serving the achievements host, with
 * three achievements added under a random client id in each test. A Recorder turns every SDK
 * callback into a short string, and the await helper polls a condition while advancing the main
 * looper, so that network replies, delayed toasts and dialogs all come through. The tests cover
 * list fetching before and after loading, the encrypted per-user cache, progress and upload rules,
 * toast timing, and the effect of a refused session. They also check that toasts and the page
 * outlive the activity that called init, the order of cards on the achievement page, and the JSON
 * replies of the bridge interface. Most tests log in a fresh anonymous LeanCloud user and call
 * startWith, which calls init, registers the Recorder and loads the data.
 */
package com.tds.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tds.common.bridge.BridgeDispatcher;
import com.tds.common.entities.AccessToken;
import com.tds.common.entities.TapAccountProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.io.IoUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import cn.leancloud.LCUser;
import localserver.AchievementEndpoints;
import localserver.LocalServer;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class TapAchievementTest {
    private final LocalServer server = new LocalServer();
    private final Recorder recorder = new Recorder();
    /**
     * A random client id keeps each test's achievements apart on the server; see id().
     */
    private final String clientId = "client-" + UUID.randomUUID();
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        server.serve("tds-tapsdk.cn.tapapis.com");
        // a needs one step and is visible, b needs four steps and is visible, and c is a hidden
        // crown (fullAchievement) with one step.
        addAchievement("a", 1, true, false, "First");
        addAchievement("b", 4, true, false, "Second");
        addAchievement("c", 1, false, true, "Crown");
        // Toasts stay off unless a test turns them on, so windowShows checks only see windows a
        // test expects.
        TapAchievement.setShowToast(false);
    }

    @After
    public void tearDown() throws Exception {
        // Logging out keeps a user from one test out of the next, such as the bootstrap and bridge
        // tests, which rely on the current user.
        TDSUser.logOut();
        server.shutdown();
    }

    @Test
    public void initDataLoadsTheListsAndKeepsThemCachedEncrypted() throws Exception {
        LCUser user = login();
        TapAchievement.init(activity, config(), provider(user.getSessionToken(), user.getObjectId()));
        TapAchievement.registerCallback(recorder);
        // Before initData the fetch answers at once, with no await, with error 9001.
        TapAchievement.fetchAllAchievementList(recorder);
        assertEquals("list 9001", recorder.last());

        loadData();
        TapAchievement.fetchAllAchievementList(recorder);
        await(() -> recorder.last().equals("list 3"));
        assertEquals("First", recorder.list.get(0).getTitle());
        // The callback receives the very list object that the SDK keeps locally, not a copy.
        assertSame(recorder.list, TapAchievement.getLocalAllAchievementList());
        // After growSteps the user list holds only b, with reachedStep 2.
        TapAchievement.growSteps("b", 2);
        TapAchievement.fetchUserAchievementList(recorder);
        await(() -> recorder.last().equals("list 1"));
        assertSame(recorder.list, TapAchievement.getLocalUserAchievementList());
        assertEquals(2, recorder.list.get(0).getReachedStep());

        // The cache is one file per user, named after the object id, under tdscache in the app's
        // files dir.
        File cache = new File(activity.getFilesDir(), "tdscache/cache_" + user.getObjectId());
        String encrypted = IoUtil.readString(cache);
        assertFalse(encrypted.contains("Second"));
        CryptoUtils crypto = CryptoUtils.getInstance(activity);
        assertTrue(crypto.aesDecrypt(new CryptoUtils.EncryptData("tdscache", encrypted)).contains("Second"));
        // Changes one character five places after the first ':' of the stored text; aesDecrypt
        // must then return null, so a tampered cache is rejected rather than read.
        int at = encrypted.indexOf(':') + 5;
        String tampered = encrypted.substring(0, at) + (encrypted.charAt(at) == 'A' ? 'B' : 'A') + encrypted.substring(at + 1);
        assertNull(crypto.aesDecrypt(new CryptoUtils.EncryptData("tdscache", tampered)));
    }

    @Test
    public void loadDataFailsWithTheServersCodeForAnotherUsersSession() throws Exception {
        // login() runs twice here, so the session belongs to one user and the user_id to another,
        // and the server answers initData with 401.
        TapAchievement.init(activity, config(), provider(login().getSessionToken(), login().getObjectId()));
        TapAchievement.registerCallback(recorder);
        TapAchievement.initData();
        await(() -> recorder.last().equals("initFail 401"));
    }

    @Test
    public void bootstrapInitJoinsAchievementOverIscForTheCurrentUser() throws Exception {
        // TapAchievement.init is never called here; bootstrap init and the anonymous login alone
        // must let reach upload for that user.
        TapBootstrap.init(activity, config());
        TDSUser user = TDSUser.logInAnonymously().blockingFirst();
        TapAchievement.registerCallback(recorder);
        loadData();
        TapAchievement.reach("a");
        await(() -> AchievementEndpoints.reachedStep(clientId, user.getObjectId(), id("a")) == 1);
    }

    @Test
    public void progressRisesReachesTheServerAndUnlocksTheCrownWithToasts() throws Exception {
        TapAchievement.setShowToast(true);
        LCUser user = login();
        startWith(user);
        TapAchievement.growSteps("b", 2);
        // The update callback arrives before the upload, with no await; the server only reaches
        // step 2 later.
        assertEquals("update b ok", recorder.last());
        await(() -> AchievementEndpoints.reachedStep(clientId, user.getObjectId(), id("b")) == 2);

        // A makeSteps target of 1, below the current 2, leaves the progress at 2; the target 4
        // then completes b and shows its toast.
        TapAchievement.makeSteps("b", 1);
        assertEquals(2, TapAchievement.getLocalUserAchievementList().get(0).getReachedStep());
        TapAchievement.makeSteps("b", 4);
        await(() -> windowShows("Second"));
        TapAchievement.reach("a");
        // An unknown display id is reported at once with error 9002.
        TapAchievement.reach("nope");
        assertEquals("update nope 9002", recorder.last());
        // First's toast is absent after 500 ms of looper time and present after 2600 ms in total,
        // so it only appears after a delay while Second's toast is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(windowShows("First"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(windowShows("First"));

        // Inside the upload window: a new load finds the server lower and uploads the local steps.
        loadData();
        // b on the server rises to 4, and the local user list grows to three entries once the
        // crown c is unlocked.
        await(() -> AchievementEndpoints.reachedStep(clientId, user.getObjectId(), id("b")) == 4
                && TapAchievement.getLocalUserAchievementList().size() == 3);
        assertEquals(1, AchievementEndpoints.reachedStep(clientId, user.getObjectId(), id("a")));
        // The crown comes first in the user list.
        assertTrue(TapAchievement.getLocalUserAchievementList().get(0).isFullAchievement());
        await(() -> windowShows("Crown"));
        // The crown toast is gone within five seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(windowShows("Crown"));
    }

    @Test
    public void toastStaysOffWhenTurnedOff() throws Exception {
        startWith(login());
        TapAchievement.reach("a");
        await(() -> recorder.last().equals("update a ok"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(windowShows("First"));
    }

    @Test
    public void refusedTimerUploadStopsUploadsButProgressGoesOn() throws Exception {
        LCUser user = login();
        startWith(user);
        TapAchievement.reach("a");
        await(() -> AchievementEndpoints.reachedStep(clientId, user.getObjectId(), id("a")) == 1);
        // Ending the session makes the next timed upload fail; the callback then carries a null
        // bean and 401.
        LCUser.endCurrentSession();
        TapAchievement.growSteps("b", 1);
        await(() -> recorder.last().equals("update null 401"));
        TapAchievement.growSteps("b", 1);
        // After the refusal, progress still changes locally and is reported as ok; b at index 1
        // reaches 2 from two single steps.
        assertEquals("update b ok", recorder.last());
        assertEquals(2, TapAchievement.getLocalUserAchievementList().get(1).getReachedStep());
    }

    @Test
    public void toastsAndPageGoOnAfterTheirActivitiesAreGone() throws Exception {
        TapAchievement.setShowToast(true);
        LCUser user = login();
        // The test's main activity is destroyed, so init runs on splash, which is destroyed in
        // turn before the second toast.
        controller.pause().stop().destroy();
        ActivityController<Activity> splash = Robolectric.buildActivity(Activity.class).setup();
        startWith(splash.get(), user);
        TapAchievement.reach("a");
        await(() -> windowShows("First"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Only a weak reference is kept and splash is nulled, so the GC loop below proves that
        // nothing else still holds the destroyed activity.
        WeakReference<Activity> gone = new WeakReference<>(splash.pause().stop().destroy().get());
        splash = null;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        TapAchievement.makeSteps("b", 4);
        await(() -> windowShows("Second"));
        // The second toast is built on the game activity that is current now, not on the one that
        // called init.
        assertSame(game, shown("Second").getContext());

        // Runs the GC repeatedly until the destroyed splash activity is collected, or until
        // await's deadline fails the test.
        await(() -> {
            System.gc();
            return gone.get() == null;
        });
        loadData();
        Dialog before = ShadowDialog.getLatestDialog();
        // The page must still open after the activity that called init has been collected.
        TapAchievement.showAchievementPage();
        await(() -> ShadowDialog.getLatestDialog() != before);
    }

    @Test
    public void achievementPageShowsReachedThenLockedCards() throws Exception {
        startWith(login());
        TapAchievement.reach("a");
        TapAchievement.growSteps("b", 1);
        Dialog before = ShadowDialog.getLatestDialog();
        TapAchievement.showAchievementPage();
        await(() -> ShadowDialog.getLatestDialog() != before);

        Dialog page = ShadowDialog.getLatestDialog();
        RecyclerView list = find(page.getWindow().getDecorView(), RecyclerView.class);
        // A tall exact size makes the RecyclerView lay out every row, so all of them appear as
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 3000);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            types.add(list.getChildViewHolder(list.getChildAt(i)).getItemViewType());
        }
        // Expected view types of the rows, top to bottom; the texts below include the header count
        // '/3', the locked card, the 0.25 rarity shown as 25%, and the hidden card c.
        assertEquals(List.of(1, 2, 4, 3, 2, 2), types);
        for (String text : new String[]{"/3", "First", "Locked", "Second", "25%", "Hidden achievement"}) {
            assertTrue(text, shows(list, text));
        }
        // Clicking the second row opens a new dialog on top of the page.
        list.getChildAt(1).performClick();
        assertNotSame(page, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bridgeInitsLoadsAndAnswersInJson() throws Exception {
        // Each bridge call passes its arguments as JSON text; replies go to the callback given
        // with registerBridgeCallback, or to the one passed with the call.
        BridgeDispatcher bridge = BridgeDispatcher.getInstance();
        List<String> replies = new ArrayList<>();
        bridge.call(activity, "TDSAchievementService", "init", new JSONObject().put("initWithConfig",
                new JSONObject().put("clientID", clientId).put("clientToken", "token").put("isCN", true)).toString(), null);
        bridge.call(activity, "TDSAchievementService", "registerBridgeCallback", "{}", replies::add);
        // reach before initData replies at once, in replies[0], with error 9001 and a null
        // achievementModel.
        bridge.call(activity, "TDSAchievementService", "reach", "{\"displayId\":\"a\"}", null);
        assertEquals(9001, new JSONObject(new JSONObject(replies.get(0)).getString("error")).getInt("code"));
        assertTrue(new JSONObject(replies.get(0)).isNull("achievementModel"));
        // initData with no logged-in user replies with 9003; the reply is removed so that later
        // indexes line up.
        bridge.call(activity, "TDSAchievementService", "initData", "{}", null);
        await(() -> replies.size() == 2);
        assertEquals(9003, new JSONObject(new JSONObject(replies.remove(1)).getString("error")).getInt("code"));

        TDSUser.logInAnonymously().blockingFirst();
        bridge.call(activity, "TDSAchievementService", "initData", "{}", null);
        await(() -> replies.size() == 2);
        // After the anonymous login, initData replies with exactly initCallback true.
        assertEquals("{\"initCallback\":true}", replies.get(1));

        bridge.call(activity, "TDSAchievementService", "setShowToast", "{\"showToast\":false}", null);
        // makeSteps replies at once with b at reachedStep 3, and the model JSON carries no
        // 'changed' field.
        bridge.call(activity, "TDSAchievementService", "makeSteps", "{\"displayId\":\"b\",\"numStep\":3}", null);
        JSONObject model = new JSONObject(replies.get(2)).getJSONObject("achievementModel");
        assertEquals(3, model.getInt("reachedStep"));
        assertFalse(model.has("changed"));
        bridge.call(activity, "TDSAchievementService", "fetchAllAchievementList", "{}", replies::add);
        await(() -> replies.size() == 4);
        assertTrue(new JSONObject(replies.get(3)).isNull("error"));
        assertEquals(3, new JSONObject(replies.get(3)).getJSONArray("list").length());
        // getLocalUserAchievementList answers at once, with b as the only user achievement.
        bridge.call(activity, "TDSAchievementService", "getLocalUserAchievementList", "{}", replies::add);
        assertEquals("b", new JSONObject(replies.get(4)).getJSONArray("list").getJSONObject(0).getString("displayId"));
    }

    private void addAchievement(String id, int step, boolean visible, boolean crown, String title) throws Exception {
        // The server takes the achievement as JSON: the unique achievementId from id(), the
        // display id, the step count, visibility, the crown flag, stats with level 2 and rarity
        // 0.25, and titles in two locales.
        AchievementEndpoints.addAchievement(clientId, new JSONObject().put("achievementId", id(id))
                .put("displayId", id).put("step", step).put("visible", visible).put("fullAchievement", crown)
                .put("stats", new JSONObject().put("level", 2).put("rarity", 0.25))
                .put("title", new JSONObject().put("en_US", title).put("zh_CN", "中文" + title))
                .put("subTitle", new JSONObject().put("en_US", title + " subtitle")));
    }

    /**
     * Achievement ids differ per test: a store of an earlier test whose upload is still under way
     * then meets the sync error instead of changing this test's progress.
     */
    private String id(String displayId) {
        return clientId + "-" + displayId;
    }

    /**
     * A random auth id creates a new anonymous user on each call, so no two calls share a session
     * or an object id.
     */
    private static LCUser login() {
        return LCUser.loginWithAuthData(LCUser.class, Collections.singletonMap("id", UUID.randomUUID().toString()),
                "anonymous").blockingFirst();
    }

    private TapConfig config() {
        // Uses the per-test client id, so the server returns the achievements this test added.
        return new TapConfig.Builder().withAppContext(activity).withClientId(clientId).withClientToken("token")
                .withRegionType(0).build();
    }

    /**
     * Supplies the session token and the user_id separately, which lets a test pair them from two
     * different users.
     */
    private static TapAccountProvider provider(final String session, final String userId) {
        return new TapAccountProvider() {
            @Override
            public AccessToken getAccessToken() {
                return new AccessToken(session);
            }

            @Override
            public Observable<Map<String, String>> getUserInfo() {
                return Observable.just(Collections.singletonMap("user_id", userId));
            }
        };
    }

    private void startWith(LCUser user) throws Exception {
        startWith(activity, user);
    }

    private void startWith(Activity host, LCUser user) throws Exception {
        TapAchievement.init(host, config(), provider(user.getSessionToken(), user.getObjectId()));
        TapAchievement.registerCallback(recorder);
        loadData();
    }

    /**
     * Counting the events first stops an earlier init event from ending the wait; it waits for a
     * new init or initFail event and then requires init.
     */
    private void loadData() throws Exception {
        int before = recorder.events.size();
        TapAchievement.initData();
        await(() -> recorder.events.size() > before && recorder.last().startsWith("init"));
        assertEquals("init", recorder.last());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms of real time, moving the main looper 10 ms each round so that posted
        // and delayed work run, and fails after 15 seconds.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private boolean windowShows(String text) {
        return shown(text) != null;
    }

    private TextView shown(String text) {
        // Searches every root view the shadow window manager reports, which is where the toasts'
        // views are found.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            TextView view = find(root, TextView.class, text);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        return find(view, TextView.class, text) != null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /**
     * Searches depth first and returns the first match; a subtree that is not VISIBLE is skipped
     * whole. A text match casts to TextView, so text is only used with TextView types.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Writes each callback as a string such as 'update b ok' or 'list 3'; a null bean shows as
     * 'null' and an error as its errorCode.
     */
    private static class Recorder implements AchievementCallback, GetAchievementListCallBack {
        final List<String> events = new ArrayList<>();
        /**
         * Holds the last list any fetch delivered, even when that fetch reported an error.
         */
        List<TapAchievementBean> list;

        String last() {
            return events.isEmpty() ? "" : events.get(events.size() - 1);
        }

        @Override
        public void onAchievementSDKInitSuccess() {
            events.add("init");
        }

        @Override
        public void onAchievementSDKInitFail(AchievementException exception) {
            events.add("initFail " + exception.errorCode);
        }

        @Override
        public void onAchievementStatusUpdate(TapAchievementBean bean, AchievementException exception) {
            events.add("update " + (bean == null ? null : bean.getDisplayId()) + " " + (exception == null ? "ok" : exception.errorCode));
        }

        @Override
        public void onGetAchievementList(List<TapAchievementBean> list, AchievementException e) {
            this.list = list;
            events.add("list " + (e == null ? list.size() : e.errorCode));
        }
    }
}
