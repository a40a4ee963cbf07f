/*
 * Process-wide singleton that holds the achievement SDK's state and routes every public call. init
 * sets up logging, keeps the activity weakly and the application context strongly, and registers
 * an HTTP client under SDK_NAME whose auth comes from the account provider. requestData then
 * merges the full achievement catalog, fetches the user's ID and merges that user's achievements;
 * only on success does initSuccess become true and the success callback fire. The expected order
 * is init, registerCallback, requestData, then the list, step and page calls, which otherwise
 * report SDK_NOT_INIT. Step changes go through doAction, which edits a per-user copy of the
 * achievement, shows a toast on first completion, saves and notifies the callback.
 */
package com.tds.achievement;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.tds.achievement.ui.UIManager;
import com.tds.common.account.LCAccount;
import com.tds.common.account.TdsAccount;
import com.tds.common.entities.AccessToken;
import com.tds.common.entities.TapAccountProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.log.Logger;
import com.tds.common.log.entities.LogConfig;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;
import com.tds.common.net.XUAParams;
import com.tds.common.net.intercerptor.AddXUAInterceptor;
import com.tds.common.net.intercerptor.AuthInterceptor;
import com.tds.common.net.util.HostReplaceUtil;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.tds.common.utils.ActivityUtils;
import com.tds.common.utils.GUIDHelper;
import com.tds.common.utils.Validate;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

class AchievementImpl {
    private static AchievementImpl instance;

    public static final String TAG = "AchievementImpl";

    /**
     * Static and assigned only in init; the error paths in requestData write to it, so init has to
     * run first.
     */
    private static Logger log;

    private String userID;
    private String clientId;
    private TapAccountProvider accountProvider;
    private AchievementCallback callback;
    /**
     * Reset in init and set to true only after the user merge in requestData succeeds. It gates
     * the list, step and page calls, but not fullAchievementDone.
     */
    private boolean initSuccess = false;
    private boolean showToast = true;
    private WeakReference<Activity> weakActivity;
    private Context applicationContext;
    private AllDataStore allDataStore;
    private UserDataStore userDataStore;
    public static final String SDK_NAME = "TapAchievement";
    public static final String SDK_VERSION_NAME = "3.16.5";
    public static final int SDK_VERSION = 31605001;

    private AchievementImpl() {
    }

    public static AchievementImpl getInstance() {
        if (instance == null) {
            synchronized (AchievementImpl.class) {
                if (instance == null) {
                    instance = new AchievementImpl();
                }
            }
        }
        return instance;
    }

    /**
     * The auth interceptor asks the provider for an access token each time it needs an account,
     * and returns null when there is none. The base URL is the China or international host, passed
     * through HostReplaceUtil, with clientId and a slash appended; for clientId "abc" it ends in
     * ".../clients/abc/". AllDataStore later looks up the resulting client by SDK_NAME.
     */
    private void initSkynet(final TapAccountProvider provider, final String clientToken, boolean isChinaRegion) {
        TdsHttp.Client client = TdsHttp.newClientBuilder()
                .addInterceptor(new AddXUAInterceptor(makeCommonHeaders()))
                .addInterceptor(new AuthInterceptor(new AuthInterceptor.TDSAccountProvider() {
                    @Override
                    public TdsAccount<?> getTdsAccount() {
                        AccessToken accessToken = provider.getAccessToken();
                        if (accessToken != null) {
                            return new LCAccount(clientId, clientToken, accessToken.accessToken);
                        }
                        return null;
                    }
                }))
                .build();

        String baseUrl = isChinaRegion ?
                "https://tds-tapsdk.cn.tapapis.com/achievement/api/v1/clients/" :
                "https://tds-tapsdk0.intl.tapapis.com/achievement/api/v1/clients/";
        baseUrl = HostReplaceUtil.getInstance().getReplacedHost(baseUrl);

        TdsApiClient apiClient = new TdsApiClient.Builder()
                .baseUrl(baseUrl + clientId + '/')
                .tdsClient(client)
                .build();

        Skynet.getInstance().registerTdsClient(SDK_NAME, apiClient);
    }

