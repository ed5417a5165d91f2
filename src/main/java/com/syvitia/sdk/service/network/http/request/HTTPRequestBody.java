package com.syvitia.sdk.service.network.http.request;

import java.io.OutputStream;

/**
 * HTTPRequestBody
 * @desc 请求BODY对象
 *
 */
public abstract class HTTPRequestBody {

	/** Form encoding unless the caller sets another type (json, multipart ...). */
	private String contentType = "application/x-www-form-urlencoded";

	/**
	 * Writes the body to the connection's stream, reporting progress to the listener where the
	 * body supports it.
	 */
	public abstract void readBytes(OutputStream out, HTTPRequestWriteListener writeListener) throws Exception;

	/**
	 * The number of bytes readBytes writes to the stream.
	 */
	public abstract long length();

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
