package com.minelor.engine.platform;

public class PlatformConfig {

    /**
     * Fixed in code, so getPlatform always returns gp_android.
     */
    private final static PlatformType platform = PlatformType.gp_android;

    private static boolean initialized = false;

    public static PlatformType getPlatform() {
        return platform;
    }
}
