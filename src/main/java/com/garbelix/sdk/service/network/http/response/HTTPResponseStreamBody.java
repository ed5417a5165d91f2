/*
 * Response body that hands the caller the open input stream instead of text. getString is always
 * empty, and closeStream releases both the connection and the stream, skipping either one if it is
 * null.
 */
package com.garbelix.sdk.service.network.http.response;

import com.garbelix.sdk.service.network.http.HTTPConnection;

import java.io.IOException;
import java.io.InputStream;

public class HTTPResponseStreamBody extends HTTPResponseBody {
	private static final String TAG = "HTTPResponseStreamBody";

	private InputStream inputStream = null;
	
	private HTTPConnection connection = null;
	
	public HTTPResponseStreamBody(InputStream inputStream, HTTPConnection connection) {
		this.inputStream = inputStream;
		this.connection = connection;
	}
	
	@Override
	public String getString() {
		return "";
	}

	@Override
	public InputStream byteStream() {
		return inputStream;
	}
	
	@Override
	public void closeStream() throws IOException {
		// Disconnects first and then closes the stream; callers must call this when they finish
		// reading, because nothing in this class does it for them.
		super.closeStream();
		if(connection != null) {
			connection.disconnect();
		}
		if(inputStream != null) {
			inputStream.close();
		}
	}	
}
