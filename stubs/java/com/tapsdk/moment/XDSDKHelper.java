// Stand-in for the XD SDK, which this build does not contain: moment always reads the TapTap
// token over ISC.
package com.tapsdk.moment;

class XDSDKHelper {

    /**
     * Always false: the XD SDK is absent.
     */
    static boolean hasXDSdk() {
        return false;
    }

    /**
     * Without the XD SDK there is no login UI to show; the handler is called at once with no
     * token.
     */
    static void getCurrentTapToken(boolean showLoginUI, InvokeHandler handler) {
        handler.onResult(-1, null);
    }

    interface InvokeHandler {
        void onResult(int resultCode, String result);
    }
}
