/*
 * Gives app-wide access to an Activity, its application context and its files directory. It
 * prefers the activity set by setMainActivity and otherwise falls back to GameActivity.instance.
 */
package com.minelor.store.util;

import android.app.Activity;
import android.content.Context;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.platformsdk.AnalyticsUtils;

public class GameAppInfo {

	static private Activity main_activity = null;
	
	public static void setMainActivity(Activity activity) {
		main_activity = activity;
	}
	
	public static Context getAppContext() {
		if(main_activity == null)
			return GameActivity.instance.getApplicationContext();
		else
			return main_activity.getApplicationContext();
	}
	
	public static String getAppDir() {
		if (main_activity == null) {
			return GameActivity.instance.getFilesDir().getAbsolutePath();
		} else {
			return main_activity.getFilesDir().getAbsolutePath();
		}
	}
	
	/**
	 * The two parts are joined with no separator, so any slash must come from the values
	 * themselves.
	 */
	public static String getExternalDocDir() {
		return CommonUtils.getGameRootPath()+AnalyticsUtils.DOC_SUB_PATH;
	}
	public static Activity getMainActivity(){
		if(main_activity == null)
			return GameActivity.instance;
		else
			return main_activity;
	}
}
