package com.tencent.av.sdk;

/**
 * SDK information.
 */

public class AvSdkInfo {
	/** App ID */
	public String appId;
	
	/** User ID */
	public String userId;
	
	/** User signature */
	public String userSig;
	
	/** Room ID */
	public String roomId;
}