    /**
     * GUIDHelper is initialised from the weak activity, so weakActivity has to be set before
     * initSkynet calls this.
     */
    private XUAParams makeCommonHeaders() {
        GUIDHelper.INSTANCE.init(getWeakActivity());
        return XUAParams.getCommonXUAParams(SDK_NAME, SDK_VERSION, SDK_VERSION_NAME);
    }

    public void init(Activity context, TapConfig config, TapAccountProvider provider) {

        LogConfig logConfig = new LogConfig.Builder()
                .withTopic("achievement_log")
                .withSdkVersionCode(SDK_VERSION)
                .withSdkVersionName(SDK_VERSION_NAME)
                .withEnableUpload(true)
                .build(context);
        Logger.init(logConfig);
        log = Logger.get("achievement_log");

        // Assigned before initSkynet runs below, because makeCommonHeaders reads it.
        this.weakActivity = new WeakReference<>(context);
        // Kept for the caches, which outlive the init activity.
        this.applicationContext = context.getApplicationContext();
        // A second init clears the flag, so requestData has to run again before the gated calls
        // work.
        initSuccess = false;
        this.clientId = config.clientId;
        this.accountProvider = provider;

        // regionType 0 selects the China host
        initSkynet(provider, config.clientToken, config.regionType == 0);
    }

    /**
     * Returns null once the init activity has been garbage-collected.
     */
    Activity getWeakActivity() {
        return weakActivity.get();
    }

    Context getApplicationContext() {
        return applicationContext;
    }

