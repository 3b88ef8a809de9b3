package b6;

/**
 * Plain stand-in for the WeChat pay SDK's API object (not served; the name is kept as VipActivity
 * calls it).
 */
public class b_2 {
    /** The WeChat API. */
    public static b_2 c() {
        return new b_2();
    }
}
