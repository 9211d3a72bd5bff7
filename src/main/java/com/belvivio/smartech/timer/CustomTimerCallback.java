package com.belvivio.smartech.timer;

/**
 * Called by CustomTimer on the main thread.
 */
public interface CustomTimerCallback {
    // Once a second; currentSecond counts from 1.
    void onTick(int currentSecond);

    // When the timeout has elapsed, unless the timer was stopped first.
    void onTimeout();
}
