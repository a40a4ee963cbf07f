/*
 * Keeps one shared TdsApiClient and fires background GET requests that nothing waits on; the
 * responses are dropped and failures are only logged.
 */
package com.tds.common.browser;

import com.tds.common.log.Logger;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.TdsHttp;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Warms up a web page before it is shown: fetches it once in the background.
 */
public class PreLoader {
    private static final PreLoader INSTANCE = new PreLoader();

    /**
     * A single client, built when the class loads and reused by every preload.
     */
    private final TdsApiClient client = new TdsApiClient.Builder()
            .tdsClient(TdsHttp.newClientBuilder().build())
            .build();

    public static PreLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a GET of the url on the io scheduler; the page and any failure are dropped.
     */
    public void preload(final String url) {
        // Each call starts its own request, so calling twice with the same url fetches it twice.
        // The subscription is not kept, so a started fetch cannot be cancelled here.
        client.getAsync(url, null, null)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String page) {
                        // the page itself is not kept
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures only reach the log; having this handler also stops RxJava from
                        // rethrowing the error as unhandled.
                        Logger.getCommonLogger().e("PreLoader", "preload " + url + " failed: " + throwable);
                    }
                });
    }
}
