/*
 * Stand-in for the Helpshift support SDK's screens (Support): each show call starts the support
 * screen intent (action "com.helpshift.SUPPORT", the app's own package) carrying what was asked:
 * "mode" (section/faq/conversation), "section_id" or "faq_id", "show_inbox", "tags" (String[]) and
 * "metadata" (Bundle of strings). There is no support desk here; nothing is answered.
 */
package com.helpshift.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public final class Support {
    private static final String TAG = "Helpshift";
    private static final String ACTION_SUPPORT = "com.helpshift.SUPPORT";

    /** Contact-us choice of a config. */
    public enum EnableContactUs {
        /** Open with the user's conversation inbox (HelpShift passes it for an inbox request). */
        ALWAYS,
        /** Open without the inbox (FAQ screens and a plain conversation). */
        AFTER_VIEWING_FAQS
    }

    private Support() {
    }

    /** FAQ section. */
    public static void showFAQSection(Activity activity, String sectionId, ApiConfig config) {
        Log.i(TAG, "showFAQSection(" + sectionId + ", " + config + ")");
        show(activity, "section", "section_id", sectionId, config);
    }

    /** Single FAQ. */
    public static void showSingleFAQ(Activity activity, String faqId, ApiConfig config) {
        Log.i(TAG, "showSingleFAQ(" + faqId + ", " + config + ")");
        show(activity, "faq", "faq_id", faqId, config);
    }

    /** Conversation. */
    public static void showConversation(Activity activity, ApiConfig config) {
        Log.i(TAG, "showConversation(" + config + ")");
        show(activity, "conversation", null, null, config);
    }

    private static void show(Activity activity, String mode, String idKey, String id, ApiConfig config) {
        if (activity == null) {
            Log.w(TAG, "no activity to show the support screen from");
            return;
        }
        // Starts an activity of the app itself with this action, and only logs if there is none;
        // the real SDK opens its own FAQ and conversation screens backed by the Helpshift desk.
        Intent intent = new Intent(ACTION_SUPPORT).setPackage(activity.getPackageName());
        intent.putExtra("mode", mode);
        if (idKey != null) {
            intent.putExtra(idKey, id);
        }
        intent.putExtra("show_inbox", config != null && config.contactUs == EnableContactUs.ALWAYS);
        if (config != null && config.metadata != null) {
            intent.putExtra("tags", config.metadata.tags);
            Bundle fields = new Bundle();
            for (Map.Entry<String, Object> e : config.metadata.fields.entrySet()) {
                fields.putString(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            intent.putExtra("metadata", fields);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no support screen in this app", e);
        }
    }
}
