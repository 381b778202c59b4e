package com.simplemobiletools.ltekdoortel_pro.activities;

import android.util.Log;

class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Only logs a fixed line. The thread and throwable are neither recorded nor passed on.
        Log.d("LTEK", "uncaughtException: CLASS");
    }
}
