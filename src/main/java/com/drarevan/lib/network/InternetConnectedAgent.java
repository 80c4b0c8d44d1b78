package com.drarevan.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Tells whether the device is online
 */
public class InternetConnectedAgent {

    /**
     * @param context
     * @return true when the device is connected, else tells the user so and returns false
     */
    public static boolean isConnectedToInternetWithNotification(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
        return false;
    }
}
