package com.minelor.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.minelor.engine.google.fcm.FCMUtils;
import com.minelor.engine.utils.audio.AudioEngine;
import com.minelor.engine.utils.chat.ChatUtils;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.firebase.FireBaseUtils;
import com.minelor.engine.utils.geetest.GeeTestUtils;
import com.minelor.engine.utils.gl.GL2JNILib;
import com.minelor.engine.utils.gl.TapGLSurfaceView;
import com.minelor.engine.utils.gyro.GyroUtils;
import com.minelor.engine.utils.input.TextInput;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.network.NetUtils;
import com.minelor.engine.utils.notification.NotificationUtils;
import com.minelor.engine.utils.sdk.GooglePlusClient;
import com.minelor.engine.utils.sdk.HelpShift;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.video.VideoEngine;
import com.minelor.engine.utils.view.MyRelativeLayout;
import com.minelor.platformsdk.EventTracker;

/**
 * Hosts the native engine. It loads the engine library, shows the game layout, lets the permission
 * flow start every engine module once (initAndStart) and hand each start on (handleStart), and
 * passes the activity's callbacks on to the engine and the modules.
 */
public class GameActivity extends Activity implements SensorEventListener {
	private static final String TAG = "TFF-GameActivity";
	/** Dialog id of the exit-game dialog that CommonUtils.showExitGameDialog asks for. */
	private static final int DIALOG_EXIT_GAME = 1;

	public static GameActivity instance = null;
	/** Main-thread handler: message 1004 keeps the screen on, 1005 lets it sleep. */
	public static Handler messageHandler = null;

	public TapGLSurfaceView glView = null;
	/** True while the game is in the background: effects and HTTP error callbacks are held back. */
	public boolean notificationsSuspended = false;

	private MyRelativeLayout gameLayout = null;
	private boolean started = false;
	private boolean resumed = false;
	private boolean accelerometerEnabled = false;
	private int accelerometerInterval = 0;
	private int accelerometerLatency = 0;

	static {
		System.loadLibrary("game");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		messageHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1004 || msg.what == 1005) {
					CommonUtils.requestKeepScreenOn(msg.what == 1004);
				}
			}
		};
		gameLayout = new MyRelativeLayout(this);
		setContentView(gameLayout);
	}

	/**
	 * The permissions are asked after the first onStart, which marks that start as pending, so the
	 * grant hands it on once.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		PermissionHelper.requestPermissions();
	}

	/**
	 * Starts every engine module, once, after the permissions are granted; the GL view is
	 * attached last and onPostStart runs after it.
	 */
	public void initAndStart() {
		DebugUtil.LogInfo(TAG, "initAndStart");
		EventTracker.onCreate(this);
		DataUtils.setupData();
		GL2JNILib.initPaths();
		CommonUtils.initAll();
		AudioEngine.init();
		TextInput.init();
		NetUtils.init();
		ExtHttpConnection.init();
		NotificationUtils.initialize();
		ChatUtils.initJni();
		VideoEngine.initPlayer();
		GyroUtils.Init();
		GeeTestUtils.init();
		FireBaseUtils.init();
		HelpShift.init(this);
		GooglePlusClient.getInstance().createClient(this);
		FCMUtils.getInstance().register();
		GL2JNILib.init();
		GL2JNILib.attachGLView();
		started = true;
		onPostStart();
		if (resumed) {
			onGameResume();
		}
	}

	/** Runs on each start once the permissions are granted. */
	public void handleStart() {
		EventTracker.onStart();
		GooglePlusClient.getInstance().logLoginOnStart();
	}

	/** Runs once, right after every module has started. */
	protected void onPostStart() {
	}

	public String getCustomTag() {
		return getPackageName();
	}

	public MyRelativeLayout getGameLayout() {
		return gameLayout;
	}

	public int getWidthChange() {
		return glView.getWidthChange();
	}

	public int getHeightChange() {
		return glView.getHeightChange();
	}

	public int getOriginalHeight() {
		return glView.getHeightOriginal();
	}

	@Override
	protected void onStart() {
		super.onStart();
		PermissionHelper.onStartCallback();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (started) {
			onGameResume();
		}
	}

	private void onGameResume() {
		notificationsSuspended = false;
		glView.onResume();
		CommonUtils.notifyResume();
		AudioEngine.resume();
		VideoEngine.resume();
		EventTracker.onResume();
		FCMUtils.getInstance().onResume();
		NotificationUtils.cancelAllScheduled();
		registerAccelerometer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		if (started) {
			notificationsSuspended = true;
			glView.onPause();
			CommonUtils.notifyPause();
			AudioEngine.pause();
			VideoEngine.pause();
			EventTracker.onPause();
			FCMUtils.getInstance().onPause();
			NotificationUtils.startNotificationService();
			getSensorManager().unregisterListener(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (started) {
			EventTracker.onStop();
			GooglePlusClient.getInstance().logLoginOnStop();
		}
	}

	@Override
	protected void onDestroy() {
		if (started) {
			EventTracker.onDestroy();
			AudioEngine.purge();
			VideoEngine.release();
			TextInput.purge();
			NotificationUtils.release();
			GyroUtils.StopGyroCapture();
			CommonUtils.releaseAll();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (started) {
			GooglePlusClient.getInstance().onActivityResult(requestCode, resultCode, data);
			EventTracker.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** The back key goes to the engine, which may ask for the exit-game dialog. */
	@Override
	public void onBackPressed() {
		CommonUtils.onBackKeyPressed();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DIALOG_EXIT_GAME) {
			return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(this)
				.setTitle(AppResources.string.app_name)
				.setPositiveButton(AppResources.StringIds.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						CommonUtils.exitProcess();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	/** Accelerometer events go to the engine on the GL thread; interval and latency in ms. */
	public void enableAccelerometer(boolean enable, int updateInterval, int latency) {
		accelerometerEnabled = enable;
		accelerometerInterval = updateInterval;
		accelerometerLatency = latency;
		getSensorManager().unregisterListener(this);
		registerAccelerometer();
	}

	private void registerAccelerometer() {
		SensorManager sensorManager = getSensorManager();
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometerEnabled && sensor != null) {
			sensorManager.registerListener(this, sensor, accelerometerInterval * 1000, accelerometerLatency * 1000);
		}
	}

	private SensorManager getSensorManager() {
		return (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		final float x = event.values[0];
		final float y = event.values[1];
		final float z = event.values[2];
		CommonUtils.queueOnGlThread(new Runnable() {
			@Override
			public void run() {
				GL2JNILib.accelerometerEvent(x, y, z);
			}
		});
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void vibrate() {
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500);
	}
}
