package pay.storage;

import android.content.Context;

/**
 * Plain stand-in for the Alipay SDK's tid store (not served): keeps the tid and its key in
 * SharedPreferences.
 */
public class TidStorage {
    private final Context context;

    private TidStorage(Context context) {
        this.context = context;
    }

    public static TidStorage getInstance(Context context) {
        return new TidStorage(context);
    }

    public void save(String tid, String key) {
        context.getSharedPreferences("pay_tid", Context.MODE_PRIVATE).edit()
                .putString("tid", tid).putString("key", key).apply();
    }
}
