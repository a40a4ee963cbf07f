package com.tapsdk.moment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.tapsdk.moment.image.NetSaveImageHelper;
import com.tapsdk.moment.image.SaveImageCallback;
import com.tapsdk.moment.view.BottomSheet;
import com.tds.common.permission.PermissionConfig;
import com.tds.common.permission.RequestPermissionCallback;
import com.tds.common.permission.TdsPermission;
import com.tds.common.utils.UIUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts on a long-click JSON payload. Only type SAVE_IMAGE does anything: it offers a sheet to save
 * the image to the gallery.
 */
public class LongClickHandler {

    private static final int SAVE_IMAGE = 1;

    private JSONObject mData;

    private ClickEventLifecycleCallback mCallback;

    public interface ClickEventLifecycleCallback {

        void onFinally(boolean isRunning);
    }


    private LongClickHandler(JSONObject data, ClickEventLifecycleCallback callback) {
        mData = data;
        mCallback = callback;
    }

    public static LongClickHandler newInstance(JSONObject data, ClickEventLifecycleCallback callback) {
        return new LongClickHandler(data, callback);
    }

    /**
     * Downloads the image at the "data" URL and publishes it to the gallery. onFinally(true) fires
     * only when the download succeeded and the file exists. A failed download, or a null insert on
     * Q+, ends with no callback; a failed copy on Q+ with onFinally(false).
     */
    private void notifyMediaRefresh(final Activity activity) {
        // 获取图片
        NetSaveImageHelper.download(activity, mData.optString("data"), new SaveImageCallback() {
            @Override
            public void callback(boolean isSuccess, File file) {
                if (activity != null && isSuccess && file.exists()) {

                    ContentValues values = new ContentValues();
                    // Q and above insert a MediaStore entry under Pictures and copy the bytes into
                    // it. Older versions register the existing file path instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        if (uri == null) {
                            return;
                        }

                        try (OutputStream outputStream = activity.getContentResolver().openOutputStream(uri);
                             InputStream is = new FileInputStream(file)) {
                            byte[] buffer = new byte[1024];

                            int n;
                            // Copies in 1 KB chunks until read returns -1, flushing after each
                            // chunk.
                            do {
                                n = is.read(buffer);
                                if (n != -1) {
                                    outputStream.write(buffer, 0, n);
                                    outputStream.flush();
                                }
                            } while (n != -1);
                        } catch (IOException e) {
                            // A failed copy removes its gallery entry and ends with onFinally(false).
                            e.printStackTrace();
                            activity.getContentResolver().delete(uri, null, null);
                            if (mCallback != null) {
                                mCallback.onFinally(false);
                            }
                            return;
                        }
                    } else {
                        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                        // N and above ask the media scanner to index the file. Below N a row with
                        // the DATA path is inserted and a NEW_PICTURE broadcast carries its uri.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        } else {
                            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            activity.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
                        }
                    }

                    if (mCallback != null) {
                        mCallback.onFinally(true);
                    }
                }
            }
        });
    }

    /**
     * Null data or any type other than SAVE_IMAGE returns without calling the callback.
     */
    public void handler(Activity activity) {
        if (mData == null) {
            return;
        }

        // optInt gives 0 when "type" is missing, so a payload without a type is ignored.
        if (mData.optInt("type") == SAVE_IMAGE) {
            saveImageToMedia(activity);
        }
    }

    public void saveImageToMedia(Activity activity) {
        BottomSheet.newInstance(new BottomSheet.OnItemClickListener() {
            @Override
            public void onClick(int position, String text) {
                // Only the first sheet item starts saving; other positions do nothing and send no
                // callback.
                if (position == 0) {
                    TdsPermission.with(activity).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .forwardSetting(new PermissionConfig(
                                    UIUtils.getLocalizedString(activity, R.string.permission_intent_title),
                                    UIUtils.getLocalizedString(activity, R.string.permission_intent_reason),
                                    UIUtils.getLocalizedString(activity, R.string.permission_intent_confirm),
                                    UIUtils.getLocalizedString(activity, R.string.permission_tip_title),
                                    UIUtils.getLocalizedString(activity, R.string.permission_tip_reason),
                                    UIUtils.getLocalizedString(activity, R.string.dialog_cancel),
                                    UIUtils.getLocalizedString(activity, R.string.permission_tip_confirm)
                            )).request(new RequestPermissionCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            // A denial ends with onFinally(false); a full grant starts the
                            // download.
                            if (!allGranted) {
                                if (mCallback != null) {
                                    mCallback.onFinally(false);
                                }
                            } else {
                                notifyMediaRefresh(activity);
                            }
                        }
                    });
                }
            }
        }, UIUtils.getLocalizedString(activity, R.string.save_image)).show(activity.getFragmentManager(), BottomSheet.TAG);
    }
}
