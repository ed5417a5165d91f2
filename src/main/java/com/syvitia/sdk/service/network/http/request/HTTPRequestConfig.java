/*
 * Holds the connection settings for one request: two timeouts in milliseconds, whether the HTTP
 * layer retries, and the useCaches, doOutput and doInput flags. Timeouts and retry can be set
 * directly on a config, but the three flags can only be changed through Builder. newBuilder and
 * Builder.build both copy through the private copying constructor, so a config and the builders
 * made from it never share state.
 */
package com.syvitia.sdk.service.network.http.request;

import com.syvitia.sdk.service.network.http.HTTPClient;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;

/**
 * HTTPRequestConfig
 * @desc 请求配置：超时、HTTP层重试、连接的输入输出与缓存开关
 *
 */
public class HTTPRequestConfig {

	/** 连接超时，单位ms */
	private int connectTimeOut = HTTPClientImpl.CONNECTION_TIMEOUT_DEFAULT;

	/** 读取超时，单位ms */
	private int readTimeOut = HTTPClientImpl.SO_TIMEOUT_DEFAULT;

	/** 是否使用HTTP层的基础重试 */
	private boolean shouldRetry = HTTPClient.DEFAULT_SHOULD_RETRY;

	private boolean useCaches = false;

	/** POST/PUT/PATCH need output on the connection, so it is on by default. */
	private boolean doOutput = true;

	private boolean doInput = true;

	public HTTPRequestConfig() {
	}

	public int getConnectTimeOut() {
		return connectTimeOut;
	}

	public void setConnectTimeOut(int connectTimeOut) {
		this.connectTimeOut = connectTimeOut;
	}

	public int getReadTimeOut() {
		return readTimeOut;
	}

	public void setReadTimeOut(int readTimeOut) {
		this.readTimeOut = readTimeOut;
	}

	public boolean isShouldRetry() {
		return shouldRetry;
	}

	public void setShouldRetry(boolean shouldRetry) {
		this.shouldRetry = shouldRetry;
	}

	public boolean isUseCaches() {
		return useCaches;
	}

	public boolean isDoOutput() {
		return doOutput;
	}

	public boolean isDoInput() {
		return doInput;
	}

	/**
	 * A builder holding a copy of this config's values.
	 */
	public Builder newBuilder() {
		return new Builder(this);
	}

	public static class Builder {
		/**
		 * The config being assembled; it starts from the same defaults as a config made with new.
		 */
		private final HTTPRequestConfig config = new HTTPRequestConfig();

		public Builder() {
		}

		/**
		 * Copies each field one by one, so a field added to the config must be copied here too, or
		 * newBuilder and build silently reset it to its default.
		 */
		private Builder(HTTPRequestConfig source) {
			config.connectTimeOut = source.connectTimeOut;
			config.readTimeOut = source.readTimeOut;
			config.shouldRetry = source.shouldRetry;
			config.useCaches = source.useCaches;
			config.doOutput = source.doOutput;
			config.doInput = source.doInput;
		}

		public Builder connectTimeOut(int val) {
			config.connectTimeOut = val;
			return this;
		}

		public Builder readTimeOut(int val) {
			config.readTimeOut = val;
			return this;
		}

		public Builder shouldRetry(boolean val) {
			config.shouldRetry = val;
			return this;
		}

		public Builder doOutput(boolean val) {
			config.doOutput = val;
			return this;
		}

		public Builder doInput(boolean val) {
			config.doInput = val;
			return this;
		}

		public Builder useCaches(boolean val) {
			config.useCaches = val;
			return this;
		}

		/**
		 * Each call gives a new config, so one builder can make several.
		 */
		public HTTPRequestConfig build() {
			// Because this is a copy, later setter calls on this builder do not reach configs it
			// already returned.
			return new Builder(config).config;
		}
	}
}
