/*
 * Builds a one-shot request with load and placeholder, which must come before into; into then
 * starts it. The url is stored as the view's tag, and an OkHttp call on the io scheduler downloads
 * and decodes the bitmap. The result reaches the main thread and is applied only while the view's
 * tag still equals the requested url, so the tag is the state shared with any later into on the
 * same view. Failures are only logged.
 */
package com.tds.common.widgets.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tds.common.log.Logger;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads an image from a url into an ImageView: the placeholder at once, the downloaded bitmap on
 * the main thread once decoded. When the view was given another url meanwhile, the older image is
 * dropped.
 */
public class TdsImage {
    /**
     * One client for all instances, so every load shares its connections and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Context context;
    private String url;
    private int placeholderResId;

    private TdsImage(Context context) {
        this.context = context;
    }

    public static TdsImage get(Context context) {
        return new TdsImage(context);
    }

    public TdsImage load(String url) {
        this.url = url;
        return this;
    }

    public TdsImage placeholder(int resId) {
        this.placeholderResId = resId;
        return this;
    }

    public void into(final ImageView imageView) {
        if (placeholderResId != 0) {
            imageView.setImageDrawable(context.getResources().getDrawable(placeholderResId, context.getTheme()));
        }
        // The tag is set even for an empty url, so a download still running for an earlier url no
        // longer matches and its bitmap is discarded.
        imageView.setTag(url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Copied into a final local so the callback compares against this call's url even if load
        // is called again on the same instance.
        final String requestUrl = url;
        Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws IOException {
                // try-with-resources closes the response, and so its body, after decoding or when
                // the exception below is thrown.
                try (Response response = CLIENT.newCall(new Request.Builder().url(requestUrl).build()).execute()) {
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body becomes an IOException that reaches
                    // onError; a 404, for example, logs "HTTP 404".
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("image " + requestUrl + ": HTTP " + response.code());
                    }
                    // decodeStream yields null for bytes it cannot decode, and onNext skips that
                    // case.
                    return BitmapFactory.decodeStream(body.byteStream());
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and HTTP errors are only logged, and the view keeps what it
                        // showed.
                        Logger.getCommonLogger().e("TdsImage", e);
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        // If into was called on this view for another url in the meantime, the tag
                        // differs and this stale bitmap is ignored.
                        if (bitmap != null && requestUrl.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
    }
}
