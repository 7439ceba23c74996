/*
 * Posts one local notification when the job scheduler runs this job. The job's extras, filled by
 * NotificationUtils.scheduleJobs, carry the text, the time to display and the notification id
 * under "key". onStartJob builds the notification from these and posts it through a lazily created
 * NotificationManager.
 */
package com.minelor.engine.utils.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.minelor.engine.AppResources;

@SuppressLint("NewApi")
public class LocalNotificationJob extends JobService {

	private NotificationManager notificationManager = null;

	/**
	 * Created on first use and cached. On Android O and later the channel "com.minelor.brutalage"
	 * is registered first, because the builder's setChannelId refers to it and a notification on
	 * an unknown channel is not shown there.
	 */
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
	public void onCreate() {
		Log.i("TFF-LocalNotificationJob", "Job created");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i("TFF-LocalNotificationJob", "Job destroy");
		super.onDestroy();
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		Log.i("TFF-LocalNotificationJob", "Job startJob");
		Notification notification = buildNotification(
				params.getExtras().getString("NOTIFICATION_CONTENTS"),
				params.getExtras().getLong("NOTIFICATION_TIMES"));
		// The id comes from the job extras, so a notification posted with the same id replaces the
		// earlier one.
		getNotificationManager().notify(params.getExtras().getInt("key"), notification);
		// Returning false means all work is done here, so the job counts as finished without a
		// call to jobFinished.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Returning false means a job stopped by the system is not rescheduled.
		return false;
	}

	private PendingIntent buildContentIntent() {
		String packageName = getPackageName();
		Intent contentIntent = new Intent();
		contentIntent.setClassName(packageName, "com.minelor.project.CustomGameActivity");
		contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent. SINGLE_TOP plus CLEAR_TOP bring an existing game activity to the front
		// instead of stacking a new one.
		return PendingIntent.getActivity(this, 0, contentIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private Notification buildNotification(String message, long when) {
		// setWhen shows the requested time, not the moment the job actually ran.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle(getText(AppResources.string.app_name)).setContentText(message).setContentIntent(buildContentIntent()).setSmallIcon(AppResources.drawable.icon_push).setLargeIcon(BitmapFactory.decodeResource(getResources(), AppResources.mipmap.icon)).setWhen(when);
		builder.setLights(Color.RED, 1000, 500).setAutoCancel(true).setDefaults(3).setChannelId("com.minelor.brutalage");
		return builder.build();
	}
}
