/*
 * Collects an email address through a dialog and hands it to an EmailSubscriberClient, then shows
 * a centered toast with the outcome. One shared instance is created lazily by getInstance. Its
 * constructor builds the client once, with a listener that reports success or failure. subscribe
 * stores the caller's Context in a field before showing the dialog. Both the connectivity check in
 * sendEmail and the toasts in the listener read that field, so a toast uses whichever Context was
 * passed to the latest subscribe call.
 */
package com.drarevan.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.clients.EmailSubscriberClient;
import com.drarevan.lib.network.InternetConnectedAgent;

public class EmailSubscriber {

    private static final String TAG = "EmailSubscriber";

    /**
     * Created lazily by getInstance and kept for the life of the process, so the client and its
     * listener below are built only once.
     */
    private static EmailSubscriber instance;

    private EmailSubscriberClient emailSubscriberClient;

    /**
     * Set by each subscribe call and read later by sendEmail and the client callbacks; it stays
     * null until subscribe has run.
     */
    private Context context;

    /**
     * synchronized so two threads racing on the first call cannot each build an instance.
     */
    public static synchronized EmailSubscriber getInstance() {
        if(instance == null)
            instance = new EmailSubscriber();
        return instance;
    }

    private EmailSubscriber() {
        emailSubscriberClient = new EmailSubscriberClient(new BaseClient.ClientListener<String>() {
            @Override
            public void didExecuteWithResult(String serverResponse) {
                // The raw server response goes only to the log; the user sees a fixed message.
                Log.i(TAG, serverResponse);
                Toast toast = Toast.makeText(context, "Success", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void didFail(String errorMessage) {
                Toast toast = Toast.makeText(context, "Error", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }


    public void subscribe (Context contextFromBuilder){
        // Must be stored before the dialog is shown, because the Ok handler and the client
        // callbacks read this field rather than a parameter.
        context = contextFromBuilder;
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("Subscribe?")
                .setMessage("Enter your Email!")
                .setView(input)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Editable value = input.getText();
                        // Whatever was typed, including an empty string, is passed on; no format
                        // check happens here.
                        sendEmail(value.toString());
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Canceled
                }
            }).show();
    }

    private void sendEmail(String email){
        // The client is called only when the connectivity helper returns true; otherwise the
        // entered address is discarded.
        if (InternetConnectedAgent.isConnectedToInternetWithNotification(context)) {
            emailSubscriberClient.sendEmail(email);
        }
    }
}
