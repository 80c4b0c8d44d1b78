/*
 * Registers the device for push messages with Google Cloud Messaging and saves the resulting
 * registration id for the current user through the push notification client. register runs only
 * when Play Services is available and a user is logged in. The registration itself runs on a
 * background task and stores its id in regId, which is cleared again if saving to the service
 * fails. Outcomes are reported to one registered listener.
 */
package com.calronex.postag.managers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.drarevan.lib.clients.BaseClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.calronex.postag.clients.PushNotificationClient;

import java.io.IOException;

/**
 * Helper class to manage our push notification reception as well as submission to our service
 */
public class PushNotificationManager extends BaseManager
{

    public static PushNotificationManager instance;

    public static PushNotificationManager getInstance()
    {
        if (instance == null)
		{
			instance = new PushNotificationManager();
		}

        return instance;
    }

    private PushNotificationManager()
    {

    }

    private PushNotificationListener pushNotificationListener;

    private GoogleCloudMessaging gcm;
    /**
     * Empty until a registration succeeds. It is reset to empty when the service rejects the save.
     */
    private String regId = "";
    private final static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Request code attached to the Play Services error dialog, so the activity can recognise the
     * result of that dialog.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private PushNotificationClient pushNotificationClient = new PushNotificationClient(new BaseClient.ClientListener()
    {
        @Override
        public void didExecuteWithResult(Object o)
        {
            if (pushNotificationListener != null)
            {
                // On success the listener receives the string form of the client's result object.
                pushNotificationListener.pushNotificationRegistered(true, o.toString());
            }
        }

        @Override
        public void didFail(String errorMessage)
        {
            regId = "";

            if (pushNotificationListener != null)
            {
                pushNotificationListener.pushNotificationRegistered(false, errorMessage);
            }
        }
    });

    public String getRegId()
    {
        return regId;
    }

    public void register(Context context)
    {
        // When either check fails the method does nothing further and no listener callback fires.
        if (checkPlayServices(context))
        {
            if (UserManager.getInstance().currentUser != null)
            {
                gcm = GoogleCloudMessaging.getInstance(context);
                registerInBackground(context);
            }
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Sends the registration ID for the current user to our service.
     */
    private void registerInBackground(final Context context)
    {
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                String msg = "";
                try
                {
                    // gcm is normally set in register just before this task starts. The null check
                    // only matters if the field was not set.
                    if (gcm == null)
                    {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }

                    // This blocking network call is the reason the registration runs in
                    // doInBackground.
                    regId = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regId;

                    // The outcome of the save arrives through the client listener defined above,
                    // not through this task.
                    pushNotificationClient.saveNotificationToken(UserManager.getInstance().currentUser.userId, regId, "1");

                } catch (IOException ex)
                {
                    msg = "Error :" + ex.getMessage();

                    if (pushNotificationListener != null)
                    {
                        // This failure callback is made from the background thread, so a listener
                        // that touches views must move the work to the main thread itself.
                        pushNotificationListener.pushNotificationRegistered(false, ex.getMessage());
                    }
                }
                return msg;
            }

            // The status message built in doInBackground is not used once the task finishes.
            @Override
            protected void onPostExecute(String msg)
            {

            }
        }.execute(null, null, null);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices(Context context)
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                // The context is cast to Activity to show the dialog, so callers must pass an
                // Activity whenever the error can be resolved by the user.
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }

            // Registration is skipped for any error, whether or not the user can resolve it.
            return false;
        }

        return true;
    }

    public void setPushNotificationListener(PushNotificationListener _pushNotificationListener)
    {
        this.pushNotificationListener = _pushNotificationListener;
    }


    public interface PushNotificationListener
    {
        void pushNotificationRegistered(boolean success, String message);
    }
}
