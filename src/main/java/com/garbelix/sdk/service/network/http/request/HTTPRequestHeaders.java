/*
 * Holds a request's headers as a mutable String-to-String map that callers read, extend or
 * replace; a later value for the same key overwrites an earlier one.
 */
package com.garbelix.sdk.service.network.http.request;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTPRequestHeaders
 * @desc http请求头信息
 *
 */
public class HTTPRequestHeaders {

	private Map<String, String> headers = new HashMap<String, String>();

	public Map<String, String> getHeaders() {
		return headers;
	}

	/**
	 * Stores the given map itself, so later changes through either reference are shared; if null
	 * is passed, addHeader and addHeaders create a fresh empty map on their next call.
	 */
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public void addHeaders(Map<String, String> headers) {
		if(headers == null){
			return;
		}

		if(this.headers == null){
			this.headers = new HashMap<String, String>();
		}

		this.headers.putAll(headers);

	}
	
	public void addHeader(String key,String value) {
		if(headers == null){
			this.headers = new HashMap<String, String>();
		}
		
		headers.put(key,value);
	}
	
	public String get(String key){
		return headers.get(key);
	}
	
	public String remove(String key){
		return headers.remove(key);
	}
	
	/**
	 * Copies the other instance's entries into this object's own map, so later edits on either
	 * side stay separate; the argument and its map must be non-null.
	 */
	public HTTPRequestHeaders(HTTPRequestHeaders httpRequestHeaders){
		this.headers.putAll(httpRequestHeaders.getHeaders());
	}

	public HTTPRequestHeaders() {
	}
	
	@Override
	public String toString() {
		return headers+"";
	}
}
