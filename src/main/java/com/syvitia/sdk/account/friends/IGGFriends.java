package com.syvitia.sdk.account.friends;

import com.syvitia.sdk.account.friends.model.IGGFriend;
import com.syvitia.sdk.account.friends.model.IGGFriendRequestAction;
import com.syvitia.sdk.account.friends.service.DefaultCallback;
import com.syvitia.sdk.account.friends.service.FriendsDefaultCompatProxy;
import com.syvitia.sdk.account.friends.service.FriendsService;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IGGSDK friend module.
 * 
 */
public class IGGFriends {
	private static final String TAG = "IGGFriends";

	/**
	 * One service is shared with every loader made by this instance, so a proxy set later affects
	 * loaders made earlier.
	 */
	private FriendsService service;

	/**
	 * 初始化IGG用户朋友接口入口实例，进行提供服务封装实例的准备，以及提供必要共享的兼容代理实例
	 */
	public IGGFriends() {
		//初始化好兼容代理实例，后续可提供其他指定的兼容代理实例
		FriendsDefaultCompatProxy proxy = new FriendsDefaultCompatProxy();

		//初始化提供服务逻辑封装实例
		service = new FriendsService(proxy);
	}

	/**
	 * 提供一个兼容代理实例用于替代原有兼容代理，自行提供必要的共享参数，以及兼容服务调用
	 *
	 * @param proxy 所提供的兼容代理实例
	 */
	public void setIGGFriendsProxy(IGGFriendsCompatProxy proxy){
		// This replaces the proxy inside the shared service, so it applies to later calls from
		// this object and from loaders it made before.
		service.setIGGFriendsProxy(proxy);
	}

	/**
	 * Make a {@link IGGFriendsLoader} object.
	 * 
	 * @param pageSize A size of paging page
	 * @return A {@link IGGFriendsLoader} object
	 */
	public IGGFriendsLoader makeFriendsLoaderWithPageSize(int pageSize) {
		// The loader keeps its own paging state; separate loaders do not share page positions.
		return new IGGFriendsLoader(pageSize, service);
	};

	/**
	 * Make a {@link IGGFriendRequestsLoader} object.
	 * 
	 * @param pageSize A size of paging page
	 * @return A {@link IGGFriendRequestsLoader} object
	 */
	public IGGFriendRequestsLoader makeFriendRequestsLoaderWithPageSize(int pageSize) {
		return new IGGFriendRequestsLoader(pageSize, service);
	};
	
