package a6;

/**
 * Plain stand-in for the pay SDKs' result callback (not served; names kept as VipActivity
 * implements them).
 */
public interface a_2 {
    void success();

    void cancel();

    /** Failed with an error code and the SDK's message. */
    void a(int code, String message);
}
