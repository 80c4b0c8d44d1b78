/*
 * Uploads a bitmap to a fixed server endpoint as a multipart POST and reports the result through
 * the success and fail listeners inherited from BaseClient. saveImage builds a small JSON metadata
 * object (user id, image name, a fixed directory) and starts an UploadImage AsyncTask; the
 * five-argument overload first shrinks the bitmap to a thumbnail and then delegates. On a worker
 * thread the task compresses the bitmap to JPEG in a temporary cache file, streams it as the
 * single "userfile" part, and parses the JSON reply. Every failure becomes a string starting with
 * "Error", which onPostExecute sends to the fail listener; any other string goes to the success
 * listener.
 */
package com.calronex.postag.clients;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.Log;

import com.drarevan.lib.clients.BaseClient;
import com.calronex.postag.MyApp;
import com.calronex.postag.models.User;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveImageClient  extends BaseClient {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Sent as "ImageDirectory" in the metadata of every upload this client makes.
     */
    private final static String  IMAGES_DIR = "images";
    public SaveImageClient( ClientListener successListener)
    {
        super(successListener);
    }

    /**
     * If a put throws, the stack trace is printed and no task is started, so neither listener is
     * ever called for this request.
     */
    public void saveImage(User user, Bitmap image, String imageName) {
        JSONObject userDataDictionary = new JSONObject();
        try {
            // The id travels as a decimal string, e.g. userId 42 becomes "42".
            userDataDictionary.put("user_id", Integer.toString(user.userId));
            userDataDictionary.put("ImageName", imageName);
            userDataDictionary.put("ImageDirectory", IMAGES_DIR);
            UploadImage uploadImage = new UploadImage(image, userDataDictionary);
            // A new task is created per call because an AsyncTask instance can only be executed
            // once; doInBackground runs off the UI thread and onPostExecute runs back on it.
            uploadImage.execute(null, null);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void saveImage(User user, Bitmap image, String imageName, int widthPixals, int heightPixals)
    {
        // extractThumbnail scales and centre-crops to exactly the requested size, so a 400x300
        // image asked for at 100x100 loses its left and right edges.
        Bitmap thumbImage = ThumbnailUtils.extractThumbnail(image,widthPixals,heightPixals);

        saveImage(user,thumbImage,imageName);
    }

    /**
     * Non-static inner class, so onPostExecute can call the enclosing client's listener methods.
     */
    public class UploadImage extends AsyncTask<Void, Void, String> {

        private Bitmap baseImage = null;
        private JSONObject userDataDictionary;

        public UploadImage(Bitmap image, JSONObject userDataDictionary)
        {
            baseImage = image;
            this.userDataDictionary = userDataDictionary;
        }
        @Override
        protected String doInBackground(Void... params) {
            String serverResponse = "";

            try
            {
                String lineEnd = "\r\n";
                String twoHyphens = "--";
                // The same boundary must appear in the Content-Type header and in the opening and
                // closing marker lines, or the body cannot be split into parts.
                String boundary = "*****";
                int bytesRead, bytesAvailable, bufferSize;
                byte[] buffer;
                // Caps each read chunk at 1 MiB.
                int maxBufferSize = 1024 * 1024;

                try
                {
                    String urlServer = "https://app.photoshare.example/Postag/image-saver.php";
                    // The temporary file lives in the app cache directory and is named from the
                    // current time in whole seconds.
                    File f = new File(MyApp.getContext().getCacheDir(), "TEMP" + Long.toString(System.currentTimeMillis()/1000));
                    f.createNewFile();
                    //Convert bitmap to byte array
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // The JPEG is encoded into memory at quality 100 before being written to the
                    // temporary file.
                    baseImage.compress(Bitmap.CompressFormat.JPEG, 100 , bos);
                    byte[] bitmapdata = bos.toByteArray();

                    //write the bytes in file
                    FileOutputStream fos = new FileOutputStream(f);
                    fos.write(bitmapdata);


                    FileInputStream fileInputStream = new FileInputStream( f );
                    URL url = new URL(urlServer);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);

                    connection.setRequestMethod("POST");

                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                    DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                    // Opening boundary line, "--*****" followed by CRLF.
                    outputStream.writeBytes(twoHyphens + boundary + lineEnd);

                    // The metadata is carried in the part's filename attribute rather than in
                    // separate form fields, URL-encoded so that its JSON braces and quotes do not
                    // break the header, e.g. {"user_id":"7"} becomes
                    // %7B%22user_id%22%3A%227%22%7D.
                    outputStream.writeBytes("Content-Disposition: form-data; name=\"userfile\";filename=\""
                            + URLEncoder.encode(userDataDictionary.toString(), "UTF-8") + "\"" + lineEnd);

                    // The blank line ends the part headers; the image bytes follow directly.
                    outputStream.writeBytes(lineEnd);

                    bytesAvailable = fileInputStream.available();
                    // The chunk is the smaller of the bytes available and 1 MiB, e.g. a
                    // 300,000-byte file gives one 300,000-byte buffer.
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    buffer = new byte[bufferSize];

                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                    // Once available() reaches 0, bufferSize becomes 0 and read(buffer, 0, 0)
                    // returns 0, which ends the loop.
                    while (bytesRead > 0){
                        outputStream.write(buffer,0,bufferSize);
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }


                    outputStream.writeBytes(lineEnd);
                    // The closing marker "--*****--" ends the multipart body.
                    outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                    serverResponse = connection.getResponseMessage();
                    Log.d("UPLOADER", serverResponse);
                    fileInputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    fos.flush();
                    fos.close();
                    f.delete();
                    // Reset so that only the parsed reply or an error string is returned.
                    serverResponse = "";

                    connection.connect();

                    int status = connection.getResponseCode();
                    // Only HTTP 200 has its body parsed; any other status becomes "Error: " plus
                    // the code, e.g. "Error: 500".
                    switch (status) {
                        case 200:
                            final BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(connection.getInputStream()));

                            StringBuilder stringBuilder = new StringBuilder();
                            // Lines are rejoined with the platform separator; the JSON parser
                            // ignores this whitespace.
                            String newLineCharacter = System.getProperty("line.separator");
                            String line;
                            try {
                                while ((line = bufferedReader.readLine()) != null) {
                                    stringBuilder.append(line);
                                    stringBuilder.append(newLineCharacter);
                                }
                                bufferedReader.close();
                            } catch (IOException e) {
                                Log.w(TAG, e);
                                // A failure while reading returns at once with the Error prefix,
                                // so onPostExecute sends it to the fail listener.
                                serverResponse = "Error: " + e.getMessage();
                                return serverResponse;
                            }
                         /* formulate the json object */
                            JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                            // The success value is the reply's "uploadfile" string; if that key is
                            // missing, getString throws and the catch below produces "Error: ..."
                            // instead.
                            serverResponse = jsonObject.getString("uploadfile");
                            break;
                        default:
                            serverResponse = "Error: " + status;
                    }
                    // The normal path returns here; the catch blocks fall through to the final
                    // return with their error text.
                    return  serverResponse;

                }
                catch (Exception e)
                {
                    Log.e(TAG, "Error:  " + e.toString());
                    serverResponse = "Error: " + e.getMessage();
                }
            }
            catch (Exception ex)
            {
                Log.e(TAG, "Error:  " + ex.toString());
                serverResponse = "Error: " + ex.getMessage();
            }


            return serverResponse;
        }

        /**
         * The route depends only on the prefix, so a server value that happened to start with
         * "Error" would also reach the fail listener.
         */
        protected void onPostExecute(String result){
            if (result == null)
                callFailListener("No Data");
            else
                if (result.startsWith("Error"))
                    callFailListener(result);
                else
                    callSuccessListener(result);
        }

    }
}
