/*
 * Runs a forward geocode of one search string off the main thread and passes the first matching
 * Address, or null, to a listener on the main thread. doInBackground asks the platform Geocoder
 * for at most one result, and onPostExecute delivers it.
 */
package com.drarevan.lib;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class GeocodeTask extends AsyncTask<String, Void, Address> {

    private Context context;
    private GeocodeTaskListener listener;

    public interface GeocodeTaskListener {
        public void didGeocodeAddress(Address address);
    }

    public GeocodeTask(Context context, GeocodeTaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Address doInBackground(String... args) {
        Geocoder geocoder = new Geocoder(context);

        // Only the first argument is used. With no argument, a lookup error or no match, the
        // listener receives null.
        if(args != null && args.length > 0) {
            String searchTerm = args[0];
            try {
                List<Address> results = geocoder.getFromLocationName(searchTerm, 1);
                if(results != null && results.size() >= 1) {
                    return results.get(0);
                }
            } catch (IOException e) {
                Log.w("GeocodeTask", e.toString());
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Address address) {
        // A null listener simply drops the result.
        if(listener != null)
            listener.didGeocodeAddress(address);
    }

}
