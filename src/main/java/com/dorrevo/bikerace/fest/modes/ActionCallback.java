package com.dorrevo.bikerace.fest.modes;

import android.os.Handler;
import android.os.Looper;

/**
 * Work the fest screens hand to the UI thread.
 */
public class ActionCallback {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public abstract static class Action implements Runnable {

        public abstract void perform();

        @Override
        public void run() {
            perform();
        }

        /**
         * Runs perform on the UI thread, later.
         */
        public void post() {
            handler.post(this);
        }
    }
}
