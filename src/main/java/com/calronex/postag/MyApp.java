package com.calronex.postag;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.drarevan.lib.util.NetworkUtils;

public class MyApp extends Application {

    private static MyApp instance;

    /******************************
     * Properties
     *******************************/
    private Activity currentActivity;

    public static MyApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /******************************
     * Lifecycle
     *******************************/
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Every script is <root>scripts/<name>.php
        NetworkUtils.baseUrl = "https://server.example/Postag/";

        // Keep the activity in front
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }
}
