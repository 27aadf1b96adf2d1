/*
 * Initializes the Joda-Time Android library once when the application starts, before its
 * activities run.
 */
package org.welranix.athantime.activity;

import android.app.Application;

import net.danlew.android.joda.JodaTimeAndroid;

public class MyApplication extends Application {
    public static int GENERAL_TRACKER = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        JodaTimeAndroid.init(this);
    }
}
