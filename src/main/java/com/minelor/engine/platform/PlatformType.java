package com.minelor.engine.platform;

/**
 * Platform kinds reported by PlatformConfig.getPlatform.
 */
public enum PlatformType {
    gp_android,
    Other
}
