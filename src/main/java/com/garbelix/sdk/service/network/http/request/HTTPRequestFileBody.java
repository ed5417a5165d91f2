/*
 * Request body that streams a file into the output stream in 1024-byte chunks, reporting start and
 * cumulative progress to an optional listener.
 */
package com.garbelix.sdk.service.network.http.request;

import com.garbelix.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * HTTPRequestFileBody
 * @desc file请求BODY对象
 *
 */
public class HTTPRequestFileBody extends HTTPRequestBody {

	private static final String TAG = "HTTPRequestFileBody";

	private File content;
	private int length = 0;

	public HTTPRequestFileBody(HTTPRequestFileBody httpRequestBody){
		this.content = httpRequestBody.content;
	}

	public HTTPRequestFileBody(File file){
		this.content = file;
	}
	
	@Override
	public void readBytes(OutputStream out, HTTPRequestWriteListener writeListener) throws Exception {

		InputStream input = null;
		try {
			try {
				// Listener failures are logged and swallowed here and in the loop, so a faulty
				// listener cannot abort the upload.
				if(writeListener != null) {
					writeListener.onStart();
				}
			} catch (Exception e) {
				LogUtils.e(TAG, "", e);
			}

			long totalLen = content.length();
			long curLen = 0;
			input = new FileInputStream(content);
			byte[] buff = new byte[1024];
			int size = -1;
			// Progress is the running total against the file size, e.g. a 2500-byte file reports
			// 1024, 2048, then 2500 of 2500.
			while ((size = input.read(buff)) != -1) {
				out.write(buff, 0, size);
				curLen+=size;

				try {
					if(writeListener != null) {
						writeListener.onProgress(curLen, totalLen);
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "", e);
				}
			}
		} finally {
			// The file stream is closed even when a write fails; a close error is only logged, so
			// the original exception still propagates.
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				LogUtils.e(TAG, "", e);
			}
		}
	}

	@Override
	public long length() {
		return length;
	}


}
