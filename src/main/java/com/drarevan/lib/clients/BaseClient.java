package com.drarevan.lib.clients;

abstract public class BaseClient {

    protected final String TAG = getClass().getSimpleName();

    protected ClientListener clientListener;

    public BaseClient(ClientListener clientListener) {
        this.clientListener = clientListener;
    }

    /**
     * An interface that clients can implement to get the results of a request.
     */
    public static interface ClientListener <T> {

        /**
         * Called when the operation has finished and was successful.
         */
        public void didExecuteWithResult(T result);

        /**
         * Called when the operation has finished and failed.
         */
        public void didFail(String errorMsg);
    }


    protected void callSuccessListener(Object result) {
        if (clientListener != null) {
            clientListener.didExecuteWithResult(result);
        }
    }

    protected void callFailListener() {
        callFailListener("");
    }

    protected void callFailListener(String errorMsg) {
        if (clientListener != null) {
            clientListener.didFail(errorMsg);
        }
    }

}
