/*
 * Base guest account whose readable form, getter and setter all share one identifier field, which
 * is null until set; subclasses override these to derive the identifier elsewhere.
 */
package com.syvitia.sdk.account;

/**
 * <p>
 * 说明：游客用户基类
 * </p>
 * 
 */
public class IGGGuest {

	public static final String TAG = "IGGGuest";

	protected String identifier = null;

	/**
	 * 人读的游客用户identifier，方便日志，错误应答等阅读
	 */
	public String getReadableIdentifier() {

		return identifier;
	}

	/**
	 * 游客用户identifier
	 */
	public String getIdentifier() throws Exception {

		return identifier;
	}

	/**
	 * 设置用户identifier
	 * 
	 * @param identifier
	 *            用户identifier
	 */
	public void setIdentifier(String identifier) throws Exception {

		this.identifier = identifier;
	}
}
