/*
 * Shows a confirmation dialog with a free-text notes field. On Ok, it sends a report to a
 * FlagReporterClient with the app's package name, its version name, the two ids and the notes. A
 * single lazily created instance owns the client, and the client's listener only logs the response
 * or error. All request values are computed before the dialog appears and captured as final locals
 * for the Ok handler.
 */
package com.drarevan.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.EditText;

import com.drarevan.lib.clients.BaseClient;
import com.drarevan.lib.clients.FlagReporterClient;

public class FlagReporter {

    private final String TAG = getClass().getSimpleName();

    private FlagReporterClient flagReporterClient;

    /**
     * Created on the first getInstance call and reused afterwards, so the client is built once.
     */
    private static FlagReporter instance;

    private FlagReporter() {
        flagReporterClient = new FlagReporterClient(new BaseClient.ClientListener<String>() {
            @Override
            public void didExecuteWithResult(String data) {
                Log.i(TAG, data);
            }

            @Override
            public void didFail(String error) {
                Log.w(getClass().getSimpleName(), error);
            }
        });
    }

    /**
     * synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized FlagReporter getInstance() {
        if(instance == null)
            instance = new FlagReporter();
        return instance;
    }

    /**
     * c is used both to build the dialog and to look up this app's package info, so it must be a
     * Context that can show an AlertDialog, such as an Activity.
     */
    public void reportUserOrItem(final Context c, int user, int reporter){
        /*
        Asks the user to confirm the report, then reports to the client
         */
        AlertDialog.Builder alert = new AlertDialog.Builder(c);
        final EditText input = new EditText(c);

        // Copied into finals so the anonymous Ok listener can capture them.
        final int userID = user;
        final int reporterID = reporter;
        final String bundleID = c.getPackageName();
        String versionNumber;
        try {
            versionNumber = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the report still goes out with this placeholder
            // version, and a warning is logged.
            versionNumber = "-1.0";
            Log.w(getClass().getSimpleName(), e.toString());
        }
        final String appVersion = versionNumber;

        alert.setTitle("Report?");
        alert.setMessage("Would you like to log a report?");
        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String notes = input.getText().toString();
                // Notes may be empty; a report is sent every time Ok is pressed.
                flagReporterClient.reportUserOrItem(bundleID, appVersion, userID, reporterID, notes);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

}
