// Stand-in for the LeanCloud client's query: runs against the in-memory tables of LCStore.
package cn.leancloud;

import cn.leancloud.query.QueryConditions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * A query over one table, as seen by the user it was made for. Results arrive on subscribe.
 */
public class LCQuery<T extends LCObject> {

    /**
     * The rows of the table, built anew on each run; called with the store locked.
     */
    interface Source<T> {
        List<T> rows() throws LCException;
    }

    private final Source<T> source;
    private final QueryConditions conditions = new QueryConditions();
    private int skip;
    private int limit = -1;

    LCQuery(Source<T> source) {
        this.source = source;
    }

    public LCQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    /**
     * Page size; a negative value (the default) means no limit.
     */
    public LCQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public LCQuery<T> whereEqualTo(String key, Object value) {
        conditions.whereEqualTo(key, value);
        return this;
    }

    public Observable<List<T>> findInBackground() {
        return Observable.fromCallable(() -> {
            List<T> rows = matching();
            int from = Math.min(Math.max(skip, 0), rows.size());
            // With no limit set, every matching row is returned here, whereas the LeanCloud server
            // applies its default page size of 100 when a query sets none.
            int to = limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
            return new ArrayList<>(rows.subList(from, to));
        });
    }

    public Observable<Integer> countInBackground() {
        return Observable.fromCallable(() -> matching().size());
    }

    public Observable<T> getInBackground(String objectId) {
        return Observable.fromCallable(() -> {
            for (T row : matching()) {
                if (row.getObjectId().equals(objectId)) {
                    return row;
                }
            }
            throw new LCException(404, "object not found: " + objectId);
        });
    }

    private List<T> matching() throws LCException {
        List<T> result = new ArrayList<>();
        synchronized (LCStore.class) {
            for (T row : source.rows()) {
                if (conditions.matches(row)) {
                    result.add(row);
                }
            }
        }
        return result;
    }
}
