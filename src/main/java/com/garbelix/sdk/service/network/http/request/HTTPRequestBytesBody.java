/*
 * Request body backed by a byte array that is written in one call.
 */
package com.garbelix.sdk.service.network.http.request;

import java.io.OutputStream;

/**
 * 
 * HTTPRequestBytesBody
 * @desc bytes请求BODY对象
 *
 */
public class HTTPRequestBytesBody extends HTTPRequestBody {

	private byte[] content;

	@Override
	public void readBytes(OutputStream out, HTTPRequestWriteListener writeListener) throws Exception {
		// Writes the whole array at once and never calls the listener, so no start or progress
		// events are reported.
		out.write(content);
	}

	@Override
	public long length() {
		// A null array counts as length 0.
		return content != null ? content.length : 0;
	}

	public HTTPRequestBytesBody(HTTPRequestBytesBody httpRequestBody){
		this.content = new byte[httpRequestBody.content.length];
		System.arraycopy(httpRequestBody.content, 0, this.content, 0, this.content.length);
		this.content = httpRequestBody.content;
	}

	public HTTPRequestBytesBody(byte[] content){
		this.content = new byte[content.length];
		System.arraycopy(content, 0, this.content, 0, content.length);
		this.content = content;
	}
	
}
