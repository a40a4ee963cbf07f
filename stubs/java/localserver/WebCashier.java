// Stand-in for the web cashier page running inside the SDK's WebView (no JavaScript runs under
// Robolectric): it fetches the page and makes its calls to window.TapPayment on the WebView's
// JavaScript interface object, as the page's script would. It adds no outcome of its own.
package localserver;

import android.webkit.JavascriptInterface;

import org.json.JSONArray;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs a cashier page that {@link PaymentEndpoints} serves.
 */
public class WebCashier {
    private static final Pattern CALL = Pattern.compile("window\\.TapPayment\\.(\\w+)\\((.*)\\);");

    /**
     * Loads the page at url and runs each "window.TapPayment.method(args);" line of its script on
     * the interface object; as in a WebView, only its {@link JavascriptInterface} methods answer.
     */
    public static void open(String url, Object javascriptInterface) throws Exception {
        String page;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            page = response.body().string();
        }
        Matcher call = CALL.matcher(page);
        while (call.find()) {
            JSONArray arguments = new JSONArray("[" + call.group(2) + "]");
            Object[] values = new Object[arguments.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = arguments.get(i);
            }
            for (Method method : javascriptInterface.getClass().getMethods()) {
                if (method.getName().equals(call.group(1)) && method.getParameterCount() == values.length
                        && method.isAnnotationPresent(JavascriptInterface.class)) {
                    method.setAccessible(true);
                    // A real WebView calls these methods on its own background thread; here each
                    // runs on the caller's thread, in page order, and finishes before open
                    // returns.
                    method.invoke(javascriptInterface, values);
                }
            }
        }
    }
}
