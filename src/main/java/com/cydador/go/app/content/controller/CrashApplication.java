/*
 * At process start, hands the application and a new Crashlytics instance to CrashInitializer.init
 * for crash reporting.
 */
package com.cydador.go.app.content.controller;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import unnamed.CrashInitializer;

public class CrashApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CrashInitializer.init(this, new Crashlytics());
    }
}
