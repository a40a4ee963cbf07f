/*
 * Sends one JSON HTTP request to the friends server through the TdsApiClient registered under the
 * SDK name, then hands the parsed reply, or an error code and message, to the caller's listeners.
 * The constructor lazily fills two static caches that every later request shares: the API client
 * and a map of device and app parameters. execute then picks GET or POST, adds per-request headers
 * from getHeaders, and subscribes to the resulting RxJava observable. The client must be
 * registered (see NetUtil.initSkyNet) before a request is constructed, or execute reports an error
 * without sending anything.
 */
package com.tapsdk.friends.net;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.TDSFriendCommonCore;
import com.tapsdk.friends.TDSFriendsPlatform;
import com.tapsdk.friends.constants.Constants;
import com.tapsdk.friends.utils.LogUtil;
import com.tds.common.entities.TapConfig;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.exception.ServerException;
import rx.Observable;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import com.tds.common.utils.CommonUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWithHeadRequest {
   /**
    * Shared by all instances. It stays null until some construction finds a registered client, so
    * each new request retries the lookup until one is found.
    */
   private static TdsApiClient tdsApiClient;
   /**
    * Built once per process and never refreshed. If no activity is available at that first build,
    * the pkg_name, app_ver and app_ver_code entries are never added by later requests either.
    */
   private static HashMap<String, String> commonParams;


   public interface Listener<T> {
      /** Called when a response is received. */
      void onResponse(T response);
   }

   public static final int METHOD_GET = 0;
   public static final int METHOD_POST = 1;

   public interface ErrorListener {

      /** Used to asynchronously deliver error responses back to the listener. */
      void onErrorResponse(int errorCode, String error);
   }

   private final String url;
   /**
    * The default is overwritten by every constructor.
    */
   private int method = METHOD_POST;
   private final JSONObject params;
   private final Listener<JSONObject> listener;
   private final ErrorListener errorListener;

   /**
    * A GET with no body.
    */
   public JsonWithHeadRequest(String url, Listener<JSONObject> listener, ErrorListener errorListener) {
      this(METHOD_GET, url, null, listener, errorListener);
   }

   public JsonWithHeadRequest(int method, String url, @Nullable JSONObject params,
                              Listener<JSONObject> listener, ErrorListener errorListener) {
      initApiClient();
      initCommonParams();
      this.url = url;
      this.method = method;
      this.params = params;
      // A null body forces GET even when POST was asked for, so the POST path always has params to
      // send.
      if (params == null) {
         this.method = METHOD_GET;
      }
      this.listener = listener;
      this.errorListener = errorListener;
   }

   /**
    * Defaults to POST, but null params still turn the request into a GET.
    */
   public JsonWithHeadRequest(String url, @Nullable JSONObject params,
                              Listener<JSONObject> listener, ErrorListener errorListener) {
      this(METHOD_POST, url, params, listener, errorListener);
   }


   private Map<String, String> getHeaders() {
      Map<String, String> headers = new HashMap<>();
      // The session token is sent only when a user is logged in; requests made before login carry
      // no session header.
      if (TDSFriendsPlatform.getInstance().hasLogin()){
         headers.put(Constants.HttpHeadName.SESSION, TDSUser.getCurrentUser().getSessionToken());
      }
      headers.put("Connection", "close");
      TapConfig tapConfig = TDSFriendCommonCore.getInstance().getTapConfig();
      headers.put(Constants.HttpHeadName.CLIENT, tapConfig.clientId);
      // The signature is the lowercase MD5 hex of the timestamp followed by the client token, then
      // a comma and the same timestamp. At 1000 ms, for example, it is the MD5 of "1000" plus the
      // token, followed by ",1000". The headers are rebuilt for each request, so the timestamp is
      // current.
      String timeStamp = System.currentTimeMillis() + "";
      String sign = CommonUtils.getMD5((timeStamp + tapConfig.clientToken).getBytes(StandardCharsets.UTF_8)).toLowerCase() + "," + timeStamp;
      headers.put("X-LC-Sign", sign);
      headers.put("Content-Type", "application/json");
      headers.put(Constants.HttpHeadName.LANG, LocalizeManager.getPreferredLanguageString());
      return headers;
   }


   private void initApiClient() {
      if (tdsApiClient == null) {
         tdsApiClient = Skynet.getInstance().getTdsApiClient(Constants.SDK_INFO.SDK_NAME);
         // This only logs; the null check in execute turns the missing client into an error
         // delivered to errorListener.
         if (tdsApiClient == null){
            LogUtil.loge("sdk not init before send request");
         }
      }

   }

   private void initCommonParams() {
      if (commonParams != null) {
         return;
      }
      commonParams = new HashMap<>();
      int osVer = Build.VERSION.SDK_INT;
      String brand = Build.BRAND;
      String model = Build.MODEL;

      commonParams.put("sdk_ver", Constants.SDK_INFO.SDK_VERSION);
      commonParams.put("pt", "Android");
      commonParams.put("os", osVer + "");
      commonParams.put("brand", brand);
      commonParams.put("mod", model);
      // Package details need the platform's activity. Any failure while reading them is logged,
      // and the map keeps only the device entries.
      try {
         Activity activity = TDSFriendsPlatform.getInstance().getActivity();
         if (activity != null) {
            String pkgName = activity.getPackageName();
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            commonParams.put("pkg_name", pkgName);
            commonParams.put("app_ver", versionName);
            commonParams.put("app_ver_code", versionCode + "");
         }
      } catch (Throwable throwable) {
         LogUtil.loge("init common params fail error = " + throwable.getMessage());
      }

   }


   /**
    * The network call runs on the io scheduler, and the listeners are called on the Android main
    * thread. A body that is not JSON is reported as -1 "invalid json", and a request made while
    * no API client is registered as -1 at once, with nothing sent.
    */
   public void execute() {
      LogUtil.logd("send request  url = " + url + " params = " + params
        + "\ncommonParams" + commonParams);
      // Checked here because the constructor only logs a missing client, and nothing later
      // re-reads the registry for this request.
      if (tdsApiClient == null) {
         if (errorListener != null) {
            errorListener.onErrorResponse(-1, "sdk not init before send request");
         }
         return;
      }
      Observable<String> observable;
      Action1<String> consumer;

      Action1<Throwable> throwableAction;
      // The GET and POST branches differ only in the client call and in the code given for
      // non-server errors: -1 for GET and COMMON_ERROR_CODE.OTHER for POST.
      if (method == METHOD_GET) {
         observable = tdsApiClient
           .getAsync(url, commonParams, getHeaders())
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread());

         consumer = new Action1<String>() {
            @Override
            public void call(String body) {
               LogUtil.logd("request " + url + " response = " + body);
               try {
                  final JSONObject jsonObject = new JSONObject(body);

                  if (listener != null) {
                     listener.onResponse(jsonObject);
                  }
               } catch (JSONException e) {
                  if (errorListener != null) {
                     errorListener.onErrorResponse(-1, "invalid json");
                  }
               }
            }
         };

         throwableAction = new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
               if (throwable instanceof ServerException) {
                  ServerException serverException = (ServerException) throwable;
                  LogUtil.logd("request  " + url + " error statusCode= " + serverException.statusCode + " msg = " + serverException.responseBody);
                  if (errorListener != null) {
                     // The status code and the exception message are defaults; a non-empty
                     // response body replaces them with its "code" and "error" fields.
                     String msg = serverException.message;
                     int code = serverException.statusCode;
                     if (!TextUtils.isEmpty(serverException.responseBody)) {
                        // If getInt succeeds but "error" is missing, code already holds the body's
                        // value while msg falls back to the raw body. For example, the body
                        // {"code":601} is reported as 601 with the whole body text as the message.
                        try {
                           JSONObject j = new JSONObject(serverException.responseBody);
                           code = j.getInt("code");
                           msg = j.getString("error");
                        } catch (JSONException e) {
                           msg = serverException.responseBody;
                        }
                     }
                     errorListener.onErrorResponse(code, msg);
                  }
               } else {
                  LogUtil.logd("request  " + url + " error " + throwable.getMessage());
                  if (errorListener != null) {
                     // A null message becomes "", so listeners never receive null here.
                     errorListener.onErrorResponse(-1, throwable.getMessage() == null ? "" : throwable.getMessage());
                  }
               }
            }
         };
      } else {
         // Sends both the shared commonParams and this request's JSON params.
         observable = tdsApiClient
           .postAsync(url, commonParams, getHeaders(), params)
           .subscribeOn(Schedulers.io())
           .observeOn(AndroidSchedulers.mainThread());
         consumer = new Action1<String>() {
            @Override
            public void call(String body) {
               LogUtil.logd("request " + url + " response = " + body);
               try {
                  final JSONObject jsonObject = new JSONObject(body);

                  if (listener != null) {
                     listener.onResponse(jsonObject);
                  }
               } catch (JSONException e) {
                  if (errorListener != null) {
                     errorListener.onErrorResponse(-1, "invalid json");
                  }
               }
            }
         };
         throwableAction = new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
               if (throwable instanceof ServerException) {
                  ServerException serverException = (ServerException) throwable;
                  LogUtil.logd("request  " + url + " error statusCode= " + serverException.statusCode + " msg = " + serverException.responseBody);
                  if (errorListener != null) {
                     String msg = serverException.message;
                     int code = serverException.statusCode;
                     if (!TextUtils.isEmpty(serverException.responseBody)) {
                        try {
                           JSONObject j = new JSONObject(serverException.responseBody);
                           code = j.getInt("code");
                           msg = j.getString("error");
                        } catch (JSONException e) {
                           msg = serverException.responseBody;
                        }
                     }
                     errorListener.onErrorResponse(code, msg);
                  }
               } else {
                  LogUtil.logd("request  " + url + " error = " + throwable.getMessage());
                  if (errorListener != null) {
                     // Unlike the GET path, non-server failures here report
                     // COMMON_ERROR_CODE.OTHER instead of -1.
                     errorListener.onErrorResponse(Constants.COMMON_ERROR_CODE.OTHER, throwable.getMessage() == null ? "" : throwable.getMessage());
                  }
               }
            }
         };
      }
      // Nothing is sent until this subscribe call. The returned Subscription is not kept, so the
      // request cannot be cancelled from this class.
      observable.subscribe(consumer, throwableAction);

   }
}
