// Stand-in for Crashlytics, the crash-reporting service, which is not rebuilt: the app creates one
// and hands it to CrashInitializer at start. Only its local part is kept: once started, an uncaught
// exception is written to the log with its stack trace and passed on to the handler that was there
// before. It sends nothing anywhere.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public void start(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e(TAG, "Uncaught exception in thread " + thread.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                } else {
                    // With no handler before, the JVM itself printed the exception.
                    System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                    e.printStackTrace();
                }
            }
        });
    }
}
