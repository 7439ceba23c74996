/* Stand-in for the Amazon mobile analytics manager: one instance per app id, holding its event and session clients; no service here. */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MobileAnalyticsManager {
    private static final String TAG = "AmazonAnalytics";
    private static final Map<String, MobileAnalyticsManager> instances = new HashMap<>();

    private final String appId;
    private final String identityPoolId;
    private final EventClient eventClient = new EventClient();
    private final SessionClient sessionClient = new SessionClient();

    private MobileAnalyticsManager(String appId, String identityPoolId) {
        this.appId = appId;
        this.identityPoolId = identityPoolId;
    }

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId, String identityPoolId)
            throws InitializationException {
        if (context == null || appId == null || appId.isEmpty() || identityPoolId == null || identityPoolId.isEmpty()) {
            Log.w(TAG, "getOrCreateInstance(" + appId + ", " + identityPoolId + "): context, app id and identity pool id are required");
            throw new InitializationException("context, app id and identity pool id are required");
        }
        MobileAnalyticsManager manager = instances.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager(appId, identityPoolId);
            instances.put(appId, manager);
        }
        Log.i(TAG, "getOrCreateInstance(" + appId + ", " + identityPoolId + ")");
        return manager;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    /** Starts a session on resume when none is open; pause closes it. */
    public static class SessionClient {
        private String sessionId;

        SessionClient() {
        }

        public synchronized void resumeSession() {
            if (sessionId == null) {
                sessionId = UUID.randomUUID().toString();
            }
            Log.i(TAG, "resumeSession() session " + sessionId);
        }

        public synchronized void pauseSession() {
            Log.i(TAG, "pauseSession() session " + sessionId);
            // Clears the session at once, so every resume after a pause starts a new id. The SDK
            // keeps a paused session and resumes it if resume comes soon enough.
            sessionId = null;
        }
    }
}
