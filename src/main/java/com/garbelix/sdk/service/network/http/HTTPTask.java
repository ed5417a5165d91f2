/*
 * Runs a TaksRunnable whose httpRequest supplies a RequestState, copying that state after the run
 * so getResult can read it; getResult returns null until run has finished.
 */
package com.garbelix.sdk.service.network.http;

class HTTPTask implements Runnable {
    public static final String TAG = "HTTPTask";

    public abstract static class TaksRunnable implements Runnable {
        HTTPClientImpl.RequestState result;

        @Override
        public void run() {
            result = httpRequest();
        }

        /**
         * Subclasses perform the request and return its state.
         */
        abstract HTTPClientImpl.RequestState httpRequest();
    }


    private TaksRunnable runnable;
    private HTTPClientImpl.RequestState result;

    HTTPTask(TaksRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
        result = runnable.result;
    }

    public HTTPClientImpl.RequestState getResult() {
        return result;
    }

}
