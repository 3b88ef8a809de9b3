package y5;

import android.app.Activity;

/**
 * Plain stand-in for the pay SDKs' entry point (not served; the name is kept as VipActivity calls
 * it). Nothing is paid: each request is kept and answered as cancelled, unless a test's own call
 * has set payNext, which pays that one request.
 */
public class a_2 {
    public static boolean payNext;
    public static Object lastRequest;

    public static void a(Object api, Activity activity, Object request, a6.a_2 callback) {
        lastRequest = request;
        if (payNext) {
            payNext = false;
            callback.success();
        } else {
            callback.cancel();
        }
    }
}
