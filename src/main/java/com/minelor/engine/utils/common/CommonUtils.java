/*
 * Gathers the Android-side helpers that the game's native code calls: device, app and network
 * facts (mostly passed through from AnalyticsUtils), launching URLs, mail and dialogs, image
 * download, and an in-game web view. Work that touches views is posted to the UI thread through
 * GameActivity.instance or its messageHandler. Results for native code are queued onto the GL
 * view's event thread with glView.queueEvent. showAlertView and the four web view methods share
 * callbackDone and webviewLock: the caller clears the flag, posts a UI task that sets it and
 * notifies, then waits on the lock until the flag is true. Most methods need GameActivity.instance
 * to be set already.
 */
package com.minelor.engine.utils.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.minelor.engine.AppResources;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.dialog.MessageDialog;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.platformsdk.AnalyticsUtils;
import com.minelor.engine.utils.webview.WebViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class CommonUtils {
	/**
	 * The no-argument Handler constructor binds to the looper of whichever thread first loads this
	 * class.
	 */
	public static Handler mainHandler = new Handler();
	/**
	 * Starts both native modules, then hands native code the home and external paths from
	 * AnalyticsUtils; releaseAll later calls the matching release functions.
	 */
	public static void initAll() {
		initJNI();
        initSysmailJNI();
		setUDIDPath(AnalyticsUtils.getHomePath(), AnalyticsUtils.getExternalPath());
	}	
	/**
	 * Kills the current process at once, so no activity lifecycle callbacks run.
	 */
	public static void exitProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	public static String getBuildID() {
		return "Build/" + android.os.Build.ID;
	}
	private static native void setUDIDPath(String homePath, String externalPath);
    private static native void initSysmailJNI();
	private static native void initJNI();
    private static native void releaseSysmailJNI();
	private static native void releaseJNI();
	private static native boolean backKeyPressed();
	
	/**
	 * Reports a conversion only when the manifest channel is exactly "google_cn_android"; for any
	 * other channel the call does nothing.
	 */
	public static void adwordsReporter(String sContainerId, String sAwType, boolean debug) {
		String channel = getChannel();
		if (channel.equals("google_cn_android")) {
			AdWordsConversionReporter.reportWithConversionId(GameActivity.instance.getApplicationContext(), "YOUR_ADWORDS_CONVERSION_ID", sContainerId, sAwType, debug);
		}
	}
	
	/**
	 * Reads the "TChannel" string from the application's manifest meta-data; the "gplay" default
	 * survives only when the package lookup throws NameNotFoundException.
	 */
	public static String getChannel()
	{
		String channel = "gplay";
		try {
			ApplicationInfo ai = GameActivity.instance.getPackageManager().getApplicationInfo(GameActivity.instance.getPackageName(), PackageManager.GET_META_DATA);
			channel = ai.metaData.getString("TChannel");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}
	//appVersion
	public static String getAppVersion()
	{
		DebugUtil.LogErr("TFF-CommonUtils", String.format("getAppVersion %s ", AnalyticsUtils.getVersionName()));
		return AnalyticsUtils.getVersionName();
	}
	public static String getAppVersionCode()
	{
		DebugUtil.LogErr("TFF-CommonUtils", String.format("getAppVersionCode %s ", String.valueOf(AnalyticsUtils.getVersionCode())));
		return  String.valueOf(AnalyticsUtils.getVersionCode());
	}
	public static int getFirstInstallTime() {
		return AnalyticsUtils.getFirstInstallTime();
	}
	public static String getTimeZone()
	{
		return AnalyticsUtils.getTimeZone();
	}
	public static int getTimeZoneDiff() {
		return AnalyticsUtils.getTimeZoneDiff();
	}
	public static String getUDID() {
		return AnalyticsUtils.getUDID();
	}
	public static String newUDID() {
		// Makes a fresh random UUID on each call and does not store it, unlike getUDID.
		return UUID.randomUUID().toString();
	}
	public static String getSERIAL() {
		return AnalyticsUtils.getDeviceSerial();
	}
	public static String getAndroidId() {
		return AnalyticsUtils.getAndroidId();
	}
	public static String getDeviceId() {
		return AnalyticsUtils.getIMEI();
	}
	public static String getMacAddress() 
	{
		// Swaps colon separators for hyphens, so "aa:bb:cc" becomes "aa-bb-cc".
		return AnalyticsUtils.getMacAddress().replace(":", "-");
	}
	public static String getAdid() {
		return AnalyticsUtils.getAdid();
	}
	public static String getThirdPartyID() {
		// Maps a null third-party ID to an empty string, so callers never receive null from here.
		if (AnalyticsUtils.getThirdPartyID() != null) {
			return AnalyticsUtils.getThirdPartyID();
		}
		return "";
	}
	public static String getGameRootPath() {
		return GameActivity.instance.getFilesDir().getAbsolutePath();
	}
	/**
	 * Scales a 6-pixel drag threshold by the screen's vertical dpi relative to 132 dpi and
	 * truncates: 264 dpi gives 6*264/132 = 12, and 160 dpi gives 7.27, which becomes 7.
	 */
	public static int getDragPixes() {
		DisplayMetrics dm = new DisplayMetrics();
        GameActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (int)((6.0f*dm.ydpi)/132.0f);
	}
	public static String getGameName() {
		return AnalyticsUtils.getAppName();
	}
	public static String getDeviceInfo() {
		return AnalyticsUtils.getDeviceFullName();
	}
	public static String getDeviceLanguage() {
		return AnalyticsUtils.getLanguage();
	}	
	public static int getAndroidDeviceMem() {
		// Long.intValue keeps only the low 32 bits of the total.
		return Long.valueOf(AnalyticsUtils.getTotalMem()).intValue();
	}
	
	/**
	 * Posted to the UI thread because Activity.showDialog must run there; GameActivity decides
	 * what dialog id 1 shows.
	 */
	public static void showExitGameDialog()
	{
		GameActivity.instance.runOnUiThread
		(
			new Runnable() {
				public void run() {
					GameActivity.instance.showDialog(1);
				}
			}
		);
	}
	
	/**
	 * Returns true at once. The real result arrives later through onDownBitMapEnd on the GL
	 * thread, about one second after saving, or as a failure as soon as the download throws.
	 */
	public static boolean downBitMap(final String url,final String path)
	{
		// Prints the URL to standard output before the worker thread starts.
		System.out.println(url);
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					Bitmap bitmap;
					URL imageUrl = new URL(url);
					URLConnection connection = imageUrl.openConnection();
					InputStream in = connection.getInputStream();
					// decodeStream returns null for data it cannot decode; saveBitmap then throws
					// inside its own try, so the result reported is false.
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					final boolean saved = saveBitmap(bitmap, path);
					// Waits one second after saving before the result is queued, which delays the
					// callback by that long.
					Thread.sleep(1000);
					// The result goes to the GL thread for the native callback; if there is no
					// activity or GL view, queueOnGlThread drops it and native code hears nothing.
					queueOnGlThread(new Runnable() {
						public void run() {
							onDownBitMapEnd(path, saved);
						}
					});
				} catch (Exception e) {
					queueOnGlThread(new Runnable() {
						public void run() {
							onDownBitMapEnd(path, false);
						}
					});
				}
			}
		};
		// Each call starts its own new thread.
		new Thread(runnable).start();
		return true;
	}
	private static native void onDownBitMapEnd(String path,boolean success);
	/**
	 * Writes to <game root><AUTOUP_SUB_PATH>/data2/<url>.png, where url is used as a plain file
	 * name. Returns false when the bitmap cannot be compressed, or when opening or writing the
	 * file throws.
	 */
	public static boolean saveBitmap(Bitmap bitmap,String url) throws Exception {
		String gPath = getGameRootPath();
		File imagePath = new File(gPath + AnalyticsUtils.AUTOUP_SUB_PATH+"/data2");
		// mkdirs also returns false when the directory already exists, so this debug line appears
		// on every call after the first, not only when creation fails.
		if(imagePath.mkdirs());
		else DebugUtil.LogDebug("TFF-CommonUtils", "Directory not created");
		imagePath = new File(gPath + AnalyticsUtils.AUTOUP_SUB_PATH+"/data2" , url + ".png" );
		boolean success = true;
		// try-with-resources closes the stream whether compress succeeds, fails or throws.
		try (FileOutputStream fos = new FileOutputStream(imagePath)) {
		// PNG is lossless, so the quality value 100 does not change the output.
		if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
	        fos.flush();
	    } else {
	        success = false;
	    }
      } catch (Exception e) {
        success = false;
    	  e.printStackTrace();
      }
		return success;
	}
	
	/**
	 * Normalizes the URL, then starts the view intent from a task posted to
	 * GameActivity.messageHandler, logging the URL first.
	 */
	public static void openURL(final String url) {

		DebugUtil.LogDebug("TFF-CommonUtils", "openURL: " + url);

		final String normalizeUrl = ExtHttpConnection.normalizeUrl(url);
		GameActivity.messageHandler.post(new Runnable() {

			@Override
			public void run() {

				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(normalizeUrl));
					if (normalizeUrl.indexOf("market://") != -1) {
						GameActivity.instance.startActivity(intent);
					} else {
						GameActivity.instance.startActivity(Intent.createChooser(intent,
								GameActivity.instance.getString(AppResources.StringIds.open_url_tip)));
					}
				} catch (Exception e) {
					// no market app available: fall back to the Play Store web page
					if (normalizeUrl.indexOf("market://") != -1) {
						String marketUrl = "http://play.google.com/store/apps/details?";
						marketUrl += normalizeUrl.substring("market://details?".length());
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
						GameActivity.instance.startActivity(Intent.createChooser(intent,
								GameActivity.instance.getString(AppResources.StringIds.open_url_tip)));
					} else {
						// A failure for a non-market URL is only logged, and nothing opens.
						DebugUtil.LogException("TFF-CommonUtils", e);
					}
				}
			}
		});
	}
	/**
	 * Drops the runnable without error when the activity or GL view is null; sendGcmToken does the
	 * same check itself so it can report failure.
	 */
	public static void queueOnGlThread(final Runnable runner){
		if(GameActivity.instance != null && GameActivity.instance.glView != null){
			GameActivity.instance.glView.queueEvent(runner);
		}
	}

	public static int getAndroidDeviceAvailMem() {
		// Parses the decimal text of the long, so a value above Integer.MAX_VALUE throws
		// NumberFormatException.
		return Integer.parseInt(Long.toString(AnalyticsUtils.getAvailMem()));
	}
	public static String getBundleIdentifier() {
		return AnalyticsUtils.getPackageName();
	}
	public static String getDeviceVersion() {
		return AnalyticsUtils.getDeviceVersion();
	}
	public static String getOSVersion() {
		return AnalyticsUtils.getOsVersion();
	}
	
		
	/**
	 * Only posts an empty message to GameActivity.messageHandler, code 1004 when disabling and
	 * 1005 otherwise; that handler decides the effect.
	 */
	public static void disableIdleTimer(boolean disable)
	{
		if (disable)
		{
			GameActivity.messageHandler.sendEmptyMessage(1004);
		}
		else
		{
			GameActivity.messageHandler.sendEmptyMessage(1005);
		}		
	}
	
	/**
	 * Returns 1 when the Wi-Fi network exists and is connected, 0 otherwise, including when
	 * getNetworkInfo returns null.
	 */
	public static int isReachableWifi(){
		int result = 0;
		AnalyticsUtils.getConnectManager();
		if(ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)){
			NetworkInfo networkInfo = AnalyticsUtils.getConnectManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(networkInfo != null && networkInfo.isConnected()){
				result = 1;
			}
		}
		return result;
	}
	/**
	 * Checks mobile first and Wi-Fi only if mobile is not connected, returning 1 if either is
	 * connected and 0 if neither is.
	 */
	public static int isNetConnected() {
		int result = 0;
		if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE)) {
			NetworkInfo networkInfo = AnalyticsUtils.getConnectManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(networkInfo != null && networkInfo.isConnected()){
				result = 1;
			}
		}
		if(result == 0){
			if(ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI)){
				NetworkInfo networkInfo = AnalyticsUtils.getConnectManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(networkInfo != null && networkInfo.isConnected()){
					result = 1;
				}
			}
		}

		return result;
	}
	/**
	 * Returns "" when there is no manager or no available active network. Wi-Fi that is connected
	 * or connecting wins as "wifi"; otherwise a connected or connecting mobile network is mapped
	 * by subtype, and anything else returns "".
	 */
	public static String getNetworkType() {
		ConnectivityManager cm = AnalyticsUtils.getConnectManager();
		if (cm == null) return "";
		final NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();		
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (networkInfo != null){
				NetworkInfo.State state = networkInfo.getState();
				if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)){
					return "wifi";
				}
			}			
			networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (networkInfo != null) {
				NetworkInfo.State state = networkInfo.getState();
				String subtypeName = networkInfo.getSubtypeName();
				if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)){
					// For example LTE gives "4g", EDGE gives "2g" and HSPAP gives "3g".
					switch (networkInfo.getSubtype()){
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						return "2g";
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:				
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						return "3g";
					case TelephonyManager.NETWORK_TYPE_LTE:
						return "4g";
					default:			
					// Subtypes not listed above fall back to their name: TD-SCDMA, WCDMA or
					// CDMA2000 in any case count as "3g", and any other name gives "*g".
					if (subtypeName.equalsIgnoreCase("TD-SCDMA") ||

				        subtypeName.equalsIgnoreCase("WCDMA") ||

				        subtypeName.equalsIgnoreCase("CDMA2000"))

					{
						return "3g";
					}
					else
					{
						return "*g";
					}
					}
				}
			}
		}
		return "";
	}	
	

	private static native void callLuaOnAlertViewCanceled(int buttonType);
	/**
	 * Handshake flag for showAlertView and the four web view methods: the caller clears it, the
	 * posted UI task sets it while holding webviewLock, and the caller waits until it reads true;
	 * volatile makes the UI thread's write visible to the waiting thread.
	 */
	private static volatile boolean callbackDone = false;
	private static final Object webviewLock = new Object();
	/**
	 * Shows a non-cancelable MessageDialog with one OK button and returns only after show() has
	 * run on the UI thread; a null message is shown as empty text.
	 */
	public static void showAlertView(final String message, final int buttonType)
	{
		callbackDone = false;
		GameActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (webviewLock) {
					MessageDialog dialog = new MessageDialog(GameActivity.instance);
					
					dialog.withButtonType(buttonType)
					.withMessage(message==null?"":message)
					.withPositiveButton(GameActivity.instance.getString(AppResources.StringIds.ok), 
							new DialogInterface.OnClickListener() {					  
				        		public void onClick(DialogInterface dialog, int whichButton) {
				        			// Reads the button type from the dialog at click time, then
				        			// hands it to native code on the GL thread.
				        			final int selected = ((MessageDialog)dialog).getButtonType();
				        			GameActivity.instance.glView.queueEvent(new Runnable() {
										public void run() {
											callLuaOnAlertViewCanceled(selected);
										}
				        			});
				        		}
			        		}).setCancelable(false);
					
					dialog.show();
					// Set and notified while holding the lock, so the caller either sees true
					// before it waits or is woken by this notify.
					callbackDone = true;
					webviewLock.notify();
				}											
			}
		});
		
		// block the calling thread until the dialog has been shown on the UI thread
		synchronized (webviewLock) {
			// The loop rechecks the flag after each wake-up, so a spurious wake-up cannot end the
			// wait early, and a task that finished first means no wait at all.
			while (!callbackDone) {
				try {
					webviewLock.wait();
				} catch (InterruptedException e) {
					DebugUtil.LogException("TFF-CommonUtils", e);
				}
			}
		}
	}
	
	/**
	 * Opens a mail chooser with one recipient, subject and body, and always returns true whether
	 * or not the user sends anything; startActivity runs on the calling thread.
	 */
	public static boolean sendMail(final String to, String subject, String body) {
		Log.e("zsj", "sendMailInJava " + to + " " + body);
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("plain/text");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
				to
		});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		GameActivity.instance.startActivity(Intent.createChooser(sendIntent, GameActivity.instance.getString(AppResources.StringIds.send_mail_tip)));
		return true;
	}
  
	/**
	 * Converts the game's language code with LocaleUtils.toLocaleCode before storing it, so "ger"
	 * is saved as "de".
	 */
	public static void setLocale(String locale) {
		setLocale(GameActivity.instance, LocaleUtils.toLocaleCode(locale));
	}
	public static void setLocale(Activity activity, String locale) {
    	// Writes KEY_USER_SET_LANGUAGE only when the code differs from
    	// DataUtils.getUserLanguage(); this is the only change made here.
    	if (!locale.equals(DataUtils.getUserLanguage())) {    		
    		DataUtils.saveString("KEY_USER_SET_LANGUAGE", locale);
    	}
	}
	/**
	 * Prefers the SIM's country and falls back to the configured locale's country when the SIM
	 * value is empty; the result is trimmed and uppercased, so "us" becomes "US".
	 */
	public static String getCountryCode() {
		Context context = GameActivity.instance;
		TelephonyManager telephonyManager  = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = telephonyManager != null? telephonyManager.getSimCountryIso() : "";				
		if (countryCode.equals("")) {		
			countryCode = context.getResources().getConfiguration().locale.getCountry();			
		}
		 countryCode = countryCode.trim().toUpperCase();
		 DebugUtil.LogDebug("TFF-CommonUtils",String.format("android get courntry code = %s", countryCode));
		 return countryCode;				 
	}
	
	/**
	 * Adds or clears FLAG_KEEP_SCREEN_ON on the activity window from a task run on the UI thread.
	 */
	public static void requestKeepScreenOn(final boolean keepOn) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DebugUtil.LogInfo("TFF-CommonUtils","requestKeepScreenOn:" + keepOn);
				if (keepOn) {
					GameActivity.instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				else {
					GameActivity.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}
	/**
	 * Blocks the caller, using the callbackDone handshake, until WebViewUtils.loadHtml has
	 * returned on the UI thread, then always returns true.
	 */
	public static boolean createWebview(final String urlID, final int nLeft, final int nTop, final int nWidth,
			final int nHeight) {
		callbackDone = false;
		GameActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (webviewLock) {
					WebViewUtils.loadHtml(urlID, nLeft, nTop, nWidth, nHeight);
					callbackDone = true;
					webviewLock.notify();
				}
			}
		});

		synchronized (webviewLock) {
			while (!callbackDone) {
				try {
					webviewLock.wait();
				} catch (InterruptedException e) {
					DebugUtil.LogException("TFF-CommonUtils", e);
				}
			}
		}
		return true;
	}
	/**
	 * Like createWebview, blocks the caller until the change has run on the UI thread.
	 */
	public static void hideWebview(final boolean bHidden) {
		callbackDone = false;
		GameActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (webviewLock) {
					WebViewUtils.setHidden(bHidden);
					callbackDone = true;
					webviewLock.notify();
				}
			}
		});

		synchronized (webviewLock) {
			while (!callbackDone) {
				try {
					webviewLock.wait();
				} catch (InterruptedException e) {
					DebugUtil.LogException("TFF-CommonUtils", e);
				}
			}
		}
	}
	/**
	 * Blocks the caller, using the same handshake, until WebViewUtils.removeWebView has run on the
	 * UI thread.
	 */
	public static void destroyWebview() {
		callbackDone = false;
		GameActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (webviewLock) {
					WebViewUtils.removeWebView();
					callbackDone = true;
					webviewLock.notify();
				}
			}
		});

		synchronized (webviewLock) {
			while (!callbackDone) {
				try {
					webviewLock.wait();
				} catch (InterruptedException e) {
					DebugUtil.LogException("TFF-CommonUtils", e);
				}
			}
		}
	}
	/**
	 * Blocks the caller, using the same handshake, until WebViewUtils.setPosition has run on the
	 * UI thread.
	 */
	public static void moveWebview(final int x,final int y) {
		callbackDone = false;
		GameActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (webviewLock) {
					WebViewUtils.setPosition(x, y);
					callbackDone = true;
					webviewLock.notify();
				}
			}
		});
		synchronized (webviewLock) {
			while (!callbackDone) {
				try {
					webviewLock.wait();
				} catch (InterruptedException e) {
					DebugUtil.LogException("TFF-CommonUtils", e);
				}
			}
		}
	}
	public static native void callLuaHandleWebViewURL(String url);
	public static void addFlurryError(final String uid,final String tag,final String msg) {
	}
	public static native void sendGCMTokenToGS(String token,boolean bIsNewToken);
	public static void sendGCMTokenToGSFinish(String token) {
	}
	/**
	 * Returns false and queues nothing when the activity or GL view is missing; true means only
	 * that the token was queued, always marked as new.
	 */
	public static boolean sendGcmToken(final String token) {
		boolean result = true;
		if (null != GameActivity.instance && null != GameActivity.instance.glView) {
			GameActivity.instance.glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					sendGCMTokenToGS(token,true);
				}
			});
		} else {
			result = false;
		}
		return result;
	}

	public static void runOnUiThread(Runnable runnable) {
		GameActivity.instance.runOnUiThread(runnable);
	}
	public static boolean expansionNeedDownload() {
		return false;
	}
	public static void expansionStartDownload() {
		
	}
	
	/**
	 * Calls glView.queueEvent directly, so glView must be non-null here, unlike with
	 * queueOnGlThread.
	 */
	public static void notifyResume() {
		GameActivity.instance.glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				callLuaOnResume();
			}
		});		
	}
	
	/**
	 * Like notifyResume, needs a non-null glView to queue the pause callback.
	 */
	public static void notifyPause() {
		GameActivity.instance.glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				callLuaOnPause();
			}
		});
	}
	
	/**
	 * Runs both release calls on the GL thread, the counterparts of the native init calls in
	 * initAll; glView must be non-null.
	 */
	public static void releaseAll() {
		GameActivity.instance.glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				releaseJNI();
                releaseSysmailJNI();
			}
		});
	}
	
	/**
	 * Forwards the back key to native code on the GL thread; it is dropped when no GL view exists.
	 */
	public static void onBackKeyPressed() {
		try {
			queueOnGlThread(new Runnable() {
				@Override
				public void run() {
					backKeyPressed();
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * Called on the GL thread once every EGL context is gone.
	 */
	public static void onGLContextDestroyed() {
		DebugUtil.LogInfo("TFF-CommonUtils", "GL context destroyed");
	}

	private static native void callLuaOnResume();
	
	private static native void callLuaOnPause();
}