    public void registerCallback(AchievementCallback callback) {
        Validate.notNull(callback, "callback");
        this.callback = callback;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    /**
     * Each call creates a fresh UserDataStore but reuses the catalog store through
     * getAllDataStore. Any failure along the chain (catalog merge, user-info fetch, user merge)
     * reports onAchievementSDKInitFail. User info is fetched on a new thread and delivered on the
     * main thread.
     */
    public void requestData() {
        this.allDataStore = getAllDataStore();
        this.userDataStore = new UserDataStore();

        allDataStore.getMergedData(new BaseDataStore.mergeFinishCallback() {
            @Override
            public void onMergeFinished(final List<TapAchievementBean> allAchievementList) {
                accountProvider.getUserInfo().subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Map<String, String>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                log.e(TAG, e);
                                if (callback != null) {
                                    callback.onAchievementSDKInitFail(new AchievementException(e));
                                }
                            }

                            @Override
                            public void onNext(Map<String, String> userInfo) {
                                String userID = userInfo.get("user_id");
                                // An empty or missing user_id fails init with USER_ID_IS_NULL
                                // (9003), and the user merge does not start.
                                if (!TextUtils.isEmpty(userID)) {
                                    // Runs before the user merge, because a changed ID resets the
                                    // user store's memory first.
                                    setUserID(userID);
                                    userDataStore.getMergedData(new BaseDataStore.mergeFinishCallback() {
                                        @Override
                                        public void onMergeFinished(List<TapAchievementBean> achievementList) {
                                            initSuccess = true;
                                            if (callback != null) {
                                                callback.onAchievementSDKInitSuccess();
                                            }
                                        }

                                        @Override
                                        public void onError(AchievementException exception) {
                                            log.e(TAG, exception);
                                            if (callback != null) {
                                                callback.onAchievementSDKInitFail(exception);
                                            }
                                        }
                                    });
                                } else if (callback != null) {
                                    callback.onAchievementSDKInitFail(new AchievementException("user id is null", AchievementException.USER_ID_IS_NULL));
                                }
                            }
                        });
            }

            @Override
            public void onError(AchievementException exception) {
                log.e(TAG, exception);
                if (callback != null) {
                    callback.onAchievementSDKInitFail(exception);
                }
            }
        });

    }


    /**
     * 获取通过id获取一个成就信息
     */
    TapAchievementBean getAchievementByDisplayId(String displayId) {
        // The user store is checked first. On a miss, a deepCopy of the catalog entry is added to
        // the user store and returned, so the caller changes the user's copy and the next lookup
        // finds it directly.
        TapAchievementBean tapAchievementBean = getUserDataStore().getAchievementByDisplayId(displayId);
        if (tapAchievementBean == null) {
            tapAchievementBean = allDataStore.getAchievementByDisplayId(displayId);
            if (tapAchievementBean != null) {
                tapAchievementBean = tapAchievementBean.deepCopy();
                getUserDataStore().addAchievement(tapAchievementBean);
            }
        }

        return tapAchievementBean;
    }

    List<TapAchievementBean> getLocalAchievementList() {
        // Hands out the store's own list field, not a copy.
        return allDataStore.localList;
    }

    List<TapAchievementBean> getLocalUserAchievementList() {
        return getUserDataStore().localList;
    }

    /**
     * 获取成就列表
     */
    public void getAllAchievementList(final GetAchievementListCallBack callback) {
        if (!initSuccess) {
            if (callback != null) {
                callback.onGetAchievementList(null, new AchievementException("sdk not init", AchievementException.SDK_NOT_INIT));
            }
            return;
        }
        allDataStore.getMergedData(new BaseDataStore.mergeFinishCallback() {
            @Override
            public void onMergeFinished(List<TapAchievementBean> allAchievementList) {
                log.d(TAG, "all merge finished");
                if (callback != null) {
                    callback.onGetAchievementList(allAchievementList, null);
                }
            }

            @Override
            public void onError(AchievementException exception) {
                if (callback != null) {
                    callback.onGetAchievementList(null, exception);
                }
            }
        });
    }

    /**
     * 获取用户的成就列表
     */
    public void getUserAchievementList(final GetAchievementListCallBack callback) {
        if (!initSuccess) {
            if (callback != null) {
                callback.onGetAchievementList(null, new AchievementException("sdk not init", AchievementException.SDK_NOT_INIT));
            }
            return;
        }

        getUserDataStore().getMergedData(new BaseDataStore.mergeFinishCallback() {
            @Override
            public void onMergeFinished(List<TapAchievementBean> achievementList) {
                log.d(TAG, "user merge finished");
                if (callback != null) {
                    callback.onGetAchievementList(achievementList, null);
                }
            }

            @Override
            public void onError(AchievementException exception) {
                if (callback != null) {
                    callback.onGetAchievementList(null, exception);
                }
            }
        });
    }

    /**
     * 完成成就
     */
    public void reach(String displayId) {
        // Failures of reach, growSteps, makeSteps and showAchievementPage go to the registered SDK
        // callback with a null achievement.
        if (!initSuccess) {
            if (callback != null) {
                callback.onAchievementStatusUpdate(null, new AchievementException("sdk not init", AchievementException.SDK_NOT_INIT));
            }
            return;
        }
        doAction(ACTION_TYPE_REACH, displayId, 0);
    }

    /**
     * 进度增加
     */
    public void growSteps(String displayId, int steps) {
        if (!initSuccess) {
            if (callback != null) {
                callback.onAchievementStatusUpdate(null, new AchievementException("sdk not init", AchievementException.SDK_NOT_INIT));
            }
            return;
        }

        doAction(ACTION_TYPE_GROW, displayId, steps);
    }

    /**
     * 进度设值
     */
    public void makeSteps(String displayId, int steps) {
        if (!initSuccess) {
            if (callback != null) {
                callback.onAchievementStatusUpdate(null, new AchievementException("sdk not init", AchievementException.SDK_NOT_INIT));
            }
            return;
        }
        doAction(ACTION_TYPE_MAKE, displayId, steps);
    }

    /**
     * Skips the init check and passes fullOnly, so the change is saved locally without an upload.
     */
    void fullAchievementDone(String displayId) {
        doAction(ACTION_TYPE_REACH, displayId, 0, true);
    }

    /**
     * Action codes that doAction's switch uses to choose reach, growSteps or makeSteps; any other
     * value changes nothing.
     */
    private static final int ACTION_TYPE_REACH = 0;
    private static final int ACTION_TYPE_GROW = 1;
    private static final int ACTION_TYPE_MAKE = 2;

    private void doAction(int actionType, String displayId, int steps) {
        doAction(actionType, displayId, steps, false);
    }

    private void doAction(int actionType, String displayId, int steps, boolean fullOnly) {
        // The bean is the user-store copy from getAchievementByDisplayId, so later saves persist
        // this change.
        final TapAchievementBean tapAchievementBean = getAchievementByDisplayId(displayId);
        if (tapAchievementBean != null) {
            // Read before the change so that a toast appears only on a transition: false before
            // and true after shows it, while an achievement already full reached shows nothing
            // even when reached again.
            boolean isFullReached = tapAchievementBean.isFullReached();
            switch (actionType) {
                case ACTION_TYPE_REACH:
                    tapAchievementBean.reach();
                    break;
                case ACTION_TYPE_GROW:
                    tapAchievementBean.growSteps(steps);
                    break;
                case ACTION_TYPE_MAKE:
                    tapAchievementBean.makeSteps(steps);
                    break;
                default:
                    break;
            }

            if (showToast && !isFullReached && tapAchievementBean.isFullReached()) {
                // The toast goes on the top activity; if that lookup fails, it falls back to the
                // init activity, which may already be gone.
                ActivityUtils.getStackTopActivity()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Activity>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                UIManager.getInstance().showPopToast(getWeakActivity(), tapAchievementBean);
                            }

                            @Override
                            public void onNext(Activity activity) {
                                UIManager.getInstance().showPopToast(activity, tapAchievementBean);
                            }
                        });
            }

            // fullOnly marks the bean unchanged and saves only locally; every other action saves
            // and uploads.
            if (fullOnly) {
                tapAchievementBean.setNotChanged();
                getUserDataStore().saveLocalData();
            } else {
                getUserDataStore().saveDataAndUpload();
            }

            if (callback != null) {
                callback.onAchievementStatusUpdate(tapAchievementBean, null);
            }
        } else {
            // An unknown ID still gets a bean built from the displayId, so the callback can tell
            // which ID failed (ACHIEVEMENT_NOT_FOUND, 9002).
            TapAchievementBean notFoundBean = new TapAchievementBean(displayId);
            if (callback != null) {
                callback.onAchievementStatusUpdate(notFoundBean, new AchievementException("Achievement not found", AchievementException.ACHIEVEMENT_NOT_FOUND));
            }
        }

    }

    /**
     * 展示成就界面
     */
    void showAchievementPage() {
        if (!initSuccess) {
            if (callback != null) {
                callback.onAchievementStatusUpdate(null, new AchievementException("sdk not init", AchievementException.SDK_NOT_INIT));
            }
            return;
        }

        // Orientation is taken from the init activity before the top-activity lookup, or from the
        // system's configuration once that activity is gone.
        Activity initActivity = getWeakActivity();
        final boolean isLandscape = (initActivity != null ? initActivity.getResources() : Resources.getSystem())
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The page is shown on the top activity, and falls back to the weakly held init activity
        // when the lookup fails.
        ActivityUtils.getStackTopActivity()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Activity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        UIManager.getInstance().showSheet(weakActivity.get(), isLandscape);
                    }

                    @Override
                    public void onNext(Activity activity) {
                        UIManager.getInstance().showSheet(activity, isLandscape);
                    }
                });
    }

    /**
     * Created lazily once and then reused, so the catalog store survives repeated requestData
     * calls.
     */
    AllDataStore getAllDataStore() {
        if (allDataStore == null) {
            allDataStore = new AllDataStore();
        }
        return allDataStore;
    }

    UserDataStore getUserDataStore() {
        // Null until requestData runs, which replaces it on every call.
        return userDataStore;
    }

    void setUserID(String userID) {
        // TextUtils.equals treats two nulls as equal. Example: "a" to "b" stores "b" and resets
        // the user store's memory, while "a" to "a" changes nothing.
        if (!TextUtils.equals(userID, this.userID)) {
            this.userID = userID;
            this.userDataStore.resetMemory();
        }
    }

    String getUserID() {
        return userID;
    }

    String getClientId() {
        return clientId;
    }

    AchievementCallback getCallback() {
        return callback;
    }


}
