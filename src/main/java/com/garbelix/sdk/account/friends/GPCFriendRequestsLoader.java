/*
 * Fetches pages of friend requests from FriendsService.getRequestList and keeps paging state
 * between calls. loadPage, loadPreviousPage and loadNextPage each choose a page number and pass it
 * to requestPage. Its callback parses listData into IGGFriendRequest objects, updates the shared
 * paging object (current page, total count, page amount) and then reports through
 * OnLoadPageCallback. Because paging persists, previous and next navigation depends on the last
 * successful load. Results come only through the callback.
 */
package com.garbelix.sdk.account.friends;

import com.syvitia.sdk.account.friends.model.IGGFriendRequest;
import com.garbelix.sdk.account.friends.model.GPCFriendsPaging;
import com.garbelix.sdk.account.friends.service.DefaultCallback;
import com.garbelix.sdk.account.friends.service.FriendsService;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPCFriendRequestsLoader {

    private static final String TAG = "FriendRequestsLoader";

    /**
     * Page size is fixed at construction. The current page and page amount change only after a
     * fully parsed success.
     */
    private GPCFriendsPaging paging = new GPCFriendsPaging();
    private FriendsService friendsService;

    public interface OnLoadPageCallback {
        void onComplete(GPCException exception, GPCFriendsPaging paging,
                        List<IGGFriendRequest> requestList);
    }

    /**
     * Package-private, so only code in this package can create a loader.
     */
    GPCFriendRequestsLoader(int pageSize, FriendsService service) {
        this.paging.setPageSize(pageSize);
        this.friendsService = service;
    }

    /**
     * The page is sent as given; a value of 0 or less is still requested but never becomes the
     * current page.
     */
    public void loadPage(int page, final OnLoadPageCallback callback) {
        requestPage(page, paging.getPageSize(), callback);
    }

    public void loadPreviousPage(final OnLoadPageCallback callback) {
        // Lower bound first: when current is 1, the result 0 becomes 1.
        int newPage = paging.getCurrent() - 1;
        if (newPage <= 0) {
            newPage = 1;
        }
        // The upper clamp runs after the lower one, so it wins whenever page amount is below 1.
        if (newPage > paging.getPageAmount()) {
            newPage = paging.getPageAmount();
        }
        requestPage(newPage, paging.getPageSize(), callback);
    }

    public void loadNextPage(final OnLoadPageCallback callback) {
        // Example: with current 3 and page amount 3, the result 4 is clamped back to 3, so the
        // last page is requested again.
        int newPage = paging.getCurrent() + 1;
        if (newPage <= 0) {
            newPage = 1;
        }
        if (newPage > paging.getPageAmount()) {
            newPage = paging.getPageAmount();
        }
        requestPage(newPage, paging.getPageSize(), callback);
    }

    private void requestPage(final int newPage, int pageSize, final OnLoadPageCallback callback) {
        friendsService.getRequestList(newPage, pageSize, new DefaultCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                // A missing or null listData reports the data-format code with 5000 and a null
                // list, and leaves paging untouched.
                if (json.isNull("listData")) {
                    callback.onComplete(GPCExceptionUtils.instantiatedException("310701", "20", 5000), paging, null);
                    return;
                }
                try {
                    List<IGGFriendRequest> requestList = new ArrayList<>();
                    JSONArray listData = json.getJSONArray("listData");
                    for (int index = 0; index < listData.length(); index++) {
                        JSONObject listItem = listData.getJSONObject(index);

                        IGGFriendRequest request = new IGGFriendRequest();
                        request.parseFromJsonObject(listItem);
                        requestList.add(request);
                    }

                    // This guard keeps a request for page 0 or below from becoming the current
                    // page.
                    if (newPage > 0) {
                        paging.setCurrent(newPage);
                    }

                    // optInt returns 0 when totalCount is absent.
                    int friendsAmount = json.optInt("totalCount");
                    paging.setFriendsAmount(friendsAmount);

                    // Ceiling division: totalCount 45 with pageSize 20 gives 2, remainder 5, so 3.
                    // A page size of zero would throw here.
                    int pageAmount = friendsAmount / paging.getPageSize();
                    if (friendsAmount % paging.getPageSize() != 0) {
                        pageAmount++;
                    }
                    // A total of 0 yields 0 pages, which is not stored, so the previous page
                    // amount is kept.
                    if (pageAmount > 0) {
                        paging.setPageAmount(pageAmount);
                    }

                    // A successful load passes a new object built from paging; the error paths
                    // pass the shared instance itself.
                    GPCFriendsPaging providedPaging = new GPCFriendsPaging(paging);
                    callback.onComplete(GPCException.noneException(), providedPaging, requestList);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    callback.onComplete(GPCExceptionUtils.instantiatedException("310701", "20", 5001), paging, null);
                }
            }

            @Override
            public void onError(GPCException error) {
                callback.onComplete(error, paging, null);
            }

            @Override
            public void onConnectionError(GPCException error) {
                callback.onComplete(error, paging, null);
            }

            // The four codes below are handed to DefaultCallback; 310701 also prefixes the
            // exceptions built above.
            @Override
            public String getDataFormatErrorCode() {
                return "310701";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310702";
            }

            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310703";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310704";
            }

        });
    }

}
