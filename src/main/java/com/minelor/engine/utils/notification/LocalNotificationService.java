/*
 * Shows a list of local notifications at set times from a running service; NotificationUtils uses
 * this path below Lollipop. onStartCommand takes parallel arrays of texts and times from the
 * intent and checks them with canStartNotification. It then schedules one TimerTask per future
 * time on a daemon Timer, and each task posts a notification through buildNotification.
 * lastNotifyTime holds the largest time in the list, and the task that reaches it stops the
 * service. onDestroy cancels the timer so nothing fires afterwards.
 */
package com.minelor.engine.utils.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.minelor.engine.AppResources;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LocalNotificationService extends Service {

	private NotificationManager notificationManager = null;
	private Timer timer;
	/**
	 * Largest time of the current list, past entries included. It is written in onStartCommand and
	 * read by the tasks on the timer thread.
	 */
	private long lastNotifyTime = 0L;

	@SuppressLint("NewApi")
	private NotificationManager getNotificationManager() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = new NotificationChannel(
						"com.minelor.brutalage", "BA",
						NotificationManager.IMPORTANCE_HIGH);
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
		return notificationManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		DebugUtil.LogVerbose("TFF-LocalNotificationService", "onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int startFlag, int startId) {
		DebugUtil.LogVerbose("TFF-LocalNotificationService", "onStartCommand");
		if (canStartNotification(intent, startFlag)) {
			String[] contents = intent.getStringArrayExtra("NOTIFICATION_CONTENTS");
			// times must hold at least contents.length entries; index i of one array pairs with
			// index i of the other.
			long[] times = intent.getLongArrayExtra("NOTIFICATION_TIMES");
			// A new start carries the whole list again: the earlier timer and its last time go.
			if (timer != null) {
				timer.cancel();
			}
			lastNotifyTime = 0L;
			timer = new Timer("LocalNotificationService Timer", true);
			// One second of slack: a time up to 1000 ms old is still scheduled, and Timer runs a
			// past date at once. For example, with the clock at 10,000, a time of 9,500 is
			// scheduled and 8,000 is skipped.
			long currentTime = System.currentTimeMillis() - 1000;
			DebugUtil.LogVerbose("TFF-LocalNotificationService", "currentTime = " + currentTime);
			boolean anyScheduled = false;
			for (int i = 0; i < contents.length; i++) {
				long notifyTime = times[i];
				if (this.lastNotifyTime < notifyTime) {
					this.lastNotifyTime = notifyTime;
				}
				DebugUtil.LogVerbose("TFF-LocalNotificationService", "notifyTime = " + notifyTime);
				Date date = new Date(notifyTime);
				if (notifyTime >= currentTime) {
					anyScheduled = true;
					timer.schedule(createNotificationTask(getNotificationId(i), contents[i], notifyTime), date);
					DebugUtil.LogVerbose("TFF-LocalNotificationService", String.format(
							"Scheduled Notification content: %s, will trigger at time: %s", contents[i], date.toLocaleString()));
				} else {
					DebugUtil.LogVerbose("TFF-LocalNotificationService", String.format(
							"Notification content: %s, time: %s will not trigger because time out!!", contents[i], date.toLocaleString()));
				}
			}
			// With nothing in the future, no task would ever stop the service, so it stops here.
			if (!anyScheduled) {
				DebugUtil.LogWarn("TFF-LocalNotificationService", "notifyCount == 0, stopSelf");
				stopSelf();
				return START_NOT_STICKY;
			}
			// If the process is killed, the system restarts the service with this same intent,
			// which then goes through the START_FLAG_REDELIVERY check.
			return START_REDELIVER_INTENT;
		}
		DebugUtil.LogWarn("TFF-LocalNotificationService", "canStartNotification failed, stopSelf");
		stopSelf();
		return START_NOT_STICKY;
	}

	/**
	 * A redelivered intent is honoured only while the BUILD or COMBAT preference is true, so
	 * turning both off stops a restart. A read failure also refuses it, and any intent must carry
	 * both arrays.
	 */
	private boolean canStartNotification(Intent intent, int startFlag) {
		boolean resultOk = true;
		if (startFlag == START_FLAG_REDELIVERY) {
			DebugUtil.LogWarn("TFF-LocalNotificationService", "START_FLAG_REDELIVERY");
			try {
				SharedPreferences prefs = getSharedPreferences(getString(AppResources.string.PreferenceName), MODE_PRIVATE);
				if (!prefs.getBoolean("BUILD", false) && !prefs.getBoolean("COMBAT", false)) {
					resultOk = false;
				}
			} catch (Exception e) {
				resultOk = false;
			}
		}
		if (resultOk && (intent == null || intent.getStringArrayExtra("NOTIFICATION_CONTENTS") == null || intent.getLongArrayExtra("NOTIFICATION_TIMES") == null)) {
			return false;
		}
		return resultOk;
	}

	/**
	 * Ids follow list position, so index 0 gets 200 and index 3 gets 203. A new list therefore
	 * replaces shown notifications at the same positions.
	 */
	private int getNotificationId(int pos) {
		return pos + 200;
	}

	private TimerTask createNotificationTask(final int notificationId, final String contents, final long notifyTime) {
		return new TimerTask() {
			@Override
			public void run() {
				LocalNotificationService.this.getNotificationManager().notify(notificationId, LocalNotificationService.this.buildNotification(contents, notifyTime));
				// Tasks run in time order on the timer thread, so the task holding the largest
				// time runs last and stops the service.
				if (notifyTime >= LocalNotificationService.this.lastNotifyTime) {
					DebugUtil.LogWarn("TFF-LocalNotificationService", "The last notification triggered, stopSelf");
					LocalNotificationService.this.stopSelf();
				}
			}
		};
	}

	private Notification buildNotification(String message, long when) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle(getText(AppResources.string.app_name)).setContentText(message).setContentIntent(buildContentIntent()).setSmallIcon(AppResources.drawable.icon_push).setLargeIcon(BitmapFactory.decodeResource(getResources(), AppResources.mipmap.icon)).setWhen(when);
		builder.setLights(Color.RED, 1000, 500).setAutoCancel(true).setDefaults(3).setChannelId("com.minelor.brutalage");
		return builder.build();
	}

	private PendingIntent buildContentIntent() {
		String packageName = getPackageName();
		Intent contentIntent = new Intent();
		contentIntent.setClassName(packageName, "com.minelor.project.CustomGameActivity");
		contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(this, 0, contentIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onDestroy() {
		DebugUtil.LogVerbose("TFF-LocalNotificationService", "onDestroy");
		// cancel keeps pending tasks from firing once the service is gone; purge drops them from
		// the queue.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		super.onDestroy();
	}
}
