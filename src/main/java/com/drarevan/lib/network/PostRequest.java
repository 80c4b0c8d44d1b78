/*
 * Sends a URL-encoded form POST that asks for JSON and delivers the reply to an optional
 * ResponseListener once the background work finishes. The constructor resolves relative script
 * names to full urls. doInBackground encodes the pairs as UTF-8, runs the request and records any
 * failure text in errorMsg, and onPostExecute uses that field and the returned body to pick at
 * most one callback. Clients such as EmailSubscriberClient pass themselves as the listener and
 * call execute once per instance.
 */
package com.drarevan.lib.network;

import android.os.AsyncTask;
import android.util.Log;

import com.drarevan.lib.util.NetworkUtils;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class PostRequest extends AsyncTask<String, Void, String> {

    private static final String TAG = "POSTRequest";

    private String url, errorMsg;
    private List<NameValuePair> nameValuePairs;
    private ResponseListener listener;

    public PostRequest(String url, List<NameValuePair> nvps) {
        this(url, nvps, null);
    }

    public PostRequest(String url, List<NameValuePair> nvps, ResponseListener listener) {
        //figure out url, prepend main url stuff if necessary
        if (!url.startsWith("http")) {
            url = NetworkUtils.getScriptUrl(url);
        }
        this.url = url;
        nameValuePairs = nvps;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... arg0) {
        String response;

        if (url != null) {
            try {
                //log url
                Log.d(TAG, "Sending POST Request: "+url+" With Params: "+nameValuePairs.toString());

                //convert nameValuePairs to entities
                HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost request = new HttpPost(url);
                // The Accept header only asks for JSON; the reply is passed on as raw text
                // whatever its type.
                request.setHeader("Accept", "application/json");
                request.setEntity(entity);

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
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
        // An exception message that is null skips this branch, so the listener then gets
        // onErrorReceived(null).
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
