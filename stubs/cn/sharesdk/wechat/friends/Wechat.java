package cn.sharesdk.wechat.friends;

/**
 * Plain stand-in for ShareSDK's WeChat friends platform name (ShareSDK is not served).
 */
public class Wechat {
    public static final String NAME = "Wechat";
}
