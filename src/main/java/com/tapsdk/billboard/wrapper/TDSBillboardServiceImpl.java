/*
 * Adapts bridge calls to the TapBillboard API and turns TapBillboard callbacks back into strings
 * for the BridgeCallback. init builds a TapConfig from the JSON config and passes it to
 * TapBillboard.init. openPanel and queryBadgeDetails put each outcome in a map, which
 * BridgeJsonHelper serializes. The custom-link methods keep a map from each callback's hash code
 * to the listener registered for it. That map lets unregistering find the exact listener object
 * that TapBillboard holds.
 */
package com.tapsdk.billboard.wrapper;

import android.app.Activity;

import com.tapsdk.billboard.Callback;
import com.tapsdk.billboard.CustomLinkListener;
import com.tapsdk.billboard.TapBillboard;
import com.tapsdk.billboard.UserInteraction;
import com.tapsdk.billboard.entities.BadgeDetails;
import com.tapsdk.billboard.exceptions.TapBillboardException;
import com.tapsdk.billboard.utils.TapBillboardLogger;
import com.tds.common.annotation.Keep;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.tds.common.entities.Pair;
import com.tds.common.entities.TapBillboardConfig;
import com.tds.common.entities.TapConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TapBillboard bridge. <br/>
 * Implementation of {@link TDSBillboardService}
 */

@Keep
public class TDSBillboardServiceImpl implements TDSBillboardService {

    /**
     * Keyed by the callback's hashCode(). If the same hash code registers again, the earlier
     * listener is unregistered from TapBillboard and the entry replaced.
     */
    Map<Integer, CustomLinkListener> customLinkListenerMap = new HashMap<>();

    @Override
    public void init(Activity activity, String initWithConfig) {
        TapBillboardLogger.d(String.format("TapBillboard Unity Bridge init config:%s", initWithConfig));
        try {
            // A malformed config string throws here, and the outer catch only logs, so
            // TapBillboard.init is never called.
            JSONObject initConfig = new JSONObject(initWithConfig);
            TapConfig.Builder builder = new TapConfig.Builder()
                    .withAppContext(activity)
                    .withClientId(initConfig.optString("clientID"))
                    .withClientToken(initConfig.optString("clientToken"))
                    .withRegionType(initConfig.optBoolean("isCN") ? 0 : 1);
            // Any failure while reading billboardConfig, including a missing billboardConfig
            // object, is only logged. init then goes on with no billboard config on the builder.
            try {

                JSONObject billboardConfig = initConfig.getJSONObject("billboardConfig");
                Set<Pair<String, String>> dimensionSet = new HashSet<>();
                // dimensionSet is optional and is read as an array of [key, value] arrays. For
                // example, [["k","v"],["x"]] yields {(k, v)}, because ["x"] is too short and is
                // skipped. Elements past the second are ignored.
                JSONArray jsonArray = billboardConfig.optJSONArray("dimensionSet");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // An element that is not an array throws here, which drops the whole
                        // billboard config, not just that entry.
                        JSONArray item = jsonArray.getJSONArray(i);
                        if (item == null || item.length() < 2) {
                            continue;
                        }
                        String key = item.getString(0);
                        String value = item.getString(1);
                        dimensionSet.add(Pair.create(key, value));
                    }
                }
                TapBillboardLogger.d(String.format("dimensionSet:%s", dimensionSet.toString()));
                builder.withBillboardConfig(
                        new TapBillboardConfig.Builder()
                                .withDimensionSet(dimensionSet)
                                .withTemplate(billboardConfig.optString("template"))
                                .withServerUrl(billboardConfig.optString("serverUrl"))
                                .build());
            } catch (Exception e) {
                TapBillboardLogger.e("Extract TapBillboardConfig fail");
            }

            TapBillboard.init(builder.build());
        } catch (JSONException e) {
            TapBillboardLogger.e(e.toString());
        }
    }

    @Override
    public void openPanel(Activity activity, BridgeCallback callback) {
        TapBillboardLogger.d("TapBillboard Unity Bridge openPanel");
        TapBillboard.openPanel(activity, new Callback<Void>() {
            // The error's code and message become a JSON object stored as a string under "error",
            // so the receiver has to parse that value a second time.
            @Override
            public void onError(TapBillboardException error) {
                Map<String, String> resultMap = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", error.code);
                    jsonObject.put("error_description", error.message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resultMap.put("error", jsonObject.toString());

                TapBillboardLogger.d(String.format("TapBillboard openPanel onError:%s", BridgeJsonHelper.object2JsonString(resultMap)));
                callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
            }

            @Override
            public void onSuccess(Void data) {
                // Success carries only an "error" key, set to null.
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("error", null);
                callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
            }
        }, new UserInteraction() {
            @Override
            public void onClose() {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("user_interaction", 1);
                resultMap.put("action_name", "close");
                callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
            }
        });
    }

    @Override
    public void queryBadgeDetails(BridgeCallback callback) {
        TapBillboardLogger.d("TapBillboard Unity Bridge queryBadgeDetails");
        TapBillboard.getBadgeDetails(new Callback<BadgeDetails>() {
            @Override
            public void onError(TapBillboardException error) {
                Map<String, Object> resultMap = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", error.code);
                    jsonObject.put("error_description", error.message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resultMap.put("error", jsonObject.toString());
                // badgeDetails is set to null here so that error and success results carry the
                // same two keys.
                resultMap.put("badgeDetails", null);

                TapBillboardLogger.d(String.format("TapBillboard queryBadges onError:%s", BridgeJsonHelper.object2JsonString(resultMap)));
                callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
            }

            @Override
            public void onSuccess(BadgeDetails data) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("error", null);
                resultMap.put("badgeDetails", data);
                callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
            }
        });
    }

    @Override
    public void registerCustomLinkListener(BridgeCallback callback) {
        TapBillboardLogger.d("TapBillboard Unity Bridge registerCustomLinkListener");
        CustomLinkListener listener = new CustomLinkListener() {
            @Override
            public void onCustomUrlClick(String link) {
                TapBillboardLogger.d("customLink clicked:" + link);
                // Each click passes the raw link string, not JSON, to the callback.
                callback.onResult(link);
            }
        };
        // A callback registered again replaces its earlier listener.
        CustomLinkListener earlier = customLinkListenerMap.put(callback.hashCode(), listener);
        // Unregistering the replaced listener before registering the new one leaves only one
        // TapBillboard listener per key, so a click is not delivered twice.
        if (earlier != null) {
            TapBillboard.unRegisterCustomLinkListener(earlier);
        }
        TapBillboard.registerCustomLinkListener(listener);
    }

    @Override
    public void unRegisterCustomLinkListener(BridgeCallback callback) {
        TapBillboardLogger.d("TapBillboard Unity Bridge unRegisterCustomLinkListener");
        Integer hashCode = callback.hashCode();
        // A callback that was never registered, or was already removed, is a no-op.
        if (customLinkListenerMap.containsKey(hashCode)) {
            TapBillboard.unRegisterCustomLinkListener(customLinkListenerMap.get(hashCode));
            customLinkListenerMap.remove(hashCode);
        }
    }
}
