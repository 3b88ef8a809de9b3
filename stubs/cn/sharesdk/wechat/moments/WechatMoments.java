package cn.sharesdk.wechat.moments;

/**
 * Plain stand-in for ShareSDK's WeChat Moments platform name (ShareSDK is not served).
 */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
