package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.model.IGGFriend;
import com.syvitia.sdk.account.friends.model.IGGFriendsPaging;
import com.syvitia.sdk.account.friends.service.DefaultCallback;
import com.syvitia.sdk.account.friends.service.FriendsService;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IGGSDK friend list model.
 * 
 * <p>
 * To get an object of this class, call {@link IGGFriends#makeFriendsLoaderWithPageSize}.
 * 
 */
public class IGGFriendsLoader {
	private static final String TAG = "IGGFriendsLoader";
	private IGGFriendsPaging paging = new IGGFriendsPaging();
	private FriendsService service;

	IGGFriendsLoader(int pageSize, FriendsService service) {
		paging.setPageSize(pageSize);
		this.service = service;
	}

	/**
	 * Goto the specified page of friends
	 * 
	 * @param page Page to load
	 * @param callback The callback object to notify the application when operation is complete.
	 */
	public void loadPage(int page, OnLoadPageCallback callback) {
		fetchPage(page, paging.getPageSize(), callback);
	}
	
	/**
	 * Go to the previous page of friends
	 * 
	 * @param callback The callback object to notify the application when operation is complete.
	 */
	public void loadPreviousPage(OnLoadPageCallback callback) {
		int p = paging.getCurrent() - 1;
		p = p <= 0 ? 1 : p;
		// The page amount only changes after a load with a nonzero total, so before the first load
		// this clamps against its starting value.
		p = p > paging.getPageAmount() ? paging.getPageAmount() : p;
		fetchPage(p, paging.getPageSize(), callback);
	}
	
	/**
	 * Go to the next page of friends
	 * 
	 * @param callback The callback object to notify the application when operation is complete.
	 */
	public void loadNextPage(OnLoadPageCallback callback) {
		int p = paging.getCurrent() + 1;
		p = p <= 0 ? 1 : p;
		// Stepping forward stops at the last known page, which turns a call on the final page into
		// a reload of it.
		p = p > paging.getPageAmount() ? paging.getPageAmount() : p;
		fetchPage(p, paging.getPageSize(), callback);
	}
	
	/**
	 * The callback always fires once; error paths pass the loader's own live paging object, while
	 * success passes a copy.
	 */
	private void fetchPage(int current, int pageSize, OnLoadPageCallback callback) {
		service.getRelationList(current, pageSize, new DefaultCallback() {
			@Override
			public String getIllegalRequestParamErrorCode() {
				return "310804";
			}
			
			@Override
			public String getModelSystemNetworkErrorCode() {
				return "310803";
			}
			
			@Override
			public String getDataFormatErrorCode() {
				return "310801";
			}
			
			@Override
			public String getBusinessErrorCode() {
				return "310802";
			}
			
			@Override
			public void onError(IGGException error) {
				callback.onComplete(error, paging, null);
			}

			@Override
			public void onConnectionError(IGGException error) {
				callback.onComplete(error, paging, null);
			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// A null or absent listData gives detail 5000, and a parse failure inside the loop
				// gives 5001.
				if (jsonObject.isNull("listData")) {
					callback.onComplete(
							IGGExceptionUtils.instantiatedIGGException("310801", "20", 5000),
							paging, null);
					return;
				}
				try {
					List<IGGFriend> records = new ArrayList<IGGFriend>();
					JSONArray listData = jsonObject.getJSONArray("listData");
					for (int i = 0; i < listData.length(); i++) {
						JSONObject obj = listData.getJSONObject(i);
						IGGFriend fri = new IGGFriend();
						fri.parseFromJsonObject(obj);
						records.add(fri);
					}
					// Pages of 0 or below are still requested, but the stored current page stays
					// unchanged.
					if (current > 0)
					    paging.setCurrent(current);
					int amount = jsonObject.optInt("totalCount");
					paging.setFriendsAmount(amount);
					// Ceiling division: a total of 41 friends at page size 20 gives 2 + 1 = 3
					// pages. A page size of 0 throws here.
					int pageAmount = amount/paging.getPageSize();
					pageAmount = amount % paging.getPageSize() != 0 ? pageAmount + 1 : pageAmount;
					// A zero total keeps the old page amount rather than setting it to 0.
					if (pageAmount > 0) paging.setPageAmount(pageAmount);
					IGGFriendsPaging result = new IGGFriendsPaging(paging);
					callback.onComplete(IGGException.noneException(), result, records);
				} catch (JSONException e) {
					LogUtils.e(TAG, "", e);
					callback.onComplete(
							IGGExceptionUtils.instantiatedIGGException("310801", "20", 5001),
							paging, null);
				}
			}
		});
	}
	
	/**
	 * Notification that friend list page of the {@link IGGFriendsLoader#loadPage(int, OnLoadPageCallback)}, {@link IGGFriendsLoader#loadPreviousPage(OnLoadPageCallback)} and {@link IGGFriendsLoader#loadNextPage(OnLoadPageCallback)} is complete.
	 * 
	 */
	public interface OnLoadPageCallback {
	    /**
	     * Callback when result is ready.
	     * 
	     * @param exception
	     *            Exception object
	     * @param paging
	     * 	          Paging object, contains page information
	     * @param friends
	     *            A list of {@link IGGFriend} object
	     */
	    public void onComplete(IGGException exception, IGGFriendsPaging paging, List<IGGFriend> friends);
	}
}
