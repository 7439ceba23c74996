/*
 * Stand-in for the native game engine (libgame.so). The real engine is a C++/Lua game that is not
 * part of this repository; this file only lets the Java side run. It implements every `native`
 * method declared under src/main/java and nothing else. Each call appends one line
 * `Class.method(arg1, arg2, ...)` (strings quoted, arrays by length) to the engine log: the file
 * named by the Java system property `engine.log` when it is set, else standard output.
 * NetUtils.fuck() returns this stand-in's own AES key; GyroUtils.InitJNI() returns true; every
 * other boolean is false and every other result empty. No game logic.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

/* The stand-in's own 16-byte AES key, handed to the Java side by NetUtils.fuck(). */
#define STANDIN_AES_KEY "StandInEngineKey"

typedef struct {
    char buf[8192];
    size_t len;
    int args;
} Log;

static void log_put(Log *log, const char *text)
{
    size_t n = strlen(text);
    if (log->len + n >= sizeof(log->buf) - 4)
        n = sizeof(log->buf) - 4 - log->len;
    memcpy(log->buf + log->len, text, n);
    log->len += n;
    log->buf[log->len] = '\0';
}

static void log_sep(Log *log)
{
    if (log->args++ > 0)
        log_put(log, ", ");
}

static void log_begin(Log *log, const char *name)
{
    log->len = 0;
    log->args = 0;
    log->buf[0] = '\0';
    log_put(log, name);
    log_put(log, "(");
}

static void log_bool(Log *log, jboolean value)
{
    log_sep(log);
    log_put(log, value ? "true" : "false");
}

static void log_long(Log *log, long long value)
{
    char text[32];
    snprintf(text, sizeof text, "%lld", value);
    log_sep(log);
    log_put(log, text);
}

static void log_double(Log *log, double value)
{
    char text[64];
    snprintf(text, sizeof text, "%g", value);
    log_sep(log);
    log_put(log, text);
}

