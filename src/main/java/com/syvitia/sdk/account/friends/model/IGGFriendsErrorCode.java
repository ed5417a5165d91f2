/*
 * Holds the string error codes for the friends feature, grouped by operation. Every code starts
 * with "31", the same value kept in FRIENDS_MODEL_CODE. The next two digits pick the operation,
 * from 01 (relationship check) to 08 (friends loader). The last two digits pick the failure kind:
 * 01 remote data, 02 business, 03 system network, 04 illegal parameter. For example, 310402 is the
 * business error of the add-friend group.
 */
package com.syvitia.sdk.account.friends.model;

/**
 * Final and made only of static constants, so callers read the codes directly without an instance.
 */
public final class IGGFriendsErrorCode {
    /**
     * Relationship check group, operation 01; the four codes of each group differ only in their
     * last two digits.
     */
    public static final String FRIENDS_CHECK_RELATIONSHIP_ERROR_FOR_REMOTE_DATA = "310101";
    public static final String FRIENDS_CHECK_RELATIONSHIP_ERROR_FOR_BUSINESS = "310102";
    public static final String FRIENDS_CHECK_RELATIONSHIP_ERROR_FOR_SYSTEM_NETWORK = "310103";
    public static final String FRIENDS_CHECK_RELATIONSHIP_ERROR_FOR_PARAM_ILLEGAL = "310104";
    
    /**
     * Friend profile query group, operation 02.
     */
    public static final String FRIENDS_QUERY_FRIEND_PROFILE_ERROR_FOR_REMOTE_DATA = "310201";
    public static final String FRIENDS_QUERY_FRIEND_PROFILE_ERROR_FOR_BUSINESS = "310202";
    public static final String FRIENDS_QUERY_FRIEND_PROFILE_ERROR_FOR_SYSTEM_NETWORK = "310203";
    public static final String FRIENDS_QUERY_FRIEND_PROFILE_ERROR_FOR_PARAM_ILLEGAL = "310204";
    
    /**
     * Remarks update group, operation 03.
     */
    public static final String FRIENDS_UPDATE_FRIEND_REMARKS_ERROR_FOR_REMOTE_DATA = "310301";
    public static final String FRIENDS_UPDATE_FRIEND_REMARKS_ERROR_FOR_BUSINESS = "310302";
    public static final String FRIENDS_UPDATE_FRIEND_REMARKS_ERROR_FOR_SYSTEM_NETWORK = "310303";
    public static final String FRIENDS_UPDATE_FRIEND_REMARKS_ERROR_FOR_PARAM_ILLEGAL = "310304";
    
    /**
     * Add friend group, operation 04.
     */
    public static final String FRIENDS_ADD_FRIEND_ERROR_FOR_REMOTE_DATA = "310401";
    public static final String FRIENDS_ADD_FRIEND_ERROR_FOR_BUSINESS = "310402";
    public static final String FRIENDS_ADD_FRIEND_ERROR_FOR_SYSTEM_NETWORK = "310403";
    public static final String FRIENDS_ADD_FRIEND_ERROR_FOR_PARAM_ILLEGAL = "310404";
    
    /**
     * Friend request processing group, operation 05.
     */
    public static final String FRIENDS_PROCESS_FRIEND_ERROR_FOR_REMOTE_DATA = "310501";
    public static final String FRIENDS_PROCESS_FRIEND_ERROR_FOR_BUSINESS = "310502";
    public static final String FRIENDS_PROCESS_FRIEND_ERROR_FOR_SYSTEM_NETWORK = "310503";
    public static final String FRIENDS_PROCESS_FRIEND_ERROR_FOR_PARAM_ILLEGAL = "310504";
    
    /**
     * Unfriend group, operation 06.
     */
    public static final String FRIENDS_UNFRIEND_ERROR_FOR_REMOTE_DATA = "310601";
    public static final String FRIENDS_UNFRIEND_ERROR_FOR_BUSINESS = "310602";
    public static final String FRIENDS_UNFRIEND_ERROR_FOR_SYSTEM_NETWORK = "310603";
    public static final String FRIENDS_UNFRIEND_ERROR_FOR_PARAM_ILLEGAL = "310604";
    
    /**
     * Friend request list loader group, operation 07.
     */
    public static final String FRIENDS_FRIEND_REQUESTS_LOADER_ERROR_FOR_REMOTE_DATA = "310701";
    public static final String FRIENDS_FRIEND_REQUESTS_LOADER_ERROR_FOR_BUSINESS = "310702";
    public static final String FRIENDS_FRIEND_REQUESTS_LOADER_ERROR_FOR_SYSTEM_NETWORK = "310703";
    public static final String FRIENDS_FRIEND_REQUESTS_LOADER_ERROR_FOR_PARAM_ILLEGAL = "310704";

    /**
     * Friends list loader group, operation 08.
     */
    public static final String FRIENDS_FRIENDS_LOADER_ERROR_FOR_REMOTE_DATA = "310801";
    public static final String FRIENDS_FRIENDS_LOADER_ERROR_FOR_BUSINESS = "310802";
    public static final String FRIENDS_FRIENDS_LOADER_ERROR_FOR_SYSTEM_NETWORK = "310803";
    public static final String FRIENDS_FRIENDS_LOADER_ERROR_FOR_PARAM_ILLEGAL = "310804";

    // model code
    public static final String FRIENDS_MODEL_CODE = "31";
}
