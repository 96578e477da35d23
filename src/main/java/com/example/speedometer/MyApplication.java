package com.example.speedometer;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the shared helpers (AddsManager, StopRepeating) that are
 * created without an activity.
 */
public class MyApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
