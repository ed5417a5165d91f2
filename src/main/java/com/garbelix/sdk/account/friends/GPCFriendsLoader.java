/*
 * Fetches pages of friends from FriendsService.getRelationList and tracks paging state across
 * calls. All three load methods pick a page and go through requestPage, whose callback parses
 * listData into IGGFriend objects, updates the shared paging object and reports through
 * OnLoadPageCallback. Because paging persists between calls, loadPreviousPage and loadNextPage
 * work from the last successful load. The loader is built only inside its package, with a fixed
 * page size.
 */
package com.garbelix.sdk.account.friends;

import com.syvitia.sdk.account.friends.model.IGGFriend;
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

public class GPCFriendsLoader {

    private static final String TAG = "IGGFriendsLoader";

    /**
     * The current page, friend total and page amount change only after a successful parse.
     */
    private GPCFriendsPaging paging = new GPCFriendsPaging();
    private FriendsService friendsService;

    public interface OnLoadPageCallback {
        void onComplete(GPCException exception, GPCFriendsPaging paging,
                        List<IGGFriend> friendList);
    }

    GPCFriendsLoader(int pageSize, FriendsService service) {
        this.paging.setPageSize(pageSize);
        this.friendsService = service;
    }

    /**
     * The page is sent unchecked; a value of 0 or less is requested but never becomes current.
     */
    public void loadPage(int page, final OnLoadPageCallback callback) {
        requestPage(page, paging.getPageSize(), callback);
    }

    public void loadPreviousPage(final OnLoadPageCallback callback) {
        // Example: when current is 1, the result 0 is raised to 1.
        int newPage = paging.getCurrent() - 1;
        if (newPage <= 0) {
            newPage = 1;
        }
        // This upper clamp runs after the lower one, so it decides the result whenever page amount
        // is below 1.
        if (newPage > paging.getPageAmount()) {
            newPage = paging.getPageAmount();
        }
        requestPage(newPage, paging.getPageSize(), callback);
    }

    public void loadNextPage(final OnLoadPageCallback callback) {
        // Example: with current 2 and page amount 2, the result 3 is clamped to 2, so the last
        // page is requested again.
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
        friendsService.getRelationList(newPage, pageSize, new DefaultCallback() {

            @Override
            public void onSuccess(JSONObject json) {
                // A null or absent listData reports the data-format code with 5000 and a null
                // list, and leaves paging unchanged.
                if (json.isNull("listData")) {
                    callback.onComplete(GPCExceptionUtils.instantiatedException("310801", "20", 5000), paging, null);
                    return;
                }
                try {
                    List<IGGFriend> friendList = new ArrayList<>();
                    JSONArray listData = json.getJSONArray("listData");
                    for (int index = 0; index < listData.length(); index++) {
                        JSONObject listItem = listData.getJSONObject(index);

                        IGGFriend friend = new IGGFriend();
                        friend.parseFromJsonObject(listItem);
                        friendList.add(friend);
                    }

                    // Only a positive page number is recorded as current.
                    if (newPage > 0) {
                        paging.setCurrent(newPage);
                    }

                    // An absent totalCount reads as 0.
                    int friendsAmount = json.optInt("totalCount");
                    paging.setFriendsAmount(friendsAmount);

                    // Rounds up: totalCount 41 with pageSize 10 gives 4, remainder 1, so 5 pages.
                    // The page size must be nonzero for this division.
                    int pageAmount = friendsAmount / paging.getPageSize();
                    if (friendsAmount % paging.getPageSize() != 0) {
                        pageAmount++;
                    }
                    // When the total is 0, the page amount keeps its earlier value.
                    if (pageAmount > 0) {
                        paging.setPageAmount(pageAmount);
                    }

                    // Callers get a new paging object on success and the shared instance on every
                    // error path.
                    GPCFriendsPaging providedPaging = new GPCFriendsPaging(paging);
                    callback.onComplete(GPCException.noneException(), providedPaging, friendList);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    callback.onComplete(GPCExceptionUtils.instantiatedException("310801", "20", 5001), paging, null);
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

            // The four codes below are given to DefaultCallback; 310801 also prefixes this
            // loader's own exceptions.
            @Override
            public String getDataFormatErrorCode() {
                return "310801";
            }

            @Override
            public String getBusinessErrorCode() {
                return "310802";
            }

            @Override
            public String getModelSystemNetworkErrorCode() {
                return "310803";
            }

            @Override
            public String getIllegalRequestParamErrorCode() {
                return "310804";
            }

        });
    }

}
