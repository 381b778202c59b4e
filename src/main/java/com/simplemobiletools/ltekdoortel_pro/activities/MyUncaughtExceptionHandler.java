package com.simplemobiletools.ltekdoortel_pro.activities;

import android.util.Log;

class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    // The default handler that this one replaces, such as the platform's, which reports the crash.
    // A Home created again replaces an instance of this class, whose own next handler is taken.
    private final Thread.UncaughtExceptionHandler next;

    MyUncaughtExceptionHandler() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        next = previous instanceof MyUncaughtExceptionHandler ? ((MyUncaughtExceptionHandler) previous).next : previous;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Logs the throwable, then passes it on to the handler that was there before.
        Log.d("LTEK", "uncaughtException: CLASS", e);
        if (next != null) {
            next.uncaughtException(t, e);
        }
    }
}
