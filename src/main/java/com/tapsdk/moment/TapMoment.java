/*
 * Static entry point of the moment SDK. init stores the activity weakly, the client id and a
 * lifecycle hook, and registers a broadcast receiver that turns moment actions into numeric codes
 * for the single TapMomentCallback. Open, publish and directlyOpen calls check init, build a
 * Config and optional JSON, and all end in the four-argument openTapMoment, which packs a Bundle
 * for TapTapMomentPlatform.showMomentDialog. Close requests dismiss the dialog now or defer until
 * it shows. fetchNotification gets a token from TapTapMomentModel before asking NoticeHandler for
 * notices.
 */
package com.tapsdk.moment;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tapsdk.moment.utils.SimpleLocalBroadcastManager;
import com.tapsdk.moment.view.Alert;
import com.tapsdk.moment.view.BottomSheet;
import com.tapsdk.moment.view.FilePicker;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;
import com.tds.common.net.XUAParams;
import com.tds.common.reactor.exceptions.FlowException;
import com.tds.common.utils.GUIDHelper;
import com.tds.common.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapMoment {

    public static final String SDK_NAME = "TdsMoment";
    public static final int SDK_VERSION = 10301001;
    public static final String SDK_VERSION_NAME = "1.3.1";
    public static final String TAG = "TapTapMomentSdk";

    public static int ORIENTATION_DEFAULT = -1;
    public static int ORIENTATION_PORTRAIT = 1;
    public static int ORIENTATION_LANDSCAPE = 0;
    public static int ORIENTATION_SENSOR = 2;

    /**
     * Held weakly so the SDK does not keep the activity alive; once it is collected, checkInit
     * fails with "invalid activity setting".
     */
    private static WeakReference<Activity> activityWeakReference;

    /**
     * Kept so that a later init can unregister the previous callback before registering a new one.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    /**
     * Set by init and sent as "client_id" in every dialog Bundle and with notice requests; null
     * until init runs.
     */
    private static String clientId;
    /**
     * Action strings sent through SimpleLocalBroadcastManager; the receiver registered in initSdk
     * maps each one to a CALLBACK_CODE value.
     */
    public static final String TAP_MOMENT_PUBLISH_SUCCESS_ACTION = "publish_success.moment.taptap.action";
    public static final String TAP_MOMENT_PUBLISH_FAIL_ACTION = "publish_fail.moment.taptap.action";
    public static final String TAP_MOMENT_PUBLISH_CANCEL_ACTION = "publish_cancel.moment.taptap.action";
    public static final String TAP_MOMENT_CLOSE_CONFIRM_ACTION = "close_confirm.moment.taptap.action";
    public static final String TAP_MOMENT_CLOSE_CANCEL_ACTION = "close_cancel.moment.taptap.action";
    public static final String TAP_MOMENT_LOGIN_SUCCESS_ACTION = "login_success.moment.taptap.action";
    public static final String TAP_MOMENT_APPEAR_ACTION = "appear.moment.taptap.action";
    public static final String TAP_MOMENT_DISAPPEAR_ACTION = "disappear.moment.taptap.action";
    public static final String TAP_MOMENT_SCENE_EVENT_ACTION = "scene_event.moment.taptap.action";


    //回调code
    public static final int CALLBACK_CODE_GET_NOTICE_SUCCESS = 20000;
    /**
     * Passed as the first argument of TapMomentCallback.onCallback; the switch in initSdk and the
     * notice and init paths are where each is sent.
     */
    public static final int CALLBACK_CODE_GET_NOTICE_FAIL = 20100;
    public static final int CALLBACK_CODE_PUBLISH_SUCCESS = 10000;
    public static final int CALLBACK_CODE_PUBLISH_FAIL = 10100;
    public static final int CALLBACK_CODE_PUBLISH_CANCEL = 10200;
    public static final int CALLBACK_CODE_ClOSE_CONFIRM = 50100;
    public static final int CALLBACK_CODE_ClOSE_CANCEL = 50000;
    public static final int CALLBACK_CODE_LOGIN_SUCCESS = 60000;
    public static final int CALLBACK_CODE_SCENE_EVENT = 70000;
    /**
     * Sent by the lifecycle hook only for the platform's activity; ON_STOP is sent from
     * onActivityPaused, not onActivityStopped.
     */
    public static final int CALLBACK_CODE_ON_RESUME = 600;
    public static final int CALLBACK_CODE_ON_STOP = 500;
    public static final int CALLBACK_CODE_MOMENT_APPEAR = 30000;
    public static final int CALLBACK_CODE_MOMENT_DISAPPEAR = 30100;
    public static final int CALLBACK_CODE_INIT_SUCCESS = 40000;
    public static final int CALLBACK_CODE_INIT_FAIL = 40100;


    /**
     * One model instance shared by every notice fetch.
     */
    private static TapTapMomentModel model = new TapTapMomentModel();


    /**
     * The one listener for all codes. Each event reads this field when it fires, so a listener set
     * after init still gets later events, and events while it is null are dropped.
     */
    private static TapMomentCallback tapMomentListener;
    /**
     * Copied from MomentComponent types and sent as "show_type" in the Bundle.
     */
    static int MOMENT_TYPE_COMMON = MomentComponent.COMMON.type;
    static int MOMENT_TYPE_PUBLISH_CONTENT = MomentComponent.MOMENT.type;
    static int MOMENT_TYPE_PUBLISH_VIDEO = MomentComponent.VIDEO.type;
    static int MOMENT_TYPE_USER_DOMAIN = MomentComponent.USER.type;
    static int MOMENT_TYPE_SCENE_ENTRY = MomentComponent.SCENE.type;

    /**
     * Throws instead of returning, so every open and publish path fails before touching the
     * platform. Separates never initialised (no reference or null clientId, which includes an init
     * given a null clientId) from an activity already garbage collected.
     */
    private static void checkInit() {
        if (activityWeakReference == null || clientId == null) {
            throw new RuntimeException("please init first");
        }
        if (activityWeakReference.get() == null) {
            throw new RuntimeException("invalid activity setting");
        }
    }

    public static void close() {
        closeMoment();
    }

    /**
     * If the dialog is showing, the BottomSheet and the dialog are dismissed now. Otherwise the
     * same two steps are handed to TapTapMomentPlatform.setMomentShowCallback instead of running.
     */
    private static void closeMoment() {
        if (TapTapMomentPlatform.isShowing()) {
            BottomSheet.dismissWhenShow();
            TapTapMomentPlatform.closeMomentDialog();
        } else {
            TapTapMomentPlatform.setMomentShowCallback(new Runnable() {
                @Override
                public void run() {
                    BottomSheet.dismissWhenShow();
                    TapTapMomentPlatform.closeMomentDialog();
                }
            });
        }
    }

    /**
     * Null or empty title or content fall back to localized R.string texts; the confirm and cancel
     * labels are always localized. It reads activityWeakReference directly, so init must have run
     * first.
     */
    private static void closeMoment(String title, String content) {
        final Alert alert = Alert.newInstance(TextUtils.isEmpty(title) ? UIUtils.getLocalizedString(activityWeakReference.get(), R.string.dialog_title) : title,
                TextUtils.isEmpty(content) ? UIUtils.getLocalizedString(activityWeakReference.get(), R.string.dialog_content) : content,
                UIUtils.getLocalizedString(activityWeakReference.get(), R.string.dialog_confirm),
                UIUtils.getLocalizedString(activityWeakReference.get(), R.string.dialog_cancel),
                false, new Alert.ClickStub() {
                    // Cancel only broadcasts CLOSE_CANCEL and leaves the moment open.
                    @Override
                    public void onNegative() {
                        super.onNegative();
                        SimpleLocalBroadcastManager.getInstance().sendBroadcast(TAP_MOMENT_CLOSE_CANCEL_ACTION);
                    }

                    // Confirm broadcasts CLOSE_CONFIRM and then closes through the same show-aware
                    // path as close().
                    @Override
                    public void onPositive() {
                        super.onPositive();
                        SimpleLocalBroadcastManager.getInstance().sendBroadcast(TAP_MOMENT_CLOSE_CONFIRM_ACTION);
                        TapMoment.closeMoment();
                    }
                });
        // As in closeMoment(), the alert is shown now if the dialog is up, else deferred. The
        // deferred alert uses whatever activity the weak reference holds when it runs.
        if (TapTapMomentPlatform.isShowing()) {
            alert.show(activityWeakReference.get().getFragmentManager(), Alert.TAG);
        } else {
            TapTapMomentPlatform.setMomentShowCallback(new Runnable() {
                @Override
                public void run() {
                    alert.show(activityWeakReference.get().getFragmentManager(), Alert.TAG);
                }
            });
        }

    }

    public static void closeWithConfirmWindow(String title, String content) {
        closeMoment(title, content);
    }

    public static void directlyOpen(int orientation, String pageShortCut, Map<String, String> extraParams) {
        if (pageShortCut.equals(Page.PAGE_SHORT_CUT)) {
            String sceneId = extraParams.get(Page.PAGE_SCENE_ID_EXTRA_PARAM);
            openSceneEntry(orientation, sceneId);
        } else if (pageShortCut.equals(Page.PAGE_USER)) {
            String tapId = extraParams.get(Page.PAGE_USER_ID_EXTRA_PARAM);
            openUserCenter(orientation, tapId);
        } else {
            throw new IllegalArgumentException("unsupported page type");
        }
    }

    public static void fetchNotification() {
        getNoticeData();
    }

    /**
     * Asks the model for a token with showLoginUI true, then sends the notice request. Each
     * failure reports CALLBACK_CODE_GET_NOTICE_FAIL with a message.
     */
    private static void getNoticeData() {

        model.getAccessToken(true, new TapTapMomentModel.GetTapTokenListener() {
            @Override
            public void onSuccess(String nativeTapTokenString) {
                AccessToken accessToken = null;
                // Both the token and clientId must be non-null; a null clientId means init has not
                // stored one.
                if (nativeTapTokenString != null && clientId != null) {
                    try {
                        accessToken = new AccessToken(nativeTapTokenString);
                    } catch (JSONException e) {
                        // A token AccessToken cannot parse is reported as "invalid token" and then
                        // rethrown unchecked from onSuccess, so sendNoticeRequest is skipped.
                        if (tapMomentListener != null) {
                            tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_FAIL, "invalid token");
                        }
                        throw new RuntimeException(e);
                    }
                    sendNoticeRequest(accessToken);
                } else {
                    if (tapMomentListener != null) {
                        tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_FAIL, "invalid token or clientId");
                    }
                }
            }

            @Override
            public void onFail(FlowException e) {
                if (tapMomentListener != null) {
                    tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_FAIL, e.getMessage());
                }
            }
        });
    }

    public static String getSdkVersion() {
        return SDK_VERSION_NAME;
    }

    /**
     * The two-argument form passes isCN as true.
     */
    public static void init(Activity activity, String clientId) {
        initSdk(activity, clientId);
    }

    public static void init(Activity activity, String clientId, boolean isCN) {
        initSdk(activity, clientId, isCN);
    }

    private static void initSdk(Activity activity, String clientId) {
        initSdk(activity, clientId, true);
    }

    /**
     * Written at the top of every initSdk call, before the activity check, so even a failed init
     * changes it.
     */
    public static boolean isCN;

    /**
     * A null activity reports INIT_FAIL and leaves earlier state as it was. Otherwise the
     * activity, HTTP client and platform are set up before clientId. INIT_SUCCESS only reaches a
     * listener set before init.
     */
    private static void initSdk(Activity activity, String clientId, boolean isCN) {
        TapMoment.isCN = isCN;
        if (activity == null) {
            if (tapMomentListener != null) {
                tapMomentListener.onCallback(CALLBACK_CODE_INIT_FAIL, "invalid activity");
            }
            return;
        }
        activityWeakReference = new WeakReference<>(activity);
        initSkynet();
        TapTapMomentPlatform.init(activity);
        TapMoment.clientId = clientId;
        // The previous init's lifecycle callback is dropped first, so each code is reported once.
        if (lifecycleCallbacks != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // Only resume and pause are acted on, and only for the activity
        // TapTapMomentPlatform.getActivity() returns, so the app's other screens produce no codes.
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity == TapTapMomentPlatform.getActivity()) {
                    if (tapMomentListener != null) {
                        tapMomentListener.onCallback(CALLBACK_CODE_ON_RESUME, "");
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pause of the platform activity reports CALLBACK_CODE_ON_STOP.
                if (activity == TapTapMomentPlatform.getActivity()) {
                    if (tapMomentListener != null) {
                        tapMomentListener.onCallback(CALLBACK_CODE_ON_STOP, "");
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        // Registered on the Application, so it outlives the activity passed in until a later init
        // unregisters it.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        SimpleLocalBroadcastManager localBroadcastManager = SimpleLocalBroadcastManager.getInstance();
        // Same replace-on-reinit pattern as the lifecycle callback: the manager's receiver is
        // unregistered before the new one is registered.
        localBroadcastManager.unRegisterReceiver();
        localBroadcastManager.registerReceiver(new SimpleLocalBroadcastManager.BroadcastReceiver() {
            @Override
            public void onReceive(String action, Map<String, String> params) {
                // Null actions are ignored, and actions not listed in the switch fall through with
                // no callback.
                if (action == null) {
                    return;
                }
                if (tapMomentListener != null) {
                    switch (action) {
                        case TAP_MOMENT_PUBLISH_SUCCESS_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_PUBLISH_SUCCESS, "");
                            break;
                        case TAP_MOMENT_PUBLISH_FAIL_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_PUBLISH_FAIL, "");
                            break;
                        case TAP_MOMENT_PUBLISH_CANCEL_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_PUBLISH_CANCEL, "");
                            break;
                        case TAP_MOMENT_CLOSE_CONFIRM_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_ClOSE_CONFIRM, "");
                            break;
                        case TAP_MOMENT_CLOSE_CANCEL_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_ClOSE_CANCEL, "");
                            break;
                        case TAP_MOMENT_LOGIN_SUCCESS_ACTION:
                            // Login and scene events forward params.get("token") and
                            // params.get("event"); a missing key forwards null. The other actions
                            // send "".
                            tapMomentListener.onCallback(CALLBACK_CODE_LOGIN_SUCCESS, params.get("token"));
                            break;
                        case TAP_MOMENT_SCENE_EVENT_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_SCENE_EVENT, params.get("event"));
                            break;
                        case TAP_MOMENT_APPEAR_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_MOMENT_APPEAR, "");
                            break;
                        case TAP_MOMENT_DISAPPEAR_ACTION:
                            tapMomentListener.onCallback(CALLBACK_CODE_MOMENT_DISAPPEAR, "");
                            break;
                    }
                }
            }
        });
        if (tapMomentListener != null) {
            tapMomentListener.onCallback(CALLBACK_CODE_INIT_SUCCESS, "");
        }
    }

    /**
     * Builds an HTTP client and registers it with Skynet keyed by SDK_NAME. Each init registers
     * again under the same key.
     */
    private static void initSkynet() {
        TdsHttp.Client client = TdsHttp.newClientBuilder().build();
        TdsApiClient tdsApiClient = new TdsApiClient.Builder().baseUrl("").tdsClient(client).build();
        Skynet.getInstance().registerTdsClient(SDK_NAME, tdsApiClient);
    }

    /**
     * Initialises GUIDHelper with the stored activity before building XUA parameters from the SDK
     * name, numeric version and version name. It dereferences activityWeakReference, so init must
     * have run.
     */
    private static XUAParams makeCommonHeaders() {
        GUIDHelper.INSTANCE.init(activityWeakReference.get());
        return XUAParams.getCommonXUAParams(SDK_NAME, SDK_VERSION, SDK_VERSION_NAME);
    }

    /**
     * Opens the common page; checkInit runs inside openTapMoment(Config).
     */
    public static void open(int orientation) {
        Config config = new Config();
        config.setOrientation(orientation);
        openTapMoment(config);
    }

    /**
     * The Config is built before checkInit, but nothing is shown unless it passes. The id is sent
     * as "params" {"id": sceneId}; a null sceneId makes JSONObject.put drop the key, giving "{}".
     */
    public static void openSceneEntry(int orientation, String sceneId) {
        Config config = new Config();
        config.setOrientation(orientation);
        checkInit();
        JSONObject sceneJson = new JSONObject();
        try {
            sceneJson.put("id", sceneId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_SCENE_ENTRY, null, sceneJson);
    }

    private static void openTapMoment(TapMoment.Config config) {
        checkInit();
        openTapMoment(config, MOMENT_TYPE_COMMON, null);
    }

    /**
     * The three-argument form sends no "params" entry.
     */
    private static void openTapMoment(TapMoment.Config config, int type, JSONObject dataJson) {
        openTapMoment(config, type, dataJson, null);
    }

    /**
     * Every open and publish path ends here. "type" is always "moment", and "data" is the payload
     * JSON or "" when null. "params" is added only for a sceneJson. Example: publish with content
     * "hi" and no valid files sends show_type MOMENT_TYPE_PUBLISH_CONTENT and data
     * {"content":"hi"}.
     */
    private static void openTapMoment(TapMoment.Config config, int type, JSONObject dataJson, JSONObject sceneJson) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "moment");
        bundle.putString("client_id", clientId);
        bundle.putInt("orientation", config.orientation);
        bundle.putInt("show_type", type);
        bundle.putString("data", dataJson == null ? "" : dataJson.toString());
        if (sceneJson != null) {
            bundle.putString("params", sceneJson.toString());
        }
        TapTapMomentPlatform.showMomentDialog(bundle);
    }

    /**
     * Sends the id under "id"; openUserMomentById opens the same page type with the id under
     * "tap_id".
     */
    public static void openUserCenter(int orientation, String tapId) {
        checkInit();
        TapMoment.Config config = new TapMoment.Config();
        config.setOrientation(orientation);
        Log.d("moment", "openUserMoment id = " + tapId);
        JSONObject sceneJson = new JSONObject();
        try {
            sceneJson.put("id", tapId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_USER_DOMAIN, null, sceneJson);
    }

    /**
     * Package-private variant that takes a caller-built Config and logs the id before checking
     * init.
     */
    static void openUserMomentById(TapMoment.Config config, String tapId) {
        Log.d("moment", "openUserMomentById id = " + tapId);
        checkInit();
        JSONObject sceneJson = new JSONObject();
        try {
            sceneJson.put("tap_id", tapId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_USER_DOMAIN, null, sceneJson);
    }

    /**
     * Wraps the orientation in a Config and defers to publishMoment.
     */
    public static void publish(int orientation, String[] filePaths, String content) {
        TapMoment.Config config = new TapMoment.Config();
        config.setOrientation(orientation);
        publishMoment(config, filePaths, content);
    }

    /**
     * FilePicker filters the paths against the activity, and keys are added only for non-empty
     * values. With no valid images and empty content, data is "{}", not "".
     */
    public static void publishMoment(TapMoment.Config config, String[] imgPaths, String content) {
        checkInit();

        JSONArray fileValidPathArray = FilePicker.getFileValidPathArray(imgPaths, activityWeakReference.get());
        JSONObject jsonObject = new JSONObject();
        try {
            if (fileValidPathArray != null && fileValidPathArray.length() > 0) {
                jsonObject.put("image_paths", fileValidPathArray);
            }
            if (content != null && content.length() > 0) {
                jsonObject.put("content", content);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_PUBLISH_CONTENT, jsonObject);
    }

    /**
     * Valid videos go under "video_paths"; a null or empty title or desc is left out.
     */
    public static void publishVideo(int orientation, String[] videoPaths, String title, String desc) {
        checkInit();

        TapMoment.Config config = new TapMoment.Config();
        config.setOrientation(orientation);
        JSONArray fileValidPathArray = FilePicker.getFileValidPathArray(videoPaths, activityWeakReference.get());
        JSONObject videoJson = new JSONObject();
        try {
            if (fileValidPathArray != null && fileValidPathArray.length() > 0) {
                videoJson.put("video_paths", fileValidPathArray);
            }
            if (title != null && title.length() > 0) {
                videoJson.put("title", title);
            }
            if (desc != null && desc.length() > 0) {
                videoJson.put("desc", desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_PUBLISH_VIDEO, videoJson);
    }

    /**
     * Like the four-argument form, plus imageVideoPaths filtered into "image_paths". Each array is
     * filtered on its own, so an empty video list still sends the images.
     */
    public static void publishVideo(int orientation, String[] videoPaths, String[] imageVideoPaths, String title, String desc) {
        checkInit();

        TapMoment.Config config = new TapMoment.Config();
        config.setOrientation(orientation);
        JSONArray videoArray = FilePicker.getFileValidPathArray(videoPaths, activityWeakReference.get());
        JSONArray imageArray = FilePicker.getFileValidPathArray(imageVideoPaths, activityWeakReference.get());
        JSONObject videoJson = new JSONObject();
        try {
            if (videoArray != null && videoArray.length() > 0) {
                videoJson.put("video_paths", videoArray);
            }
            if (imageArray != null && imageArray.length() > 0) {
                videoJson.put("image_paths", imageArray);
            }
            if (title != null && title.length() > 0) {
                videoJson.put("title", title);
            }
            if (desc != null && desc.length() > 0) {
                videoJson.put("desc", desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        openTapMoment(config, MOMENT_TYPE_PUBLISH_VIDEO, videoJson);
    }

    /**
     * Hands clientId and the parsed token to NoticeHandler. Its result string is passed unchanged
     * as GET_NOTICE_SUCCESS data, and its error string as GET_NOTICE_FAIL data.
     */
    private static void sendNoticeRequest(AccessToken accessToken) {
        NoticeHandler.getInstance(new NoticeHandler.NoticeListener() {
            @Override
            public void onGetNoticeSuccess(String result) {
                if (tapMomentListener != null) {
                    tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_SUCCESS, result);
                }
            }

            @Override
            public void onGetNoticeFail(String error) {
                if (tapMomentListener != null) {
                    tapMomentListener.onCallback(CALLBACK_CODE_GET_NOTICE_FAIL, error);
                }
            }
        }).startObserverNotice(clientId, accessToken);
    }

    /**
     * Replaces any earlier listener; null silences every code, since each dispatch checks for
     * null.
     */
    public static void setCallback(TapMomentCallback tapMomentListener) {
        TapMoment.tapMomentListener = tapMomentListener;
    }

    /**
     * Holds the dialog orientation, ORIENTATION_DEFAULT until setOrientation changes it.
     */
    public static class Config {
        public int orientation;

        public Config() {
            orientation = TapMoment.ORIENTATION_DEFAULT;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }
    }

    /**
     * data is "" for most codes; it is the token for login, the event for scenes, and the result
     * or error text for notices.
     */
    public interface TapMomentCallback {
        void onCallback(int code, String data);
    }

    /**
     * Matched with equals in directlyOpen; the *_EXTRA_PARAM values are the map keys read for the
     * id.
     */
    public static class Page {
        public static final String PAGE_SHORT_CUT = "tap://moment/scene/";
        public static final String PAGE_SCENE_ID_EXTRA_PARAM = "scene_id";

        public static final String PAGE_USER = "tap://moment/user/";
        public static final String PAGE_USER_ID_EXTRA_PARAM = "user_id";
    }
}
