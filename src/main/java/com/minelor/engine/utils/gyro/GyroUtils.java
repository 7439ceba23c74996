/*
 * Bridges Android's gyroscope to native code: InitGyro looks up the default gyroscope and builds a
 * listener that passes each reading's x, y and z to the native OnOSGyroEvent on the GL thread. The
 * manager, sensor, listener and period live in static fields shared by every method. InitGyro must
 * run before StartGyroCapture and StopGyroCapture, which return false when no gyroscope was found.
 */
package com.minelor.engine.utils.gyro;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;

public class GyroUtils 
{
	public static native boolean InitJNI();
	
	public static native void OnOSGyroEvent(float x, float y, float z);
	
	public static boolean Init()
	{
		return InitJNI();
	}
	
	private static SensorManager sensorManager = null;
	private static Sensor gyroSensor = null;
	private static SensorEventListener sensorListener = null;
	
	private static int samplingPeriod = 20;
	
	public static boolean InitGyro(int gyroSamplePeriod)
	{
		sensorManager = (SensorManager)GameActivity.instance.getApplicationContext().
	    		        getSystemService(Context.SENSOR_SERVICE);
	    
	    gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
	    
	    // The period is stored before the null check, so it is kept even when the device has no
	    // gyroscope.
	    samplingPeriod = gyroSamplePeriod;
	    
	    // No listener is built in this case, and GetGyroAvailability then stays false, so capture
	    // cannot start.
	    if(gyroSensor == null)
	    	return false;
	    
	    sensorListener = new SensorEventListener()
	    {
	    	public void onSensorChanged(final SensorEvent event)
		    {
	    		try
	    		{
	    	        // The native callback runs on the GL thread rather than the sensor thread, so
	    	        // x, y and z are copied here: the framework reuses the event for the next reading.
	    	        final float x = event.values[0];
	    	        final float y = event.values[1];
	    	        final float z = event.values[2];
	    	        CommonUtils.queueOnGlThread(new Runnable() 
					{
						public void run() 
						{
							OnOSGyroEvent(x, y, z);
						}
					});
	    		}
	    		catch(Exception e)
	    		{
	    			
	    		}
		    }
	
		    public void onAccuracyChanged(Sensor sensor, int accuracy)
		    {
	            
		    }
	    };
	    
	    return true;
	}
	
	public static boolean GetGyroAvailability()
	{
		// Both fields are set only by InitGyro, so this is true only after InitGyro found a
		// gyroscope.
		if(sensorManager == null || gyroSensor == null)
			return false;
		
		return true;
	}
	
	public static boolean StartGyroCapture()
	{
		if(GetGyroAvailability() == false)
			return false;
		
		sensorManager.registerListener(sensorListener, gyroSensor, samplingPeriod);
		
		return true;
	}
	
	public static boolean StopGyroCapture()
	{
		if(GetGyroAvailability() == false)
			return false;
		
		// Removes the listener from every sensor it is registered with, stopping the native
		// callbacks.
		sensorManager.unregisterListener(sensorListener);
		
		return true;
	}

}
