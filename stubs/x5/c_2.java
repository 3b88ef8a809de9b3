package x5;

/**
 * Plain stand-in for the Alipay pay request (not served; names kept as VipActivity calls them).
 */
public class c_2 {
    public String orderInfo;

    public void b(String value) {
        orderInfo = value;
    }
}
