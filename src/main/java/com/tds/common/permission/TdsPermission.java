/*
 * Checks a list of runtime permissions and, when any is missing, leads the player through a
 * rationale dialog, the system request and, if needed, a settings tip before reporting through
 * RequestPermissionCallback. Control goes from request to requestBySystem, which adds a headless
 * RequestFragment to the activity and asks the system from it; the fragment's result calls
 * onSystemResult on the same TdsPermission, which checks every permission again. The activity,
 * permission list and config live on the instance, and forwardSetting must come before request
 * whenever something may be denied, because both dialogs read config.
 */
package com.tds.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission request with a rationale dialog before the system request and a tip dialog
 * that forwards to the app's settings page when a permission is denied for good:
 * {@code TdsPermission.with(activity).permission(...).forwardSetting(config).request(callback)}.
 * The dialogs are built in code from the texts of {@link PermissionConfig}.
 */
public class TdsPermission {
    /**
     * Tag under which the RequestFragment is added to the activity's fragment manager.
     */
    private static final String FRAGMENT_TAG = "tds_permission_fragment";
    /**
     * Request code given to requestPermissions; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int REQUEST_CODE = 0x7d5;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private PermissionConfig config;

    private TdsPermission(Activity activity) {
        this.activity = activity;
    }

    public static TdsPermission with(Activity activity) {
        return new TdsPermission(activity);
    }

    public static TdsPermission with(Fragment fragment) {
        return new TdsPermission(fragment.getActivity());
    }

    /**
     * Permissions accumulate across calls and duplicates are kept, so a permission given twice is
     * checked and reported twice.
     */
    public TdsPermission permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public TdsPermission forwardSetting(PermissionConfig config) {
        this.config = config;
        return this;
    }

    public void request(final RequestPermissionCallback callback) {
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        // When all are granted the callback has already run and no dialog is shown; an empty
        // permission list also ends here, with allGranted true.
        if (reportAllGranted(callback, granted, denied)) {
            return;
        }
        // The rationale cannot be dismissed by back or an outside touch, so one of its two buttons
        // decides what happens next.
        new AlertDialog.Builder(activity)
                .setTitle(config.intentTitle)
                .setMessage(config.intentReason)
                .setCancelable(false)
                .setPositiveButton(config.intentConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the denied permissions are asked of the system; afterwards all of
                        // them are checked again.
                        requestBySystem(denied, callback);
                    }
                })
                .setNegativeButton(config.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the rationale reports the lists from the first check without
                        // asking the system.
                        callback.onResult(false, granted, denied);
                    }
                })
                .show();
    }

    /**
     * Sorts the asked permissions into granted and denied; when none is denied, reports success.
     *
     * @return true when all are granted and the callback has been called
     */
    private boolean reportAllGranted(RequestPermissionCallback callback, List<String> granted, List<String> denied) {
        for (String permission : permissions) {
            // checkPermission with this process's pid and uid asks whether the app itself holds
            // the permission.
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid())
                    == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            return false;
        }
        callback.onResult(true, granted, denied);
        return true;
    }

    private void requestBySystem(List<String> toRequest, RequestPermissionCallback callback) {
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        fragment.callback = callback;
        // commitNow attaches the fragment synchronously, so it belongs to the activity before
        // requestPermissions is called on it.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        fragment.requestPermissions(toRequest.toArray(new String[0]), REQUEST_CODE);
    }

    private void onSystemResult(RequestPermissionCallback callback) {
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        // The lists are rebuilt from the current state rather than from grantResults, so the
        // report reflects what the app holds now, not only the answers to this request.
        if (reportAllGranted(callback, granted, denied)) {
            return;
        }
        boolean deniedForGood = false;
        for (String permission : denied) {
            // After a denial, false from shouldShowRequestPermissionRationale means the system
            // will not ask again; one such permission is enough to show the tip.
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                deniedForGood = true;
            }
        }
        if (!deniedForGood) {
            // When every denied permission can still be asked, the denial is reported directly
            // with no tip.
            callback.onResult(false, granted, denied);
            return;
        }
        showForwardSettingTip(callback, granted, denied);
    }

    private void showForwardSettingTip(final RequestPermissionCallback callback,
                                       final List<String> granted, final List<String> denied) {
        new AlertDialog.Builder(activity)
                .setTitle(config.tipTitle)
                .setMessage(config.tipReason)
                .setCancelable(false)
                .setPositiveButton(config.tipConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // Opens the app's details page in system settings; the result is not
                        // awaited, and the denial is still reported when the dialog closes.
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(config.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismissal, after either button, so the tip reports the
                        // denied result whichever way it closes.
                        callback.onResult(false, granted, denied);
                    }
                })
                .show();
    }

    /**
     * Headless fragment that receives the system's permission result.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Set by requestBySystem right after construction; a fragment the system recreates has
         * both null and so ignores the result.
         */
        private TdsPermission owner;
        private RequestPermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || owner == null) {
                return;
            }
            // The fragment removes itself before reporting; commitAllowingStateLoss lets this run
            // even after the activity's state has been saved.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            owner.onSystemResult(callback);
        }
    }
}
