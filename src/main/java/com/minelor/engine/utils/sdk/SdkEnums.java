package com.minelor.engine.utils.sdk;

/**
 * Login prompt modes, selected by ordinal from native signIn calls.
 */
public class SdkEnums {
    public enum LoginPromptMode{
        ENUM_DONOTING,
        ENUM_NOCALLLUA_POPMSG
    }
}
