/*
 * Keeps at most one moments dialog over a host activity that is held weakly, and tracks its life
 * in shared static state. showMomentDialog and closeMomentDialog always do their work on the main
 * thread. onMomentShown and onMomentDismissed take the dialog that reports the event: they set the
 * showing flag, run a pending one-shot callback, restore the saved orientation and send appear or
 * disappear broadcasts through SimpleLocalBroadcastManager. init has to run first, or
 * showMomentDialog finds no activity, logs and returns.
 */
package com.tapsdk.moment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tapsdk.moment.utils.SimpleLocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * Shows the moments screen, a {@link MomentDialog}, over the activity given to init. Only one is
 * on screen at a time; its appearing and disappearing are broadcast to TapMoment.
 */
public class TapTapMomentPlatform {

    /**
     * Bound to the main looper; runOnMainThread posts here when it is called from another thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * A weak reference, so this static field does not keep a finished activity alive; getActivity
     * returns null once the activity is collected.
     */
    private static WeakReference<Activity> activityWeakReference;

    /**
     * Changed only by the shown and dismissed hooks, and only for the tracked dialog; volatile so
     * isShowing reads the current value from any thread.
     */
    private static volatile boolean showing;

    /**
     * Read and written only while holding the class lock, through the synchronized setter and the
     * synchronized block in onMomentShown.
     */
    private static Runnable momentShowCallback;

    /**
     * The dialog being tracked, or null when there is none; showMomentDialog replaces it and only
     * that instance's dismiss hook clears it.
     */
    private static MomentDialog momentDialog;

    /**
     * Saved only when a dialog opens while none is tracked, so replacing one dialog with another
     * keeps the activity's own orientation for the restore on dismiss.
     */
    private static int previousOrientation;

    public static void init(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }

    /**
     * The activity given to init, or null once it is gone.
     */
    public static Activity getActivity() {
        return activityWeakReference == null ? null : activityWeakReference.get();
    }

    public static boolean isShowing() {
        return showing;
    }

    /**
     * Runs once, the next time a moment dialog shows; a later call replaces a callback not yet
     * run.
     */
    public static synchronized void setMomentShowCallback(Runnable callback) {
        momentShowCallback = callback;
    }

    /**
     * Opens the moment page the bundle describes, in place of one already open. The bundle's
     * orientation holds for the activity while the dialog is open.
     */
    public static void showMomentDialog(final Bundle bundle) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    Log.e(TapMoment.TAG, "no activity to show the moment page on");
                    return;
                }
                // When a dialog replaces another, the old one is dismissed and the first saved
                // orientation is kept rather than the one the old dialog forced.
                if (momentDialog != null) {
                    momentDialog.dismissAllowingStateLoss();
                } else {
                    previousOrientation = activity.getRequestedOrientation();
                }
                // Example: a bundle value that TapMoment does not define maps to the saved
                // orientation, so the activity keeps the orientation it had.
                activity.setRequestedOrientation(toActivityOrientation(bundle.getInt("orientation"), previousOrientation));
                momentDialog = MomentDialog.newInstance(bundle);
                momentDialog.show(activity.getFragmentManager(), MomentDialog.TAG);
            }
        });
    }

    public static void closeMomentDialog() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (momentDialog != null) {
                    momentDialog.dismissAllowingStateLoss();
                }
            }
        });
    }

    static void onMomentShown(MomentDialog dialog) {
        // An event from a dialog that has been replaced is ignored, so it cannot set showing or
        // use up the callback meant for the current dialog.
        if (dialog != momentDialog) {
            return;
        }
        showing = true;
        Runnable callback;
        // Taking and clearing the callback in one locked step means each callback runs at most
        // once; a callback set after this step waits for the next show.
        synchronized (TapTapMomentPlatform.class) {
            callback = momentShowCallback;
            momentShowCallback = null;
        }
        SimpleLocalBroadcastManager.getInstance().sendBroadcast(TapMoment.TAP_MOMENT_APPEAR_ACTION);
        // Runs after the appear broadcast, outside the lock, on the thread that called this hook.
        if (callback != null) {
            callback.run();
        }
    }

    static void onMomentDismissed(MomentDialog dialog) {
        // Only the tracked dialog clears state and restores orientation; a replaced dialog still
        // sends the disappear broadcast below.
        if (dialog == momentDialog) {
            momentDialog = null;
            showing = false;
            // Uses the dialog's own activity, and skips the orientation restore when that is null.
            Activity activity = dialog.getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(previousOrientation);
            }
        }
        SimpleLocalBroadcastManager.getInstance().sendBroadcast(TapMoment.TAP_MOMENT_DISAPPEAR_ACTION);
    }

    /**
     * The TapMoment orientation as an activity orientation; values TapMoment does not define give
     * the fallback.
     */
    private static int toActivityOrientation(int orientation, int fallback) {
        // Example: ORIENTATION_LANDSCAPE becomes sensor landscape, so either landscape side can be
        // used; DEFAULT and SENSOR both follow the sensor.
        if (orientation == TapMoment.ORIENTATION_PORTRAIT) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation == TapMoment.ORIENTATION_LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else if (orientation == TapMoment.ORIENTATION_DEFAULT || orientation == TapMoment.ORIENTATION_SENSOR) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
        return fallback;
    }

    static void runOnMainThread(Runnable runnable) {
        // Calls made on the main thread run at once, so a show and then a close from the main
        // thread take effect in that order; other calls run later, in the order they were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
