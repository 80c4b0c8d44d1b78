/*
 * Runs Apache Commons Net FTP operations in the background, one AsyncTask per operation, and
 * reports each result back to a listener on the main thread. Each static entry point builds an
 * FTPTask tagged with its task type, fills in only the fields that type reads, and executes it. A
 * CONNECT task creates the FTPClient and hands it to the listener. The caller then passes that
 * same client to login, retrieveFile and disconnect, so connect must finish before the others are
 * started. A retrieved file's text comes back as the callback's extra info.
 */
package com.drarevan.lib.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPUtils {
    private static final String LOG_TAG = "FTPUtils";
    /**
     * Called on the main thread after every task, with the task type, the success flag, the client
     * the task used (the newly created one for CONNECT) and, only after a file is read, that
     * file's text.
     */
    public interface FTPUtilsListener {
        public void didCompleteTask(FTPTaskType task_type, boolean success, FTPClient client, Object extra_info);
    }
    public enum FTPTaskType{
        CONNECT,
        LOGIN,
        RETRIEVE_FILE,
        DISCONNECT
    }

    /**
     * Searches depth first for a regular file whose name matches exactly and returns the first hit
     * in listing order, or null. Paths are built by joining names with a slash onto an empty
     * prefix, so a file "a.txt" inside directory "docs" comes back as "/docs/a.txt".
     */
    public static String searchForFile(final String file_name_to_search_for, FTPClient file_client) {
        return searchForFile(file_name_to_search_for, file_client, "");
    }
    private static String searchForFile(final String file_name_to_search_for, FTPClient file_client, final String current_dir_path) {
        try {
            FTPFile[] files = file_client.listFiles(current_dir_path);
            FTPFile current_file;
            for (int i = 0; i < files.length; i++) {
                current_file = files[i];
                if (current_file.isFile() && current_file.getName().equals(file_name_to_search_for)) {
                    return current_dir_path + "/" + current_file.getName();
                } else if (current_file.isDirectory()) {
                    // Recurses into each subdirectory before looking at the later entries of the
                    // current one, so a deeper match can win over a same-level file listed later.
                    String found_pathname = searchForFile(file_name_to_search_for, file_client, current_dir_path + "/" + current_file.getName());
                    if (found_pathname != null) {
                        return found_pathname;
                    }
                }
            }
        } catch (Exception ex) {
            // Catching here means a failing listing ends only this branch: it returns null and the
            // parent's loop continues with its next entry.
            Log.w(LOG_TAG, ex.toString());
        }
        return null;
    }

    /**
     * The new FTPClient is not returned here; it arrives in the listener callback for CONNECT.
     */
    public static void connect(String ip_address, int port_num, FTPUtilsListener listener){
        FTPTask task = new FTPTask(FTPTaskType.CONNECT);
        task.setupConnection(ip_address, port_num);
        task.setListener(listener);
        task.execute();
    }

    /**
     * Logs in with FTPTask's default username and password fields.
     */
    public static void loginAnonymously(FTPClient client, FTPUtilsListener listener){
        FTPTask task = new FTPTask(FTPTaskType.LOGIN);
        task.setListener(listener);
        task.setClient(client);
        task.execute();
    }

    public static void login(FTPClient client, FTPUtilsListener listener, String username, String password){
        FTPTask task = new FTPTask(FTPTaskType.LOGIN);
        task.setListener(listener);
        task.setClient(client);
        task.setupUsrPass(username, password);
        task.execute();
    }

    /**
     * The contents of the first file found with this name are delivered to the listener as a
     * String in extra info.
     */
    public static void retrieveFile(String file_to_search_for, FTPClient client, FTPUtilsListener listener){
        FTPTask task = new FTPTask(FTPTaskType.RETRIEVE_FILE);
        task.setListener(listener);
        task.setClient(client);
        task.setFileToRetrieve(file_to_search_for);
        task.execute();
    }

    public static void disconnect(FTPClient client, FTPUtilsListener listener){
        FTPTask task = new FTPTask(FTPTaskType.DISCONNECT);
        task.setListener(listener);
        task.setClient(client);
        task.execute();
    }

    /**
     * Carries one operation's inputs in its fields; they must be set before execute, because
     * doInBackground reads them on the worker thread.
     */
    public static class FTPTask extends AsyncTask<Void, Void, Boolean> {
        private String ipAddress;

        private int port;
        /**
         * Used by loginAnonymously; setupUsrPass replaces both values.
         */
        private String username = "anonymous";
        private String password = "password";
        private FTPUtilsListener listener;
        private FTPClient ftpClient;
        private FTPTaskType taskType;
        private String fileToRetrieve;
        /**
         * Stays null unless a RETRIEVE_FILE task reads a file.
         */
        private Object extraInfo = null;

        public FTPTask(FTPTaskType task_type){
            taskType = task_type;

        }

        public void setupConnection(String ip_address, int port){
            ipAddress = ip_address;
            this.port = port;
        }

        public void setupUsrPass(String usr, String pass){
            username = usr;
            password = pass;
        }
        public void setListener(FTPUtilsListener listener){
            this.listener = listener;
        }

        public void setClient(FTPClient client){
            ftpClient = client;
        }

        public void setFileToRetrieve(String file_to_retrieve){
            fileToRetrieve = file_to_retrieve;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Starts true and only connection failures or exceptions clear it, so a missing file
            // or a missing client still reports success; for retrieval, callers check whether
            // extra info is null.
            Boolean success = true;
            try {
                switch(taskType){
                    case CONNECT: {
                        // The new client replaces any client set earlier and is passed to the
                        // listener even when the connection is refused.
                        ftpClient = new FTPClient();

                        ftpClient.connect(ipAddress, port);

                        // connecting to the host
                        int reply = ftpClient.getReplyCode();

                        // A reply code outside the positive-completion range means the server
                        // refused the session, so the socket is closed right away.
                        if (!FTPReply.isPositiveCompletion(reply)) {
                            ftpClient.disconnect();
                            Log.w(LOG_TAG, "FTP Error while trying to connect. Reply: " + reply);
                            success = false;
                        } else {
                            // Passive mode makes the later listings and file reads open their data
                            // connections from this side.
                            ftpClient.enterLocalPassiveMode();
                        }
                        break;
                    }
                    case LOGIN: {
                        // Without a client the login is skipped and the task still reports
                        // success.
                        if(ftpClient != null)
                            success = ftpClient.login(username, password);
                        break;
                    }
                    case RETRIEVE_FILE: {
                        if (ftpClient != null && fileToRetrieve != null) {
                            Log.i(LOG_TAG, "Looking for file: " + fileToRetrieve);
                            String pathname = searchForFile(fileToRetrieve, ftpClient);
                            if (pathname != null) {
                                String line;
                                Log.i(LOG_TAG, "Found the File " + pathname);
                                InputStream inputStream = ftpClient.retrieveFileStream(pathname);
                                BufferedReader reader = new BufferedReader(
                                        new InputStreamReader(inputStream, "UTF-8"));
                                StringBuilder builder = new StringBuilder();

                                while ((line = reader.readLine()) != null) {
                                    builder.append(line);
                                    // A separator is added after every line, the last one
                                    // included, so "a" and "b" read from the server become "a",
                                    // separator, "b", separator.
                                    builder.append(System.getProperty("line.separator"));
                                }
                                extraInfo = builder.toString();
                                reader.close();
                                // Commons Net requires this call after the stream from
                                // retrieveFileStream is closed, to finish the transfer before the
                                // client can send its next command.
                                ftpClient.completePendingCommand();
                            } else {
                                Log.w(LOG_TAG, "Could Not Find the file " + fileToRetrieve);
                            }
                        }
                        break;
                    }
                    case DISCONNECT: {
                        if (ftpClient != null) {
                            ftpClient.disconnect();
                            Log.i(LOG_TAG, "Disconnected FTPClient...");
                        }
                        break;
                    }

                }
            }
            catch (Exception ex) {
                // Any exception, whether from the network or the reader, is logged and turns the
                // result into failure.
                Log.w(LOG_TAG, ex.toString());
                success = false;
            }
            return success;
        }

        @Override
        public void onPostExecute(Boolean success){
            // Runs on the main thread, so listeners can touch views directly.
            if(listener != null){
                listener.didCompleteTask(taskType, success, ftpClient, extraInfo);
            }
        }
    }

}
