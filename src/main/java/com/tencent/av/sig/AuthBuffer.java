package com.tencent.av.sig;

import com.tencent.av.sdk.AvConstants;
import com.tencent.av.sdk.AvSdkHelper;

/**
 * Authentication buffer generator backed by native code.
 */

public class AuthBuffer {
    
    /** AuthBuffer singleton instance */
    private static AuthBuffer instance = null;
    
    /** SDK status */
    private static boolean authOk = false;

    /**
     * Instantiate the AuthBuffer object
     * @return {@link AuthBuffer}, or null if the SDK check failed
     */
    public synchronized static AuthBuffer getInstance() {
        
        // An instance is created only when the native library loads, so after a failure this stays
        // null and every later call repeats the load.
        if (instance == null){
            
            checkSdkStatus();
            
            if (authOk) {
            	// genAuthBuffer is native, so an instance handed out before the library loads
            	// would throw UnsatisfiedLinkError on that call.
            	instance = new AuthBuffer();
            }
        }
        
        return instance;
    }
    
    /**
     * Private constructor method
     */
    private AuthBuffer(){}

    /**
     * Checks whether the native library is ready.
     */
    private static void checkSdkStatus() {
        
        int error = AvSdkHelper.loadNativeLibrary(null);
        authOk = error == AvConstants.OK;
    }
    
    /**
     * Generate authentication buffer
     *
     * @param appId - App ID
     * @param userId - User ID
     * @param userSig - User signature
     * @param roomId - Room ID
     * @return Authentication buffer bytes
     */
    public native byte[] genAuthBuffer(int appId, String userId, String userSig, String roomId);

}
