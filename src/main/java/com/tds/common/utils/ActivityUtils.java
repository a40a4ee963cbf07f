/*
 * Activity helpers: a liveness check, and an Observable that finds the activity currently not
 * paused by reading the activity records that android.app.ActivityThread keeps. The lookup runs
 * each time the Observable is subscribed, on the subscribing thread, and either emits one activity
 * and completes or emits an error.
 */
package com.tds.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class ActivityUtils {

    public static boolean isActivityNotAlive(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * The activity on top of the app's stack: the resumed one the app's ActivityThread holds; an error when
     * none is known.
     */
    public static Observable<Activity> getStackTopActivity() {
        return Observable.create(new Observable.OnSubscribe<Activity>() {
            @Override
            public void call(Subscriber<? super Activity> subscriber) {
                Activity activity = findResumedActivity();
                if (activity == null) {
                    subscriber.onError(new IllegalStateException("no top activity"));
                } else {
                    subscriber.onNext(activity);
                    subscriber.onCompleted();
                }
            }
        });
    }

    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi"})
    private static Activity findResumedActivity() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getMethod("currentActivityThread");
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver; the
            // mActivities map it yields holds one record per activity of the app.
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(currentActivityThread.invoke(null));
            for (Object record : activities.values()) {
                Field pausedField = record.getClass().getDeclaredField("paused");
                pausedField.setAccessible(true);
                // The first record not marked paused is returned; when several qualify, the map's
                // iteration order decides.
                if (!pausedField.getBoolean(record)) {
                    Field activityField = record.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Exception ignored) {
            // No activity can be found this way.
        }
        // Reached both when no record is unpaused and after any reflection failure;
        // getStackTopActivity reports either case as an IllegalStateException.
        return null;
    }
}
