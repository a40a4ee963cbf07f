package com.tapsdk.moment;

import com.tapsdk.moment.entities.NoticeInfo;
import com.tds.common.net.ResponseBean;
import com.tds.common.net.Skynet;
import com.tds.common.net.json.TypeRef;
import com.tds.common.net.util.HostReplaceUtil;
import com.tds.common.net.util.HttpUtil;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NoticeHandler {

    private static NoticeHandler noticeHandler;

    private NoticeListener noticeListener;

    private volatile long lastSendTime = 0;

    private volatile boolean lastSuccess = false;

    private volatile int noticeNum = 0;

    private NoticeHandler(NoticeListener listener) {
        this.noticeListener = listener;
    }

    public interface NoticeListener {
        void onGetNoticeSuccess(String noticeNum);

        void onGetNoticeFail(String reason);
    }

    /**
     * Only the listener passed on the first call is kept; later listeners are ignored.
     */
    public static NoticeHandler getInstance(NoticeListener listener) {
        if (noticeHandler == null) {
            noticeHandler = new NoticeHandler(listener);
        }
        return noticeHandler;
    }

    /**
     * Synchronized so concurrent callers see one consistent throttle state. With a null listener
     * nothing is sent or reported.
     */
    public synchronized void startObserverNotice(String momentClientId,
                                                 AccessToken accessToken) {
        if (noticeListener == null) {
            return;
        }
        // Requests are sent at most once every 60 seconds; otherwise the cached result is reported
        long curTime = System.currentTimeMillis() / 1000;
        if (curTime - lastSendTime > 60) {
            String xuaQuery = "";
            try {
                // The whole X-UA string is encoded as one query value, so its inner & and = are
                // not read as separate parameters.
                xuaQuery = "&X-UA=" + URLEncoder.encode("V=1&PN=" + (TapMoment.isCN ? "itkMoments" : "itkMomentsIntl")
                        + "&VN_CODE=" + TapMoment.SDK_VERSION + "&VN=" + TapMoment.SDK_VERSION_NAME + "&" +
                        "LANG=" + Locale.getDefault().getLanguage() + "&LOC=" + Locale.getDefault().getCountry(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String host = HostReplaceUtil.getInstance().getReplacedHost(TapMoment.isCN ? "https://moment-cn.example/" : "https://moment-intl.example/");
            String url = host + "api/feed/v6/reminder-with-user" +
                    "?client_id=" + momentClientId + xuaQuery;
            Map<String, String> headers = new HashMap<>();
            // The signature covers the full URL including the query, so the URL must be final
            // before this call. The header is left out when no signature is produced.
            String authorization = HttpUtil.getAuthorization(url, "GET",
                    accessToken.kid, accessToken.mac_key);
            if (authorization != null) {
                headers.put("authorization", authorization);
            }

            HashMap<String, String> params = new HashMap<>();
            Skynet.getInstance().getTdsApiClient(TapMoment.SDK_NAME)
                    .getAsync(
                            new TypeRef<ResponseBean<NoticeInfo>>() {
                            },
                            url,
                            params,
                            headers
                    )
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseBean<NoticeInfo>>() {
                        @Override
                        public void call(ResponseBean<NoticeInfo> response) {
                            // Success needs both the success flag and non-null data. The reported
                            // count is app notices plus user notices.
                            if (response.success) {
                                NoticeInfo data = response.data;

                                if (data != null) {
                                    noticeNum = data.appNoticeNum + data.userNoticeNum;
                                    lastSuccess = true;
                                    noticeListener.onGetNoticeSuccess(noticeNum + "");
                                    return;
                                }
                            }
                            lastSuccess = false;
                            noticeListener.onGetNoticeFail("no data");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            lastSuccess = false;
                            noticeListener.onGetNoticeFail(throwable == null ? "" : throwable.getMessage());
                        }
                    });
            // Stamped when the request is sent, not when it completes. Calls during the next 60 s
            // report the previous result; before any response that is a "no data" failure.
            lastSendTime = curTime;
        } else {
            if (lastSuccess) {
                noticeListener.onGetNoticeSuccess(noticeNum + "");
            } else {
                noticeListener.onGetNoticeFail("no data");
            }
        }
    }
}
