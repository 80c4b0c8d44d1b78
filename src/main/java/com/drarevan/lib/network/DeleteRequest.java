/*
 * Sends one HTTP DELETE to a fixed url on a background thread and hands the outcome to an optional
 * ResponseListener on the main thread. doInBackground records any failure in errorMsg and returns
 * the body or null, and onPostExecute then picks the callback, so errorMsg is the state shared
 * between the two phases. Like any AsyncTask, an instance can be executed once, and the arguments
 * passed to execute are ignored.
 */
package com.drarevan.lib.network;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URI;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class DeleteRequest extends AsyncTask<String, Void, String> {

    private static final String TAG = "DELETERequest";

    private String url, errorMsg;
    private ResponseListener listener;

    public DeleteRequest(String url) {
        this.url = url;
        this.listener = null;
    }

    public DeleteRequest(String url, ResponseListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... arg0) {
        String response;

        if (url != null) {
            try {
                //log url
                Log.d(TAG, "Sending GET Request: "+url);

                HttpClient httpclient = new DefaultHttpClient();
                HttpDelete request = new HttpDelete();
                request.setURI(new URI(url));

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string and throws
                // HttpResponseException for status 300 and above. For example, a 404 becomes
                // "Error 404: Not Found" when the server sends that reason phrase.
                response = httpclient.execute(request, responseHandler);

            } catch (HttpResponseException e) {
                errorMsg = "Error "+e.getStatusCode()+": "+e.getMessage();
                Log.w(TAG, e.toString());

                response = null;
            } catch (Exception e) {
                //log error
                Log.w(TAG, e.toString());
                errorMsg = e.getMessage();
                response = null;
            }
        } else {
            //url==null, set error message that no request was sent
            errorMsg = "Url was null. Did not send out request";
            Log.w(TAG, errorMsg);
            response = null;
        }

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        // An exception whose getMessage is null leaves errorMsg null, so it lands in the next
        // branch and the listener gets a null message.
        if (errorMsg != null) {
            //pass error msg to listener
            if (listener != null) listener.onErrorReceived(errorMsg);

        } else if (result == null) {
            //no result, report error without message
            if (listener != null) listener.onErrorReceived(null);
        } else {
            //no error msg, result was received from server

            //log result
            Log.d(TAG, "Received Response: "+result);

            if (listener != null) listener.onResponseReceived(result);
        }

    }

}
