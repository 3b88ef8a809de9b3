package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for ShareSDK's entry point (ShareSDK is not served): one Platform per name.
 */
public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
