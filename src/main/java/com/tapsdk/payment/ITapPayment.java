/*
 * Defines the operations behind the TapPayment facade: setup, a readiness check, language
 * switching, product queries and launching a purchase. The queries return RxJava Observables
 * instead of taking callbacks. TapPayment chooses their threads and turns their results into
 * Callback and ListCallback calls.
 */
package com.tapsdk.payment;

import android.app.Activity;
import android.app.Application;

import com.tapsdk.payment.entities.SkuDetails;
import com.tds.common.entities.TDSUserProvider;
import com.tds.common.entities.TapConfig;
import rx.Observable;

import java.util.List;

public interface ITapPayment {
    /**
     * 接入 TapTap 支付 SDK
     */
    void init(Application application, TapConfig tapConfig, TDSUserProvider userProvider);

    /**
     * 适配语言
     */
    void switchLanguage(String language);

    /**
     * 查询支付 SDK 是否初始化
     */
    boolean isReady();

    /**
     * 请求查询指定商品接口
     */
    Observable<SkuDetails> queryProduct(String productId);

    /**
     * 请求查询指定商品列表接口
     */
    Observable<List<SkuDetails>> queryProducts(List<String> productIds);

    /**
     * 发起支付
     */
    void launchBillingFlow(Activity activity, SkuDetails skuDetails, String roleId,
                           String serverId, String extra, PurchaseCallback listener);
}
