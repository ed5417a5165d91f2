package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.model.IGGFriendRequest;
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
 * IGGSDK friend request list model.
 * 
 * <p>
 * To get an object of this class, call {@link IGGFriends#makeFriendRequestsLoaderWithPageSize}.
 * 
 */
public class IGGFriendRequestsLoader {
	private static final String TAG = "IGGFriendRequestsLoader";
	private IGGFriendsPaging paging = new IGGFriendsPaging();
	private FriendsService service;

	IGGFriendRequestsLoader(int pageSize, FriendsService service) {
		paging.setPageSize(pageSize);
		this.service = service;
	}

	/**
	 * Goto the specified page of friend requests
	 * 
	 * @param page Page to load
	 * @param callback The callback object to notify the application when operation is complete.
	 */
	public void loadPage(int page, OnLoadPageCallback callback) {
		fetchPage(page, paging.getPageSize(), callback);
	}
	
	/**
	 * Go to the previous page of friend requests
	 * 
	 * @param callback The callback object to notify the application when operation is complete.
	 */
	public void loadPreviousPage(OnLoadPageCallback callback) {
		int p = paging.getCurrent() - 1;
		// Page numbers are 1-based, so stepping back from page 1 stays on page 1.
		p = p <= 0 ? 1 : p;
		// For an unloaded loader this clamp uses whatever page amount paging holds before any page
		// has been fetched, so it can pull p below 1.
		p = p > paging.getPageAmount() ? paging.getPageAmount() : p;
		fetchPage(p, paging.getPageSize(), callback);
	}
	
	/**
	 * Go to the next page of friend requests
	 * 
	 * @param callback The callback object to notify the application when operation is complete.
	 */
	public void loadNextPage(OnLoadPageCallback callback) {
		int p = paging.getCurrent() + 1;
		p = p <= 0 ? 1 : p;
		// Next page never passes the last known page; on the last page this reloads it.
		p = p > paging.getPageAmount() ? paging.getPageAmount() : p;
		fetchPage(p, paging.getPageSize(), callback);
	}
	
	/**
	 * Every outcome reaches the callback exactly once; failures pass the live paging object and a
	 * null list.
	 */
	private void fetchPage(int current, int pageSize, OnLoadPageCallback callback) {
		service.getRequestList(current, pageSize, new DefaultCallback() {
			@Override
			public String getIllegalRequestParamErrorCode() {
				return "310704";
			}

			@Override
			public String getModelSystemNetworkErrorCode() {
				return "310703";
			}

			@Override
			public String getBusinessErrorCode() {
				return "310702";
			}

			@Override
			public String getDataFormatErrorCode() {
				return "310701";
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
				// A missing or null listData is a format failure with detail 5000, while a JSON
				// parse failure below uses 5001.
				if (jsonObject.isNull("listData")) {
					callback.onComplete(
							IGGExceptionUtils.instantiatedIGGException("310701", "20", 5000),
							paging, null);

					return;
				}

				try {
					List<IGGFriendRequest> records = new ArrayList<IGGFriendRequest>();
					JSONArray listData = jsonObject.getJSONArray("listData");
					for (int i = 0; i < listData.length(); i++) {
						JSONObject obj = listData.getJSONObject(i);
						IGGFriendRequest request = new IGGFriendRequest();
						request.parseFromJsonObject(obj);

						records.add(request);
					}
					// A non-positive requested page is sent as is but never stored as the current
					// page.
					if (current > 0)
					    paging.setCurrent(current);
					int amount = jsonObject.optInt("totalCount");
					paging.setFriendsAmount(amount);
					// Ceiling division: 25 requests at page size 10 give 2 + 1 = 3 pages. A page
					// size of 0 throws ArithmeticException here.
					int pageAmount = amount/paging.getPageSize();
					pageAmount = amount % paging.getPageSize() != 0 ? pageAmount + 1 : pageAmount;
					// A total of 0 leaves the previous page amount in place, so paging never
					// records zero pages.
					if (pageAmount > 0) paging.setPageAmount(pageAmount);
					// The caller gets a copy on success, so changes to it do not alter this
					// loader's paging state.
					IGGFriendsPaging result = new IGGFriendsPaging(paging);
					callback.onComplete(IGGException.noneException(), result, records);
				} catch (JSONException e) {
					LogUtils.e(TAG, "", e);
					callback.onComplete(
							IGGExceptionUtils.instantiatedIGGException("310701", "20", 5001),
							paging, null);
				}
			}
		});
	}
	
	/**
	 * Notification that friend requests page of the {@link IGGFriendRequestsLoader#loadPage(int, OnLoadPageCallback)}, {@link IGGFriendRequestsLoader#loadPreviousPage(OnLoadPageCallback)} and {@link IGGFriendRequestsLoader#loadNextPage(OnLoadPageCallback)} is complete.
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
	     * @param requests
	     *            A list of {@link IGGFriendRequest} object
	     */
	    public void onComplete(IGGException exception, IGGFriendsPaging paging, List<IGGFriendRequest> requests);
	}
}
