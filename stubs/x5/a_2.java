package x5;

/**
 * Plain stand-in for the Alipay SDK's API object (not served; the name is kept as VipActivity
 * calls it).
 */
public class a_2 {
}
