/*
 * Builds the two billboard requests and hands them to the TdsApiClient registered as
 * "TapBillboardSDK". queryBadgeDetailsAsync calls getAsync with string parameters and maps the
 * reply to BadgeDetails. submitReadingRecord calls postAsync with a JSON body and passes the reply
 * through. Neither call passes headers.
 */
package com.tapsdk.billboard.model;

import com.tapsdk.billboard.entities.BadgeDetails;
import com.tds.common.entities.Pair;
import com.tds.common.net.Skynet;
import com.tds.common.net.TdsApiClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

/**
 * The billboard server's red dot and reading records, through the Skynet client "TapBillboardSDK"
 * that init registers. The client is looked up on each call.
 */
public class BadgeModel {
    public static final String PATH_BADGE = "/billboard/v1/badge";
    public static final String PATH_READING_RECORDS = "/billboard/v1/reading-records";

    /**
     * Emits the details under the reply's "data"; a reply outside 2xx fails with ServerException.
     */
    public Observable<BadgeDetails> queryBadgeDetailsAsync(String clientId, String uid,
                                                           Set<Pair<String, String>> dimensionSet,
                                                           String template, String clientToken) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("uid", uid);
        // Each dimension becomes {"key":"value"}; an empty set sends no dimension_list.
        if (!dimensionSet.isEmpty()) {
            JSONArray dimensions = new JSONArray();
            for (Pair<String, String> dimension : dimensionSet) {
                // Example: the pair ("region", "asia") adds {"region":"asia"}; the array follows
                // the set's iteration order.
                dimensions.put(new JSONObject(Collections.singletonMap(dimension.first, dimension.second)));
            }
            // The array goes out as a single string parameter, for example [{"region":"asia"}].
            params.put("dimension_list", dimensions.toString());
        }
        params.put("template", template);
        params.put("client_token", clientToken);
        return apiClient().getAsync(PATH_BADGE, params, null)
                .map(new Func1<String, BadgeDetails>() {
                    @Override
                    public BadgeDetails call(String body) {
                        try {
                            // getJSONObject throws when "data" is missing or is not an object.
                            // propagate rethrows that checked JSONException unchecked, so the
                            // Observable fails with it.
                            return new BadgeDetails(new JSONObject(body).getJSONObject("data"));
                        } catch (JSONException e) {
                            throw Exceptions.propagate(e);
                        }
                    }
                });
    }

    /**
     * Records that the user read the announcements now; emits the reply body.
     */
    public Observable<String> submitReadingRecord(String clientId, String uid, int type, String clientToken) {
        // type stays a number in the JSON body, unlike the string parameters of the badge query.
        Map<String, Object> record = new HashMap<>();
        record.put("client_id", clientId);
        record.put("uid", uid);
        record.put("type", type);
        record.put("client_token", clientToken);
        return apiClient().postAsync(PATH_READING_RECORDS, null, null, new JSONObject(record));
    }

    private TdsApiClient apiClient() {
        return Skynet.getInstance().getTdsApiClient("TapBillboardSDK");
    }
}
