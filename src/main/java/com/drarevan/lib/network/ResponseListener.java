/*
 * Callbacks the request tasks invoke from onPostExecute, at most one per request.
 */
package com.drarevan.lib.network;

public interface ResponseListener {

    public void onResponseReceived(String body);

    public void onErrorReceived(String errorMsg);

}
