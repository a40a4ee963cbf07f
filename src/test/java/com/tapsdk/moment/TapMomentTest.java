/*
 * Drives the Moment module inside Robolectric through its three entry routes: the TapMoment
 * methods, bridge calls and an ISC service call. A LocalServer serves two hosts. The tests check
 * which web page the Moment dialog loads, the launch data handed to that page through its
 * "TapMoment" JavaScript interface, and the "code:data" strings the module reports to its
 * callback. setUp registers a recording callback, initialises the module and then clears the
 * recorded events, so each test sees only what it causes. The dialog is inspected through its
 * fragment tag, the shadow of its WebView and the interface object. tearDown closes any dialog and
 * clears the show callback before the server shuts down.
 */
package com.tapsdk.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.bootstrap.Callback;
import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.bootstrap.exceptions.TapError;
import com.tapsdk.moment.view.Alert;
import com.tapsdk.moment.view.BottomSheet;
import com.taptap.signin.TapTapSignIn;
import com.tds.common.bridge.BridgeDispatcher;
import com.tds.common.entities.TapConfig;
import com.tds.common.isc.IscServiceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import localserver.MomentEndpoints;

@RunWith(RobolectricTestRunner.class)
public class TapMomentTest {
    /**
     * Used for init and when seeding notices; notices seeded under another client id are expected
     * not to count.
     */
    private static final String CLIENT_ID = "moment-client";

