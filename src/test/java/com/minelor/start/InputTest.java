/*
 * Checks the input paths between Android and the engine. Touches come from the GL view,
 * accelerometer and gyroscope readings are fed through Robolectric's sensor manager shadows, and
 * the engine asks the phone to vibrate. Each path is judged by the exact argument text in the
 * engine log, including touch coordinates corrected for a view that shrank after its first layout.
 * The accelerometer listener is tied to both the engine's switch and the activity being resumed.
 */
package com.minelor.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.minelor.GameHarness;
import com.minelor.engine.utils.gl.GL2JNILib;
import com.minelor.engine.utils.gyro.GyroUtils;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

/** Job 5: touch, accelerometer, gyroscope and vibration to and from the engine. */
public class InputTest extends GameHarness {
    /**
     * The shadow of the given context's sensor manager. The activity's and the application
     * context's are used separately, matching where each sensor's listener registers.
     */
    private static ShadowSensorManager sensors(Context context) {
        return shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Builds one event with pointer ids 0 and 1 at (100, 50) and (200, 100). The action passed in
     * may carry a pointer index in its upper bits.
     */
    private static MotionEvent twoFingers(int action) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 * (i + 1);
            coords[i].y = 50 * (i + 1);
        }
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void sensesReachTheEngineAndTheEngineShakesThePhone() throws Exception {
        game.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // A first field of 1 marks a press, and pointer id 0 is sent as 1. No shrink has happened
        // yet, so the coordinates pass unchanged.
        awaitEngine("GL2JNILib.touchEvent(1, 1, 10, 20)");

        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors(game).addSensor(accelerometer);
        GL2JNILib.enableAccelerometer(true, 20, 0);
        sensors(game).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1.5f, -2f, 9.75f}).build());
        awaitEngine("GL2JNILib.accelerometerEvent(1.5, -2, 9.75)");

        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors(game.getApplicationContext()).addSensor(gyroscope);
        // The gyroscope must be both set up and started before readings reach the engine, and both
        // calls report success with true.
        assertTrue(GyroUtils.InitGyro(20));
        assertTrue(GyroUtils.StartGyroCapture());
        sensors(game.getApplicationContext()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[] {0.25f, 0.5f, -1f}).build());
        awaitEngine("GyroUtils.OnOSGyroEvent(0.25, 0.5, -1)");

        // While the GL thread lags, the framework hands the next reading in the same event.
        CountDownLatch lag = new CountDownLatch(1);
        // Blocks the GL thread on the latch, so both readings below wait in its queue.
        game.glView.queueEvent(() -> {
            try {
                lag.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        SensorEvent reading = SensorEventBuilder.newBuilder(gyroscope, new float[] {1f, 2f, 3f}).build();
        sensors(game.getApplicationContext()).sendSensorEventToListeners(reading);
        // Overwrites the values inside the very event object that was just delivered. The logged
        // (1, 2, 3) then shows the listener copied the first reading when it was delivered, rather
        // than reading the event later on the GL thread.
        System.arraycopy(new float[] {4f, 5f, 6f}, 0, reading.values, 0, 3);
        sensors(game.getApplicationContext()).sendSensorEventToListeners(reading);
        lag.countDown();
        drainGlThread();
        assertEquals(Arrays.asList("GyroUtils.OnOSGyroEvent(0.25, 0.5, -1)", "GyroUtils.OnOSGyroEvent(1, 2, 3)",
                "GyroUtils.OnOSGyroEvent(4, 5, 6)"), engineLog().stream()
                .filter(line -> line.startsWith("GyroUtils.OnOSGyroEvent")).collect(Collectors.toList()));

        GL2JNILib.shakeMobile();
        // 500 ms is the length the engine's shake must ask for.
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void touchesCarryEveryPointerShiftedIdAndTheShrunkViewOffset() throws Exception {
        // The view first laid out at 1080x720, then shrank by 80x20 (e.g. a keyboard).
        game.glView.surfaceChanged(game.glView.getHolder(), 0, 1080, 720);
        // After this second layout the saved original height stays at 720, and touches are shifted
        // by the 80 and 20 difference.
        game.glView.surfaceChanged(game.glView.getHolder(), 0, 1000, 700);
        assertEquals(720, game.getOriginalHeight());
        clearEngineLog();
        // A move reports every pointer, with 2 marking a move. Id 0 is sent as 1 at (100 + 80, 50
        // + 20) = (180, 70), and id 1 is sent as 2 at (280, 120).
        game.glView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE));
        // Pointer index 1 in the action bits means only that pointer is reported, as id 2 at (200
        // + 80, 100 + 20) = (280, 120).
        game.glView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        game.glView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
        // A cancel (e.g. a parent took the gesture) releases both fingers.
        game.glView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_CANCEL));
        // A single-pointer release at (5, 6) becomes id 1 at (85, 26) once shifted.
        game.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 6, 0));
        // Waits on the last expected line, so the whole list compared below is complete.
        awaitEngine("GL2JNILib.touchEvent(0, 1, 85, 26)");
        assertEquals(Arrays.asList(
                "GL2JNILib.touchEvent(2, 1, 180, 70)", "GL2JNILib.touchEvent(2, 2, 280, 120)",
                "GL2JNILib.touchEvent(1, 2, 280, 120)", "GL2JNILib.touchEvent(0, 2, 280, 120)",
                "GL2JNILib.touchEvent(0, 1, 180, 70)", "GL2JNILib.touchEvent(0, 2, 280, 120)",
                "GL2JNILib.touchEvent(0, 1, 85, 26)"), engineLog());
    }

    @Test
    public void accelerometerFollowsTheEngineSwitchAndTheScreen() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors(game).addSensor(accelerometer);
        // Having the sensor alone starts no listening; the engine must ask for it.
        assertFalse(sensors(game).hasListener(game));
        GL2JNILib.enableAccelerometer(true, 20, 0);
        // Pausing drops the listener although the engine still wants readings, and resuming
        // registers it again for the accelerometer.
        controller.pause();
        assertFalse(sensors(game).hasListener(game));
        controller.resume();
        assertTrue(sensors(game).hasListener(game, accelerometer));
        // Turning the engine's switch off unregisters at once, even while resumed.
        GL2JNILib.enableAccelerometer(false, 0, 0);
        assertFalse(sensors(game).hasListener(game));
    }
}
