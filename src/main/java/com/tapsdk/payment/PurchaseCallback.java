package com.tapsdk.payment;

/**
 * TapPayment passes this listener through unchanged and adds no thread switch for it.
 */
public interface PurchaseCallback {
    /**
     * 支付结果回调接口
     *
     * @param purchaseResult  支付结果
     * @param orderIdOrReason 对支付结果的说明
     */
    void onPurchaseUpdated(int purchaseResult, String orderIdOrReason);
}
