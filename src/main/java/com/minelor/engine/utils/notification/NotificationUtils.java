/*
 * Collects local notifications requested by the game, hands them to the system, and shows
 * immediate ones. addLocalPush fills pendingNotifications, a map from text to fire time, between
 * initialize and release. startNotificationService turns the map into JobScheduler jobs run by
 * LocalNotificationJob on Lollipop and later, or into one intent for LocalNotificationService on
 * older systems. Both paths do nothing unless the BUILD or COMBAT switch saved by
 * setLocalPushSwitch is on. showNotification posts a notification at once, opening the game
 * activity or a given URL when tapped.
 */
package com.minelor.engine.utils.notification;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;

import com.minelor.engine.AppResources;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.sql.Date;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationUtils {

	private static int notificationCounter = 0;
	/**
	 * Keyed by text, so adding the same text twice keeps only the later time. It is null before
	 * initialize and after release.
	 */
	private static ConcurrentHashMap<String, Long> pendingNotifications;

	private static native void initJNI();

	private static native void releaseJNI();

	public static void initialize() {
		pendingNotifications = new ConcurrentHashMap<String, Long>();
		initJNI();
	}

	/**
	 * Only empties the in-memory list; jobs or a service already started are left to
	 * cancelAllScheduled.
	 */
	public static void cancelAllLocalPush() {
		DebugUtil.LogInfo("TFF-NotificationUtils", "cancelAllLocalPush");
		pendingNotifications.clear();
	}

	public static void addLocalPush(String content, long time) {
		DebugUtil.LogInfo("TFF-NotificationUtils", String.format("addLocalPush, content: %s, currentTiem: %s, fireTime: %s",
				content, new Date(System.currentTimeMillis()).toLocaleString(), new Date(time).toLocaleString()));
		pendingNotifications.put(content, time);
	}

	/**
	 * Only "BUILD" and "COMBAT" are saved; any other key is ignored. At least one must be true for
	 * scheduleJobs, buildServiceIntent or a service restart to act.
	 */
	public static void setLocalPushSwitch(String key, boolean value) {
		DebugUtil.LogInfo("TFF-NotificationUtils", String.format("setLocalPushSwitch, type: %s, enabled: %s", key, value));
		if (key.equals("BUILD")) {
			DataUtils.saveBoolean("BUILD", value);
		} else if (key.equals("COMBAT")) {
			DataUtils.saveBoolean("COMBAT", value);
		}
	}

	@SuppressLint("NewApi")
	public static void startNotificationService() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			scheduleJobs();
			return;
		}
		Intent intent = buildServiceIntent();
		if (intent != null) {
			GameActivity.instance.startService(intent);
		}
	}

	@SuppressLint("NewApi")
	public static void scheduleJobs() {
		if (pendingNotifications != null && !pendingNotifications.isEmpty() && (DataUtils.getPrefs().getBoolean("BUILD", false) || DataUtils.getPrefs().getBoolean("COMBAT", false))) {
			Context context = GameActivity.instance;
			JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			for (Map.Entry<String, Long> entry : pendingNotifications.entrySet()) {
				long notifyTime = entry.getValue();
				Date date = new Date(notifyTime);
				if (notifyTime >= System.currentTimeMillis()) {
					// The job id depends on the time alone, so entries with the same time get the
					// same id and the later schedule replaces the earlier job. The id may be any
					// int, including zero or a negative.
					int key = new Random(notifyTime).nextInt();
					JobInfo.Builder builder = new JobInfo.Builder(key, new ComponentName(GameActivity.instance.getPackageName(),
							LocalNotificationJob.class.getName()));
					// The clock is read again after the check, so the delay can reach zero; it is
					// then raised to one second.
					long delay = notifyTime - System.currentTimeMillis();
					if (delay <= 0) {
						delay = 1000;
					}
					PersistableBundle bundle = new PersistableBundle();
					bundle.putInt("key", key);
					bundle.putString("NOTIFICATION_CONTENTS", entry.getKey());
					bundle.putLong("NOTIFICATION_TIMES", notifyTime);
					// The job may run from delay up to delay plus 10 s, so a time 60 s ahead runs
					// between 60 and 70 s from now.
					builder.setMinimumLatency(delay).setOverrideDeadline(delay + 10000)
							.setExtras(bundle);
					DebugUtil.LogVerbose("TFF-NotificationUtils", String.format(
							"Scheduled Notification content: %s, will trigger at time: %s", entry.getKey(), date.toLocaleString()));
					// A result of zero or below counts as failure; it is logged and the loop moves
					// on.
					if (scheduler.schedule(builder.build()) <= 0) {
						DebugUtil.LogErr("TFF-NotificationUtils", "startLocalPushJob create fail");
					}
				} else {
					DebugUtil.LogVerbose("TFF-NotificationUtils", String.format(
							"Notification content: %s, time: %s will not trigger because time out!!", entry.getKey(), date.toLocaleString()));
				}
			}
		}
	}

	/**
	 * Returns null when the list is missing or empty, or when both switches are off. Otherwise the
	 * map is copied into two index-aligned arrays, texts and times, which is the form
	 * onStartCommand reads.
	 */
	public static Intent buildServiceIntent() {
		if (pendingNotifications == null) {
			return null;
		}
		if (!pendingNotifications.isEmpty() && (DataUtils.getPrefs().getBoolean("BUILD", false) || DataUtils.getPrefs().getBoolean("COMBAT", false))) {
			String[] contents = new String[pendingNotifications.keySet().size()];
			long[] times = new long[pendingNotifications.keySet().size()];
			int i = 0;
			for (String content : pendingNotifications.keySet()) {
				contents[i] = content;
				times[i] = pendingNotifications.get(content);
				i++;
			}
			Intent intent = new Intent(GameActivity.instance, LocalNotificationService.class);
			intent.putExtra("NOTIFICATION_CONTENTS", contents);
			intent.putExtra("NOTIFICATION_TIMES", times);
			return intent;
		} else {
			return null;
		}
	}

	@SuppressLint("NewApi")
	public static void cancelAllScheduled() {
		// From Lollipop on, all of the app's jobs are cancelled, but notifications already shown
		// stay. Older systems remove shown notifications and stop LocalNotificationService, whose
		// onDestroy cancels its timer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			((JobScheduler) GameActivity.instance.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
			return;
		}
		Context context = GameActivity.instance;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		context.stopService(new Intent(GameActivity.instance, LocalNotificationService.class));
	}

	@SuppressLint("NewApi")
	public static void showNotification(Context context, String message, String url) {
		Spanned content = Html.fromHtml(message);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(
					"com.minelor.brutalage", "BA",
					NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		Intent deleteIntent = new Intent("NOTIFICATION_DELETED");
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(context.getString(AppResources.string.app_name)).setSmallIcon(AppResources.drawable.icon_push).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), AppResources.mipmap.icon)).setContentText(content).setContentIntent(buildClickIntent(context, url))
				.setGroup("brutalage_notification").setShowWhen(true).setNumber(++notificationCounter).setChannelId("com.minelor.brutalage")
				.setDefaults(3).setLights(Color.RED, 1000, 500).setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setDeleteIntent(PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		// The id is fixed, so each call replaces the previous notification. setNumber shows the
		// count kept in notificationCounter until resetNotificationCounter.
		notificationManager.notify(10010, builder.build());
	}

	public static void resetNotificationCounter() {
		notificationCounter = 0;
	}

	/**
	 * From API 21 on, the app counts as foreground if a foreground-importance process lists this
	 * package. Older systems compare the package of the top task's top activity.
	 */
	private static boolean isAppInBackground(Context context) {
		boolean isInBackground = true;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String activeProcess : processInfo.pkgList) {
						if (activeProcess.equals(context.getPackageName())) {
							isInBackground = false;
						}
					}
				}
			}
		} else if (am.getRunningTasks(1).get(0).topActivity.getPackageName().equals(context.getPackageName())) {
			isInBackground = false;
		}
		return isInBackground;
	}

	/**
	 * A null or blank URL opens the game activity; anything else becomes an ACTION_VIEW intent on
	 * that URL. Because | binds tighter than ?:, the background case gets only NEW_TASK and the
	 * foreground case gets SINGLE_TOP with CLEAR_TOP. Returns null if building the activity intent
	 * throws.
	 */
	private static PendingIntent buildClickIntent(Context context, String clickUrl) {
		PendingIntent pendingIntent = null;
		Intent notificationIntent;
		if (clickUrl == null || clickUrl.trim().length() == 0) {
			try {
				String packageName = context.getPackageName();
				notificationIntent = new Intent();
				notificationIntent.setClassName(packageName, "com.minelor.project.CustomGameActivity");
				// a new task when the app is in the background, otherwise reuse the running activity
				notificationIntent.setFlags(isAppInBackground(context) ? Intent.FLAG_ACTIVITY_NEW_TASK : Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} catch (Exception e) {
				return pendingIntent;
			}
		} else {
			notificationIntent = new Intent();
			notificationIntent.setAction(Intent.ACTION_VIEW);
			notificationIntent.setData(Uri.parse(clickUrl));
		}
		notificationIntent.putExtra("ClickNotification", "remove_notification");
		pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		return pendingIntent;
	}

	public static void release() {
		// releaseJNI is queued to run on the GL view's thread rather than called here.
		GameActivity.instance.glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				NotificationUtils.releaseJNI();
			}
		});
		if (pendingNotifications.size() > 0) {
			pendingNotifications.clear();
		}
		// After this, initialize must run again before addLocalPush or cancelAllLocalPush.
		// scheduleJobs and buildServiceIntent see null and do nothing.
		pendingNotifications = null;
	}
}
