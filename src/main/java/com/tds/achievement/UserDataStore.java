/*
 * Keeps the current user's achievement list in step between a per-user local cache and the server.
 * Remote entries from loadRemoteData are merged into the local list by mergeRemoteDataToLocal,
 * which marks an entry as changed when local progress is ahead of the server. saveDataAndUpload
 * then sorts and saves the list and calls triggerUpload, which batches every changed entry into
 * one POST. Two flags gate uploads: isCounting for the 10 s window and isUploading while a request
 * is in flight. The timer and the upload callbacks both run on the main thread, where those flags
 * and localList are changed.
 */
package com.tds.achievement;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tds.common.log.Logger;
import com.tds.common.net.ResponseBean;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;
import com.tds.common.net.exception.ServerException;
import com.tds.common.net.json.TypeRef;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玩家成就数据存储
 */
class UserDataStore extends BaseDataStore {

    /**
     * Prefix of the cache file name; getFileName appends the user ID, so each user gets a separate
     * cache.
     */
    private static final String LOCAL_FILE_ACHIEVEMENT_USER = "cache_";

    private static final Logger log = Logger.get("achievement_log");

    /**
     * Set before the JSON is built and cleared by every upload callback and by the empty-JSON
     * exit, so overlapping triggers cannot start a second request.
     */
    private boolean isUploading = false;//是否正在上报成就
    /**
     * Set by startTimer and cleared when the delayed task runs; the unauthorized branch in
     * uploadData also sets it with no timer pending, which keeps it set.
     */
    private boolean isCounting = false;//是否正在10S计时中
    /**
     * 网络请求的定时: on the main thread, where localList and the flags are changed.
     */
    private final Handler timer = new Handler(Looper.getMainLooper());

    public UserDataStore() {
        super();
    }

