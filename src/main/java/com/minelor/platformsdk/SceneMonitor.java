/*
 * Gathers statistics for one named scene. Each sample() call records the frame count, min and max
 * fps from FpsCounter, and app memory, along with the time of the latest sample. Meanwhile a Timer
 * reports the scene to EventTracker at a fixed interval until stop() is called. Elapsed time and
 * frame delta are measured from construction to the latest sample.
 */
package com.minelor.platformsdk;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

class SceneMonitor {
   private String sceneName;
   private double intervalSeconds;
   private Timer timer;
   private FpsCounter fpsCounter;

   private long frames;
   private long startFrameCount;
   private long lastFrameCount;
   private Date startDate;
   private Date endDate;
   private double memorySum;

   private float maxFps;

   public float getMinFps() {
      return minFps;
   }

   public float getMaxFps() {
      return maxFps;
   }

   private float minFps;
   private double maxMemory;
   private double minMemory;

   public double getElapsedSeconds() {
      return (this.endDate.getTime() - this.startDate.getTime()) / 1000.0D;
   }

   public long getFrameDelta() {
      // lastFrameCount starts at 0, so call sample first. Until then the result is minus
      // startFrameCount.
      return this.lastFrameCount - this.startFrameCount;
   }

   public SceneMonitor(String sceneName, double intervalSeconds, FpsCounter fpsCounter) {
      this.fpsCounter = fpsCounter;
      this.sceneName = sceneName;
      this.intervalSeconds = intervalSeconds;
      this.startDate = new Date();
      this.endDate = this.startDate;
      this.startFrameCount = fpsCounter.getFrameCount();
      double memory = AnalyticsUtils.getRunningAppMemoryMB();
      this.maxMemory = this.minMemory = memory;
      float fps = fpsCounter.getFps();
      this.maxFps = this.minFps = fps;
      this.timer = new Timer();
      // The task runs on the Timer's background thread: first after one interval, then once every
      // interval. For example, 2.5 seconds becomes 2500 ms. An interval under 1 ms truncates to 0,
      // which Timer.schedule rejects.
      this.timer.schedule(new TimerTask() {
         @Override
         public void run() {
            EventTracker.trackInScene(SceneMonitor.this.sceneName);
         }
      }, (long)(intervalSeconds * 1000.0D), (long)(intervalSeconds * 1000.0D));
   }

   public void stop() {
      this.timer.cancel();
      this.timer = null;
   }

   public void sample() {
      // Counts samples, not rendered frames, and memorySum adds up one memory reading per sample.
      ++this.frames;
      this.endDate = new Date();
      this.lastFrameCount = this.fpsCounter.getFrameCount();
      float fps = this.fpsCounter.getFps();
      this.maxFps = Math.max(fps, this.maxFps);
      this.minFps = Math.min(fps, this.minFps);
      double memory = AnalyticsUtils.getRunningAppMemoryMB();
      this.memorySum += memory;
      this.maxMemory = Math.max(memory, this.maxMemory);
      this.minMemory = Math.min(memory, this.minMemory);
   }
}
