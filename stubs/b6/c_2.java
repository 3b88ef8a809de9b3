package b6;

/**
 * Plain stand-in for the WeChat pay request (not served; names kept as VipActivity calls them).
 */
public class c_2 {
    public String appId;
    public String nonceStr;
    public String packageValue;
    public String partnerId;
    public String prepayId;
    public String sign;
    public String timeStamp;

    public void h(String value) {
        appId = value;
    }

    public void i(String value) {
        nonceStr = value;
    }

    public void j(String value) {
        packageValue = value;
    }

    public void k(String value) {
        partnerId = value;
    }

    public void l(String value) {
        prepayId = value;
    }

    public void m(String value) {
        sign = value;
    }

    public void n(String value) {
        timeStamp = value;
    }
}
