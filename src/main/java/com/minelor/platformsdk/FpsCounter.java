/*
 * Ring buffer holding the last 30 frame timestamps. recordFrame stores System.nanoTime() for each
 * frame, and getFps turns the gap between the two newest timestamps into frames per second.
 */
package com.minelor.platformsdk;

class FpsCounter {
  private final int windowSize = 30;

  private long frameCount = 1L;
  private long[] frameTimes;

  FpsCounter() {
    this.frameTimes = new long[this.windowSize];
  }

  public long getFrameCount() {
    return this.frameCount;
  }

  public float getFps() {
    int head = (int) (this.frameCount % this.windowSize);
    int tail = (int) ((this.frameCount - 1L) % this.windowSize);
    // head is the newest slot and tail the one before it. A gap of 16,666,667 ns gives 0.0167 s,
    // which is about 60 fps. Before any frame is recorded both slots are 0, so the result is 0.
    float seconds = (this.frameTimes[head] - this.frameTimes[tail]) / 1000000000.0F;
    return seconds != 0.0F ? 1.0F / seconds : 0.0F;
  }

  public void recordFrame() {
    ++this.frameCount;
    this.frameTimes[(int) (this.frameCount % this.windowSize)] = System.nanoTime();
  }
}
