/*
 * Keeps achievement beans in memory, backed by an encrypted file in the app's files directory, and
 * merges them with data fetched from the server. getMergedData subscribes to the subclass's
 * loadRemoteData on an IO thread and receives the result on the main thread. It then loads the
 * cached file into localList, unless that list already holds items, and lets the subclass merge
 * the remote list into it before handing it to the callback. saveLocalData writes localList back
 * as an encrypted JSON array, and resetMemory drops the in-memory state so the next load reads the
 * file again.
 */
package com.tds.achievement;

import android.text.TextUtils;

import com.tds.common.io.IoUtil;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.log.Logger;
import com.tds.common.net.exception.ServerException;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

abstract class BaseDataStore {


    public static final String TAG = "BaseDataStore";
    private final static Logger log = Logger.get("achievement_log");
    /**
     * Used both as the cache directory name and as the first argument of the encrypt and decrypt
     * calls; save and load pass the same value.
     */
    private static final String TDS_CACHE = "tdscache";
    /**
     * The constructor fetches this from the application context, so AchievementImpl must already
     * hold that context when a store is built.
     */
    private CryptoUtils cryptoUtils;
    /**
     * 返回最新成就数据的时候会通过这个回调
     */
    interface mergeFinishCallback {

        void onMergeFinished(List<TapAchievementBean> localList);

        void onError(AchievementException e);
    }

    /**
     * 本地缓存文件
     */
    File localFile;

    /**
     * Callbacks receive this same list object, so later merges or a reset affect what callers see.
     */
    List<TapAchievementBean> localList = new ArrayList<>();

    public BaseDataStore() {
        cryptoUtils = CryptoUtils.getInstance(AchievementImpl.getInstance().getApplicationContext());

    }

    /**
     * 根据展示id获取本地成就状态
     *
     * @param displayId 展示id
     * @return 成就
     */
    public TapAchievementBean getAchievementByDisplayId(String displayId) {
        // Linear scan that returns the first match, or null when nothing matches; TextUtils.equals
        // treats two nulls as equal.
        if (localList != null) {
            for (TapAchievementBean tapAchievementBean : localList) {
                if (TextUtils.equals(tapAchievementBean.getDisplayId(), displayId)) {
                    return tapAchievementBean;
                }
            }
        }
        return null;
    }

    /**
     * 根据成就id获取本地成就状态
     *
     * @param achievementId 成就id
     * @return 成就
     */
    public TapAchievementBean getAchievementById(String achievementId) {
        if (localList != null) {
            for (TapAchievementBean tapAchievementBean : localList) {
                if (TextUtils.equals(tapAchievementBean.getAchievementId(), achievementId)) {
                    return tapAchievementBean;
                }
            }
        }
        return null;
    }

    /**
     * 获取与合并之后的集合
     *
     * @param callback 回调
     */
    void getMergedData(mergeFinishCallback callback) {
        // The network work runs on the IO scheduler, and every callback below runs on the Android
        // main thread.
        loadRemoteData().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TapAchievementBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        log.e(TAG, e);
                        if (callback != null) {
                            AchievementException achievementException;
                            // A ServerException has its response body parsed into a server error;
                            // any other throwable is wrapped as is. With a null callback the error
                            // is only logged.
                            if (e instanceof ServerException) {
                                AchievementServerError serverError = AchievementServerError.parserFromJson(((ServerException) e).responseBody);
                                achievementException = new AchievementException(serverError);
                            } else {
                                achievementException = new AchievementException(e);
                            }
                            callback.onError(achievementException);
                        }
                    }

