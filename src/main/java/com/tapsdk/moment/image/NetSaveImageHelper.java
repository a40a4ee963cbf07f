/*
 * Downloads one image with a shared OkHttp client and writes it to a new file named from the time.
 * The network and disk work runs on RxJava's io scheduler and the result comes back on the Android
 * main thread. Every failure in the chain, including a non-2xx status or a folder that cannot be
 * created, reaches the error action, which logs it and reports false.
 */
package com.tapsdk.moment.image;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import com.tapsdk.moment.Streams;
import com.tapsdk.moment.TapMoment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Downloads an image of the moment page into the app's own pictures folder.
 */
public class NetSaveImageHelper {

    /**
     * One client serves all downloads, so connections and threads are shared between them.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Fetches the url on a worker thread; the callback runs on the main thread with the file, or
     * with false and null when the request fails or answers other than 2xx.
     */
    public static void download(Activity activity, final String url, final SaveImageCallback callback) {
        // Resolved on the caller's thread before any work is scheduled.
        final File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                // try-with-resources closes the response on every path, including the status error
                // thrown below.
                try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IllegalStateException("HTTP " + response.code() + " for " + url);
                    }
                    if (!folder.isDirectory() && !folder.mkdirs()) {
                        throw new IllegalStateException("cannot create " + folder);
                    }
                    // The name comes from the current time in milliseconds and always ends in
                    // .jpg, whatever the server's content type.
                    File file = new File(folder, "moment_" + System.currentTimeMillis() + ".jpg");
                    // Both streams are closed whether Streams.copy finishes or throws; a throw
                    // here fails the Observable.
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        Streams.copy(in, out);
                    }
                    return file;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        // Runs on the main thread because of observeOn above.
                        callback.callback(true, file);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TapMoment.TAG, "image download failed", throwable);
                        callback.callback(false, null);
                    }
                });
    }
}
