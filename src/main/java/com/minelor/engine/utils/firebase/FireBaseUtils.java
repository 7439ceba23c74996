/*
 * Fetches Remote Config values and hands a user spend prediction to native code as a number. init
 * must run first: it takes the Remote Config instance and registers the native side, and
 * GetUserSpendType does nothing while that instance is null. GetUserSpendType sets local defaults,
 * fetches without using a cache, and activates the result only when the fetch succeeds. On success
 * or failure it then reports user_will_spend on the GL thread.
 */
package com.minelor.engine.utils.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.minelor.engine.utils.common.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class FireBaseUtils
{
	/**
	 * Shared by the fetch callback and the GL-thread report; stays null until init runs.
	 */
	private static FirebaseRemoteConfig remoteConfig = null;

    /**
     * 初始化 Remote Config 并注册 JNI
     */
    public static void init()
    {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        initJNI();
    }

    public static void GetUserSpendType()
    {

        if(remoteConfig != null)
        {
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            remoteConfig.setConfigSettings(configSettings);

            Map<String, Object> defaultConfigMap = new HashMap<>();


            // This default marks a key the server never sent, so the report can tell "unknown"
            // apart from "true" or "false".
            defaultConfigMap.put("user_will_spend", "local_unknown");
            defaultConfigMap.put("user_will_churn", "local_unknown");


            remoteConfig.setDefaults(defaultConfigMap);


            // Zero seconds means the fetch asks the server rather than reusing a cached copy.
            long cacheExpiration = 0;
            remoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                remoteConfig.activateFetched();
                            }
                            // Also runs after a failed fetch, so native code still gets a value,
                            // taken from the defaults or from earlier activated values.
                            reportUserSpendType();
                        }
                    });
        }
    }

    private static void reportUserSpendType(){
        try
        {
            CommonUtils.queueOnGlThread(new Runnable() {
                public void run() {
                    // 0: 未知, 1: 会付费, 2: 不会付费
                    int userStatus = 0;
                    if (remoteConfig != null) {
                        String rawUserStatus = remoteConfig.getString("user_will_spend");

                        // Any other string, for example "yes", leaves the status at 0.
                        if (rawUserStatus.equals("local_unknown")) {
                            userStatus = 0;
                        } else if (rawUserStatus.equals("true")) {
                            userStatus = 1;
                        } else if (rawUserStatus.equals("false")) {
                            userStatus = 2;

                        }
                        OnGetUserSpendType(userStatus);
                    }
                }
            });
        }catch (Exception e)
        {

        }
    }

    public static native void OnGetUserSpendType(int status);

    private static native void initJNI();
}
