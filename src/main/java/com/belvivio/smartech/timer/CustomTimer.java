package com.belvivio.smartech.timer;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A countdown of whole seconds on the main thread. Each second it moves the progress bar, if
 * there is one, and calls onTick; after the last second it calls onTimeout.
 */
public class CustomTimer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ProgressBar mProgressBar;
    private final int mTimeout;
    private final CustomTimerCallback mCallback;
    private int mSecond = 0;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSecond++;
            if (mProgressBar != null)
                mProgressBar.setProgress(mSecond);
            mCallback.onTick(mSecond);
            if (mSecond < mTimeout)
                mHandler.postDelayed(this, 1000);
            else
                mCallback.onTimeout();
        }
    };

    public CustomTimer(ProgressBar progressBar, int timeout, CustomTimerCallback callback) {
        mProgressBar = progressBar;
        mTimeout = timeout;
        mCallback = callback;
        if (mProgressBar != null) {
            mProgressBar.setProgress(0);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mHandler.postDelayed(mTick, 1000);
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
    }
}
