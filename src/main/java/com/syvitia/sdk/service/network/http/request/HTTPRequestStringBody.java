/*
 * Holds a string request body that readBytes writes as UTF-8. The content is either taken as given
 * or built from a map as form-style key=value pairs joined by &.
 */
package com.syvitia.sdk.service.network.http.request;

import com.syvitia.util.IGGURLEncoder;
import com.syvitia.util.LogUtils;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

/**
 * 
 * HTTPRequestStringBody
 * @desc 字串请求BODY对象
 *
 */
public class HTTPRequestStringBody extends HTTPRequestBody {

	private static final String TAG = "HTTPRequestStringBody";

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public HTTPRequestStringBody(HTTPRequestStringBody httpRequestBody){
		this.content = httpRequestBody.content;
	}

	public HTTPRequestStringBody(String content){
		this.content = content;
	}

	/**
	 * Keys go in unencoded and values through the URL encoder, in the map's iteration order; null
	 * values are logged and skipped. Example: {a="1", b=null} gives "a=1". A null or empty map
	 * leaves content null, while a map whose values are all null gives "".
	 */
	public HTTPRequestStringBody(Map<String, String> params){
		if(null == params || 0 == params.size()) {
			return;
		}

		//参数拼接
		Set<String> keySet = params.keySet();
		StringBuilder builder = new StringBuilder("");
		for(String key: keySet) {
			String value = params.get(key);
			if(value == null) {
				LogUtils.w(TAG, "param {" + key + "} is null,make sure param is valid!");
				continue;
			}

			String utf8Value = IGGURLEncoder.encode(value);

			builder.append(key).append("=").append(utf8Value).append("&");
		}

		if(builder.length()>0) {
			builder.deleteCharAt(builder.length() - 1);
		}

		content = builder.toString();
	}

	@Override
	public void readBytes(OutputStream out, HTTPRequestWriteListener writeListener) throws Exception {
		// Null and empty content both write nothing, matching a length of 0.
		if(content != null && !"".equals(content)) {
			try {
				out.write(content.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				LogUtils.e("","",e);
			}
		}
	}

	/**
	 * Counts UTF-8 bytes, matching what readBytes writes.
	 */
	@Override
	public long length() {
		if(content == null) {
			return 0;
		}
		try {
			// Example: "é" gives 2 here, where content.length() gives 1.
			return content.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			LogUtils.e("","",e);
			// Every Java platform must support UTF-8, so this fallback to the char count is not
			// expected to run.
			return content.length();
		}
	}

}
