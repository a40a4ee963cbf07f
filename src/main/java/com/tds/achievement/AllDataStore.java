package com.tds.achievement;

import com.tds.common.net.ResponseBean;
import com.tds.common.net.Skynet;
import com.tds.common.net.json.TypeRef;
import rx.Observable;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

/**
 * Store for the full achievement catalog, cached under the file name "cache". It loads the list
 * through the API client that AchievementImpl registered under SDK_NAME, so initSkynet must have
 * run first, and it replaces its local copy with whatever the server returns.
 */
class AllDataStore extends BaseDataStore {

    public AllDataStore() {
    }

    @Override
    String getFileName() {
        return "cache";
    }

    @Override
    Observable<List<TapAchievementBean>> loadRemoteData() {
        // Unwraps the response envelope to data.list from the URL that getAllUrl gives.
        return Skynet.getInstance().getTdsApiClient(AchievementImpl.SDK_NAME)
                .getAsync(new TypeRef<ResponseBean<AchievementList>>() {
                }, getAllUrl()).map(new Func1<ResponseBean<AchievementList>, List<TapAchievementBean>>() {
                    @Override
                    public List<TapAchievementBean> call(ResponseBean<AchievementList> achievementResponseBean) {
                        return achievementResponseBean.data.list;
                    }
                });
    }

    @Override
    void mergeRemoteDataToLocal(List<TapAchievementBean> remoteList, List<TapAchievementBean> localList) {
        // A null or empty remote list leaves the local list and the cache untouched. Otherwise the
        // local list is cleared, refilled with the server entries and saved.
        if (remoteList != null && remoteList.size() != 0) {
            if (localList == null) {
                localList = new ArrayList<>();
            }
            localList.clear();
            localList.addAll(remoteList);

            saveLocalData();
        }
    }
}
