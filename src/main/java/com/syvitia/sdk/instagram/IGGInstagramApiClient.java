/*
 * Fetches the list of accounts the token's user follows from the Instagram v1 REST endpoint and
 * turns each entry into a friend model. The request runs inside an IGGSDKTask job, and the
 * listener is called from within that job's run body.
 */
package com.syvitia.sdk.instagram;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.instagram.utils.IGGInstagramJSONParser;
import com.syvitia.sdk.instagram.models.IGGInstagramFriend;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IGGInstagramApiClient {
	private static final String TAG = "InstagramApiClient";
	public static final String TAG_DATA = "data";
	public static final String TAG_USERNAME = "username";
	public static final String TAG_FULL_NAME = "full_name";
	public static final String TAG_ID = "id";
	public static final String TAG_PROFILE_PICTURE = "profile_picture";
	/**
	 * Base URL and followsPath are joined with the token as a query parameter to form the single
	 * request URL.
	 */
	private String baseUrl = "https://api.instagram.com/v1";
	private String accessToken;
	private String followsPath = "/users/self/follows";

	public IGGInstagramApiClient(String accessToken) {
		this.accessToken = accessToken;
	}

	public interface FriendsRequestListener {
		public void onFinished(IGGException exception, List<IGGInstagramFriend> jsonResponse);
	}
	
	/**
	 * 请求朋友列表
	 * 
	 * @param requestListener
	 */
	public void requestFriends(final FriendsRequestListener requestListener) {
		// A new task object per call; the result is not returned but delivered through
		// requestListener.
		IGGSDKTask task = new IGGSDKTask();
		task.excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable<Void>() {
			@Override
			public Void run() throws Exception {
				try {
					List<IGGInstagramFriend> instagramFriends = new ArrayList<IGGInstagramFriend>();
					IGGInstagramJSONParser parser = new IGGInstagramJSONParser();
					JSONObject jsonObject = parser.getJSONFromUrlByGet(baseUrl + followsPath +"?access_token=" + accessToken);
					// Every entry must carry username, profile_picture, full_name and id; one
					// missing key throws and fails the whole request.
					JSONArray posts = jsonObject.getJSONArray(TAG_DATA);
					for (int i = 0; i < posts.length(); i++) {
						IGGInstagramFriend instagramFriend = new IGGInstagramFriend();
						JSONObject post = posts.getJSONObject(i);
						instagramFriend.userName = post.getString(TAG_USERNAME);
						instagramFriend.profilePicture = post.getString(TAG_PROFILE_PICTURE);
						instagramFriend.fullName = post.getString(TAG_FULL_NAME);
						instagramFriend.id = post.getString(TAG_ID);
						instagramFriends.add(instagramFriend);
						
					}
					System.out.println("jsonObject::" + jsonObject);
					requestListener.onFinished(IGGException.noneException(), instagramFriends);
				} catch (Exception exception) {
					LogUtils.e(TAG, "", exception);
					// Any failure, network or parsing, is reported as code "101" with a null list
					// rather than a partial one.
					requestListener.onFinished(IGGException.exception("101"), null);
				}
				return null;
			}
		}, null);
	}
	
	
}