    /**
     * Gives publish tests real files on disk; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final LocalServer server = new LocalServer();
    /**
     * Each callback is recorded as code + ":" + data, for example "30000:" for an open with empty
     * data.
     */
    private final List<String> events = new ArrayList<>();
    private ActivityController<Activity> controller;
    private Activity activity;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Both hosts go to the same local server; start returns the base URL that page addresses
        // are checked against.
        server.serve("moment-cn.example").serve("moment-intl.example");
        base = server.start();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // The callback is set before init so nothing is missed, then the init report is cleared
        // away below.
        TapMoment.setCallback((code, data) -> events.add(code + ":" + data));
        TapMoment.init(activity, CLIENT_ID);
        events.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Closing and idling before shutdown lets the dismissal run while the server is still up;
        // clearing the show callback keeps a callback set by one test from reaching the next.
        TapTapMomentPlatform.closeMomentDialog();
        TapTapMomentPlatform.setMomentShowCallback(null);
        idle();
        server.shutdown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 1500 times at 20 ms (about 30 s), idling the main looper each round; the
        // final assertion fails the test on timeout.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private DialogFragment fragment(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private ShadowWebView webView() {
        // The WebView is found inside the dialog of the fragment tagged MomentDialog.TAG, so a
        // dialog must be showing.
        return shadowOf((WebView) fragment(MomentDialog.TAG).getDialog().findViewById(R.id.webview));
    }

    private MomentDialog.MomentJavascriptInterface page() {
        // Tests call the page-side methods on this object directly, in place of script running in
        // the WebView.
        return (MomentDialog.MomentJavascriptInterface) webView().getJavascriptInterface("TapMoment");
    }

    /**
     * The launch data of the page on screen, after checking that the page is the given one.
     */
    private JSONObject launched(String component, int showType) throws Exception {
        // Idling first lets the posted show run. The URL is base + "/page/" + component, so the
        // home page ("") is base + "/page/". show_type per the tests: 0 home, 1 image editor, 2
        // video editor, 3 user page, 4 scene entry.
        idle();
        assertTrue(TapTapMomentPlatform.isShowing());
        assertEquals(base + "/page/" + component, webView().getLastLoadedUrl());
        JSONObject launch = new JSONObject(page().getLaunchParams());
        assertEquals(showType, launch.getInt("show_type"));
        return launch;
    }

    private static void click(DialogFragment fragment, int id) {
        fragment.getDialog().findViewById(id).performClick();
        idle();
    }

    private String file(String name, String content) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), content.getBytes());
        return file.getPath();
    }

    @Test
    public void initReportsDirectlyThroughIscAndThroughTheBridge() throws Exception {
        // init with a null activity reports "40100:invalid activity". TapBootstrap.init with
        // region type 1 also initialises Moment, which reports "40000:" and leaves isCN false.
        TapMoment.init(null, CLIENT_ID);
        TapBootstrap.init(activity, new TapConfig.Builder().withAppContext(activity).withClientId(CLIENT_ID).withRegionType(1).build());
        assertFalse(TapMoment.isCN);
        assertEquals(Arrays.asList("40100:invalid activity", "40000:"), events);

        List<String> bridged = new ArrayList<>();
        BridgeDispatcher bridge = BridgeDispatcher.getInstance();
        // The bridge callback receives JSON strings; here the init reply has code 40000 and an
        // empty message, and regionType true switches isCN on.
        bridge.call(activity, "TapMomentService", "setCallback", null, bridged::add);
        bridge.call(activity, "TapMomentService", "initWithRegion", "{\"clientId\":\"" + CLIENT_ID + "\",\"regionType\":true}", null);
        assertTrue(TapMoment.isCN);
        JSONObject result = new JSONObject(bridged.get(0));
        assertEquals(40000, result.getInt("code"));
        assertEquals("", result.getString("message"));
    }

    @Test
    public void openShowsTheHomePageWithItsLaunchData() throws Exception {
        // Opening with no argument loads the home page with type "moment" and empty data, and
        // reports 30000.
        TapMoment.open(TapMoment.ORIENTATION_DEFAULT);
        JSONObject launch = launched("", 0);
        assertEquals(CLIENT_ID, launch.getString("client_id"));
        assertEquals("moment", launch.getString("type"));
        assertEquals("", launch.getString("data"));
        assertEquals(Collections.singletonList("30000:"), events);
    }

    @Test
    public void publishImagesAndTextHandsThePageOnlyValidFilesAndReportsItsResult() throws Exception {
        // The unlisted file exists but is never passed to publish, and the missing path is dropped
        // from image_paths. readFile answers in Base64 only for a path that was handed over and
        // returns null for any other.
        String image = file("a.png", "image bytes");
        String unlisted = file("b.png", "other");
        TapMoment.publish(TapMoment.ORIENTATION_PORTRAIT, new String[]{image, "/no/such.png"}, "hello");
        JSONObject data = new JSONObject(launched("moment-editor", 1).getString("data"));
        assertEquals(new JSONObject().put("image_paths", new JSONArray().put(image)).put("content", "hello").toString(), data.toString());
        assertEquals(Base64.encodeToString("image bytes".getBytes(), Base64.NO_WRAP), page().readFile(image));
        assertNull(page().readFile(unlisted));

        // Success, fail and cancel map to 10000, 10100 and 10200 whatever their payload, null and
        // "" included.
        page().postEvent(TapMoment.TAP_MOMENT_PUBLISH_SUCCESS_ACTION, "{}");
        page().postEvent(TapMoment.TAP_MOMENT_PUBLISH_FAIL_ACTION, null);
        page().postEvent(TapMoment.TAP_MOMENT_PUBLISH_CANCEL_ACTION, "");
        idle();
        assertEquals(Arrays.asList("30000:", "10000:", "10100:", "10200:"), events);
    }

    @Test
    public void publishVideoThroughTheBridgeLeavesOutEmptyParts() throws Exception {
        String video = file("v.mp4", "video");
        String cover = file("c.png", "cover");
        // The empty desc is left out of the page data, while title and both path lists stay; the
        // video editor loads with show_type 2.
        BridgeDispatcher.getInstance().call(activity, "TapMomentService", "publishVideoImage", new JSONObject()
                .put("config", TapMoment.ORIENTATION_SENSOR).put("videoPaths", new JSONArray().put(video))
                .put("imagePaths", new JSONArray().put(cover)).put("title", "clip").put("desc", "").toString(), null);
        JSONObject data = new JSONObject(launched("video-editor", 2).getString("data"));
        assertEquals(new JSONObject().put("video_paths", new JSONArray().put(video)).put("image_paths", new JSONArray().put(cover))
                .put("title", "clip").toString(), data.toString());
    }

    @Test
    public void sceneEntryOpensTheSceneAndPassesItsEventsOn() throws Exception {
        TapMoment.openSceneEntry(TapMoment.ORIENTATION_DEFAULT, "scene-1");
        // The scene id reaches the page wrapped as params {"id":...}. A scene event reports its
        // "event" field under 70000, which is the second entry after the open's 30000.
        assertEquals("{\"id\":\"scene-1\"}", launched("entry", 4).getString("params"));
        page().postEvent(TapMoment.TAP_MOMENT_SCENE_EVENT_ACTION, "{\"event\":\"joined\"}");
        idle();
        assertEquals("70000:joined", events.get(1));
    }

    @Test
    public void userPageOpensByIdDirectlyAndThroughIsc() throws Exception {
        // A direct call wraps the user id as "id", while the ISC call wraps it as "tap_id".
        // Opening again while a page is up reports 30100 before the new 30000.
        TapMoment.openUserCenter(TapMoment.ORIENTATION_DEFAULT, "user-1");
        assertEquals("{\"id\":\"user-1\"}", launched("user", 3).getString("params"));

        IscServiceManager.service("TapMoment").method("openTapMoment").call(TapMoment.ORIENTATION_DEFAULT, "user-2");
        assertEquals("{\"tap_id\":\"user-2\"}", launched("user", 3).getString("params"));
        assertEquals(Arrays.asList("30000:", "30100:", "30000:"), events);
    }

    @Test
    public void directlyOpenPicksThePageByItsShortcut() throws Exception {
        // The page shortcut picks the component, and extras is a JSON string nested in the
        // request. scene_id becomes params id, and a numeric user_id 42 becomes the string "42".
        BridgeDispatcher.getInstance().call(activity, "TapMomentService", "directlyOpen",
                "{\"config\":-1,\"page\":\"tap://moment/scene/\",\"extras\":\"{\\\"scene_id\\\":\\\"s2\\\"}\"}", null);
        assertEquals("{\"id\":\"s2\"}", launched("entry", 4).getString("params"));
        BridgeDispatcher.getInstance().call(activity, "TapMomentService", "directlyOpen",
                "{\"config\":-1,\"page\":\"tap://moment/user/\",\"extras\":\"{\\\"user_id\\\":42}\"}", null);
        assertEquals("{\"id\":\"42\"}", launched("user", 3).getString("params"));
        TapMoment.directlyOpen(TapMoment.ORIENTATION_DEFAULT, TapMoment.Page.PAGE_USER,
                Collections.singletonMap(TapMoment.Page.PAGE_USER_ID_EXTRA_PARAM, "u3"));
        assertEquals("{\"id\":\"u3\"}", launched("user", 3).getString("params"));
        // A shortcut that names no known page throws IllegalArgumentException instead of opening
        // anything.
        assertThrows(IllegalArgumentException.class, () -> TapMoment.directlyOpen(TapMoment.ORIENTATION_DEFAULT,
                "tap://moment/other/", Collections.emptyMap()));
    }

    @Test
    public void closeDismissesTheSheetAndTheDialogOrWaitsUntilTheDialogShows() throws Exception {
        TapMoment.open(TapMoment.ORIENTATION_DEFAULT);
        idle();
        // An image long-press opens the bottom sheet over the dialog; close removes both the sheet
        // and the dialog and reports 30100.
        page().onLongClick("{\"type\":1,\"data\":\"" + base + "/images/none.png\"}");
        idle();
        assertTrue(fragment(BottomSheet.TAG).isAdded());
        TapMoment.close();
        idle();
        assertNull(fragment(BottomSheet.TAG));
        assertNull(fragment(MomentDialog.TAG));
        assertFalse(TapTapMomentPlatform.isShowing());

        // A close issued while nothing is showing is held back. The open that follows reports
        // 30000, and once its show runs the held close dismisses it with 30100, so nothing is left
        // on screen.
        TapMoment.close();
        TapMoment.open(TapMoment.ORIENTATION_DEFAULT);
        idle();
        assertFalse(TapTapMomentPlatform.isShowing());
        assertEquals(Arrays.asList("30000:", "30100:", "30000:", "30100:"), events);
    }

    @Test
    public void closeWithConfirmWindowClosesOnlyOnConfirm() throws Exception {
        TapMoment.open(TapMoment.ORIENTATION_DEFAULT);
        idle();
        // A null title and an empty content both fall back to the default English texts. The
        // negative button leaves the page up; the positive one closes it. The two confirm-window
        // events come before the final 30100.
        TapMoment.closeWithConfirmWindow(null, "");
        idle();
        DialogFragment alert = fragment(Alert.TAG);
        assertEquals("Leave Moments", ((TextView) alert.getDialog().findViewById(R.id.tv_alert_title)).getText().toString());
        assertEquals("Are you sure you want to leave Moments?", ((TextView) alert.getDialog().findViewById(R.id.tv_alert_content)).getText().toString());
        click(alert, R.id.tv_negative);
        assertTrue(TapTapMomentPlatform.isShowing());

        TapMoment.closeWithConfirmWindow("Quit?", "Sure?");
        idle();
        alert = fragment(Alert.TAG);
        assertEquals("Quit?", ((TextView) alert.getDialog().findViewById(R.id.tv_alert_title)).getText().toString());
        click(alert, R.id.tv_positive);
        assertFalse(TapTapMomentPlatform.isShowing());
        assertNull(fragment(Alert.TAG));
        assertEquals(Arrays.asList("30000:", "50000:", "50100:", "30100:"), events);
    }

    @Test
    public void unreadNoticesNeedATapTapLoginAndAreAskedAtMostOncePerMinute() throws Exception {
        // Bootstrap runs without a region type and logs out, so the first fetch fails with
        // "20100:invalid token or clientId" before any TapTap login.
        TapBootstrap.init(activity, new TapConfig.Builder().withAppContext(activity).withClientId(CLIENT_ID).build());
        TDSUser.logOut();
        events.clear();
        TapMoment.fetchNotification();
        TapBootstrap.loginWithTapTap(activity, new Callback<TDSUser>() {
            @Override
            public void onSuccess(TDSUser user) {
            }

            @Override
            public void onFail(TapError error) {
            }
        });
        // After sign-in the count is 2: the app notice for this client and the user notice for
        // this player. Notices for another player or another client are left out.
        assertTrue(TapTapSignIn.acceptPending("moment-player", "Player", "avatar"));
        MomentEndpoints.addAppNotice(CLIENT_ID);
        MomentEndpoints.addUserNotice(CLIENT_ID, "moment-player");
        MomentEndpoints.addUserNotice(CLIENT_ID, "other-player");
        MomentEndpoints.addUserNotice("other-client", "moment-player");
        TapMoment.fetchNotification();
        // Waits for the failure report and the first count.
        await(() -> events.size() == 2);

        MomentEndpoints.addAppNotice(CLIENT_ID);
        // The third entry is asserted without waiting and still says 2 although an app notice was
        // added, because a repeat within a minute reuses the last count instead of asking the
        // server again.
        TapMoment.fetchNotification();
        assertEquals(Arrays.asList("20100:invalid token or clientId", "20000:2", "20000:2"), events);
    }

    @Test
    public void orientationIsSetForTheHostAndHeldWhileTheDialogShows() throws Exception {
        // Bridge value 1 sets the host to portrait. While the dialog shows, the landscape open
        // holds SENSOR_LANDSCAPE, and closing the dialog brings portrait back.
        BridgeDispatcher.getInstance().call(activity, "TapMomentService", "setRequestOrientation", "{\"orientation\":1}", null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        TapMoment.open(TapMoment.ORIENTATION_LANDSCAPE);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        TapMoment.close();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void appearDisappearHostLifecycleAndPageEventsReachTheCallback() throws Exception {
        TapMoment.open(TapMoment.ORIENTATION_DEFAULT);
        idle();
        // The login-success event passes its token as 60000:tok. Pausing and resuming the host
        // report 500 and 600, and the page's own close reports 30100.
        page().postEvent(TapMoment.TAP_MOMENT_LOGIN_SUCCESS_ACTION, "{\"token\":\"tok\"}");
        idle();
        controller.pause();
        controller.resume();
        page().close();
        idle();
        assertEquals(Arrays.asList("30000:", "60000:tok", "500:", "600:", "30100:"), events);
    }

    @Test
    public void longPressSavesTheImageToTheGalleryOnlyWithPermission() throws Exception {
        // The server then serves these bytes at /images/cat.png, the address the long-press hands
        // over.
        MomentEndpoints.putImage("cat.png", "cat bytes".getBytes());
        TapMoment.open(TapMoment.ORIENTATION_DEFAULT);
        idle();
        String longClick = "{\"type\":1,\"data\":\"" + base + "/images/cat.png\"}";

        page().onLongClick(longClick);
        idle();
        LinearLayout items = fragment(BottomSheet.TAG).getDialog().findViewById(R.id.ll_container);
        assertEquals("Save image", ((TextView) items.getChildAt(0)).getText().toString());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowContentResolver gallery = shadowOf(activity.getContentResolver());
        // The registered stream's URI must be the one the insert returns, so the image bytes are
        // written into galleryImage; the insert must also carry RELATIVE_PATH Pictures.
        gallery.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream galleryImage = new ByteArrayOutputStream();
        gallery.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), galleryImage);
        items.getChildAt(0).performClick();
        // The page learns the outcome through onLongClickFinally, which runs after the download,
        // so this polls for it.
        await(() -> "onLongClickFinally(true)".equals(webView().getLastEvaluatedJavascript()));
        assertEquals("cat bytes", galleryImage.toString());
        assertEquals(Environment.DIRECTORY_PICTURES, gallery.getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));

        // With write permission denied, tapping Save raises an AlertDialog; its negative button
        // ends the attempt and the page receives onLongClickFinally(false).
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page().onLongClick(longClick);
        idle();
        ((LinearLayout) fragment(BottomSheet.TAG).getDialog().findViewById(R.id.ll_container)).getChildAt(0).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("onLongClickFinally(false)", webView().getLastEvaluatedJavascript());
    }
}
