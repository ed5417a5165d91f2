package com.syvitia.sdk.instagram.utils;

import com.syvitia.util.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json Parser.
 *
 */
public class IGGInstagramJSONParser {
	private static final String TAG = "JSONParser";
	
	/**
	 * These static fields are shared by every instance, so calls from more than one thread would
	 * overwrite each other's stream.
	 */
	static InputStream is;
	static JSONObject jObj;
	static String json = "";
	
	// constructor
	public IGGInstagramJSONParser() {
	}
	
	/**
	 * Get json from url with GET request.
	 * 
	 * @param url	request url
	 * 
	 * @return JSON parsed
	 */
	public JSONObject getJSONFromUrlByGet(String url) {
		
		String responseText = "";
		
		// Making HTTP request
		try {
			
			// Defined URL .
			URL targetURL = new URL(url);
			
			HttpURLConnection httpUrlConnection = (HttpURLConnection) targetURL.openConnection();
			
			// Defined HTTP .
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.setRequestProperty("Charset", "UTF-8");
			
			// Connection .
			httpUrlConnection.connect();
			
			// Read InputStream .
			is = httpUrlConnection.getInputStream();
			
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		
		try {
			// The body is decoded as UTF-8 and each line gets "\n" added back.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				
				sb.append(line + "\n");
			}
			is.close();
			responseText = sb.toString();
			LogUtils.i(TAG,"tmpJson:" + responseText);
		} catch (Exception e) {
			LogUtils.e(TAG,"Error converting result " + e.toString());
		}
		
		// Parse String to JSONObject .
		JSONObject jsonObject = null;
		// If any step fails, the text stays "" and parsing fails, so the method returns null
		// rather than throwing.
		try {
			jsonObject = new JSONObject(responseText);
		} catch (JSONException e) {
			LogUtils.e(TAG, "Error parsing data " + e.toString());
		}
		
		// Return jSON .
		return jsonObject;
		
	}
	
}
