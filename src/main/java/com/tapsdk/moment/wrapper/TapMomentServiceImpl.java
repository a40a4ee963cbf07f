/*
 * Implements the bridged moment service. Each call and its arguments are written to the shared
 * common_log logger, and the arguments are then passed unchanged to the matching TapMoment static
 * method. Three methods do more: directlyOpen turns its extras JSON text into a string map before
 * forwarding, and setRequestOrientation maps TapMoment orientation constants onto Android's
 * requested orientation for the given Activity instead of calling TapMoment. setCallback adapts
 * TapMoment's code-and-message callback into one JSON string for the bridge callback.
 */
package com.tapsdk.moment.wrapper;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.tapsdk.moment.TapMoment;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.tds.common.log.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TapMomentServiceImpl implements TapMomentService {
    private static final String TAG = "TapMomentServiceImpl";

    /**
     * One logger instance serves every method, so all calls are recorded under the common_log
     * channel with this class's tag.
     */
    private Logger logger = Logger.get("common_log");

    @Override
    public void init(String clientId, Activity activity) {
        logger.i(TAG, "init(clientId:" + clientId + ")");
        TapMoment.init(activity, clientId);
    }

    @Override
    public void init(String clientId, Activity activity, boolean isCN) {
        logger.i(TAG, "init(clientId:" + clientId + ",isCN:" + isCN + ")");
        TapMoment.init(activity, clientId, isCN);
    }

    @Override
    public void open(int orientation) {
        logger.i(TAG, "open(config:" + orientation + ")");
        TapMoment.open(orientation);
    }


    @Override
    public void fetchNotification() {
        logger.i(TAG, "fetchNotification");
        TapMoment.fetchNotification();
    }

    @Override
    public void publish(int orientation, String[] imagePaths, String content) {
        // Arrays.toString prints the path list element by element, and a null array is logged as
        // null.
        logger.i(TAG, "publish(config:" + orientation + ",imagePaths:" + Arrays.toString(imagePaths) + ",content:" + content + ")");
        TapMoment.publish(orientation, imagePaths, content);
    }

    @Override
    public void publishVideo(int orientation, String[] videoPaths, String title, String desc) {
        logger.i(TAG, "publishVideo(config:" + orientation + ",videoPaths:" + Arrays.toString(videoPaths) + ",title:" + title + ",desc:" + desc + ")");
        TapMoment.publishVideo(orientation, videoPaths, title, desc);
    }

    @Override
    public void publishVideo(int orientation, String[] videoPaths, String[] imagePaths, String title, String desc) {
        logger.i(TAG, "publishVideo(config:" + orientation + ",videoPaths:" + Arrays.toString(videoPaths) + ",imagePaths:" + Arrays.toString(imagePaths) + ",title:" + title + ",desc:" + desc + ")");
        TapMoment.publishVideo(orientation, videoPaths, imagePaths, title, desc);
    }

    @Override
    public void openSceneEntry(int orientation, String sceneId) {
        logger.i(TAG, "openSceneEntry(config:" + orientation + ",sceneId:" + sceneId + ")");
        TapMoment.openSceneEntry(orientation, sceneId);
    }

    @Override
    public void openUserCenter(int orientation, String userId) {
        logger.i(TAG, "openUserCenter(config:" + orientation + ",userId:" + userId + ")");
        TapMoment.openUserCenter(orientation, userId);
    }

    @Override
    public void close() {
        logger.i(TAG, "close");
        TapMoment.close();
    }

    @Override
    public void closeWithConfirmWindow(String title, String content) {
        logger.i(TAG, "closeWithConfirmWindow(title:" + title + ",content:" + content + ")");
        TapMoment.closeWithConfirmWindow(title, content);
    }

    @Override
    public void directlyOpen(int orientation, String page, String extras) {
        logger.i(TAG, "directlyOpen(config::" + orientation + ",page:" + page + ",extras:" + extras);
        try {
            Map<String, String> args = new HashMap<>();
            // Malformed extras text makes this constructor throw JSONException, so control jumps
            // to the catch block and TapMoment.directlyOpen is never reached.
            JSONObject jsonObject = new JSONObject(extras);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Keys with JSON null values are dropped. Every other value is taken as its text,
                // so {"a":"1","b":null,"c":2} yields args {a=1, c=2}.
                if (!jsonObject.isNull(key)) {
                    String value = jsonObject.getString(key);
                    args.put(key, value);
                }
            }
            // The map is forwarded only after every key has been read, and an empty extras object
            // {} forwards an empty map.
            TapMoment.directlyOpen(orientation, page, args);
        } catch (JSONException e) {
            // A parse failure is only printed to standard error; the method returns normally and
            // nothing is opened.
            e.printStackTrace();
        }
    }

    @Override
    public void setRequestOrientation(Activity activity, int orientation) {
        logger.i(TAG, "setRequestOrientation(orientation:" + orientation + ")");
        int requestOrientation;
        // For example, TapMoment.ORIENTATION_PORTRAIT becomes SCREEN_ORIENTATION_PORTRAIT, and
        // ORIENTATION_LANDSCAPE becomes SCREEN_ORIENTATION_SENSOR_LANDSCAPE, which lets the sensor
        // choose either landscape direction.
        if (orientation == TapMoment.ORIENTATION_PORTRAIT) {
            requestOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation == TapMoment.ORIENTATION_LANDSCAPE) {
            requestOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else if (orientation == TapMoment.ORIENTATION_DEFAULT || orientation == TapMoment.ORIENTATION_SENSOR) {
            // The default and sensor constants both give SCREEN_ORIENTATION_SENSOR, so the screen
            // follows how the device is held.
            requestOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        } else {
            // Any other value returns early and leaves the Activity's requested orientation
            // unchanged.
            return;
        }
        activity.setRequestedOrientation(requestOrientation);
    }

    @Override
    public void setCallback(final BridgeCallback callback) {
        logger.i(TAG, "setCallback");
        // Each call hands TapMoment a new adapter that captures the given bridge callback.
        TapMoment.setCallback(new TapMoment.TapMomentCallback() {
            @Override
            public void onCallback(int code, String message) {
                Map<String, Object> map = new HashMap<>();
                map.put("code", code);
                map.put("message", message);

                // For example, code 1 with message "done" becomes a JSON object with code and
                // message fields, passed to onResult as a single string.
                String result = BridgeJsonHelper.object2JsonString(map);
                callback.onResult(result);
            }
        });
    }
}
