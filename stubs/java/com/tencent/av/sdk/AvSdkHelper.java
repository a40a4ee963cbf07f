// Stand-in for Tencent's native AV SDK loader: the native library is not part of this build, so it is
// never loaded and AuthBuffer hands out no instance.
package com.tencent.av.sdk;

/**
 * Loads the native AV library.
 */
public class AvSdkHelper {

	/**
	 * @param libDir the folder of the native library, or null for the default
	 * @return {@link AvConstants#OK} once loaded; here always {@link AvConstants#ERR_1001}: not loaded
	 */
	public static int loadNativeLibrary(String libDir) {
		return AvConstants.ERR_1001;
	}
}
