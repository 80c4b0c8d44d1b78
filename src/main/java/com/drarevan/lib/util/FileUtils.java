/*
 * Loads text on background threads from three sources (a raw resource, a file in app-private
 * storage, or the body of an HTTP POST response) and writes text to app-private files. Each public
 * method packs its arguments into an operation object and runs a fresh AsyncTask. doInBackground
 * fills in that object's result fields, and onPostExecute passes the result to the listener on the
 * main thread. The two file loaders share the private loadFile helper, which picks its source from
 * the operation's runtime type. Failures are logged and show up as null text or a false write
 * flag.
 */
package com.drarevan.lib.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FileUtils {
    /**
     * Receives whether the write finished without an IOException.
     */
    public interface WriteToFileListener {
        public void didWriteToDisk(boolean succeeded);
    }
    /**
     * Receives the loaded text, or null when the read or request failed.
     */
    public interface LoadFromFileListener {
        public void didLoadFileData(String result);
    }

    /**
     * Fields shared by both file loaders; readData is the result and stays null on failure.
     */
    private static class BaseLoadFileOperation{
        public LoadFromFileListener listener;
        public Context context;
        public String readData;
    }

    private static class LoadFileOperation extends BaseLoadFileOperation{
        /**
         * A file name inside the app's private storage, as passed to openFileInput.
         */
        public String filePath;

        public LoadFileOperation(Context c, String path, LoadFromFileListener l) {
            context = c;
            filePath = path;
            listener = l;
        }
    }

    private static class WriteFileOperation{
        public WriteToFileListener listener;
        public Context context;
        public String filePath;
        public String data;
        /**
         * Becomes true only after the data is written and the writer is closed without an
         * IOException.
         */
        public boolean didSucceed;

        public WriteFileOperation(Context c, String path, String d, WriteToFileListener l) {
            context = c;
            filePath = path;
            data = d;
            listener = l;
            didSucceed = false;
        }
    }

    private static class LoadRawFileOperation extends BaseLoadFileOperation {
        /**
         * A raw resource id, passed to openRawResource.
         */
        public int file_id;

        public LoadRawFileOperation(Context c, int f_id, LoadFromFileListener l) {
            context = c;
            file_id = f_id;
            listener = l;
        }
    }

    private static class LoadFromRawFileTask extends AsyncTask<LoadRawFileOperation, Void, LoadRawFileOperation> {
        @Override
        protected LoadRawFileOperation doInBackground(LoadRawFileOperation... params){
            LoadRawFileOperation task = null;
            // Only the first operation passed to execute is processed.
            if(params != null && params.length > 0){
                task = params[0];
                // Clearing the result first means a failed read reports null rather than text left
                // over in a reused operation.
                task.readData = null;
                // The cast back holds because loadFile returns the same object it was given.
                task = (LoadRawFileOperation)loadFile(task);
            }
            return task;
        }

        @Override
        protected void onPostExecute(LoadRawFileOperation task){
            if(task != null && task.listener != null) {
                task.listener.didLoadFileData(task.readData);
            }
        }
    }

    private static class LoadFromFileTask extends AsyncTask<LoadFileOperation, Void, LoadFileOperation> {
        @Override
        protected LoadFileOperation doInBackground(LoadFileOperation... params){
            LoadFileOperation task = null;
            if(params != null && params.length > 0){
                task = params[0];
                // Cleared for the same reason as in the raw-resource task.
                task.readData = null;
                task = (LoadFileOperation)loadFile(task);
            }
            return task;
        }

        @Override
        protected void onPostExecute(LoadFileOperation task){
            if(task != null && task.listener != null) {
                task.listener.didLoadFileData(task.readData);
            }
        }
    }

    private static class LoadFromURLOperation{
        /**
         * The URL is requested with a POST that carries no body.
         */
        public String url;
        /**
         * Holds the whole response body as text, or null when a request exception was logged.
         */
        public String data;
        public LoadFromFileListener listener;

        public LoadFromURLOperation(String url, LoadFromFileListener l){
            this.url = url;
            listener = l;
        }
    }

    private static class LoadFromURLTask extends AsyncTask<LoadFromURLOperation, Void, LoadFromURLOperation> {
        @Override
        protected LoadFromURLOperation doInBackground(LoadFromURLOperation... params){
            LoadFromURLOperation task = null;
            if(params != null && params.length > 0){
                task = params[0];
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(task.url);

                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();

                    // The entire response body is read into memory as one string.
                    task.data = EntityUtils.toString(entity);
                }catch (UnsupportedEncodingException ex) {
                    Log.w("XMLLoader", ex.toString());
                }catch (ClientProtocolException ex) {
                    Log.w("XMLLoader", ex.toString());
                }catch (IOException ex) {
                    Log.w("XMLLoader", ex.toString());
                }
            }
            return task;
        }

        @Override
        protected void onPostExecute(LoadFromURLOperation result){
            if(result != null && result.listener != null) {
                result.listener.didLoadFileData(result.data);
            }
        }
    }

    /**
     * Each call starts a new AsyncTask, so it must be made where AsyncTask.execute is allowed, on
     * the main thread.
     */
    public static void loadRawFile(Context c, int file_id, LoadFromFileListener l){
        LoadFromRawFileTask task = new LoadFromRawFileTask();
        task.execute(new LoadRawFileOperation(c, file_id, l));
    }

    public static void loadFile(Context c, String filePath, LoadFromFileListener l){
        LoadFromFileTask task = new LoadFromFileTask();
        task.execute(new LoadFileOperation(c, filePath, l));
    }

    public static void loadFromURL(String url, LoadFromFileListener l){
        LoadFromURLTask task = new LoadFromURLTask();
        task.execute(new LoadFromURLOperation(url, l));
    }

    /**
     * The write replaces any existing file of that name, because MODE_PRIVATE does not append.
     */
    public static void writeToFile(Context c, String filePath, String data, WriteToFileListener l){
        WriteToFileTask task = new WriteToFileTask();
        task.execute(new WriteFileOperation(c, filePath, data, l));
    }

    /**
     * Fills readData with the source's text and returns the same operation. An operation of
     * neither subclass leaves the stream null and readData unchanged.
     */
    private static BaseLoadFileOperation loadFile(BaseLoadFileOperation operation) {
        try {
            InputStream inputStream = null;
            if(operation instanceof LoadRawFileOperation) {
                LoadRawFileOperation op = (LoadRawFileOperation)operation;
                inputStream = operation.context.getResources().openRawResource(op.file_id);
            }else if(operation instanceof LoadFileOperation) {
                LoadFileOperation op = (LoadFileOperation)operation;
                inputStream = operation.context.openFileInput(op.filePath);
            }

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();
                // Starting empty and switching to "\n" after the first line puts breaks only
                // between lines: a file holding "a", "b" and a trailing newline reads as "a\nb",
                // and an empty file reads as "", not null.
                String lineBreak = "";

                while ( (receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(lineBreak).append(receiveString);
                    lineBreak = "\n";
                }

                // The result is set before the streams are closed, so an IOException while closing
                // is logged but the text is still delivered.
                operation.readData = stringBuilder.toString();

                inputStreamReader.close();
                inputStream.close();
                bufferedReader.close();
            }
        }
        catch (FileNotFoundException e) {
            // A missing file is logged as a warning and readData stays null; other read errors are
            // logged as errors with the same outcome.
            Log.w("FileUtils.loadFile", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("FileUtils.loadFile", "Cannot read file: " + e.toString());
        }

        return operation;
    }

    private static class WriteToFileTask extends AsyncTask<WriteFileOperation, Void, WriteFileOperation> {
        @Override
        protected WriteFileOperation doInBackground(WriteFileOperation... params){
            WriteFileOperation operation = null;
            if(params != null && params.length > 0){
                operation = params[0];
                try {
                    // The writer uses the platform default charset, while the file loader reads
                    // back with the same default.
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(operation.context.openFileOutput(operation.filePath, Context.MODE_PRIVATE));
                    outputStreamWriter.write(operation.data);
                    outputStreamWriter.close();
                }catch (IOException e) {
                    Log.e(getClass().getSimpleName(), "File write failed: " + e.toString());
                    // Returning early leaves didSucceed false for the callback.
                    return operation;
                }
                operation.didSucceed = true;
            }
            return operation;
        }

        @Override
        protected void onPostExecute(WriteFileOperation operation){
            // A null operation only happens when execute got no arguments, and then no callback is
            // made.
            if(operation != null){
                if(operation.listener != null)
                    operation.listener.didWriteToDisk(operation.didSucceed);
            }
        }
    }

}