    /**
     * One-shot task that runs 10,000 ms later on the main thread.
     */
    private void startTimer() {
        log.i(TAG, "startTimer");
        isCounting = true;
        // isCounting is cleared before triggerUpload(false) runs, otherwise the call would return
        // at its own isCounting check; changes made during the 10 s are then sent in one trailing
        // batch.
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCounting = false;
                triggerUpload(false);
            }
        }, 10 * 1000L);
    }

    /**
     * 触发上传本地成就到远端
     *
     * @param needCountdown 是否需要启用10S计时
     */
    private void triggerUpload(boolean needCountdown) {
        //正在10S计时中，直接退出
        if (isCounting) {
            return;
        }
        // Worked case: the first call while idle starts the timer and uploads at once, later calls
        // within 10 s return at the isCounting check, and after 10 s the timer uploads whatever
        // changed meanwhile. The timer is started before the isUploading check, so the trailing
        // upload is scheduled even while a request is in flight.
        if (needCountdown) {
            startTimer();
        }
        //正在上报成就，直接退出
        if (isUploading) {
            return;
        }

        // Returns null rather than an empty list when nothing is marked changed.
        List<UploadBean> needUploadData = getNeedUploadData();
        if (needUploadData == null || needUploadData.size() == 0) {
            return;
        } else {
            uploadData(needUploadData);
        }
    }

    /**
     * 给用户添加成就
     */
    public void addAchievement(TapAchievementBean tapAchievementBean) {
        // Only appends to the in-memory list, with no duplicate check; nothing is saved or
        // uploaded until saveDataAndUpload runs.
        localList.add(tapAchievementBean);
    }

    @Override
    String getFileName() {
        return LOCAL_FILE_ACHIEVEMENT_USER + AchievementImpl.getInstance().getUserID();
    }

    /**
     * 获取需要上传的成就
     */
    List<UploadBean> getNeedUploadData() {
        if (localList != null && localList.size() > 0) {
            List<UploadBean> uploadBeanList = new ArrayList<>();
            for (TapAchievementBean achievementConfigBean : localList) {
                if (achievementConfigBean.isChanged()) {
                    // Only entries whose changed mark is set are copied, keeping id, display id,
                    // step and reached time.
                    uploadBeanList.add(new UploadBean(achievementConfigBean.getAchievementId(),
                                                      achievementConfigBean.getDisplayId(),
                                                      achievementConfigBean.getReachedStep(),
                                                      achievementConfigBean.getReachedTime()));
                }
            }
            if (uploadBeanList.size() > 0) {
                return uploadBeanList;
            }
        }
        return null;
    }

    @Override
    void loadLocalData() {
        super.loadLocalData();
    }

    @Override
    Observable<List<TapAchievementBean>> loadRemoteData() {
        // No scheduler is set here, so the caller chooses where the GET runs; the map keeps only
        // data.list from the response.
        return Skynet.getInstance()
                .getTdsApiClient(AchievementImpl.SDK_NAME)
                .getAsync(new TypeRef<ResponseBean<UserAchievementList>>() {},
                          getMyUrl())
                .map(new Func1<ResponseBean<UserAchievementList>, List<TapAchievementBean>>() {
                    @Override
                    public List<TapAchievementBean> call(ResponseBean<UserAchievementList> userAchievementListResponseBean) {
                        return userAchievementListResponseBean.data.list;
                    }
                });
    }

    /**
     * 合并 远端拉取的数据 到本地
     *
     * @param achievementListFromNet 网络端拉取的成就列表
     * @param localData              本地端的成就列表
     */
    @Override
    void mergeRemoteDataToLocal(List<TapAchievementBean> achievementListFromNet,
                                List<TapAchievementBean> localData) {
        // A null or empty server list leaves local data as it is and also skips the save and
        // upload.
        if (achievementListFromNet == null || achievementListFromNet.size() == 0) {
            return;
        }
        if (localData == null) {
            localData = new ArrayList<>();
        }
        if (localData.size() == 0) {
            localData.addAll(achievementListFromNet);
        } else {
            for (TapAchievementBean netConfig : achievementListFromNet) {
                boolean hasReplace = false;
                for (TapAchievementBean localConfig : localData) {
                    // Entries are matched by achievement id, and replaceBase runs on every match.
                    // Example: server step 5 and local 3 take the server's user fields; server
                    // step 2 and local 3 keep local progress and mark it changed. The break is
                    // only in the first branch, so in the second case the scan goes on over the
                    // rest of the local list.
                    if (TextUtils.equals(netConfig.getAchievementId(), localConfig.getAchievementId())) {
                        hasReplace = true;
                        localConfig.replaceBase(netConfig);

                        //如果net达成不低于本地，以net为准，更新用户字段
                        if (netConfig.getReachedStep() >= localConfig.getReachedStep()) {
                            localConfig.replaceUser(netConfig);
                            break;
                        }
                        //如果net达成更低，以本地为准，本地单独一个changed字段为true表示需要与服务器同步
                        else if (netConfig.getReachedStep() < localConfig.getReachedStep()) {
                            localConfig.setChanged();
                        }
                    }
                }
                // Server entries with no local match are appended unchanged.
                if (!hasReplace) {
                    localData.add(netConfig);
                }
            }
        }
        // Runs after any non-empty merge, even if nothing changed, and opens the 10 s upload
        // window.
        saveDataAndUpload();
        log.d(TAG, "merge done");
    }

    void saveDataAndUpload() {
        //存储到本地
        saveLocalData();
        //在10S内进行上报
        triggerUpload(true);
    }

    @Override
    void saveLocalData() {
        // Compares o2 before o1, so the list is stored newest first: reached times 200 and 100
        // come out in that order.
        Collections.sort(localList, new Comparator<TapAchievementBean>() {
            @Override
            public int compare(TapAchievementBean o1, TapAchievementBean o2) {
                return Long.compare(o2.getReachedTime(), o1.getReachedTime());
            }
        });
        super.saveLocalData();
    }

    /**
     * 上报成就到服务器
     */
    void uploadData(final List<UploadBean> list) {
        log.i(TAG, "start upload");
        isUploading = true;
        TdsApiClient tdsApiClient = Skynet.getInstance()
                .getTdsApiClient(AchievementImpl.SDK_NAME);
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (UploadBean uploadBean : list) {
                jsonArray.put(uploadBean.toJson());
            }
            jsonObject.put("list", jsonArray);
        } catch (JSONException e) {
            log.e(TAG, e);
        }
        // names() is null only when "list" was never put, meaning the JSON build threw; the flag
        // is reset and nothing is sent.
        if (jsonObject.names() == null) {
            isUploading = false;
            return;
        }

        // The POST runs on the IO scheduler and its callbacks on the main thread, the same thread
        // as the timer that reads these flags.
        tdsApiClient.postAsync(new TypeRef<ResponseBean<UploadResult>>() {},
                               getUploadUrl(),
                               null,
                               null,
                               jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBean<UploadResult>>() {
                    @Override
                    public void onCompleted() {
                        log.i(TAG, "Achievement upload success");
                        isUploading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        log.e(TAG, e);
                        isUploading = false;
                        // Only ServerException bodies are parsed; any other error leaves the
                        // entries marked changed, so they go out again on the next trigger.
                        if (e instanceof ServerException) {
                            ServerException serverException = (ServerException) e;
                            AchievementServerError serverError = AchievementServerError.parserFromJson(serverException.responseBody);
                            // A sync error needs both the code and the error text to match; it
                            // hands off to getMergedData(null) instead of resending this batch.
                            if (serverError.code == AchievementServerError.CODE_SYNC && TextUtils.equals(serverError.error,
                                                                                                         AchievementServerError.ERROR_SYNC)) {
                                getMergedData(null);
                            } else if (serverError.code == AchievementException.UNAUTHORIZED) {
                                AchievementCallback callback = AchievementImpl.getInstance()
                                        .getCallback();
                                if (callback != null) {
                                    callback.onAchievementStatusUpdate(null,
                                                                       new AchievementException(serverError));
                                }
                                // Any pending countdown is dropped, and isCounting stays set, so
                                // uploads stop until the next initData.
                                timer.removeCallbacksAndMessages(null);
                                isCounting = true;
                            }
                        }
                    }

                    @Override
                    public void onNext(ResponseBean<UploadResult> uploadResultResponseBean) {
                        // Cleared before the success check, so a response with success false also
                        // frees the slot but leaves every entry marked changed.
                        isUploading = false;
                        if (uploadResultResponseBean.success) {
                            // A full-achievement result is forwarded only when it carries a
                            // non-empty display id.
                            if (uploadResultResponseBean.data != null && uploadResultResponseBean.data.fullAchievement != null && !TextUtils.isEmpty(
                                    uploadResultResponseBean.data.fullAchievement.getDisplayId())) {
                                AchievementImpl.getInstance()
                                        .fullAchievementDone(uploadResultResponseBean.data.fullAchievement.getDisplayId());
                            }

                            boolean needSave = false;

                            for (UploadBean uploadBean : list) {
                                for (TapAchievementBean tapAchievementBean : localList) {
                                    if (TextUtils.equals(String.valueOf(uploadBean.achievementId),
                                                         tapAchievementBean.getAchievementId())) {
                                        // The mark is cleared only if the sent step still covers
                                        // the current one: if 3 was sent but local progress
                                        // reached 4 during the request, the entry stays changed
                                        // for the next batch.
                                        if (uploadBean.step >= tapAchievementBean.getReachedStep()) {
                                            tapAchievementBean.setNotChanged();
                                            needSave = true;
                                        }
                                    }
                                }
                            }
                            // The cache is rewritten only when at least one mark was cleared.
                            if (needSave) {
                                saveLocalData();
                            }
                        }
                    }
                });
    }
}
