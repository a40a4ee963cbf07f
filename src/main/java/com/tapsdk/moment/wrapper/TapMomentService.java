/*
 * Declares the moment operations a bridge can call by name. The service is registered as
 * TapMomentService, each method carries a bridge method name, and most value parameters carry a
 * bridge parameter name. The Activity and BridgeCallback parameters have no such name.
 * TapMomentServiceImpl implements each method by logging the call and forwarding it to TapMoment.
 */
package com.tapsdk.moment.wrapper;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.IBridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

@BridgeService("TapMomentService")
public interface TapMomentService extends IBridgeService {
    @BridgeMethod("init")
    void init(@BridgeParam("clientId") String clientId, Activity activity);

    /**
     * Both overloads are called init in Java, so the separate bridge name initWithRegion tells
     * them apart, and the regionType parameter carries the isCN flag.
     */
    @BridgeMethod("initWithRegion")
    void init(@BridgeParam("clientId") String clientId, Activity activity, @BridgeParam("regionType") boolean isCN);

    /**
     * The bridge parameter named config carries the orientation value, here and in every other
     * method that takes one.
     */
    @BridgeMethod("open")
    void open(@BridgeParam("config") int orientation);

    @BridgeMethod("fetchNotification")
    void fetchNotification();

    @BridgeMethod("publish")
    void publish(@BridgeParam("config") int orientation, @BridgeParam(arrayClz = String.class, value = "imagePaths") String[] imagePaths, @BridgeParam("content") String content);

    @BridgeMethod("publishVideo")
    void publishVideo(@BridgeParam("config") int orientation, @BridgeParam(arrayClz = String.class, value = "videoPaths") String[] videoPaths, @BridgeParam("title") String title, @BridgeParam("desc") String desc);

    /**
     * The bridge name publishVideoImage separates this overload from publishVideo, which takes no
     * image paths.
     */
    @BridgeMethod("publishVideoImage")
    void publishVideo(@BridgeParam("config") int orientation, @BridgeParam(arrayClz = String.class, value = "videoPaths") String[] videoPaths, @BridgeParam(arrayClz = String.class, value = "imagePaths") String[] imagePaths, @BridgeParam("title") String title, @BridgeParam("desc") String desc);

    @BridgeMethod("openSceneEntry")
    void openSceneEntry(@BridgeParam("config") int orientation, @BridgeParam("sceneId") String sceneId);

    @BridgeMethod("openUserCenter")
    void openUserCenter(@BridgeParam("config") int orientation, @BridgeParam("userId") String userId);

    @BridgeMethod("close")
    void close();

    @BridgeMethod("closeWithConfirmWindow")
    void closeWithConfirmWindow(@BridgeParam("title") String title, @BridgeParam("content") String content);

    @BridgeMethod("directlyOpen")
    void directlyOpen(@BridgeParam("config") int orientation, @BridgeParam("page") String page, @BridgeParam("extras") String extras);

    /**
     * Only orientation is a named bridge parameter here; the Activity whose orientation changes
     * has no bridge name.
     */
    @BridgeMethod("setRequestOrientation")
    void setRequestOrientation(Activity activity, @BridgeParam("orientation") int orientation);

    /**
     * The implementation delivers each result to this callback as JSON text built from a code and
     * a message.
     */
    @BridgeMethod("setCallback")
    void setCallback(BridgeCallback callback);
}
