/*
 * Posts a prepared SOAP envelope to a url with a given SOAPAction header and hands the raw reply
 * text to a SOAPResponder. The constructor only builds the inner AsyncTask, and nothing is sent
 * until sendAsyncSOAP. That method can run once per instance, because an AsyncTask executes only
 * once. Any failure is logged and reaches the responder as a null string, with no error detail.
 */
package com.drarevan.lib.network;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SOAPRequester {

    /**
     * Both values are in milliseconds: ten seconds to connect, and fifteen seconds of read
     * inactivity before the socket times out.
     */
    private static final int CONNECTION_TIMEOUT = 10 * 1000;
    private static final int SOCKET_TIMEOUT = 15 * 1000;

    private SOAPResponder responder;
    private SOAPAsync soapAsync;

    public interface SOAPResponder {
        public void handleSOAPResponse(String responseBody);
    }

    public SOAPRequester(String url, String soapAction, String envelope, SOAPResponder responder) {
        soapAsync = new SOAPAsync(url, soapAction, envelope);
        this.responder = responder;
    }

    @SuppressLint("NewApi")
    public void sendAsyncSOAP() {
        // The thread pool executor lets this request run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor. The lint suppression covers
        // executeOnExecutor, which older API levels lack.
        soapAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class SOAPAsync extends AsyncTask<Void, Void, String> {

        private String url, soapAction, envelope;

        public SOAPAsync(String url, String soapAction, String envelope) {
            this.url = url;
            this.soapAction = soapAction;
            this.envelope = envelope;
        }

        @Override
        protected String doInBackground(Void... parameters) {
            String result = null;

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
            // Expect: 100-continue makes the client wait for the server's go-ahead before sending
            // the envelope body.
            HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);

            HttpPost httppost = new HttpPost(url);

            httppost.setHeader("soapaction", soapAction);
            httppost.setHeader("Content-Type", "text/xml; charset=utf-8");

            try {
                HttpEntity entity = new StringEntity(envelope, "UTF-8");

                httppost.setEntity(entity);

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                result = httpClient.execute(httppost, responseHandler);

            } catch (Exception e) {
                Log.w("SOAP", e.toString());
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (responder != null) {
                responder.handleSOAPResponse(result);
            }
        }

    }

}
