/*
 * Exercises BridgeDispatcher, which looks up a registered service by its @BridgeService name and a
 * method by its @BridgeMethod name. It then fills the method's @BridgeParam arguments from the
 * keys of a JSON string and passes the Activity and callback through. SampleService declares the
 * annotated signatures, and SampleServiceImpl answers only through the callback. Each test
 * therefore reads what was collected in results. setUp registers the implementation on the shared
 * dispatcher before every test.
 */
package com.tds.common.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeDispatcherTest {

    @BridgeService("SampleService")
    public interface SampleService extends IBridgeService {
        @BridgeMethod("describe")
        void describe(Activity activity, BridgeCallback callback, @BridgeParam("text") String text,
                      @BridgeParam("count") int count, @BridgeParam(arrayClz = String.class, value = "tags") String[] tags,
                      @BridgeParam("config") String config, @BridgeParam("missing") String missing);

        @BridgeMethod("join")
        void join(BridgeCallback callback, @BridgeParam("a") String a);

        @BridgeMethod("joinWithFlag")
        void join(BridgeCallback callback, @BridgeParam("a") String a, @BridgeParam("flag") boolean flag);
    }

    public static class SampleServiceImpl implements SampleService {
        Activity activity;

        @Override
        public void describe(Activity activity, BridgeCallback callback, String text, int count, String[] tags,
                             String config, String missing) {
            this.activity = activity;
            // String.join throws on a null array, so this line also needs the JSON array to arrive
            // as a String[] built from the arrayClz of its @BridgeParam.
            callback.onResult(text + count + String.join(",", tags) + config + missing);
        }

        @Override
        public void join(BridgeCallback callback, String a) {
            callback.onResult("join " + a);
        }

        @Override
        public void join(BridgeCallback callback, String a, boolean flag) {
            callback.onResult("join " + a + " " + flag);
        }
    }

    private final List<String> results = new ArrayList<>();
    /**
     * The method reference appends every onResult value in call order, so assertions compare whole
     * lists.
     */
    private final BridgeCallback callback = results::add;
    private final SampleServiceImpl impl = new SampleServiceImpl();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).get();
        // JUnit builds a new test object for each test, so impl is new each time, impl.activity
        // starts null, and the registration points the singleton at it.
        BridgeDispatcher.getInstance().register(SampleService.class, impl);
    }

    @Test
    public void callByNamesFillsArgumentsFromJsonAndAnswersThroughCallback() {
        BridgeDispatcher.getInstance().call(activity, "SampleService", "describe",
                "{\"text\":\"hi\",\"count\":3,\"tags\":[\"a\",\"b\"],\"config\":{\"k\":1}}", callback);

        // The concatenation shows every argument: "hi", then 3, then "a,b" from the array, then
        // the config object's JSON text {"k":1}, then null for the absent "missing" key.
        assertEquals(Collections.singletonList("hi3a,b{\"k\":1}null"), results);
        // The Activity given to call must reach the unannotated Activity parameter.
        assertEquals(activity, impl.activity);
    }

    @Test
    public void overloadsAreToldApartByBridgeMethodName() {
        // Both Java methods are named join, so only the annotation value can tell them apart:
        // "join" reaches the one-argument form, and "joinWithFlag" reaches the form with the
        // boolean.
        BridgeDispatcher.getInstance().call(activity, "SampleService", "join", "{\"a\":\"x\"}", callback);
        BridgeDispatcher.getInstance().call(activity, "SampleService", "joinWithFlag", "{\"a\":\"x\",\"flag\":true}", callback);

        assertEquals(Arrays.asList("join x", "join x true"), results);
    }

    @Test
    public void unknownMethodIsRejected() {
        // A name that matches no @BridgeMethod must make call itself throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () ->
                BridgeDispatcher.getInstance().call(activity, "SampleService", "nothing", "{}", callback));
    }
}