                    @Override
                    public void onNext(List<TapAchievementBean> achievementDisplayData) {
                        // Loading the cache first lets the merge see persisted state. This method
                        // never writes the file; saving is a separate step.
                        loadLocalData();
                        mergeRemoteDataToLocal(achievementDisplayData, localList);
                        if (callback != null) {
                            callback.onMergeFinished(localList);
                        }
                    }
                });

    }

    /**
     * 拉取远程数据
     *
     * @return 远程数据
     */
    abstract Observable<List<TapAchievementBean>> loadRemoteData();

    /**
     * 合并远程数据到本地
     *
     * @param remoteList 远程数据
     * @param localList  本地数据
     */
    abstract void mergeRemoteDataToLocal(List<TapAchievementBean> remoteList, List<TapAchievementBean> localList);

    /**
     * 加载本地集合
     */
    void loadLocalData() {
        if (localList == null) {
            localList = new ArrayList<TapAchievementBean>();
        }
        // The file is read only while the list is empty, so after the first load it is not read
        // again until resetMemory.
        if (localList.size() == 0) {
            getLocalFile();
            if (localFile != null) {
                String fileContent = IoUtil.readString(localFile);
                if (!TextUtils.isEmpty(fileContent)) {
                    // An empty file, or decryption that yields an empty string, leaves the list
                    // empty.
                    CryptoUtils.EncryptData encryptData = new CryptoUtils.EncryptData(TDS_CACHE, fileContent);
                    String result = cryptoUtils.aesDecrypt(encryptData);
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            // If a JSONException occurs partway through, the beans added before it
                            // stay in the list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                localList.add(new TapAchievementBean(jsonArray.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            log.e(TAG, e);
                        }
                    }
                }
            }
        }
    }

    /**
     * 保存数据到本地
     */
    void saveLocalData() {
        // An empty list becomes "", and that is still passed to encryption.
        String localJsonString = parseListToJsonString(localList);
        CryptoUtils.EncryptData enResult = cryptoUtils.aesEncrypt(TDS_CACHE, localJsonString);
        // If encryption returns null, nothing is written and the existing file is kept.
        if (enResult == null) {
            return;
        }
        if (!localFile.exists()) {
            getLocalFile();
        }
        // loadLocalData later wraps this string back into EncryptData with TDS_CACHE to decrypt
        // it.
        String enResultString = enResult.toString();
        IoUtil.writeString(localFile, enResultString);
    }

    /**
     * 获取本地保存文件名
     *
     * @return 文件名
     */
    abstract String getFileName();

    /**
     * Builds files/tdscache/<getFileName()> once and caches it, creating the directory and an
     * empty file as needed. It returns null if the files directory is null, and a failed file
     * creation is only logged.
     */
    File getLocalFile() {
        if (localFile == null) {
            File fileDir = AchievementImpl.getInstance().getApplicationContext().getFilesDir();
            if (fileDir != null) {
                File localDir = new File(fileDir, TDS_CACHE);
                if (!localDir.exists()) {
                    IoUtil.mkdirs(localDir);
                }

                String fileName = getFileName();
                localFile = new File(localDir, fileName);
                if (!localFile.exists()) {
                    try {
                        localFile.createNewFile();
                    } catch (IOException e) {
                        log.e(TAG,e);
                    }
                }
            } else {
                log.e(TAG,"fileDir = null");
            }
        }
        return localFile;
    }

    /**
     * A bean whose toJson throws is logged and skipped, and the rest are still written.
     */
    private String parseListToJsonString(List<TapAchievementBean> localList) {
        if (localList == null || localList.size() == 0) {
            return "";
        } else {
            JSONArray jsonArray = new JSONArray();
            for (TapAchievementBean tapAchievementBean : localList) {
                try {
                    jsonArray.put(tapAchievementBean.toJson());
                } catch (JSONException e) {
                    log.e(TAG, e);
                }
            }
            return jsonArray.toString();
        }
    }

    public String getAllUrl() {
        return "achievements/languages/" + LocalizeManager.getPreferredLanguageString();
    }

    public String getMyUrl() {
        return "users/" + AchievementImpl.getInstance().getUserID() + "/achievements/languages/" + LocalizeManager.getPreferredLanguageString();
    }

    public String getUploadUrl() {
        return "users/" + AchievementImpl.getInstance().getUserID() + "/achievements";
    }

    /**
     * Clears both the cached file handle and the list, so the next loadLocalData resolves the path
     * and reads the file again.
     */
    public void resetMemory() {
        localFile = null;
        localList = new ArrayList<>();
    }
}
