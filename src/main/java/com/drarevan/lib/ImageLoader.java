/*
 * Loads images into ImageViews on a thread pool, caching each download as a scaled PNG on disk and
 * keeping an index of cached files in SharedPreferences as a JSON array. setup must be called
 * first: it sets the static Context and server base path, rebuilds the index from preferences and
 * creates the executor. offthreadedImageForPath posts each request to the main thread. There,
 * addAndProcess invalidates older requests aimed at the same view and starts a ProcessRequest.
 * That task tries the disk cache, then the network with a default-image fallback, and posts the
 * result back. processFinishedRequest then sets it on the view unless a newer request targets that
 * view.
 */
package com.drarevan.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLES10;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.drarevan.lib.util.AnimationUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader {

    /**
     * Created on the first getInstance call and reused afterwards; setup is what makes it usable.
     */
    private static ImageLoader instance;

    /**
     * Shown when a URL is null or too short, and converted to the fallback bitmap when a download
     * fails.
     */
    public Drawable defaultImage;
    /**
     * Fraction applied to width and height before an image is written to disk; at 0.5, an 800x600
     * download is saved as 400x300.
     */
    public float scaleFactor = 0.5f;

    /**
     * Static and set by setup. Preferences, resources and file-directory access all go through it,
     * so these calls throw a NullPointerException before setup has run.
     */
    public static Context activeContext;

    /**
     * Requests started by addAndProcess. Finished or invalidated entries are pruned once the list
     * reaches MAX_REQUESTS_TO_STORE.
     */
    public ArrayList<ImageLoadRequest> loadRequests;

    /**
     * When true, a URL is faded in the first time it is shown in this process.
     */
    public static boolean doFadeIn = false;

    /**
     * URLs already displayed. An entry is added on every display, repeats included, and the list
     * is only consulted to decide whether to fade in.
     */
    public ArrayList<String> loadedImages = new ArrayList<String>();

    public ExecutorService executorService;

    /**
     * Cache index. It is wrapped as a synchronized list because background tasks append to it in
     * saveImage while other threads scan it.
     */
    public List<ImageData> savedImageData;

    public static String basePath;
    public static final int MAX_REQUESTS_TO_STORE = 10;

    /**
     * One-element array filled in the constructor with the GL maximum texture size; imageFromDisk
     * raises anything under 1024 to 1024.
     */
    public int maxSize [] = new int[1];

    private ImageLoader() {
        // Queried once, on whichever thread first calls getInstance.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
    }

    public static synchronized ImageLoader getInstance() {
        if(instance == null)
            instance = new ImageLoader();
        return instance;
    }
    /**
     * A private preferences file named ImageLoader holds the JSON cache index under the key
     * savedImageData.
     */
    public SharedPreferences sharedPrefs(){
        return activeContext.getSharedPreferences("ImageLoader",Context.MODE_PRIVATE);
    }

    // Setups for all combinations of default image and scale
    public void setup(Context activityContext, String serverBasePath, Drawable defaultImg) {
        defaultImage = defaultImg;
        setup(activityContext, serverBasePath);
    }

    public void setup(Context activityContext, String serverBasePath, float scale) {
        scaleFactor = scale;
        setup(activityContext, serverBasePath);
    }

    public void setup(Context activityContext, String serverBasePath, Drawable defaultImg, float scale) {
        defaultImage = defaultImg;
        scaleFactor = scale;
        setup(activityContext, serverBasePath);
    }

    @SuppressLint("NewApi")
    public void setup(Context activityContext, String serverBasePath) {
        // Replaces any previous context, base path, request list and cache index, so calling setup
        // again also drops tracking of requests still in flight.
        activeContext = activityContext;
        basePath = serverBasePath;
        loadRequests = new ArrayList<ImageLoadRequest>();
        savedImageData = Collections.synchronizedList(new ArrayList<ImageData>());

        // With no stored index, the default empty string is returned and nothing is parsed.
        String savedDataString = sharedPrefs().getString("savedImageData","");
        if(savedDataString != null){
            try {
                if(savedDataString != ""){
                    JSONArray jsonArray = new JSONArray(savedDataString);
                    int len = jsonArray.length();
                    for (int i=0;i<len;i++){
                        savedImageData.add(new ImageData(jsonArray.getJSONObject(i)));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        int NUMBER_OF_CORES =
                Runtime.getRuntime().availableProcessors();
        Log.d("IMAGE", String.valueOf(NUMBER_OF_CORES) + " Cores");

        // Uses 200 core threads, up to 400 in total, and a fair queue of 100. Threads above the
        // core count exit after 3 idle seconds. When the queue is full, the oldest waiting load is
        // discarded without running, and the new one is admitted.
        executorService =  new ThreadPoolExecutor(200, 400,3, TimeUnit.SECONDS,new ArrayBlockingQueue<Runnable>(100, true), new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    public void saveData() throws JSONException {
        saveDataOperation();
    }

    @SuppressLint("NewApi")
    public void saveDataOperation() throws JSONException {
        ArrayList<JSONObject> dictionaries = new ArrayList<JSONObject>();

        for (int i=0;i<savedImageData.size();i++){
            ImageData imageData = savedImageData.get(i);
            dictionaries.add(imageData.getDictionary());
        }


        JSONArray jsArray = new JSONArray(dictionaries);

        sharedPrefs().edit().putString("savedImageData",jsArray.toString()).commit();
    }

    /**
     * Downloads the image. If that yields nothing, it returns the default image as a bitmap,
     * drawing a non-bitmap drawable onto a new bitmap of its intrinsic size, or the platform
     * ic_menu_delete icon when no default is set.
     */
    public Bitmap imageForPath(String urlString) {
        Bitmap image = imageFromWeb(urlString);
        if (image == null) {
            if(defaultImage != null) {
                if(defaultImage instanceof BitmapDrawable)
                    image = ((BitmapDrawable) defaultImage).getBitmap();
                else {
                    image = Bitmap.createBitmap(defaultImage.getIntrinsicWidth(), defaultImage.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(image);
                    defaultImage.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    defaultImage.draw(canvas);
                }
            } else {
                InputStream is = activeContext.getResources().openRawResource(android.R.drawable.ic_menu_delete);
                image = BitmapFactory.decodeStream(is);
            }
        }

        return image;
    }

    /**
     * Linear scan of the index. An entry whose file fails to decode is skipped, and later entries
     * for the same URL are still tried.
     */
    public Bitmap savedImage(String urlString){
        for (int i=0;i<savedImageData.size();i++){
            ImageData imageData = savedImageData.get(i);
            if(imageData.imageURL.equals(urlString)){
                Bitmap savedImage = imageFromDisk(imageData);
                if(savedImage != null){
                    return savedImage;
                }
            }

        }

        return null;
    }

    @SuppressLint("NewApi")
    public Bitmap imageFromWeb(String urlString) {
        Bitmap bm = null;
        HttpURLConnection con = null;
        try {
            if(urlString == null)
                return null;
            // Relative paths are loaded from the server base path, but cached under the original string
            String urlToActuallyLoad = urlString;
            // Any string containing http, including https, is treated as absolute. Otherwise
            // basePath is prefixed with no separator added, so images/a.png needs a basePath
            // ending in a slash.
            if(!urlToActuallyLoad.contains("http"))
                urlToActuallyLoad = basePath + urlToActuallyLoad;
            URL aURL = new URL(urlToActuallyLoad);
            URLConnection conn = aURL.openConnection();
            con = (HttpURLConnection)conn;
            con.setDoInput(true);
            con.connect();
            if(con != null){
                InputStream is = con.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                bm = BitmapFactory.decodeStream(bis);

                if(bm != null){
                    int bytes = bm.getByteCount();
                    if(bytes > 100){
                        // The PNG encode and the index commit happen before returning, so the
                        // caller waits for both.
                        saveImage(bm, urlString);
                        return bm;
                    }
                }
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return inside the try.
            if(con != null)
                con.disconnect();
        }

        return null;
    }

    @SuppressLint("NewApi")
    public void saveImage(Bitmap image, String urlString){
        ImageData imageData = new ImageData();
        imageData.imageURL = urlString;
        imageData.bytes = image.getByteCount();
        String imageName = urlString;
        imageName = imageName.replace("/","");

        imageData.imageName = imageName;
        imageData.updateLastLoadedDate();
        // Added before the write below, so the entry stays even if that write throws; savedImage
        // then skips it when its file does not decode.
        savedImageData.add(imageData);

        Log.d("LOADER","Saving Image");
        String theFilePath = "";
        // Prefers app-specific external storage and falls back to internal files. imageFromDisk
        // picks the directory the same way, so the two must stay in step.
        if(activeContext.getExternalFilesDir(null) == null){
            theFilePath = activeContext.getFilesDir().toString();
        }else{
            theFilePath = activeContext.getExternalFilesDir(null).toString();
        }


        OutputStream outStream = null;
        try {
            File file = new File(theFilePath, imageName);
            outStream = new FileOutputStream(file);

            //Scaling and compressing
            Bitmap resized = Bitmap.createScaledBitmap(image, (int) (image.getWidth()*this.scaleFactor), (int) (image.getHeight()*this.scaleFactor), false);

            // PNG is lossless, so the quality value is ignored; the saved size depends only on
            // scaleFactor.
            resized.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();

            Log.d("LOADER","Did Save Image");

            // Persists the full index after each saved image.
            saveData();

        }catch(Exception e){
            Log.d("LOADER",e.getMessage());
        }finally{
            try {
                if(outStream != null)
                    outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the cached PNG. If either side exceeds the limit, it decodes again at quarter
     * resolution; for example, a 4000x3000 file with a 2048 limit comes back as 1000x750.
     */
    public Bitmap imageFromDisk(ImageData imageData){
        String theFilePath;
        if(activeContext.getExternalFilesDir(null) == null){
            theFilePath = activeContext.getFilesDir().toString();
        }else{
            theFilePath = activeContext.getExternalFilesDir(null).toString();
        }
        if (theFilePath != null) {
            theFilePath += File.separator + imageData.imageName;
            try{
                //Downsize if needed
                Bitmap image = null;
                int maxHeightWidth = maxSize[0];
                // Floor of 1024, so a limit reported as 0 still allows up to 1024 pixels per side.
                if(maxHeightWidth< 1024){
                    maxHeightWidth = 1024;
                }
                image = BitmapFactory.decodeFile(theFilePath,null);
                if(image != null){
                    if(image.getWidth() > maxHeightWidth || image.getHeight() > maxHeightWidth){
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 4;
                        image = BitmapFactory.decodeFile(theFilePath,options);
                    }
                    return image;
                }

            }catch(OutOfMemoryError e){
                e.printStackTrace();
                System.gc();

                try{
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 8;
                    Bitmap image = BitmapFactory.decodeFile(theFilePath,options);
                    if(image != null){
                        return image;
                    }
                }catch(OutOfMemoryError retryError){
                    retryError.printStackTrace();

                }
            }
        }


        return null;
    }


    /**
     * A null URL or one shorter than four characters shows the default image, if one is set, and
     * returns without starting a request or calling finishedFunction.
     */
    public void offthreadedImageForPath(String urlString, ImageView destinationView, ImageLoadingFunction finishedFunction) {
        if(urlString == null || urlString.length() < 4){
            if(defaultImage != null && destinationView != null)
                destinationView.setImageDrawable(defaultImage);
            return;
        }

        final ImageLoadRequest ilr = new ImageLoadRequest();
        ilr.urlString = urlString;
        ilr.destinationView = destinationView;
        ilr.finishedFunction = finishedFunction;
        // The timestamp is in whole seconds, so two requests for one view within the same second
        // compare as equal in processFinishedRequest.
        ilr.updateLoadingTime();

        Runnable addOnMainThread = new Runnable() {
            @Override
            public void run() {
                addAndProcess(ilr);
            }
        };
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // Posting to the main looper lets this be called from any thread while loadRequests is
        // changed on the main thread.
        mainHandler.post(addOnMainThread);
    }


    @SuppressLint("NewApi")
    public void addAndProcess(ImageLoadRequest ilr){
        if(ilr != null){
            //Check if there is already that loading request for that view
            boolean performRequest = true;
            for (int x=0;x<loadRequests.size();x++){
                ImageLoadRequest i = loadRequests.get(x);
                if (i != null && i.destinationView != null && i.destinationView == ilr.destinationView && i.isValid == true){
                    //If it is the same URL then don't process, there is already such a request
                    if(i.urlString.equalsIgnoreCase(ilr.urlString)){
                        performRequest = false;
                        break;
                    }
                    i.makeInvalid();
                }
            }
            if(performRequest){
                //Process in its own thread
                ProcessRequest request = new ProcessRequest(ilr);
                // Runs on the shared pool rather than AsyncTask's default executor, so many loads
                // can proceed in parallel.
                AsyncTask<Void, Void, Bitmap> task = request.executeOnExecutor(executorService,null,null);
                ilr.task = task;

                //The request is running
                loadRequests.add(ilr);
            }
        }
    }

    /**
     * Runs the cache-then-network lookup on the calling thread, then posts the result to the main
     * thread; these are the same steps ProcessRequest takes in the background.
     */
    public void processAndLoad(ImageLoadRequest ilr){
        Bitmap image = savedImage(ilr.urlString);
        if(image != null){
            ilr.loadedImage = image;
            requestFinished(ilr, true);
        }else{
            ilr.loadedImage = imageForPath(ilr.urlString);
            requestFinished(ilr, false);
        }
    }

    /**
     * Delivery is posted to the main thread because views may only be touched there.
     */
    public void requestFinished(final ImageLoadRequest ilr, final boolean fromCache){

        Runnable finishOnMainThread = new Runnable() {
            @Override
            public void run() {
                try {
                    processFinishedRequest(ilr, fromCache);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        //UI thread
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(finishOnMainThread);
    }

    /**
     * Requests already invalidated are ignored, so a cancelled task that still finishes cannot
     * overwrite the view.
     */
    public void processFinishedRequest(ImageLoadRequest ilr, boolean fromCache) throws JSONException {
        //Make sure the request is valid
        if(ilr.isValid){
            //Check if there is a newer request that it is being loaded to the same imageview
            boolean cancelRequest = false;
            for (int x=0;x<loadRequests.size();x++){
                ImageLoadRequest i = loadRequests.get(x);
                // A strictly later timestamp is required, so same-second requests do not suppress
                // each other.
                if (i != null && i != ilr && i.destinationView != null && ilr.destinationView != null && i.destinationView == ilr.destinationView && i.requestDate > ilr.requestDate){
                    cancelRequest =true;
                }
            }
            if(cancelRequest == false){
                if(ilr.destinationView != null){
                    ilr.destinationView.setImageBitmap(ilr.loadedImage);
                    // Clears the view background so only the bitmap shows.
                    ilr.destinationView.setBackgroundColor(Color.TRANSPARENT);

                    if(doFadeIn && loadedImages.contains(ilr.urlString) == false){
                        AnimationUtils.fadeIn(ilr.destinationView, 500);
                    }

                    loadedImages.add(ilr.urlString);
                }
                // Runs whenever the request was not superseded, whether or not it has a view, and
                // receives the loaded bitmap.
                if(ilr.finishedFunction != null){
                    ilr.finishedFunction.execute(ilr.loadedImage);
                }
            }else{
                Log.d("Loader","Newer One Found" + ilr.urlString);
            }


            // Drops the bitmap reference and marks the request done, so the pruning below can
            // remove it.
            ilr.loadedImage = null;
            ilr.isValid = false;

            // Example: with 12 entries of which only the first three are finished, all three are
            // removed, leaving 9. If every entry is still valid, nothing is removed and the list
            // stays above the limit.
            if(loadRequests.size() >= MAX_REQUESTS_TO_STORE){
                //Only finished or replaced requests are dropped; running ones stay tracked
                int x = 0;
                while (loadRequests.size() >= MAX_REQUESTS_TO_STORE && x < loadRequests.size()) {
                    if(loadRequests.get(x).isValid)
                        x++;
                    else
                        loadRequests.remove(x);
                }
            }
        }
    }

    /**
     * Inserts _Thumb before the extension of the last path segment, so img/photo.jpg becomes
     * img/photo_Thumb.jpg. A last segment without a dot, or a path rejected by
     * isValidPathToGetThumbnail, is returned unchanged. The parameter shadows the static basePath
     * field.
     */
    public static String getImageThumbnailPath(String basePath) {
        String path = basePath;
        if(path!=null){
            if(isValidPathToGetThumbnail(path)){
                path = path.replaceFirst("\\.([^./]*)$", "_Thumb.$1");
            }
        }
        return path;
    }

    /**
     * Paths containing either marker substring, including every https URL, are left without the
     * thumbnail suffix.
     */
    public static boolean isValidPathToGetThumbnail(String path) {
        if (path.contains("facebook") || path.contains("https")) {
            return false;
        }

        return true;
    }

    /**
     * Callback base class. Subclasses override execute, which receives the loaded Bitmap as an
     * Object; the base version only logs a warning.
     */
    public static class ImageLoadingFunction {
        public void execute(Object parameters) {
            Log.w("Command", "You must implement your own execute method!");
        }
    }

    /**
     * Index entry for one cached file. It is an inner class, so instances belong to an
     * ImageLoader, and its JSON keys must match between the constructor and getDictionary.
     */
    public class ImageData{
        public String imageURL;
        public String imageName;
        public long bytes;
        public long dateSaved;

        public ImageData(){

        }

        /**
         * Throws JSONException if any key is missing and NumberFormatException if a number field
         * does not parse.
         */
        public ImageData(JSONObject dict) throws JSONException {
            this.imageURL = dict.get("imageURL").toString();
            this.bytes = Long.parseLong(dict.get("bytes").toString());
            this.dateSaved = Long.parseLong(dict.get("dateSaved").toString());
            this.imageName = dict.get("imageName").toString();
        }


        public JSONObject getDictionary() throws JSONException {
            JSONObject dict = new JSONObject();
            dict.put("imageURL",this.imageURL);
            dict.put("imageName",this.imageName);
            dict.put("bytes",this.bytes);
            dict.put("dateSaved",this.dateSaved);
            return dict;
        }

        public void updateLastLoadedDate(){
            // Stored in whole seconds since the epoch, not milliseconds.
            this.dateSaved = System.currentTimeMillis() / 1000;
        }

    }

    /**
     * One load for one view: isValid is true while the load runs and becomes false once it
     * finishes or is superseded.
     */
    public class ImageLoadRequest {
        public String urlString;
        public ImageView destinationView;
        public ImageLoadingFunction finishedFunction;
        public Bitmap loadedImage;
        public boolean isValid = true;
        public long requestDate;
        public AsyncTask<Void, Void, Bitmap> task;

        public void updateLoadingTime(){
            requestDate = System.currentTimeMillis() / 1000;
        }
        public void makeInvalid(){
            isValid = false;
            if(task != null){
                // Interrupts the worker if it is running. doInBackground does not poll
                // isCancelled, so it may still post a result, which processFinishedRequest
                // discards because isValid is now false.
                task.cancel(true);
            }
        }
    }

    /**
     * Background half of a request. It hands the bitmap over through ilr rather than through the
     * AsyncTask result, which is always null.
     */
    public class ProcessRequest extends AsyncTask<Void, Void, Bitmap> {

        private ImageLoadRequest ilr;

        public ProcessRequest(ImageLoadRequest ilr){
            this.ilr = ilr;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap image = savedImage(ilr.urlString);
            if(image != null){
                ilr.loadedImage = image;
                requestFinished(ilr, true);
            }else{
                ilr.loadedImage = imageForPath(ilr.urlString);
                requestFinished(ilr, false);
            }
            return null;
        }
    }
}
