/*
 * Opens Helpshift support screens (an FAQ section, a single FAQ or a conversation) and logs users
 * in and out of Helpshift. init stores the activity from which every screen is launched, so it
 * must run first. Each show method turns a JSON metadata string into an ApiConfig with
 * buildApiConfig, which also logs the user into Helpshift from the "UserID" and "Username" keys;
 * if that fails, the screen is not shown. Login and Logout post their work to the UI thread, while
 * the show methods run on the caller's thread.
 */
package com.minelor.engine.utils.sdk;

import android.app.Activity;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpShift {
    private static String logTag = "TFF-HelpShift";

    public static Activity activity = null;

    /**
     * Stores the launch activity before the native side is set up through initJNI.
     */
    public static void init(Activity activity) {
        HelpShift.activity = activity;
        initJNI();
    }

    private static native void initJNI();

    public static void showFAQSection(final String sectionId, final String metaString) {
        ApiConfig config = buildApiConfig(false, metaString);
        if (config != null) {
            Support.showFAQSection(activity, sectionId, config);
        }
    }

    public static void showSingleFAQ(final String faqId, final String metaString) {
        ApiConfig config = buildApiConfig(false, metaString);
        if (config != null) {
            Support.showSingleFAQ(activity, faqId, config);
        }
    }

    /**
     * isInbox lets the contact option show at once instead of only after FAQs have been viewed.
     */
    public static void showConversation(boolean isInbox, String metaString) {
        ApiConfig config = buildApiConfig(isInbox, metaString);
        if (config != null) {
            Support.showConversation(activity, config);

        }

    }

    /**
     * Returns null for a null or unparsable string, or for a missing "UserID" or "Username". For
     * example, {"UserID":"42","Username":"Player","Level":"7","hs-tags":["vip","eu"]} logs in user
     * 42 named Player, puts UserID, Username and Level into the custom metadata, and sets tags to
     * vip and eu.
     */
    private static ApiConfig buildApiConfig(boolean isInbox, String metaString) {
        if (metaString == null) {
            return null;
        }
        DebugUtil.LogDebug(logTag, "showConversation begin " + metaString);
        ApiConfig config = null;
        HashMap<String, Object> customMetadata = new HashMap<>();
        String userID = null;
        String userName = null;
        String[] tags = null;
        try {
            JSONObject meta = new JSONObject(metaString);
            for (Iterator<String> it = meta.keys(); it.hasNext(); ) {
                String key = it.next();
                // "hs-tags" must be a JSON array; any other value throws, and the whole config
                // becomes null.
                if(key.contentEquals("hs-tags")){
                    JSONArray value = meta.getJSONArray(key);
                    DebugUtil.LogDebug(logTag, String.format("hs-tags-->key=%s,value=%s", key, value.toString()));
                    // An empty array leaves tags null, the same as when the key is absent.
                    if (value.length()>=1) {
                        tags = new String[value.length()];
                        for (int i=0;i<value.length();i++){
                            tags[i] = value.get(i).toString();
                        }
                    }
                }else {
                    String value = meta.getString(key);
                    DebugUtil.LogDebug(logTag, String.format("key=%s,value=%s", key, value));
                    customMetadata.put(key, value);
                    // These two keys are still stored in the custom metadata as well.
                    if (key.contentEquals("Username")) {
                        userName = value;
                    } else if (key.contentEquals("UserID")) {
                        userID = value;
                    }
                }
            }
        } catch (Exception e) {
            // config is still null here, so a parse error yields null.
            return config;
        }
        // An empty user name passes this check; an empty user id does not.
        if (userID == null || userName == null || userID.contentEquals("")) {
            DebugUtil.LogDebug(logTag, "showConversation userID userName not valid");
            return null;
        }
        HelpshiftUser.Builder builder = new HelpshiftUser.Builder(userID, "");
        builder.setName(userName);
        // Login happens as a side effect of building the config, before any screen opens.
        Core.login(builder.build());

        Metadata metadata = new Metadata(customMetadata, tags);
        if (tags != null) {
            DebugUtil.LogDebug(logTag, Arrays.toString(tags));
        }
        DebugUtil.LogDebug(logTag, customMetadata.toString());
        ApiConfig.Builder configBuilder = new ApiConfig.Builder();
        if (isInbox) {
            configBuilder.setEnableContactUs(Support.EnableContactUs.ALWAYS);
        } else {
            configBuilder.setEnableContactUs(Support.EnableContactUs.AFTER_VIEWING_FAQS);
        }
        configBuilder.setCustomMetadata(metadata);
        config = configBuilder.build();
        return config;
    }

    public static void Login(final String userId,final String userName, final String oauthToken) {
        DebugUtil.LogDebug(logTag, "Login");
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // All three values must be non-null, or the call is only logged.
                if (userId == null || userName == null || oauthToken == null) {
                    DebugUtil.LogDebug(logTag, "Login with null param");
                } else {
                    HelpshiftUser.Builder builder = new HelpshiftUser.Builder(userId, "");
                    builder.setName(userName);
                    Core.login(builder.build());
                }
            }
        };
        CommonUtils.runOnUiThread(run);
    }

    public static void Logout() {
        DebugUtil.LogDebug(logTag, "Logout");
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Core.logout();
            }
        };
        CommonUtils.runOnUiThread(run);
    }

}
