/*
 * Implements the billboard feature. init sets the server host from the region and the first eight
 * characters of the client id, registers two HTTP clients with Skynet, and preloads the panel URL
 * before marking the instance initialized. getBadgeDetails serves badge data from a five-minute
 * in-memory cache or fetches it through BadgeModel. openPanel uses the result's close-button image
 * to show one TapBillboardDialogFragment, pointed at a URL that carries Base64-encoded business
 * and track queries. The dialog's callbacks pass custom links to the registered listeners, clear
 * the red dot and submit a reading record when dismissed as read, and report a close event.
 */
package com.tapsdk.billboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.tapsdk.billboard.entities.BadgeDetails;
import com.tapsdk.billboard.exceptions.TapBillboardException;
import com.tapsdk.billboard.model.BadgeModel;
import com.tapsdk.billboard.ui.TapBillboardDialogFragment;
import com.tds.common.browser.PreLoader;
import com.tds.common.entities.Pair;
import com.tds.common.entities.TapConfig;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;
import com.tds.common.net.util.HostReplaceUtil;
import com.tds.common.net.util.HttpUtil;
import com.tds.common.oauth.RegionType;
import com.tds.common.oauth.utils.RegionUtil;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.Scheduler;
import rx.schedulers.Schedulers;
import com.tds.common.utils.ActivityUtils;
import com.tds.common.utils.DeviceUtils;
import com.tds.common.utils.GUIDHelper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapBillboardImpl implements ITapBillboard {

    private static final String TAG = "TapBillboard";
    /**
     * Supplied by init. For any non-zero regionType, init also overwrites
     * tapBillboardConfig.serverUrl, which generateTargetUrl reads afterwards.
     */
    private TapConfig tapConfig;
    /**
     * Set true only at the end of init, so getBadgeDetails, openPanel and trackCloseEvent refuse
     * to work until the clients are registered and the preload has started. It is volatile so the
     * scheduler and main threads see the write.
     */
    private volatile boolean initialized = false;

    private BadgeModel badgeModel = new BadgeModel();
    /**
     * -1 marks the cache as stale. getBadgeDetails resets it before every network fetch, so only a
     * successful response stores a new timestamp.
     */
    private long lastUpdateTime = -1; // 上次更新时间

    /**
     * Static, so every instance shares it. It has one worker thread, so subscriptions to
     * getBadgeDetails run their cache check one at a time.
     */
    static Scheduler single = Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * Five minutes in milliseconds (5 * 60 * 1000 = 300000). A cached BadgeDetails younger than
     * this is reused instead of queried again.
     */
    private static final long FETCH_BADGE_INFO_INTERVAL = 5 * 60 * 1000L;

    /**
     * Last fetched details. onDismiss also changes it by setting showRedDot to 0, so a cache hit
     * after a read reports no red dot.
     */
    private volatile BadgeDetails badgeInfos = null;

    /**
     * Non-null while a panel is showing. openPanelReal skips opening another while it is added,
     * and onDismiss nulls it.
     */
    TapBillboardDialogFragment billboardDialogFragment;

    /**
     * Being a set, the same listener object is notified at most once per custom URL click.
     */
    private Set<CustomLinkListener> listenerSet = new HashSet<>();

    @Override
    public Observable<BadgeDetails> getBadgeDetails() {
        if (!initialized) {
            return Observable.error(new IllegalStateException("TapBillboard not initialized"));
        }
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        })
                .flatMap(new Func1<Void, Observable<? extends BadgeDetails>>() {
                    @Override
                    public Observable<? extends BadgeDetails> call(Void aVoid) {
                        if (badgeInfos != null && lastUpdateTime != -1
                                && System.currentTimeMillis() - lastUpdateTime < FETCH_BADGE_INFO_INTERVAL) {
                            return Observable.just(badgeInfos);
                        }
                        // Invalidate first, so the timestamp is restored only by the map step
                        // below after a response arrives.
                        lastUpdateTime = -1;
                        return badgeModel.queryBadgeDetailsAsync(tapConfig.clientId,
                                GUIDHelper.INSTANCE.getUID(),
                                tapConfig.tapBillboardConfig.dimensionSet,
                                tapConfig.tapBillboardConfig.template,
                                tapConfig.clientToken);
                    }
                })
                .map(new Func1<BadgeDetails, BadgeDetails>() {
                    @Override
                    public BadgeDetails call(BadgeDetails badgeDetails) {
                        // Cache hits also pass through this step, so reusing the cached value
                        // refreshes lastUpdateTime too.
                        badgeInfos = badgeDetails;
                        lastUpdateTime = System.currentTimeMillis();
                        return badgeDetails;
                    }
                })
                .subscribeOn(single);
    }

    /**
     * Builds the business query: lang when non-empty, dimension_list as a JSON array of one-entry
     * objects, template only when it is navigate or image, and the client token under
     * query_nameless. Pairs with empty keys or values are dropped, the rest are joined as k=v with
     * &, and the result is Base64-encoded URL-safe without padding or line breaks. Values are not
     * percent-encoded, and the HashMap gives no fixed pair order.
     */
    private String generateBusinessParams() {
        String lang = LocalizeManager.getPreferredLanguageString();
        String template = tapConfig.tapBillboardConfig.template;

        Map<String, String> businessParams = new HashMap<>();

        if (lang != null && lang.length() > 0) {
            businessParams.put("lang", lang);
        }
        if (tapConfig.tapBillboardConfig.dimensionSet.size() > 0) {
            JSONArray array = new JSONArray();
            for (Pair dimension : tapConfig.tapBillboardConfig.dimensionSet) {
                JSONObject dimensionObj = new JSONObject();
                try {
                    dimensionObj.put((String) dimension.first, dimension.second);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(dimensionObj);
            }
            businessParams.put("dimension_list", array.toString());
        }
        if (template != null && template.length() > 0) {
            // Any other template, for example banner, is left out of the query.
            if (template.equals("navigate") || template.equals("image")) {
                businessParams.put("template", template);
            }
        }

        // A null or empty token is skipped by the join below, like any other empty value.
        businessParams.put("query_nameless", tapConfig.clientToken);

        StringBuilder queries = new StringBuilder();
        // join k=v
        for (Map.Entry<String, String> entry : businessParams.entrySet()) {
            if (entry.getKey() == null || entry.getKey().length() == 0) {
                continue;
            }
            if (entry.getValue() == null || entry.getValue().length() == 0) {
                continue;
            }
            if (queries.length() != 0) {
                queries.append('&');
            }
            queries.append(entry.getKey()).append('=').append(entry.getValue());
        }
        Log.d(TAG, "business:" + queries.toString());
        return new String(Base64.encode(queries.toString().getBytes(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE), StandardCharsets.UTF_8);
    }

    /**
     * Device description for the panel URL, joined and encoded the same way as the business query.
     * DEVICEID is added only once GUIDHelper is initialized; before that the query simply lacks
     * it.
     */
    private String generateTrackParams() {
        Map<String, String> params = new HashMap<>();

        params.put("OS", "Android");
        params.put("SV", Build.VERSION.RELEASE);
        params.put("DEB", Build.MANUFACTURER);
        params.put("DEM", Build.MODEL);
        params.put("SDKVC", "31605001");

        if (GUIDHelper.INSTANCE.initialized()) {
            params.put("DEVICEID", GUIDHelper.INSTANCE.getUID());
        }

        StringBuilder queries = new StringBuilder();
        // join k=v
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getKey().length() == 0) {
                continue;
            }
            if (entry.getValue() == null || entry.getValue().length() == 0) {
                continue;
            }
            if (queries.length() != 0) {
                queries.append('&');
            }
            queries.append(entry.getKey()).append('=').append(entry.getValue());
        }
        Log.d(TAG, "track:" + queries.toString());
        return new String(Base64.encode(queries.toString().getBytes(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE), StandardCharsets.UTF_8);
    }

    private String generateTargetUrl() {
        String serverUrl = tapConfig.tapBillboardConfig.serverUrl + "/webapp/";
        if (!serverUrl.endsWith("/")) {
            serverUrl = serverUrl + '/';
        }
        String targetUrl = serverUrl + tapConfig.clientId;

        Map<String, String> parameters = new TreeMap<>();
        parameters.put("business", generateBusinessParams());
        parameters.put("track", generateTrackParams());

        return HttpUtil.buildUrl(targetUrl, parameters);
    }

    @Override
    public void openPanel(final Activity activity, final Callback<Void> callback, UserInteraction userInteraction) {
        if (!initialized) {
            callback.onError(new TapBillboardException(new IllegalStateException("TapBillboard not initialized")));
            return;
        }
        getBadgeDetails().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BadgeDetails>() {
                    @Override
                    public void call(BadgeDetails badgeDetails) {
                        openPanelReal(activity, callback, badgeDetails.closeButtonImg, userInteraction);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onError(new TapBillboardException(throwable));
                    }
                });
    }

    @Override
    public void registerCustomLinkListener(CustomLinkListener listener) {
        if (listenerSet.contains(listener)) {
            return;
        }
        listenerSet.add(listener);
    }

    @Override
    public void unRegisterCustomLinkListener(CustomLinkListener listener) {
        listenerSet.remove(listener);
    }

    /**
     * Overload with no UserInteraction, so a close only sends the track event.
     */
    private void openPanelReal(final Activity activity, final Callback<Void> callback, String closeButtonImg) {
        openPanelReal(activity, callback, closeButtonImg, null);
    }

    /**
     * Runs on the main thread, where openPanel delivers it, because it shows a fragment. If a
     * panel is already added it returns without touching callback, so a second openPanel gets
     * neither success nor error.
     */
    private void openPanelReal(final Activity activity, final Callback<Void> callback, String closeButtonImg, final UserInteraction userInteraction) {
        if (billboardDialogFragment != null && billboardDialogFragment.isAdded()) {
            return;
        }
        // The URL is rebuilt on each open, so it picks up the current language and device id.
        billboardDialogFragment = TapBillboardDialogFragment.newInstance(generateTargetUrl(), closeButtonImg, tapConfig.clientId);
        billboardDialogFragment.setWebCallback(new TapBillboardDialogFragment.WebCallback() {
            @Override
            public void onCustomUrlClick(String url) {
                // Every registered listener gets the same URL, in set iteration order.
                for (CustomLinkListener originListener : listenerSet) {
                    originListener.onCustomUrlClick(url);
                }
            }

            @Override
            public void onDismiss(boolean read) {
                // 消除红点
                billboardDialogFragment = null;
                if (read && badgeInfos != null) {
                    badgeInfos.showRedDot = 0;
                }
                // 提交阅读记录
                if (read) {
                    // Fire-and-forget: the fixed value 1 is sent on an io thread and both result
                    // and error are discarded, and nothing here retries a failed submit.
                    badgeModel.submitReadingRecord(tapConfig.clientId,
                                    GUIDHelper.INSTANCE.getUID(),
                                    1,
                                    tapConfig.clientToken)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                                @Override
                                public void call(String s) {
                                    // ignore result
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // ignore error
                                }
                            });
                }
            }

            @Override
            public void onClose() {
                // The close event is reported before the caller's onClose runs. trackCloseEvent
                // skips it if the activity is no longer alive.
                trackCloseEvent(activity);
                if (userInteraction != null) {
                    userInteraction.onClose();
                }
            }
        });
        // Uses the platform FragmentManager. Success is reported as soon as show is called, not
        // after the dialog appears.
        billboardDialogFragment.show(activity.getFragmentManager(), "TapBillboardDialogFragment");
        callback.onSuccess(null);
    }

    @Override
    public void init(TapConfig config) {
        this.tapConfig = config;
        if (tapConfig.regionType != 0) {
            String serverUrl = "https://{client_id}.billboard.intl.example";
            serverUrl = serverUrl.replace("{client_id}",
                    config.clientId.substring(0, Math.min(config.clientId.length(), 8)));
            serverUrl = HostReplaceUtil.getInstance().getReplacedHost(serverUrl);
            tapConfig.tapBillboardConfig.serverUrl = serverUrl;
        }
        initSkynet();

        String targetUrl = generateTargetUrl();
        // Starts loading the panel page ahead of the first openPanel.
        PreLoader.getInstance().preload(targetUrl);
        this.initialized = true;
    }

    /**
     * Registers two named Skynet clients: TapBillboardSDK, using the same eight-character host
     * rule as init, and TapBillboardTrackSDK, which trackCloseEvent looks up by name. Both hosts
     * go through HostReplaceUtil. The track host is chosen with RegionUtil.getRegionType, not the
     * raw regionType == 0 test.
     */
    private void initSkynet() {
        // 初始化Skynet
        TdsHttp.Client client = TdsHttp.newClientBuilder().build();
        String baseUrl;
        if (this.tapConfig.regionType == 0) {
            baseUrl = "https://{client_id}.billboard.cn.example";
            baseUrl = baseUrl.replace("{client_id}",
                    this.tapConfig.clientId.substring(0, Math.min(this.tapConfig.clientId.length(), 8)));
        } else {
            baseUrl = "https://{client_id}.billboard.intl.example";
            baseUrl = baseUrl.replace("{client_id}",
                    this.tapConfig.clientId.substring(0, Math.min(this.tapConfig.clientId.length(), 8)));
        }

        baseUrl = HostReplaceUtil.getInstance().getReplacedHost(baseUrl);

        TdsApiClient tdsApiClient = new TdsApiClient.Builder()
                .baseUrl(baseUrl)
                .tdsClient(client)
                .build();
        Skynet.getInstance().registerTdsClient("TapBillboardSDK", tdsApiClient);

        // 上报track事件

        {
            TdsHttp.Client trackClient = TdsHttp.newClientBuilder().build();
            String trackBaseUrl;
            if (RegionUtil.getRegionType(this.tapConfig.regionType)
                    == RegionType.CN) {
                trackBaseUrl = "https://track-log.cn.example";
            } else {
                trackBaseUrl = "https://track-log.intl.example";
            }
            trackBaseUrl = HostReplaceUtil.getInstance().getReplacedHost(trackBaseUrl);
            // 初始化Skynet Sdk
            TdsApiClient trackApiClient = new TdsApiClient.Builder()
                    .baseUrl(trackBaseUrl)
                    .tdsClient(trackClient)
                    .build();
            Skynet.getInstance()
                    .registerTdsClient("TapBillboardTrackSDK",
                            trackApiClient);
        }
    }

    /**
     * Packs client and device identity into one k=v&k=v string, sent as the XUA track parameter.
     * Unlike the query builders, it skips no empty or null values, and the pair order is
     * unspecified. PN is tdsBillboard for regionType 0 and tdsBillboardIntl otherwise.
     */
    private String getXUA() {
        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("V", "1");
        requestHeaders.put("PN", tapConfig.regionType == 0
                ? "tdsBillboard" : "tdsBillboardIntl");
        requestHeaders.put("LANG", LocalizeManager.getPreferredLanguageString());
        requestHeaders.put("UID", GUIDHelper.INSTANCE.getUID());
        requestHeaders.put("PLT", "Android");
        requestHeaders.put("DEB", Build.MANUFACTURER);
        requestHeaders.put("DEM", Build.MODEL);
        requestHeaders.put("OSV", Build.VERSION.RELEASE);
        requestHeaders.put("SDKVC", "31605001");
        requestHeaders.put("CID", tapConfig.clientId);

        StringBuilder xua = new StringBuilder();
        for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
            if (xua.length() != 0) {
                xua.append("&");
            }
            xua.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return xua.toString();
    }

    /**
     * Sends a click/close event as a GET to the track log store. It returns silently before init
     * or when the activity is no longer alive, because the activity's configuration supplies the
     * orientation.
     */
    private void trackCloseEvent(Activity activity) {
        if (!initialized) {
            return;
        }

        if (ActivityUtils.isActivityNotAlive(activity)) {
            return;
        }

        TdsApiClient apiClient = Skynet.getInstance().getTdsApiClient("TapBillboardTrackSDK");

        Map<String, String> params = new HashMap<>();
        params.put("APIVersion", "0.6.0");
        params.put("XUA", getXUA());
        params.put("client_id", tapConfig.clientId);
        params.put("os", "Android");
        params.put("sv", Build.VERSION.RELEASE);
        params.put("dv", DeviceUtils.getManufacturer());
        params.put("md", DeviceUtils.getModel());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("t_log_id", UUID.randomUUID().toString());
        params.put("sdk_vc", "31605001");
        // Only portrait maps to 1; landscape and any other orientation value map to 2.
        params.put("orientation", activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "1" : "2");
        params.put("template", this.tapConfig.tapBillboardConfig.template);
        params.put("area", RegionUtil.getRegionType(tapConfig.regionType).equals(RegionType.CN) ? "cn" : "intl");

        params.put("action", "click");
        params.put("type", "close");

        // Fire-and-forget: the call runs on an io thread and both result and error are ignored.
        apiClient.getAsync("/logstores/web_tds_logs/track", params, new HashMap<>()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String string) {
                        // ignore result
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // ignore error
                    }
                });
    }
}
