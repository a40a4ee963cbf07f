/*
 * Implements the payment entry point. init stores the application, config and user provider,
 * builds and registers an HTTP client, and marks the instance ready; only then may products be
 * queried or purchases started. Product queries go to the SKU model with the preferred language
 * and the configured region. A purchase branches on region: for CN it builds billing parameters
 * off the main thread and opens a web dialog on a cashier URL built locally, and elsewhere it
 * creates an order on the server and opens the returned pay URL. Dialog outcomes and order errors
 * reach the caller's PurchaseCallback as a code and a message.
 */
package com.tapsdk.payment;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.tapsdk.payment.constants.Constants;
import com.tapsdk.payment.entities.BillingFlowParams;
import com.tapsdk.payment.entities.CreateOrderResult;
import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.model.OrderModel;
import com.tapsdk.payment.model.SkuModel;
import com.tapsdk.payment.ui.TapPaymentDialogFragment;
import com.tapsdk.payment.utils.FastClickHelper;
import com.tapsdk.payment.utils.TapPaymentLogger;
import com.tds.common.account.LCAccount;
import com.tds.common.account.TdsAccount;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;
import com.tds.common.net.XUAParams;
import com.tds.common.net.exception.ServerException;
import com.tds.common.net.intercerptor.AddXUAInterceptor;
import com.tds.common.net.intercerptor.AuthInterceptor;
import com.tds.common.net.util.HostReplaceUtil;
import com.tds.common.net.util.HttpUtil;
import com.tds.common.oauth.RegionType;
import com.tds.common.oauth.utils.RegionUtil;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.tds.common.utils.DeviceUtils;
import com.tds.common.utils.GUIDHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TapPaymentImpl implements ITapPayment {
    public final static String TAG = "TapPaymentImpl";
    private Application application;
    private TapConfig tapConfig;
    private TDSUserProvider tdsUserProvider;
    /**
     * Language codes the payment pages accept, fourteen in all. switchLanguage checks new codes
     * against this set, and getPreferredLangId only returns members of it, either the explicit
     * choice or a mapped fallback.
     */
    private Set<String> paymentSupportedLanguageSet = new HashSet<String>(Arrays.asList(
            "zh_CN",
            "zh_TW",
            "en_US",
            "th_TH",
            "id_ID",
            "es_ES",
            "pt_PT",
            "fr",
            "ru",
            "de",
            "tr",
            "ms_MY",
            "ja_JP",
            "ko_KR"
    ));
    /**
     * Explicit language choice, taken from config or from switchLanguage. Any value outside the
     * supported set, including this empty default, makes getPreferredLangId fall back to the
     * system language.
     */
    private String languageId = "";

    private final SkuModel skuModel = new SkuModel();
    private final OrderModel orderModel = new OrderModel();

    /**
     * Shared by both dialog paths. When isFastClick reports true, the launch is dropped silently
     * and the purchase callback is never called.
     */
    private FastClickHelper fastClickHelper = new FastClickHelper();

    /**
     * Set only at the end of init, after initSkynet returns. If client setup throws, the instance
     * stays not ready, and launchBillingFlow and both queries throw IllegalStateException.
     */
    private boolean initialized = false;

    /**
     * Returns the explicit language when it is supported. Otherwise it maps the device language
     * string by prefix: zh-Hans-CN gives zh_CN, zh-Hant-TW gives zh_TW, and an empty or unmatched
     * string gives en_US.
     */
    private String getPreferredLangId() {
        if (paymentSupportedLanguageSet.contains(languageId)) {
            return languageId;
        } else {
            // 获取当前系统语言
            String currentLanguage = DeviceUtils.getCurLanguageDisplayName();
            if (TextUtils.isEmpty(currentLanguage)) {
                return "en_US";
            }
            if (currentLanguage.startsWith("zh")) {
                // zh-CN zh-Hans zh-Hans-CN
                if (currentLanguage.toLowerCase().contains("cn")
                        && !currentLanguage.toLowerCase().contains("hant")) {
                    return "zh_CN";
                } else {
                    return "zh_TW";
                }
            } else if (currentLanguage.startsWith("th")) {
                return "th_TH";
            } else if (currentLanguage.startsWith("id") || currentLanguage.startsWith("in")) {
                return "id_ID";
            } else if (currentLanguage.startsWith("es")) {
                return "es_ES";
            } else if (currentLanguage.startsWith("pt")) {
                return "pt_PT";
            } else if (currentLanguage.startsWith("fr")) {
                return "fr";
            } else if (currentLanguage.startsWith("ru")) {
                return "ru";
            } else if (currentLanguage.startsWith("de")) {
                return "de";
            } else if (currentLanguage.startsWith("tr")) {
                return "tr";
            } else if (currentLanguage.startsWith("ms")) {
                return "ms_MY";
            } else if (currentLanguage.startsWith("ja")) {
                return "ja_JP";
            } else if (currentLanguage.startsWith("ko")) {
                return "ko_KR";
            }
            return "en_US";
        }
    }

    /**
     * Builds the cashier page address: it picks the host by the configured region, passes it
     * through HostReplaceUtil, then appends /payment/cashier.
     */
    private String getWebUrl() {

        String path;

        RegionType regionType = RegionUtil.getRegionType(tapConfig.regionType);

        // 根据节点信息选择对应的域名路径
        if (regionType == RegionType.CN) {
            path = "https://web-mainland.example";
        } else {
            path = "https://api-global.example";
        }

        // 使用域名替换工具获取目标路径
        path = HostReplaceUtil.getInstance().getReplacedHost(path);

        // 返回最终的自定义域名URL
        return path + "/payment/cashier";
    }

    /**
     * Opens the CN cashier dialog. OrderModel assembles the pay URL from the cashier address, the
     * client credentials, the billing parameters and the session token. toSafeBase64 then rewrites
     * its query string before the dialog loads it.
     */
    private void gotoPayCN(Activity activity, BillingFlowParams billingFlowParams, PurchaseCallback purchaseCallback) {
        if (fastClickHelper.isFastClick()) {
            return;
        }
        TapPaymentDialogFragment tapPaymentDialogFragment = TapPaymentDialogFragment.newInstance(toSafeBase64(
                orderModel.createPayUrl(
                        getWebUrl(),
                        tapConfig.clientId,
                        tapConfig.clientToken,
                        billingFlowParams,
                        tdsUserProvider.getSessionToken()
                )
        ), this.tapConfig.tapPaymentConfig.getWxAuthorizedDomainName());
        // Failure reports code 1 with the web message. Success reports 0 with an empty message,
        // and cancel also reports 0 but with the text user cancel, so callers can tell those two
        // apart only by the message.
        tapPaymentDialogFragment.setWebPayCallback(new TapPaymentDialogFragment.WebPayCallback() {
            @Override
            public void payFail(String message, String result) {
                TapPaymentLogger.d("receive Web fail result:" + result);
                purchaseCallback.onPurchaseUpdated(1, message);
            }

            @Override
            public void paySuccess(String result) {
                TapPaymentLogger.d("receive Web success result:" + result);
                purchaseCallback.onPurchaseUpdated(0, "");
            }

            @Override
            public void userCancel(String result) {
                TapPaymentLogger.d("receive Web user-cancel result:" + result);
                purchaseCallback.onPurchaseUpdated(0, "user cancel");
            }
        });
        tapPaymentDialogFragment.show(activity.getFragmentManager(), "TapPaymentDialogFragment");
    }

    /**
     * Non-CN counterpart of gotoPayCN. The URL from the server order is passed on unchanged, with
     * a third argument of true that the CN path does not pass, and the callback codes match those
     * of gotoPayCN.
     */
    private void gotoPayIO(Activity activity, String url, PurchaseCallback purchaseCallback) {
        if (fastClickHelper.isFastClick()) {
            return;
        }
        TapPaymentDialogFragment tapPaymentDialogFragment = TapPaymentDialogFragment.newInstance(url, this.tapConfig.tapPaymentConfig.getWxAuthorizedDomainName(), true);
        tapPaymentDialogFragment.setWebPayCallback(new TapPaymentDialogFragment.WebPayCallback() {
            @Override
            public void payFail(String message, String result) {
                TapPaymentLogger.d("receive Web fail result:" + result);
                purchaseCallback.onPurchaseUpdated(1, message);
            }

            @Override
            public void paySuccess(String result) {
                TapPaymentLogger.d("receive Web success result:" + result);
                purchaseCallback.onPurchaseUpdated(0, "");
            }

            @Override
            public void userCancel(String result) {
                TapPaymentLogger.d("receive Web user-cancel result:" + result);
                purchaseCallback.onPurchaseUpdated(0, "user cancel");
            }
        });
        tapPaymentDialogFragment.show(activity.getFragmentManager(), "TapPaymentDialogFragment");
    }

    /**
     * Builds the HTTP client for payment requests and registers it with Skynet under the name
     * TapPayment. Interceptors are added in this order: URL rebuild, account auth, then the common
     * X-UA headers.
     */
    private void initSkynet() {
        //region Register TDS Client
        TdsHttp.Client tapSDKHttpClient = TdsHttp.newClientBuilder()
                .trustAllCerts(false)
                .addInterceptor(new TdsHttp.Interceptor() {
                    @Override
                    public TdsHttp.Response intercept(Chain chain) throws IOException {
                        // Rebuilds each request through HttpUtil.buildUrl with an empty
                        // extra-parameter map, copying headers, method and body, so only the URL
                        // can differ from the original.
                        TdsHttp.Request originalRequest = chain.request();
                        String newUrl = HttpUtil.buildUrl(originalRequest.url(), new HashMap<String, String>());
                        TdsHttp.Request.Builder requestBuilder = new TdsHttp.Request.Builder();
                        requestBuilder.url(newUrl);
                        requestBuilder.addHeaders(originalRequest.headers);
                        requestBuilder.method(originalRequest.method(), originalRequest.body);
                        TdsHttp.Request newRequest = requestBuilder.build();
                        return chain.proceed(newRequest);
                    }
                })
                .addInterceptor(new AuthInterceptor(new AuthInterceptor.TDSAccountProvider() {
                    @Override
                    public TdsAccount<?> getTdsAccount() {
                        // Supplies an account only when a session token exists. A null provider, a
                        // null or empty token, or any exception while reading it makes this method
                        // return null.
                        try {
                            if (tdsUserProvider != null) {
                                String sessionToken = tdsUserProvider.getSessionToken();
                                if (sessionToken != null && !sessionToken.isEmpty()) {
                                    return new LCAccount(tapConfig.clientId, tapConfig.clientToken, sessionToken);
                                }
                            }
                        } catch (Exception e) {
                            System.out.println(e.toString());
                        }
                        return null;
                    }
                }))
                .addInterceptor(new AddXUAInterceptor(makeCommonHeaders(this.application)))
                .build();

        String path;

        RegionType regionType = RegionUtil.getRegionType(tapConfig.regionType);

        // 根据节点信息选择对应的域名路径
        if (regionType == RegionType.CN) {
            path = "https://api-mainland.example";
        } else {
            path = "https://api-global.example";
        }

        // 替换路径中的客户端ID占位符
        path = path.replace("{client_id}", tapConfig.clientId);

        // 使用域名替换工具获取目标路径
        path = HostReplaceUtil.getInstance().getReplacedHost(path);

        // The region host, after replacement, becomes the base URL for every request sent through
        // this client.
        TdsApiClient tdsApiClient = new TdsApiClient.Builder()
                .baseUrl(path)
                .tdsClient(tapSDKHttpClient)
                .build();

        Skynet.getInstance().registerTdsClient("TapPayment", tdsApiClient);
    }

    /**
     * Reads the boolean meta-data flag com.tapsdk.tapdb.loader from the app manifest. A missing
     * key yields false, and a missing meta-data bundle or a failed lookup is caught and also
     * yields false.
     */
    private boolean isTapDBComponentLoaded(Application application) {
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getBoolean("com.tapsdk.tapdb.loader");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the common X-UA parameters and is called again on every CN launch. GUIDHelper is
     * initialised first. When the TapDB flag is set, the TapDB ISC service class is registered,
     * and the hasService check stops a second registration on later calls.
     */
    private XUAParams makeCommonHeaders(final Application application) {
        GUIDHelper.INSTANCE.init(application);
        final boolean isTapDBLoaded = isTapDBComponentLoaded(application);
        if (isTapDBLoaded) {
            try {
                if (!IscServiceManager.hasService("com.tds.tapdb.IscTapDBService")) {
                    IscServiceManager.register(Class.forName("com.tds.tapdb.IscTapDBService"));
                }
            } catch (ClassNotFoundException e) {
                // no-op
            }
        }
        XUAParams params = XUAParams.getCommonXUAParams(
                "TapPayment",
                BuildConfig.SDK_VERSION_CODE,
                BuildConfig.SDK_VERSION_NAME
        );
        // The device id is looked up each time the observer is asked for it. It comes back as an
        // empty string when TapDB is not flagged or the ISC call throws IscException.
        params.setTapDBDataObserver(new XUAParams.TapDBDataObserver() {
            @Override
            public String getTapDBDeviceId() {
                if (isTapDBLoaded) {
                    try {
                        return (String) IscServiceManager.service("TapDB").method("queryTapDBDeviceId").call(application);
                    } catch (IscException e) {
                        // no-op
                    }
                }
                return "";
            }
        });
        return params;
    }

    /**
     * Replaces the whole query string with one purchase_ref parameter that holds its URL-safe
     * Base64 form, without padding or line breaks; protocol, host, port, path and fragment are
     * kept. For example, query a=1 becomes purchase_ref=YT0x. A URL without a query keeps only its
     * path, and a malformed URL gives an empty string.
     */
    private String toSafeBase64(String url) {
        try {
            URL newUrl = new URL(url);
            String pathString = newUrl.getPath();
            if (newUrl.getQuery() != null) {
                pathString += "?" + "purchase_ref=" + new String(
                        Base64.encode(newUrl.getQuery().getBytes(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE),
                        StandardCharsets.UTF_8);
            }
            if (newUrl.getRef() != null) {
                pathString += "#" + newUrl.getRef();
            }
            // getPort returns -1 when no port is given explicitly. Passing -1 back to the URL
            // constructor means the default port, so no port is added to the text.
            return new URL(newUrl.getProtocol(), newUrl.getHost(), newUrl.getPort(), pathString).toString();
        } catch (MalformedURLException ignored) {
            return "";
        }
    }

    /**
     * Must run before every other public call. It captures the collaborators, takes the configured
     * language when a payment config is present, then sets up the HTTP client.
     */
    @Override
    public void init(
            Application application,
            TapConfig tapConfig,
            TDSUserProvider tdsUserProvider
    ) {
        this.application = application;
        this.tapConfig = tapConfig;
        this.tdsUserProvider = tdsUserProvider;

        if (tapConfig.tapPaymentConfig != null) {
            this.languageId = tapConfig.tapPaymentConfig.getLanguage();
        }

        initSkynet();

        initialized = true;
    }


    @Override
    public boolean isReady() {
        return initialized;
    }

    /**
     * Readiness and the callback are checked at call time, and either failure throws
     * IllegalStateException. The raw Observable and Action1 types let both region branches share
     * one subscribe call, even though they emit different element types.
     */
    @Override
    public void launchBillingFlow(
            final Activity activity,
            final SkuDetails skuDetails,
            final String roleId,
            final String serverId,
            final String extra,
            final PurchaseCallback purchaseCallback) {
        if (!isReady()) {
            throw new IllegalStateException("TapPayment is not ready");
        }
        if (purchaseCallback == null) {
            throw new IllegalStateException("No registered listener");
        }

        RegionType regionType = RegionUtil.getRegionType(tapConfig.regionType);

        Observable observable;
        Action1 action;
        Action1<Throwable> errorAction;
        if (regionType.equals(RegionType.CN)) {
            // The CN branch builds its billing parameters inside the observable. That way
            // makeCommonHeaders, with its package and ISC lookups, runs on the io scheduler, and
            // the dialog then opens on the main thread. No server order is created on this path.
            observable = Observable.create(new Observable.OnSubscribe<BillingFlowParams>() {
                @Override
                public void call(Subscriber<? super BillingFlowParams> subscriber) {
                    BillingFlowParams billingFlowParams = new BillingFlowParams.Builder()
                            .withClientId(tapConfig.clientId)
                            .withSkuId(skuDetails.goodsOpenId)
                            .withSkuName(skuDetails.goodsConfig.goodsName)
                            .withSkuDesc(skuDetails.goodsConfig.goodsDescription)
                            .withPriceAmount(skuDetails.goodsPrice.goodsPriceAmount)
                            .withPriceCurrency(skuDetails.goodsPrice.goodsPriceCurrency)
                            .withRoleId(roleId)
                            .withServerId(serverId)
                            .withExtra(extra)
                            .withRegionId(tapConfig.tapPaymentConfig.getRegionId())
                            .withLanguageId(getPreferredLangId())
                            .withXuaParam(makeCommonHeaders(application).getXUAValue())
                            .build();
                    subscriber.onNext(billingFlowParams);
                    subscriber.onCompleted();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            action = new Action1<BillingFlowParams>() {
                @Override
                public void call(BillingFlowParams billingFlowParams) {
                    gotoPayCN(activity, billingFlowParams, purchaseCallback);
                }
            };
            errorAction = new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            };
        } else {
            // Outside CN the parameters carry no X-UA value and go to OrderModel.createOrder. The
            // order result supplies the pay URL that the dialog opens.
            BillingFlowParams billingFlowParams = new BillingFlowParams.Builder()
                    .withClientId(tapConfig.clientId)
                    .withSkuId(skuDetails.goodsOpenId)
                    .withSkuName(skuDetails.goodsConfig.goodsName)
                    .withSkuDesc(skuDetails.goodsConfig.goodsDescription)
                    .withPriceAmount(skuDetails.goodsPrice.goodsPriceAmount)
                    .withPriceCurrency(skuDetails.goodsPrice.goodsPriceCurrency)
                    .withRoleId(roleId)
                    .withServerId(serverId)
                    .withExtra(extra)
                    .withRegionId(tapConfig.tapPaymentConfig.getRegionId())
                    .withLanguageId(getPreferredLangId())
                    .build();
            observable = orderModel.createOrder(tapConfig, billingFlowParams)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            action = new Action1<CreateOrderResult>() {
                @Override
                public void call(CreateOrderResult createOrderResult) {
                    gotoPayIO(activity, createOrderResult.payUrl, purchaseCallback);
                }
            };
            errorAction = new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Server errors are reported with the message HttpUtil extracts, taken as the
                    // second element of its pair. Other errors pass their own message, or an empty
                    // string when it is null, and both cases use code 1.
                    if (throwable instanceof ServerException) {
                        ServerException serverException = (ServerException) throwable;
                        String errorMessage = HttpUtil.parseServerException(serverException).second;
                        purchaseCallback
                                .onPurchaseUpdated(1, errorMessage);

                    } else {
                        purchaseCallback
                                .onPurchaseUpdated(1, throwable.getMessage() != null ? throwable.getMessage() : "");
                    }
                }
            };
        }
        // Subscribing starts the work, and the method returns nothing. The outcome reaches the
        // caller only through purchaseCallback, and not at all when the fast-click check drops the
        // launch.
        observable.subscribe(action, errorAction);
    }

    /**
     * An unready instance throws at call time, but a null or empty id is returned as an error
     * observable instead. The lookup uses the current preferred language and the configured region
     * id.
     */
    @Override
    public Observable<SkuDetails> queryProduct(String skuId) {
        if (!isReady()) {
            throw new IllegalStateException("TapPayment is not ready");
        }
        if (skuId == null || skuId.isEmpty()) {
            return Observable.error(new RuntimeException("skuId can't empty"));
        }
        return skuModel.querySkuDetailAsync(skuId, this.tapConfig.clientId, getPreferredLangId(), tapConfig.tapPaymentConfig.getRegionId());
    }

    @Override
    public Observable<List<SkuDetails>> queryProducts(List<String> skuIds) {
        if (!isReady()) {
            throw new IllegalStateException("TapPayment is not ready");
        }
        if (skuIds == null || skuIds.isEmpty()) {
            return Observable.error(new RuntimeException("skuId list can't empty"));
        }
        // Lists larger than Constants.Sku.MAXIMUM_REQUEST_COUNT are rejected before any request is
        // made; a list exactly at the limit passes.
        if (skuIds.size() > Constants.Sku.MAXIMUM_REQUEST_COUNT) {
            return Observable.error(new RuntimeException("Exceeded maximum request number(1000)"));
        }
        return skuModel.querySkuDetailsAsync(
                skuIds,
                this.tapConfig.clientId,
                getPreferredLangId(),
                tapConfig.tapPaymentConfig.getRegionId());
    }

    /**
     * Unsupported codes are ignored without error and the previous choice is kept. A new code
     * takes effect on the next query or launch, because getPreferredLangId reads it on each call.
     */
    @Override
    public void switchLanguage(String languageId) {
        if (paymentSupportedLanguageSet.contains(languageId)) {
            this.languageId = languageId;
        }
    }
}
