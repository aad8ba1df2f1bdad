/*
 * Wraps an Android CountDownTimer that counts whole seconds. It reports the remaining milliseconds
 * to the tick callback each second and calls the finish callback with 0 at the end. start cancels
 * any current timer first, so each helper runs at most one timer at a time. cancel clears running
 * and stops the timer without calling the finish callback.
 */
package com.velnovio.framework.utils;

import android.os.CountDownTimer;

import com.base.utils.ValueCallback;

public class CountdownHelper {
    private CountDownTimer timer;
    private ValueCallback<Integer> finishCallback;
    private ValueCallback<Long> tickCallback;
    private boolean running;

    public CountdownHelper(ValueCallback<Integer> finishCallback, ValueCallback<Long> tickCallback) {
        this.finishCallback = finishCallback;
        this.tickCallback = tickCallback;
    }

    public void cancel() {
        running = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void start(int sec) {
        cancel();
        // Seconds are converted in int arithmetic with a 1000 ms interval; for example, start(5)
        // counts down 5000 ms.
        timer = new CountDownTimer(sec * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Becomes true only on the first tick, not when start returns.
                running = true;
                if (tickCallback != null) {
                    tickCallback.onResult(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                running = false;
                if (finishCallback != null) {
                    finishCallback.onResult(0);
                }
            }
        }.start();
    }

}
