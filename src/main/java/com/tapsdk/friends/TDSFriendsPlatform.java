/*
 * Decides whether the friends service should be connected, which needs three things: a logged-in
 * user with a session token, the tracked activity in the foreground, and at least one network up.
 * setActivity stores the activity weakly, then registers a connectivity callback and an activity
 * lifecycle listener on its application. When a network becomes available, or the tracked activity
 * resumes, while the other conditions hold, the code asks TDSFriendWSService to check its
 * connection. checkRunState lets callers test the same three conditions, and the two flags are
 * static and shared across threads.
 */
package com.tapsdk.friends;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.text.TextUtils;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.friends.service.TDSFriendWSService;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class TDSFriendsPlatform {

    /**
     * Weak so the singleton does not keep a finished activity alive; getActivity returns null once
     * it is collected.
     */
    private WeakReference<Activity> activityWeakReference;

    private static volatile boolean currentAppState = true; //是否在当前 App界面

    /**
     * Starts false, so nothing connects until the first onAvailable callback arrives. Written on
     * the connectivity thread and read on the main thread, hence volatile.
     */
    private static volatile boolean currentNetworkState = false; //  网络状态

    // 单例模式
    private enum Singleton {
        // 表示一个元素
        INSTANCE;

        //单例对象
        private final TDSFriendsPlatform instance;

        //实例化
        Singleton() {
            instance = new TDSFriendsPlatform();
        }
    }

    public static TDSFriendsPlatform getInstance() {
        // The instance is created once, when the enum constant is first initialised, and JVM class
        // initialisation makes that thread-safe without locks.
        return TDSFriendsPlatform.Singleton.INSTANCE.instance;
    }

    private void registerNetCallback() {
        if (getActivity() != null) {
            // Needs setActivity to have stored a live activity. Without one, no callback is
            // registered, currentNetworkState stays false and checkRunState stays false.
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest request = new NetworkRequest.Builder().build();
            connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
                // The networks that are up; the flag is cleared only when the last one is lost.
                private final Set<Network> availableNetworks = new HashSet<>();

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    availableNetworks.add(network);
                    // Set before the check, so the condition below in effect tests only login and
                    // foreground state.
                    currentNetworkState = true;
                    if (hasLogin() && currentNetworkState && currentAppState) {
                        TDSFriendWSService.getInstance().checkConnection();
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    availableNetworks.remove(network);
                    // Example: with Wi-Fi and mobile both up, losing Wi-Fi leaves one entry and
                    // the flag stays true. Losing mobile as well makes it false.
                    currentNetworkState = !availableNetworks.isEmpty();
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    // Clears the flag but leaves the set of networks untouched.
                    currentNetworkState = false;
                }
            });
        }
    }

    public boolean checkRunState() {
        // All three must hold. currentAppState starts true and currentNetworkState starts false,
        // so this returns false until the first network callback.
        return hasLogin() && currentAppState && currentNetworkState;
    }


    protected void setActivity(Activity activity) {
        if (activity != null) {

            activityWeakReference = new WeakReference<>(activity);
            // Runs after the reference is stored, since registerNetCallback reads the activity
            // through getActivity.
            registerNetCallback();
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Identity check: only the activity passed to setActivity changes the state,
                    // and other activities in the app are ignored.
                    if (activityWeakReference != null && activity == activityWeakReference.get()) {
                        currentAppState = true;
                        if (hasLogin() && currentNetworkState) {
                            TDSFriendWSService.getInstance().checkConnection();
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (activityWeakReference != null && activity == activityWeakReference.get()) {
                        // Cleared on stop but not on pause, so a paused activity that is still
                        // visible counts as in the app.
                        currentAppState = false;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    public Activity getActivity() {
        if (activityWeakReference != null) {
            return activityWeakReference.get();
        }
        return null;
    }

    public boolean hasLogin() {
        // A user counts as logged in only if there is a current user and the session token is
        // neither null nor empty.
        return TDSUser.getCurrentUser() != null && !TextUtils.isEmpty(TDSUser.getCurrentUser().getSessionToken());
    }
}
