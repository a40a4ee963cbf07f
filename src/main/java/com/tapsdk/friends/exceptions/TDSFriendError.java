/*
 * Builds the friends SDK's error values: static factories turn a message, a thrown exception or a
 * fixed failure kind into a code plus a short debug message and a longer detail message. The code
 * is either passed in, taken from an LCException, or chosen from Constants.COMMON_ERROR_CODE. Each
 * value is immutable once built, and toJSON and the Gson name on detailMessage both expose the
 * detail under the key error_description.
 */
package com.tapsdk.friends.exceptions;

import android.text.TextUtils;

import cn.leancloud.LCException;

import com.google.gson.annotations.SerializedName;
import com.tapsdk.friends.constants.Constants;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class TDSFriendError implements Serializable {
   public final int code;
   public final String debugMessage;

   /**
    * Gson writes this field under error_description, which is the same key toJSON uses, so both
    * serialized forms carry the detail under one name.
    */
   @SerializedName("error_description")
   public final String detailMessage;

   /**
    * An empty or null msg drops the given code and returns unknownError. Otherwise the detail
    * repeats both values, so code 404 with msg "x" gives the detail "code = 404 ,msg = x".
    */
   public static TDSFriendError createError(int code, String msg) {
      if (TextUtils.isEmpty(msg)) {
         return TDSFriendError.unknownError();
      } else {
         return new TDSFriendError(
            code,
            msg,
            "code = "
              + code
              + " ,msg = "
              + msg);
      }
   }

   /**
    * Uses OTHER as the code and the message as both the debug and the detail text; an empty or
    * null msg gives unknownError instead.
    */
   public static TDSFriendError createError(String msg) {
      if (TextUtils.isEmpty(msg)) {
         return TDSFriendError.unknownError();
      } else {
         return new TDSFriendError(
            Constants.COMMON_ERROR_CODE.OTHER,
            msg,
            msg);
      }
   }

   public static TDSFriendError initOrLoginError(){
      return new TDSFriendError(
        Constants.COMMON_ERROR_CODE.UNINITIALIZED,
        "not init or login",
        "you should call init and login before invoke other interface");
   }

   public static TDSFriendError invalidAction(int action,String methodName){
      return new TDSFriendError(
        Constants.COMMON_ERROR_CODE.INVALID_PARAM,
        "invalid action",
        methodName+"method need a valid action but get "+action+", please see doc"
      );
   }

   public static TDSFriendError invalidParam(Object param){
      return new TDSFriendError(
        Constants.COMMON_ERROR_CODE.INVALID_PARAM,
        "invalid params",
        "this method need a valid params but get "+param
        );
   }

   public static TDSFriendError invalidParam(String param){
      return new TDSFriendError(
        Constants.COMMON_ERROR_CODE.INVALID_PARAM,
        "invalid params",
        "this method need a valid string but get "+param
      );
   }

   /**
    * Keeps the LCException's own code and uses its message for both texts; null gives
    * unknownError.
    */
   public static TDSFriendError lcError(LCException e){
      if (e == null) {
         return unknownError();
      } else {
         return new TDSFriendError(
            e.getCode(),
            e.getMessage(),
            e.getMessage());
      }
   }

   public static TDSFriendError rateError(String limitName){
      return new TDSFriendError(
        Constants.COMMON_ERROR_CODE.RATE_LIMITED,
        limitName,
        limitName
      );
   }

   /**
    * Null maps to unknownError, and an LCException goes through lcError so that its server code
    * survives. Any other throwable becomes OTHER with its message prefixed; a null message prints
    * as "throw null".
    */
   public static TDSFriendError throwError(Throwable e) {
      if (e == null) {
         return unknownError();
      }
      if (e instanceof LCException) {
         return lcError((LCException) e);
      }

      return new TDSFriendError(
         Constants.COMMON_ERROR_CODE.OTHER,
         "throw "+ e.getMessage(),
         "throw detail = " + e.getMessage()
      );
   }

   public static TDSFriendError unknownError() {
      return new TDSFriendError(Constants.COMMON_ERROR_CODE.OTHER,
        "unknown Error",
        "unknown error");
   }


   public TDSFriendError(int code, String msg, String detailMsg) {
      this.code = code;
      debugMessage = msg;
      detailMessage = detailMsg;
   }

   /**
    * Writes only code and detailMessage, so debugMessage is left out. If a put fails, the
    * exception is printed and whatever was already added is returned.
    */
   public String toJSON() {
      JSONObject result = new JSONObject();

      try {
         result.put("code", code);
         result.put("error_description", detailMessage);
      } catch (JSONException e) {
         e.printStackTrace();
      }

      return result.toString();
   }

   @NotNull
   @Override
   public String toString() {
      return "TDSFriendError{" +
               "code=" + code +
               ", debugMessage='" + debugMessage + '\'' +
               ", detailMessage='" + detailMessage + '\'' +
               '}';
   }
}