	/**
	 * Check if a player is friend.
	 * 
	 * @param iggId IGG Id of target player
	 * @param callback The callback object to notify the application when operation is complete.
	 */
	public void checkRelationshipWithTarget(String iggId, final OnCheckRelationshipWithTargetCallback callback) {
		// Error codes 310101 to 310104 belong to this call; each operation below uses its own
		// 310x0y block.
		service.isRelationExist(iggId, new DefaultCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// A missing or null exist field is reported as a format error with detail 5000 and
				// isFriend false.
				if (!jsonObject.isNull("exist")) {
					try {
						int exist = jsonObject.getInt("exist");
						// Only 0 means not friends; any other integer counts as a friendship.
						if (exist == 0) {
							callback.onComplete(IGGException.noneException(), false);
						} else {
							callback.onComplete(IGGException.noneException(), true);
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "", e);
						callback.onComplete(
								IGGExceptionUtils.instantiatedIGGException("310101", "20", 5001), 
								false);
					}
				} else {
					callback.onComplete(
							IGGExceptionUtils.instantiatedIGGException("310101", "20", 5000), 
							false);
				}
			}

			@Override
			public void onError(IGGException error) {
				callback.onComplete(error, false);
			}

			@Override
			public void onConnectionError(IGGException error) {
				callback.onComplete(error, false);
			}

			@Override
			public String getIllegalRequestParamErrorCode() {
				return "310104";
			}

			@Override
			public String getModelSystemNetworkErrorCode() {
				return "310103";
			}

			@Override
			public String getBusinessErrorCode() {
				return "310102";
			}

			@Override
			public String getDataFormatErrorCode() {
				return "310101";
			}
		});
	}

	/**
	 * Query IGG profile of a player.
	 * 
	 * @param iggId IGG Id of target player
	 * @param callback The callback object to notify the application when operation is complete.
	 */
	public void queryFriendProfile(String iggId, final OnQueryFriendProfileCallback callback) {
		service.getFriendInfo(iggId, new DefaultCallback() {			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				IGGFriend friendProfile = new IGGFriend();
				// This checks the serialised length of a parsed object, and even an empty
				// JSONObject serialises to a nonempty string.
				if (jsonObject.toString().length() == 0) {
					callback.onComplete(
							IGGExceptionUtils.instantiatedIGGException("310201", "20", 5000), 
							null);
				} else {
					try {
						// The profile is passed on only after a full parse, so a JSON failure
						// never hands out a partly filled profile.
						friendProfile.parseFromJsonObject(jsonObject);
						callback.onComplete(IGGException.noneException(), friendProfile);
					} catch (JSONException e) {
						LogUtils.e(TAG, "", e);
						callback.onComplete(
								IGGExceptionUtils.instantiatedIGGException("310201", "20", 5001), 
								null);
					}
				}
			}

			@Override
			public void onError(IGGException error) {
				callback.onComplete(error, null);
			}

			@Override
			public void onConnectionError(IGGException error) {
				callback.onComplete(error, null);
			}

			@Override
			public String getModelSystemNetworkErrorCode() {
				return "310203";
			}

			@Override
			public String getIllegalRequestParamErrorCode() {
				return "310204";
			}

			@Override
			public String getDataFormatErrorCode() {
				return "310201";
			}

			@Override
			public String getBusinessErrorCode() {
				return "310202";
			}
		});
	}
	
	/**
	 * Update comments of friend.
	 * 
	 * @param iggId IGG Id of friend
	 * @param memo Comments of friend
	 * @param callback The callback object to notify the application when operation is complete.
	 */
	public void updateFriendRemarks(String iggId, String memo, final OnUpdateFriendRemarksCallback callback) {
		service.updateFriendInfo(iggId, memo, new DefaultCallback() {
			@Override
			public void onError(IGGException error) {
				callback.onComplete(error);
			}
			
			@Override
			public void onConnectionError(IGGException error) {
				callback.onComplete(error);
			}
			
			// Success needs nothing from the response body; the service decides what counts as
			// success.
			@Override
			public void onSuccess(JSONObject jsonObject) {
				callback.onComplete(IGGException.noneException());
			}

			@Override
			public String getModelSystemNetworkErrorCode() {
				return "310303";
			}

			@Override
			public String getIllegalRequestParamErrorCode() {
				return "310304";
			}

			@Override
			public String getDataFormatErrorCode() {
				return "310301";
			}

			@Override
			public String getBusinessErrorCode() {
				return "310302";
			}
		});
	}
	
	/**
	 * Create a friend request.
	 * 
	 * @param iggId IGG Id of target player
	 * @param remarks Comments of target player
	 * @param message Greetings message
	 * @param callback The callback object to notify the application when operation is complete.
	 * 
	 */
	public void addFriend(String iggId, String remarks, String message, final OnAddFriendCallback callback) {
		// The service takes message before remarks, the reverse of this method's parameter order.
		service.createRequest(iggId, message, remarks, new DefaultCallback() {
			@Override
			public void onError(IGGException error) {
				callback.onComplete(error);
			}
			
			@Override
			public void onConnectionError(IGGException error) {
				callback.onComplete(error);
			}
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				callback.onComplete(IGGException.noneException());
			}

			@Override
			public String getModelSystemNetworkErrorCode() {
				return "310403";
			}

			@Override
			public String getIllegalRequestParamErrorCode() {
				return "310404";
			}

			@Override
			public String getDataFormatErrorCode() {
				return "310401";
			}

			@Override
			public String getBusinessErrorCode() {
				return "310402";
			}
		});
	}
	
	/**
	 * Process a friend request.
	 * 
	 * @param requestId IGG Id of the player who sent the friend request
	 * @param action Action to take on the friend request
	 * @param message Greetings message
	 * @param callback The callback object to notify the application when operation is complete.
	 */
	public void processFriendRequest(String requestId, IGGFriendRequestAction action, String message, final OnProcessFriendRequestCallback callback) {
		// The enum is passed on as its action value, so only values that IGGFriendRequestAction
		// defines can be sent.
		service.dealRequest(requestId, action.getAction(), message, new DefaultCallback() {
			@Override
			public void onError(IGGException error) {
				callback.onComplete(error);
			}
			
			@Override
			public void onConnectionError(IGGException error) {
				callback.onComplete(error);
			}
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				callback.onComplete(IGGException.noneException());
			}

			@Override
			public String getModelSystemNetworkErrorCode() {
				return "310503";
			}

			@Override
			public String getIllegalRequestParamErrorCode() {
				return "310504";
			}

			@Override
			public String getDataFormatErrorCode() {
				return "310501";
			}

			@Override
			public String getBusinessErrorCode() {
				return "310502";
			}
		});
	}
	
	/**
	 * Delete a friend.
	 * 
	 * @param iggId IGG Id of the player
	 * @param all Defines whether mutual deletion. false – Delete individually. true – Mutual deletion.
	 * @param callback The callback object to notify the application when operation is complete.
	 */
	public void unfriend(String iggId, boolean all, final OnUnfriendCallback callback) {
		// Mutual deletion is sent as 1 and one-sided deletion as 0.
		service.deleteRelation(iggId, all ? 1 : 0, new DefaultCallback() {
			@Override
			public void onError(IGGException error) {
				callback.onComplete(error);
			}
			
			@Override
			public void onConnectionError(IGGException error) {
				callback.onComplete(error);
			}
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				callback.onComplete(IGGException.noneException());
			}
			
			@Override
			public String getModelSystemNetworkErrorCode() {
				return "310603";
			}

			@Override
			public String getIllegalRequestParamErrorCode() {
				return "310604";
			}

			@Override
			public String getDataFormatErrorCode() {
				return "310601";
			}

			@Override
			public String getBusinessErrorCode() {
				return "310602";
			}
		});
	}

	/**
	 * Completion of checking if a player is friend.
	 * 
	 */
	public interface OnCheckRelationshipWithTargetCallback {
		/**
		 * Callback when result is ready.
		 * 
		 * @param exception Exception object
		 * @param isFriend true the player is a friend. false not a friend
		 */
		public void onComplete(IGGException exception, boolean isFriend);
	}
	
	/**
	 * Completion of queryFriendProfile method.
	 * 
	 */
	public interface OnQueryFriendProfileCallback {
	    /**
		 * Callback when result is ready.
		 * 
		 * @param exception Exception object
		 * @param profileItem A model of {@link IGGFriend} object
		 */
	    public void onComplete(IGGException exception, IGGFriend profileItem);
	}
	/**
	 * Completion of updateFriendRemarks method.
	 * 
	 */
	public interface OnUpdateFriendRemarksCallback {
	    /**
	     * Callback when result is ready.
	     * 
	     * @param exception Exception object
	     */
	    public void onComplete(IGGException exception);
	}
	/**
	 * Completion of addFriend method.
	 * 
	 */
	public interface OnAddFriendCallback {
	    /**
	     * Callback when result is ready.
	     * 
	     * @param exception Exception object
	     */
	    public void onComplete(IGGException exception);
	 }	
	/**
	 * Completion of processFriendRequest method.
	 * 
	 */
	public interface OnProcessFriendRequestCallback {
	    /**
	     * Callback when result is ready.
	     * 
	     * @param exception Exception object
	     */
	    public void onComplete(IGGException exception);
	}	
	/**
	 * Completion of unfriend method.
	 * 
	 */
	public interface OnUnfriendCallback {
	    /**
	     * Callback when result is ready.
	     * @param exception Exception object
	     */
	    public void onComplete(IGGException exception);
	}

}
