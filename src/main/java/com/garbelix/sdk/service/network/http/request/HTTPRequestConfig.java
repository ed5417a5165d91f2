/*
 * Holds per-request connection settings, defaulting to 15-second connect and read timeouts, input
 * and output on, caching off and one immediate retry. The retry flag has no field of its own:
 * isShouldRetry and setShouldRetry read and write the strategy enum. Builder starts from defaults
 * or copies an existing config, and build hands out a fresh copy so later builder calls leave
 * configs already built unchanged.
 */
package com.garbelix.sdk.service.network.http.request;

import com.garbelix.sdk.service.network.http.HTTPRetryStrategy;

/**
 * HTTPRequestConfig
 * @desc 请求配置：超时、读写开关、缓存与重试策略
 */
public class HTTPRequestConfig {

    /**
     * Milliseconds: 15 * 1000 = 15000, i.e. 15 seconds.
     */
    public static final int DEFAULT_TIMEOUT = 15 * 1000;

    private int connectTimeOut = DEFAULT_TIMEOUT;
    private int readTimeOut = DEFAULT_TIMEOUT;
    private boolean doOutput = true;
    private boolean doInput = true;
    private boolean useCaches = false;
    private HTTPRetryStrategy retryStrategy = HTTPRetryStrategy.IMMEDIATELY_ONCE;

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public boolean isDoOutput() {
        return doOutput;
    }

    public boolean isDoInput() {
        return doInput;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public HTTPRetryStrategy getRetryStrategy() {
        return retryStrategy;
    }

    public void setRetryStrategy(HTTPRetryStrategy retryStrategy) {
        this.retryStrategy = retryStrategy;
    }

    /**
     * IMMEDIATELY_ONCE 时HTTP层会重试
     */
    public boolean isShouldRetry() {
        // Only IMMEDIATELY_ONCE counts; CLOSE or a null strategy gives false.
        return retryStrategy == HTTPRetryStrategy.IMMEDIATELY_ONCE;
    }

    public void setShouldRetry(boolean shouldRetry) {
        // true maps to IMMEDIATELY_ONCE and false to CLOSE.
        this.retryStrategy = shouldRetry ? HTTPRetryStrategy.IMMEDIATELY_ONCE : HTTPRetryStrategy.CLOSE;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private final HTTPRequestConfig config = new HTTPRequestConfig();

        public Builder() {
        }

        /**
         * Copies every field, so edits made through newBuilder change only the builder's own
         * config, not the source.
         */
        public Builder(HTTPRequestConfig source) {
            config.connectTimeOut = source.connectTimeOut;
            config.readTimeOut = source.readTimeOut;
            config.doOutput = source.doOutput;
            config.doInput = source.doInput;
            config.useCaches = source.useCaches;
            config.retryStrategy = source.retryStrategy;
        }

        public Builder connectTimeOut(int connectTimeOut) {
            config.connectTimeOut = connectTimeOut;
            return this;
        }

        public Builder readTimeOut(int readTimeOut) {
            config.readTimeOut = readTimeOut;
            return this;
        }

        public Builder doOutput(boolean doOutput) {
            config.doOutput = doOutput;
            return this;
        }

        public Builder doInput(boolean doInput) {
            config.doInput = doInput;
            return this;
        }

        public Builder useCaches(boolean useCaches) {
            config.useCaches = useCaches;
            return this;
        }

        public Builder shouldRetry(boolean shouldRetry) {
            config.setShouldRetry(shouldRetry);
            return this;
        }

        public Builder retryStrategy(HTTPRetryStrategy retryStrategy) {
            config.retryStrategy = retryStrategy;
            return this;
        }

        public HTTPRequestConfig build() {
            // Copying through a new Builder means calling build twice yields two independent
            // configs, and builder setters used afterwards do not reach earlier results.
            return new Builder(config).config;
        }
    }
}