static void log_chars(JNIEnv *env, Log *log, jstring value, int quoted)
{
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (quoted)
        log_put(log, "\"");
    log_put(log, chars ? chars : "");
    if (quoted)
        log_put(log, "\"");
    if (chars)
        (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void log_str(JNIEnv *env, Log *log, jstring value)
{
    log_sep(log);
    if (value == NULL)
        log_put(log, "null");
    else
        log_chars(env, log, value, 1);
}

static void log_arr(JNIEnv *env, Log *log, jarray value)
{
    log_sep(log);
    if (value == NULL)
        log_put(log, "null");
    else {
        char text[32];
        snprintf(text, sizeof text, "[%d]", (int)(*env)->GetArrayLength(env, value));
        log_put(log, text);
    }
}

static void log_obj(JNIEnv *env, Log *log, jobject value)
{
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    log_sep(log);
    if (value == NULL) {
        log_put(log, "null");
    } else if ((*env)->IsInstanceOf(env, value, string_class)) {
        log_chars(env, log, (jstring)value, 1);
    } else {
        jclass object_class = (*env)->FindClass(env, "java/lang/Object");
        jmethodID to_string = (*env)->GetMethodID(env, object_class, "toString", "()Ljava/lang/String;");
        jstring text = (jstring)(*env)->CallObjectMethod(env, value, to_string);
        if (text != NULL)
            log_chars(env, log, text, 0);
    }
}

/* Appends the line to the file named by the system property engine.log, else to stdout. */
static void log_end(JNIEnv *env, Log *log)
{
    FILE *out = NULL;
    jclass system_class = (*env)->FindClass(env, "java/lang/System");
    jmethodID get_property = (*env)->GetStaticMethodID(env, system_class, "getProperty",
                                                       "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "engine.log");
    jstring path = (jstring)(*env)->CallStaticObjectMethod(env, system_class, get_property, key);
    log_put(log, ")");
    if (path != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
        out = fopen(chars, "a");
        (*env)->ReleaseStringUTFChars(env, path, chars);
    }
    if (out != NULL) {
        fprintf(out, "%s\n", log->buf);
        fclose(out);
    } else {
        fprintf(stdout, "%s\n", log->buf);
        fflush(stdout);
    }
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_audio_AudioEngine_initJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "AudioEngine.initJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_audio_AudioEngine_notifyPreloadFinish(JNIEnv *env, jclass clazz, jstring path, jboolean success)
{
    Log log;
    log_begin(&log, "AudioEngine.notifyPreloadFinish");
    log_str(env, &log, path);
    log_bool(&log, success);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_audio_AudioEngine_releaseJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "AudioEngine.releaseJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_chat_ChatUtils_initJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "ChatUtils.initJNI");
    log_end(env, &log);
}

JNIEXPORT jboolean JNICALL Java_com_minelor_engine_utils_common_CommonUtils_backKeyPressed(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "CommonUtils.backKeyPressed");
    log_end(env, &log);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_common_CommonUtils_callLuaHandleWebViewURL(JNIEnv *env, jclass clazz, jstring url)
{
    Log log;
    log_begin(&log, "CommonUtils.callLuaHandleWebViewURL");
    log_str(env, &log, url);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_common_CommonUtils_callLuaOnAlertViewCanceled(JNIEnv *env, jclass clazz, jint buttonType)
{
    Log log;
    log_begin(&log, "CommonUtils.callLuaOnAlertViewCanceled");
    log_long(&log, (long long)buttonType);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_common_CommonUtils_callLuaOnPause(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "CommonUtils.callLuaOnPause");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_common_CommonUtils_callLuaOnResume(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "CommonUtils.callLuaOnResume");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_common_CommonUtils_initJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "CommonUtils.initJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_common_CommonUtils_initSysmailJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "CommonUtils.initSysmailJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_common_CommonUtils_onDownBitMapEnd(JNIEnv *env, jclass clazz, jstring path, jboolean success)
{
    Log log;
    log_begin(&log, "CommonUtils.onDownBitMapEnd");
    log_str(env, &log, path);
    log_bool(&log, success);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_common_CommonUtils_releaseJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "CommonUtils.releaseJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_common_CommonUtils_releaseSysmailJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "CommonUtils.releaseSysmailJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_common_CommonUtils_sendGCMTokenToGS(JNIEnv *env, jclass clazz, jstring token, jboolean bIsNewToken)
{
    Log log;
    log_begin(&log, "CommonUtils.sendGCMTokenToGS");
    log_str(env, &log, token);
    log_bool(&log, bIsNewToken);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_common_CommonUtils_setUDIDPath(JNIEnv *env, jclass clazz, jstring homePath, jstring externalPath)
{
    Log log;
    log_begin(&log, "CommonUtils.setUDIDPath");
    log_str(env, &log, homePath);
    log_str(env, &log, externalPath);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_firebase_FireBaseUtils_OnGetUserSpendType(JNIEnv *env, jclass clazz, jint status)
{
    Log log;
    log_begin(&log, "FireBaseUtils.OnGetUserSpendType");
    log_long(&log, (long long)status);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_firebase_FireBaseUtils_initJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "FireBaseUtils.initJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_geetest_GeeTestUtils_OnQalideCancle(JNIEnv *env, jclass clazz, jint closeCode)
{
    Log log;
    log_begin(&log, "GeeTestUtils.OnQalideCancle");
    log_long(&log, (long long)closeCode);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_geetest_GeeTestUtils_OnQalideError(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "GeeTestUtils.OnQalideError");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_geetest_GeeTestUtils_OnQalideFailed(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "GeeTestUtils.OnQalideFailed");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_geetest_GeeTestUtils_OnQalideSucces(JNIEnv *env, jclass clazz, jint serverLimit)
{
    Log log;
    log_begin(&log, "GeeTestUtils.OnQalideSucces");
    log_long(&log, (long long)serverLimit);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_geetest_GeeTestUtils_initJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "GeeTestUtils.initJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_accelerometerEvent(JNIEnv *env, jclass clazz, jfloat x, jfloat y, jfloat z)
{
    Log log;
    log_begin(&log, "GL2JNILib.accelerometerEvent");
    log_double(&log, (double)x);
    log_double(&log, (double)y);
    log_double(&log, (double)z);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_init(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "GL2JNILib.init");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_resize(JNIEnv *env, jclass clazz, jint w, jint h)
{
    Log log;
    log_begin(&log, "GL2JNILib.resize");
    log_long(&log, (long long)w);
    log_long(&log, (long long)h);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_setPaths(JNIEnv *env, jclass clazz, jstring appPath, jstring docPath, jstring cachePath, jstring homePath, jstring externalPath)
{
    Log log;
    log_begin(&log, "GL2JNILib.setPaths");
    log_str(env, &log, appPath);
    log_str(env, &log, docPath);
    log_str(env, &log, cachePath);
    log_str(env, &log, homePath);
    log_str(env, &log, externalPath);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_stateChanged(JNIEnv *env, jclass clazz, jboolean active)
{
    Log log;
    log_begin(&log, "GL2JNILib.stateChanged");
    log_bool(&log, active);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_step(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "GL2JNILib.step");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_touchEvent(JNIEnv *env, jclass clazz, jint action, jint id, jint x, jint y)
{
    Log log;
    log_begin(&log, "GL2JNILib.touchEvent");
    log_long(&log, (long long)action);
    log_long(&log, (long long)id);
    log_long(&log, (long long)x);
    log_long(&log, (long long)y);
    log_end(env, &log);
}

JNIEXPORT jboolean JNICALL Java_com_minelor_engine_utils_gyro_GyroUtils_InitJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "GyroUtils.InitJNI");
    log_end(env, &log);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gyro_GyroUtils_OnOSGyroEvent(JNIEnv *env, jclass clazz, jfloat x, jfloat y, jfloat z)
{
    Log log;
    log_begin(&log, "GyroUtils.OnOSGyroEvent");
    log_double(&log, (double)x);
    log_double(&log, (double)y);
    log_double(&log, (double)z);
    log_end(env, &log);
}

JNIEXPORT jboolean JNICALL Java_com_minelor_engine_utils_input_TextInput_jniChangeCharacter(JNIEnv *env, jobject self, jstring getString, jint start, jint lengthBefore)
{
    Log log;
    log_begin(&log, "TextInput.jniChangeCharacter");
    log_str(env, &log, getString);
    log_long(&log, (long long)start);
    log_long(&log, (long long)lengthBefore);
    log_end(env, &log);
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_minelor_engine_utils_input_TextInput_jniTextActionUp(JNIEnv *env, jobject self)
{
    Log log;
    log_begin(&log, "TextInput.jniTextActionUp");
    log_end(env, &log);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_input_TextInput_jniBeginEditing(JNIEnv *env, jobject self)
{
    Log log;
    log_begin(&log, "TextInput.jniBeginEditing");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_input_TextInput_jniDidChange(JNIEnv *env, jobject self)
{
    Log log;
    log_begin(&log, "TextInput.jniDidChange");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_input_TextInput_jniEndEditing(JNIEnv *env, jobject self)
{
    Log log;
    log_begin(&log, "TextInput.jniEndEditing");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_input_TextInput_jniNotifyKeyboardHidden(JNIEnv *env, jobject self)
{
    Log log;
    log_begin(&log, "TextInput.jniNotifyKeyboardHidden");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_input_TextInput_jniNotifyKeyboardShown(JNIEnv *env, jobject self, jfloat scalex, jfloat scaley)
{
    Log log;
    log_begin(&log, "TextInput.jniNotifyKeyboardShown");
    log_double(&log, (double)scalex);
    log_double(&log, (double)scaley);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_input_TextInput_initJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "TextInput.initJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_input_TextInput_releaseJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "TextInput.releaseJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_jniCallLuaBinaryCallback(JNIEnv *env, jobject self, jint responseCode, jbyteArray resBytes)
{
    Log log;
    log_begin(&log, "ExtHttpConnection.jniCallLuaBinaryCallback");
    log_long(&log, (long long)responseCode);
    log_arr(env, &log, resBytes);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_jniCallLuaDownloadCallback(JNIEnv *env, jobject self, jint responseCode, jstring filename)
{
    Log log;
    log_begin(&log, "ExtHttpConnection.jniCallLuaDownloadCallback");
    log_long(&log, (long long)responseCode);
    log_str(env, &log, filename);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_jniCallLuaErrorCallback(JNIEnv *env, jobject self, jint responseCode, jstring errorMsg)
{
    Log log;
    log_begin(&log, "ExtHttpConnection.jniCallLuaErrorCallback");
    log_long(&log, (long long)responseCode);
    log_str(env, &log, errorMsg);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_jniCallLuaJsonCallback(JNIEnv *env, jobject self, jint responseCode, jstring resStr)
{
    Log log;
    log_begin(&log, "ExtHttpConnection.jniCallLuaJsonCallback");
    log_long(&log, (long long)responseCode);
    log_str(env, &log, resStr);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_jniCallLuaProgressCallback(JNIEnv *env, jobject self, jfloat percent, jbyteArray resBytes)
{
    Log log;
    log_begin(&log, "ExtHttpConnection.jniCallLuaProgressCallback");
    log_double(&log, (double)percent);
    log_arr(env, &log, resBytes);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_jniCallLuaTextCallback(JNIEnv *env, jobject self, jint responseCode, jstring resStr)
{
    Log log;
    log_begin(&log, "ExtHttpConnection.jniCallLuaTextCallback");
    log_long(&log, (long long)responseCode);
    log_str(env, &log, resStr);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_jniLuaLError(JNIEnv *env, jobject self, jstring errorMsg)
{
    Log log;
    log_begin(&log, "ExtHttpConnection.jniLuaLError");
    log_str(env, &log, errorMsg);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_initJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "ExtHttpConnection.initJNI");
    log_end(env, &log);
}

JNIEXPORT jstring JNICALL Java_com_minelor_engine_utils_network_NetUtils_fuck(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "NetUtils.fuck");
    log_end(env, &log);
    return (*env)->NewStringUTF(env, STANDIN_AES_KEY);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_NetUtils_initJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "NetUtils.initJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_notification_NotificationUtils_initJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "NotificationUtils.initJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_notification_NotificationUtils_releaseJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "NotificationUtils.releaseJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_sdk_GoogleGameSupport_initJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "GoogleGameSupport.initJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_sdk_GooglePlusClient_handleGooglePlayResult(JNIEnv *env, jclass clazz, jstring action, jint error, jstring arg)
{
    Log log;
    log_begin(&log, "GooglePlusClient.handleGooglePlayResult");
    log_str(env, &log, action);
    log_long(&log, (long long)error);
    log_str(env, &log, arg);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_sdk_GooglePlusClient_initJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "GooglePlusClient.initJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_sdk_HelpShift_initJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "HelpShift.initJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_video_VideoEngine_initJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "VideoEngine.initJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_video_VideoEngine_releaseJNI(JNIEnv *env, jclass clazz)
{
    Log log;
    log_begin(&log, "VideoEngine.releaseJNI");
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_facebook_FacebookInterface_handleFacebookResult(JNIEnv *env, jclass clazz, jstring action, jint error, jobject result)
{
    Log log;
    log_begin(&log, "FacebookInterface.handleFacebookResult");
    log_str(env, &log, action);
    log_long(&log, (long long)error);
    log_obj(env, &log, result);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_store_billing_alipay_AlipayIabService_handlePurchaseResult(JNIEnv *env, jclass clazz, jint result, jstring developerInfo, jstring extraInfo)
{
    Log log;
    log_begin(&log, "AlipayIabService.handlePurchaseResult");
    log_long(&log, (long long)result);
    log_str(env, &log, developerInfo);
    log_str(env, &log, extraInfo);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_store_billing_wechat_WechatIabService_handlePurchaseResult(JNIEnv *env, jclass clazz, jint errCode, jstring pf_uid, jstring ext_data)
{
    Log log;
    log_begin(&log, "WechatIabService.handlePurchaseResult");
    log_long(&log, (long long)errCode);
    log_str(env, &log, pf_uid);
    log_str(env, &log, ext_data);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_wechat_WechatInterface_handleTokenRefresh(JNIEnv *env, jclass clazz, jstring request_id, jint errCode, jstring access_token)
{
    Log log;
    log_begin(&log, "WechatInterface.handleTokenRefresh");
    log_str(env, &log, request_id);
    log_long(&log, (long long)errCode);
    log_str(env, &log, access_token);
    log_end(env, &log);
}

JNIEXPORT void JNICALL Java_com_minelor_wechat_WechatInterface_handleWechatResult(JNIEnv *env, jclass clazz, jstring action, jint errCode, jobjectArray results)
{
    Log log;
    log_begin(&log, "WechatInterface.handleWechatResult");
    log_str(env, &log, action);
    log_long(&log, (long long)errCode);
    log_arr(env, &log, results);
    log_end(env, &log);
}
