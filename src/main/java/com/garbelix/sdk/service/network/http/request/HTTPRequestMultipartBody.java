/*
 * Serializes a multipart request body to an OutputStream, writing the parts in the order they were
 * added. Each part is written as a boundary line, its header lines, a blank line, the part's own
 * body and a CRLF. A closing boundary with trailing dashes ends the stream. Parts and boundary are
 * gathered in the Build builder, and build() copies them into the body that readBytes later walks.
 */
package com.garbelix.sdk.service.network.http.request;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * HTTPRequestMultipartBody
 * @desc multipart 格式如下:
 * 
 * 	--XXX[boundary] 
 *	Content-Disposition: form-data; name="param1" 
 *	Content-Type:image/png 
 *	Content-Length:length 空行(回车换行) 
 *	BUF
 *	回车符回车换行
 *  ...
 *  --XXX-- (multipart编码的结束，比开始多两个--)
 *
 */
public class HTTPRequestMultipartBody extends HTTPRequestBody {

	private static final String TAG = "HTTPRequestMultipartBody";

	private static final byte[] COLONSPACE = new byte[] { ':', ' ' };
    private static final String CRLF = "\r\n";
    private static final String DASHDASH = "--";

    private byte[] boundary;

    private List<Part> parts = new ArrayList<Part>();

	private int length = 0;

	public HTTPRequestMultipartBody(byte[] boundary){
		this.boundary = boundary;
	}

	@Override
	public void readBytes(final OutputStream out, HTTPRequestWriteListener writeListener) throws Exception {
		for(Part part : parts) {
			//Boundary 开始
			out.write(DASHDASH.getBytes());
			out.write(boundary);
			out.write(CRLF.getBytes());

			//Header
        	for (String line : part.headerLines) {
        		out.write(line.getBytes());
        		out.write(CRLF.getBytes());
        	}

        	// This empty line ends the part's headers; without it the receiver would read the
        	// first body bytes as another header line.
        	out.write(CRLF.getBytes());

        	//Body
        	part.body.readBytes(out,writeListener);

        	//Part 结束
        	out.write(CRLF.getBytes());
		}

		//Boundary 结束
		out.write(DASHDASH.getBytes());
		// For a boundary of XYZ, each part opens with --XYZ and CRLF, and the stream ends with
		// --XYZ-- and CRLF; the extra trailing dashes tell the receiver that no parts follow.
		out.write(boundary);
		out.write(DASHDASH.getBytes());
    	out.write(CRLF.getBytes());
	}

	@Override
	public long length() {
		return length;
	}
	
	private static class Part {
		HTTPRequestBody body;
		List<String> headerLines = new ArrayList<String>();
	}

	static public class Build {
		private List<Part> parts = new ArrayList<Part>();		
		byte[] boundary;
		
		public Build() {
		}
		
		/**
		 * Header lines are copied, so later changes to the caller's list don't reach the part; a
		 * null list gives a part with no header lines, whose output goes straight from the
		 * boundary line to the blank line.
		 */
		public Build appendBody(HTTPRequestBody body, List<String> headers) {
			Part part = new Part();
			part.body = body;
			if(headers != null){
				part.headerLines.addAll(headers);
			}
            parts.add(part);
			return this;
		}
		
		public Build boundary(byte[] boundary) {
			this.boundary = boundary;
			return this;
		}
		
		/**
		 * Set the boundary before calling this, because readBytes writes the stored array directly
		 * for every part and again for the closing line.
		 */
		public HTTPRequestMultipartBody build() {
			HTTPRequestMultipartBody body = new HTTPRequestMultipartBody(boundary);
			body.parts.addAll(parts);
			return body;
		}
	}
}
