/*
 * Fetches the current login token for TapMoment. When XDSDKHelper reports the XD SDK present, the
 * request goes through XDSDKHelper first; otherwise it goes straight to the TapLogin service over
 * IscServiceManager. Either way the outcome arrives through GetTapTokenListener.
 */
package com.tapsdk.moment;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.common.reactor.exceptions.FlowException;

public class TapTapMomentModel {

    /**
     * 获取token方法封装
     */
    public void getAccessToken(boolean showLoginUI, GetTapTokenListener listener) {
        // showLoginUI is only passed on the XDSDK path; the ISC path takes no such flag.
        if (XDSDKHelper.hasXDSdk()) {
            getTapTokenByXDSDK(showLoginUI, listener);
        } else {
            getTapTokenByISC(listener);
        }
    }

    public void getTapTokenByISC(GetTapTokenListener listener) {
        try {
            // The result is cast to String and may be null; TapMoment treats a null token as a
            // failure. The listener is called on the calling thread.
            String token = (String) IscServiceManager.service("TapLogin")
                    .method("currentAccessToken")
                    .call();
            listener.onSuccess(token);
        } catch (IscException e) {
            e.printStackTrace();
            // IscException becomes a FlowException with code 9999 and the same message.
            listener.onFail(new FlowException(9999, e.getMessage()));
        }
    }

    public void getTapTokenByXDSDK(boolean showLoginUI, GetTapTokenListener listener) {
        XDSDKHelper.getCurrentTapToken(showLoginUI, new XDSDKHelper.InvokeHandler() {
            @Override
            public void onResult(int resultCode, String result) {
                // the XDSDK result is ignored; the token is always read over ISC
                getTapTokenByISC(listener);
            }
        });
    }

    public interface GetTapTokenListener {
        void onSuccess(String nativeTapTokenString);

        void onFail(FlowException e);
    }
}
