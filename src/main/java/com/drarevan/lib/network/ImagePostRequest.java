/*
 * Uploads a bitmap plus form fields as a multipart POST in the background and reports the response
 * to an optional ResponseListener. Each name/value pair becomes one part. A pair named image, in
 * any letter case, is replaced by the bitmap encoded as JPEG and uses its value as the file name,
 * and all other pairs become UTF-8 text parts. The bitmap is recycled once the entity is built, so
 * the caller hands it over and must not draw it afterwards. Error handling and the choice of
 * callback follow the same errorMsg-then-result order as the other request tasks.
 */
package com.drarevan.lib.network;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.drarevan.lib.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImagePostRequest extends AsyncTask<String, Void, String> {

    private static final String TAG = "ImagePOSTRequest";

    private String url, errorMsg;

    private Bitmap bitmap;
    private List<NameValuePair> nameValuePairs;
    private ResponseListener listener;

    public ImagePostRequest(String url, Bitmap b, List<NameValuePair> nvps) {
        this(url, b, nvps, null);
    }

    public ImagePostRequest(String url, Bitmap b, List<NameValuePair> nvps, ResponseListener listener) {
        //figure out url, prepend main url stuff if necessary
        if (!url.startsWith("http")) {
            url = NetworkUtils.getScriptUrl(url);
        }
        this.url = url;
        this.bitmap = b;
        this.nameValuePairs = nvps;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... arg0) {
        String response;

        if (url != null) {
            try {
                //log url
                Log.d(TAG, "Sending Image POST Request: "+url+" With Params: "+nameValuePairs.toString());

                HttpClient httpclient = new DefaultHttpClient();

                ResponseHandler<String> responseHandler = new BasicResponseHandler();

                HttpPost httpPost = new HttpPost(url);

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();

                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

                //the "image" pair carries the bitmap as JPEG, its value is used as the file name
                for(int i = 0; i<nameValuePairs.size();i++){
                    if(nameValuePairs.get(i).getName().equalsIgnoreCase("image")){
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // Quality 100 is the highest JPEG quality setting. The bytes are encoded
                        // again for every image pair, so two such pairs would send the bitmap
                        // twice.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        byte[] data = bos.toByteArray();
                        builder.addPart(nameValuePairs.get(i).getName(), new ByteArrayBody(data, nameValuePairs.get(i).getValue()));
                    }else{
                        builder.addPart(nameValuePairs.get(i).getName(), new StringBody(nameValuePairs.get(i).getValue(), ContentType.MULTIPART_FORM_DATA.withCharset("UTF-8")));
                    }
                }
                HttpEntity entity = builder.build();

                httpPost.setEntity(entity);
                // Recycling happens before the upload and even when no image pair exists. It is
                // skipped only if an earlier step throws.
                bitmap.recycle();

                response = httpclient.execute(httpPost, responseHandler);


            } catch (HttpResponseException e) {
                // BasicResponseHandler throws this for status 300 and above, so the message pairs
                // the code with the reason phrase.
                errorMsg = "Error "+e.getStatusCode()+": "+e.getMessage();
                Log.w(TAG, e.toString());

                response = null;
            } catch (Exception e) {
                //log error
                Log.w(TAG, e.toString());
                // A null bitmap or a null pair list also ends here as a caught exception, and its
                // message may itself be null.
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
