/*
 * Offers the payment SDK's public static entry points, all backed by one ITapPayment
 * implementation created when the class loads. init, isReady, launchBillingFlow and switchLanguage
 * forward their arguments directly. Each product query takes the Observable from the
 * implementation, runs it on RxJava's io scheduler and delivers its outcome on the Android main
 * thread. The outcome is turned into Callback or ListCallback calls, and any error is wrapped in
 * TapPaymentException.
 */
package com.tapsdk.payment;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.UiThread;

import com.tapsdk.payment.entities.SkuDetails;
import com.tapsdk.payment.exceptions.TapPaymentException;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.List;

/**
 * TapTap open SDK for payment
 */
public class TapPayment {
    /**
     * Created once in the static initialiser and shared by every static method, so queries and
     * purchases reach the same object that init configured.
     */
    private static final ITapPayment tapPaymentImpl = new TapPaymentImpl();

    /**
     * 接入 TapTap 支付 SDK
     *
     * @param application  Application
     * @param tapConfig    {@link TapConfig}
     * @param userProvider {@link TDSUserProvider}
     */
    public static void init(Application application, TapConfig tapConfig, TDSUserProvider userProvider) {
        tapPaymentImpl.init(application, tapConfig, userProvider);
    }

    /**
     * 查询支付 SDK 是否初始化
     *
     * @return 是否初始化
     */
    public static boolean isReady() {
        return tapPaymentImpl.isReady();
    }

    /**
     * 发起 TapTap 充值
     *
     * @param activity          Activity
     * @param skuDetails        要充值的商品信息
     * @param roleId            角色 id
     * @param serverId          服务器 id
     * @param extra             下单时候透传的数据
     * @param listener          支付结果回调接口
     */
    @UiThread
    public static void launchBillingFlow(Activity activity, SkuDetails skuDetails, String roleId,
                                         String serverId, String extra, PurchaseCallback listener) {
        // The method is marked @UiThread, so it should be called from the main thread; the
        // listener is handed to the implementation as given.
        tapPaymentImpl.launchBillingFlow(activity, skuDetails, roleId, serverId, extra, listener);
    }

    /**
     * 请求查询指定商品接口
     *
     * @param productId 商品 id
     * @param callback  查询商品结果回调接口，{@link Callback}
     */
    public static void queryProduct(String productId, final Callback<SkuDetails> callback) {
        // subscribeOn moves the query's work to the io scheduler and observeOn switches delivery
        // to the main thread, so both actions below run on the UI thread.
        tapPaymentImpl.queryProduct(productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SkuDetails>() {
                    @Override
                    public void call(SkuDetails skuDetails) {
                        // A null callback is accepted, and the result is then dropped.
                        if (callback != null) {
                            callback.onSuccess(skuDetails);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null) {
                            // Every Throwable is wrapped, so callers only ever see
                            // TapPaymentException in onError.
                            TapPaymentException e = new TapPaymentException(throwable);
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * 请求查询指定商品列表接口
     *
     * @param productIds 商品 id 列表
     * @param callback   查询商品列表结果回调接口，{@link ListCallback}
     */
    public static void queryProducts(List<String> productIds, final ListCallback<SkuDetails> callback) {
        // Uses the same threading as queryProduct: the work runs on io, and onSuccess or onError
        // runs on the main thread.
        tapPaymentImpl.queryProducts(productIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<SkuDetails>>() {
                    @Override
                    public void call(List<SkuDetails> skuDetailsList) {
                        if (callback != null) {
                            callback.onSuccess(skuDetailsList);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // As with the single query, a null callback discards the error.
                        if (callback != null) {
                            TapPaymentException e = new TapPaymentException(throwable);
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * 适配语言
     * @param languageCode 语言代码
     */
    public static void switchLanguage(final String languageCode) {
        // The language code is passed on without any check here.
        tapPaymentImpl.switchLanguage(languageCode);
    }
}
