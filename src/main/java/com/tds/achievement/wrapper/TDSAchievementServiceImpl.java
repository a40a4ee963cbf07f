/*
 * Adapts bridge calls onto the static TapAchievement API: each method logs its name and then
 * delegates. Results are packed into a small map and passed to BridgeCallback.onResult as one JSON
 * string built by BridgeJsonHelper. List fetches answer from an SDK callback with "error" and
 * "list" keys, while local reads answer at once with only "list". registerCallback routes init
 * outcomes and per-achievement updates to one callback, told apart by "initCallback". init builds
 * the TapConfig from a JSON string, and its account provider reads session values from
 * TapPropertiesHolder.
 */
package com.tds.achievement.wrapper;

import android.app.Activity;

import com.tds.achievement.AchievementCallback;
import com.tds.achievement.AchievementException;
import com.tds.achievement.GetAchievementListCallBack;
import com.tds.achievement.TapAchievement;
import com.tds.achievement.TapAchievementBean;
import com.tds.common.annotation.Keep;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.tds.common.entities.AccessToken;
import com.tds.common.entities.TapAccountProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.log.Logger;
import rx.Observable;
import com.tds.common.wrapper.TapPropertiesHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class TDSAchievementServiceImpl implements TDSAchievementService{
    /**
     * Instance logger tagged "achievement_log". Every method logs through it with TAG, except
     * init, which uses the common logger.
     */
    private Logger logger = Logger.get("achievement_log");
    private static final String TAG = TDSAchievementServiceImpl.class.getSimpleName();

    @Override
    public void fetchAllAchievementList(BridgeCallback bridgeCallback) {
        logger.i(TAG, "fetchAllAchievementList");
        TapAchievement.fetchAllAchievementList(new GetAchievementListCallBack() {
            @Override
            public void onGetAchievementList(List<TapAchievementBean> list, AchievementException e) {
                // "error" is always put, holding null on success, so the map carries both keys
                // every time. On failure, the list is stored as the SDK passed it, alongside the
                // error.
                Map<String, Object> result = new HashMap<>(2);
                result.put("error", e==null ? null : e.toJSON());
                result.put("list", list);

                bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(result));
            }
        });
    }

    @Override
    public void fetchUserAchievementList(BridgeCallback bridgeCallback) {
        logger.i(TAG, "fetchUserAchievementList");
        TapAchievement.fetchUserAchievementList(new GetAchievementListCallBack() {
            @Override
            public void onGetAchievementList(List<TapAchievementBean> list, AchievementException e) {
                // Same result shape as fetchAllAchievementList, sent once the SDK invokes the
                // callback.
                Map<String, Object> result = new HashMap<>(2);
                result.put("error", e==null ? null : e.toJSON());
                result.put("list", list);

                bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(result));
            }
        });
    }

    @Override
    public void getLocalAllAchievementList(BridgeCallback bridgeCallback) {
        logger.i(TAG, "getLocalAllAchievementList");
        // Answered synchronously, before this method returns. There is no "error" key because the
        // local read reports none.
        Map<String, Object> result = new HashMap<>(1);
        result.put("list", TapAchievement.getLocalAllAchievementList());

        bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(result));
    }


    @Override
    public void getLocalUserAchievementList(BridgeCallback bridgeCallback) {
        logger.i(TAG, "getLocalUserAchievementList onResult");
        Map<String, Object> result = new HashMap<>(1);
        result.put("list", TapAchievement.getLocalUserAchievementList());

        bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(result));
    }

    @Override
    public void growSteps(String achievementId, int stepsToGrow) {
        logger.i(TAG, "growSteps");
        TapAchievement.growSteps(achievementId, stepsToGrow);
    }

    @Override
    public void init(Activity context, String configJson) {
        Logger.getCommonLogger().i(String.format("TDS SDK init config:%s",configJson));
        try {
            // Missing keys do not throw: optString gives "" and optBoolean gives false. So
            // {"clientID":"a"} builds a config with an empty token and region type 1, and only
            // malformed JSON reaches the catch.
            JSONObject jsonObject = new JSONObject(configJson);
            // region type: 0 for CN, 1 otherwise
            TapAchievement.init(context, new TapConfig.Builder().withAppContext(context)
                            .withClientId(jsonObject.optString("clientID"))
                            .withClientToken(jsonObject.optString("clientToken"))
                            .withRegionType(jsonObject.optBoolean("isCN") ? 0 : 1)
                    .build(),
                    new TapAccountProvider() {
                        // The token is read from the "sessionToken" property each time the SDK
                        // asks, rather than captured when init runs.
                        @Override
                        public AccessToken getAccessToken() {
                            Logger.getCommonLogger().i("Achievement GetAccessToken");
                            String accessToken = TapPropertiesHolder.INSTANCE.getProperty("sessionToken");

                            return new AccessToken(accessToken);
                        }


                        @Override
                        public Observable<Map<String, String>> getUserInfo() {
                            Logger.getCommonLogger().i("Achievement getUserInfo");
                            Map<String, String> result = new HashMap<>(1);

                            // The "objectId" property is read on each call and emitted once as a
                            // single-entry map under "user_id".
                            String objectId = TapPropertiesHolder.INSTANCE.getProperty(
                                    "objectId");

                            result.put("user_id", objectId);
                            return Observable.just(result);
                        }
                    });
        } catch (JSONException e) {
            // On unparsable JSON, the stack trace is printed and TapAchievement.init is never
            // reached. The bridge caller receives nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        logger.i(TAG, "init data");
        TapAchievement.initData();
    }

    @Override
    public void initWithTap(Activity context, String appId, String tapToken) {
        logger.i(TAG, "initWithTap");

    }

    @Override
    public void initWithXD(Activity context, String appId, String xdToken) {
        logger.i(TAG, "initWithXD");

    }

    @Override
    public void makeSteps(String achievementId, int stepsToMake) {
        logger.i(TAG, "makeSteps");
        TapAchievement.makeSteps(achievementId, stepsToMake);
    }

    @Override
    public void reach(String achievementId) {
        logger.i(TAG, "reach");
        TapAchievement.reach(achievementId);
    }

    @Override
    public void registerCallback(BridgeCallback bridgeCallback) {
        logger.i(TAG, "registerCallback");
        // This single bridgeCallback receives every later event: init success, init failure and
        // each achievement status change. Callers read "initCallback" to tell them apart.
        TapAchievement.registerCallback(new AchievementCallback() {
            @Override
            public void onAchievementSDKInitSuccess() {
                Map<String, Object> result = new HashMap<>();
                // true marks an init outcome. Success sends only this key, while failure adds
                // "error".
                result.put("initCallback", true);
                bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(result));
            }

            @Override
            public void onAchievementSDKInitFail(AchievementException e) {
                Map<String, Object> result = new HashMap<>();
                result.put("initCallback", true);
                result.put("error", e.toJSON());
                bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(result));
            }

            @Override
            public void onAchievementStatusUpdate(TapAchievementBean achievement, AchievementException error) {
                Map<String, Object> result = new HashMap<>();
                // false marks a status update. "error" appears only when non-null, and
                // "achievementModel" carries the bean.
                result.put("initCallback", false);
                if (error != null) {
                    result.put("error", error.toJSON());
                }
                result.put("achievementModel", achievement);
                bridgeCallback.onResult(BridgeJsonHelper.object2JsonString(result));
            }
        });
    }

    @Override
    public void setShowToast(boolean showToast) {
        logger.i(TAG, "setShowToast");
        TapAchievement.setShowToast(showToast);
    }

    @Override
    public void showAchievementPage() {
        logger.i(TAG, "showAchievementPage");
        TapAchievement.showAchievementPage();
    }
}
