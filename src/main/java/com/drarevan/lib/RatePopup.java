package com.drarevan.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been launched a number of times
 */
public class RatePopup {

    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_NEVER = "never";

    private static String appName;
    private static String ratePageUrl;
    private static String packageName;
    private static int launchesUntilPrompt;

    /**
     * @param name the app's name shown to the user
     * @param url the page that rates the app
     * @param appPackageName the app's package
     * @param launches how many launches before the user is asked
     */
    public static void setupRatePopup(String name, String url, String appPackageName, int launches) {
        appName = name;
        ratePageUrl = url;
        packageName = appPackageName;
        launchesUntilPrompt = launches;
    }

    /**
     * Counts a launch and asks the user to rate the app when the count is reached
     */
    public static void checkRatePopup(final Activity activity) {
        if (ratePageUrl == null)
            return;

        final SharedPreferences prefs = activity.getSharedPreferences(packageName + ".RatePopup", Activity.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_NEVER, false))
            return;

        int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
        if (launches < launchesUntilPrompt) {
            prefs.edit().putInt(KEY_LAUNCHES, launches).apply();
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_NEVER, true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ratePageUrl)));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt(KEY_LAUNCHES, 0).apply();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_NEVER, true).apply();
                    }
                })
                .show();
    }
}
