package com.minelor.engine.utils.sdk;

import android.app.Activity;

import com.helpshift.e_2;
import com.helpshift.support.b_2;
import com.helpshift.support.n_2;
import com.helpshift.support.q;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static bridge to the support screens. init must receive the activity before any show call.
 */
public class HelpShift {
    private static String logTag = "TFF-HelpShift";

    public static Activity activity = null;

    public static void init(Activity a) {
        activity = a;
        initJNI();
    }

    private static native void initJNI();

    /**
     * Every show method does nothing when metaString is null, is not valid JSON, or lacks a UserID
     * and a Username.
     */
    public static void showFAQSection(final String argString, final String metaString) {
        b_2 config = buildConversation(false, metaString);
        if (config != null) {
            q.a(activity, argString, config);
        }
    }

    public static void showSingleFAQ(final String argString, final String metaString) {
        b_2 config = buildConversation(false, metaString);
        if (config != null) {
            q.b(activity, argString, config);
        }
    }

    public static void showConversation(boolean isInbox, String metaString) {
        b_2 config = buildConversation(isInbox, metaString);
        if (config != null) {
            q.a(activity, config);

        }

    }

    /**
     * metaString is a JSON object. "hs-tags" must be an array and becomes the tag list; an empty
     * array leaves tags null. Every other key is read as a string into the metadata map, UserID
     * and Username included. Example: {"UserID":"42","Username":"Bob","hs-tags":["vip"]} gives
     * tags ["vip"] and a map holding both keys.
     */
    private static b_2 buildConversation(boolean isInbox, String metaString) {
        if (metaString == null) {
            return null;
        }
        DebugUtil.LogDebug(logTag, "showConversation begin " + metaString);
        b_2 config = null;
        HashMap<String, Object> tagsMap = new HashMap<>();
        String userID = null;
        String userName = null;
        String[] tags = null;
        try {
            JSONObject meta = new JSONObject(metaString);
            for (Iterator<String> it = meta.keys(); it.hasNext(); ) {
                String key = it.next();
                if(key.contentEquals("hs-tags")){
                    JSONArray value = meta.getJSONArray(key);
                    DebugUtil.LogDebug(logTag, String.format("hs-tags-->key=%s,value=%s", key, value.toString()));
                    if (value.length()>=1) {
                        tags = new String[value.length()];
                        for (int i=0;i<value.length();i++){
                            tags[i] = value.get(i).toString();
                        }
                    }
                }else {
                    String value = meta.getString(key);
                    DebugUtil.LogDebug(logTag, String.format("key=%s,value=%s", key, value));
                    tagsMap.put(key, value);
                    if (key.contentEquals("Username")) {
                        userName = value;
                    } else if (key.contentEquals("UserID")) {
                        userID = value;
                    }
                }
            }
        } catch (Exception e) {
            // Any JSON error abandons the call, because config is still null at this point.
            return config;
        }
        // Username may be empty, but UserID may not.
        if (userID == null || userName == null || userID.contentEquals("")) {
            DebugUtil.LogDebug(logTag, "showConversation userID userName not valid");
            return null;
        }
        e_2.a_2 b = new e_2.a_2(userID, "");
        b.a(userName);
        com.helpshift.b_2.a(b.a());

        n_2 metaDataTag = new n_2(tagsMap, tags);
        if (tags != null) {
            DebugUtil.LogDebug(logTag, Arrays.toString(tags));
        }
        DebugUtil.LogDebug(logTag, tagsMap.toString());
        b_2.a_2 configBld = new b_2.a_2();
        if (isInbox) {
            configBld.a(q.a_2.a);
        } else {
            configBld.a(q.a_2.c);
        }
        configBld.a(metaDataTag);
        config = configBld.a();
        return config;
    }

    /**
     * All three arguments must be non-null, though only userId and userName are used. The work
     * runs on the UI thread.
     */
    public static void Login(final String userId,final String userName, final String oauthToken) {
        DebugUtil.LogDebug(logTag, "Login");
        Runnable run = new Runnable() {
            @Override
            public void run() {
                if (userId == null || userName == null || oauthToken == null) {
                    DebugUtil.LogDebug(logTag, "Login with null param");
                } else {
                    e_2.a_2 b = new e_2.a_2(userId, "");
                    b.a(userName);
                    com.helpshift.b_2.a(b.a());
                }
            }
        };
        CommonUtils.runOnUiThread(run);
    }

    /**
     * Runs on the UI thread.
     */
    public static void Logout() {
        DebugUtil.LogDebug(logTag, "Logout");
        Runnable run = new Runnable() {
            @Override
            public void run() {
                com.helpshift.b_2.a();
            }
        };
        CommonUtils.runOnUiThread(run);
    }

}
