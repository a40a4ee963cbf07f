/*
 * Creates the HTTP client for the friends service and registers it with Skynet under the SDK name,
 * where JsonWithHeadRequest looks it up. initSkyNet has to run before any request is constructed.
 */
package com.tapsdk.friends.net;

import android.app.Application;
import android.text.TextUtils;

import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.constants.ServerApi;
import com.tds.common.entities.TapConfig;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;
import com.tds.common.net.XUAParams;
import com.tds.common.net.intercerptor.AddXUAInterceptor;
import com.tds.common.utils.GUIDHelper;

public class NetUtil {

   public static void initSkyNet(Application application, TapConfig tapConfig) {
      TdsHttp.Client client = TdsHttp.newClientBuilder()
                                     .trustAllCerts(false)
                                     .addInterceptor(new AddXUAInterceptor(makeCommonHeaders(application)))
                                     .build();
      String friendsBaseUrl = tapConfig.serverUrl;
      // When serverUrl is empty, the base URL becomes the first eight characters of clientId,
      // lowercased, followed by ServerApi.BASE_URL.url. A clientId shorter than eight characters
      // makes substring throw.
      if (TextUtils.isEmpty(friendsBaseUrl)) {
         String prefix = tapConfig.clientId.substring(0, 8);
         friendsBaseUrl = prefix.toLowerCase() + ServerApi.BASE_URL.url;
      }
      TdsApiClient apiClient = new TdsApiClient.Builder()
        .baseUrl(friendsBaseUrl)
        .tdsClient(client)
        .build();

      // Registration under SDK_NAME is the key that JsonWithHeadRequest.initApiClient uses to
      // fetch this client.
      Skynet.getInstance().registerTdsClient(Constants.SDK_INFO.SDK_NAME, apiClient);
   }


   /**
    * GUIDHelper is initialized with the application before the XUA parameters are built;
    * initSkyNet passes the result to AddXUAInterceptor.
    */
   public static XUAParams makeCommonHeaders(Application application) {
      GUIDHelper.INSTANCE.init(application);
      return XUAParams.getCommonXUAParams(Constants.SDK_INFO.SDK_NAME, 31605001, "3.16.5");
   }
}
