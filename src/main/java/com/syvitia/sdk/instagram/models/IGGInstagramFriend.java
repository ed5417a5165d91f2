package com.syvitia.sdk.instagram.models;

/**
 * One account the signed-in Instagram user follows.
 */
public class IGGInstagramFriend {
	/**
	 * Public fields, all null until filled; nothing here checks them.
	 */
	public String userName;
	public String fullName;
	public String id;
	public String profilePicture;
}
