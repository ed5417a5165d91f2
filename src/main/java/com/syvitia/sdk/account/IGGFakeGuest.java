/*
 * Guest account built from a checked domain and subject plus the guest device id. The constructor
 * validates both through their setters. getIdentifier hashes the readable string once with MD5,
 * lowercases it and caches it in the inherited field. The readable string holds the current time,
 * so only that first hash fixes the identifier, and later readable strings no longer affect it.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * <p>
 * 说明：指定的第三方客户端标识符生成的假游客用户
 * </p>
 * 
 */
public final class IGGFakeGuest extends IGGGuest {

	public static final String TAG = "IGGFakeGuest";

	protected String domain;
	protected String subject;

	/**
	 * 创建假游客用户
	 */
	public static IGGFakeGuest quickCreate(String domain, String subject) throws Exception {
		return new IGGFakeGuest(domain, subject);
	}

	public IGGFakeGuest(String domain, String subject) throws Exception {
		setDomain(domain);
		setSubject(subject);
	}

	public void setDomain(String domain) throws Exception {

		// domain 为 xx.xxx 的格式（由字母、数字与"-"组成，不区分大小写）
		Pattern domainPattern = Pattern.compile("^[a-z]{2,5}\\.[a-z0-9\\-]+$", Pattern.CASE_INSENSITIVE);

		// The anchors make find() test the whole string: "ab.cd-1" passes, while "a.b" fails
		// because two to five letters must come before the dot.
		boolean validDomain = domainPattern.matcher(domain).find();

		if (!validDomain) {
			throw new Exception("Invalid domain with wrong format");
		}

		this.domain = domain;
	}

	public void setSubject(String subject) throws Exception {

		// subject为 产品名 由字母、数字与"-"组成（不区分大小写）
		Pattern subjectPattern = Pattern.compile("^[a-z0-9\\-]+$", Pattern.CASE_INSENSITIVE);

		// Letters, digits and hyphens, at least one character: "my-game2" passes, "my game" fails.
		boolean validSubject = subjectPattern.matcher(subject).find();

		if (!validSubject) {
			throw new Exception("Invalid subject with wrong format");
		}

		this.subject = subject;
	}

	public String getDomain() {
		return domain;
	}

	public String getSubject() {
		return subject;
	}

	@Override
	public String getIdentifier() throws Exception {

		// Once cached, the hash is returned without reading the device id or the time again.
		if (null == identifier) {
			String readableIdentifier = getReadableIdentifier();
			if (readableIdentifier == null) {
				throw new Exception("IGGSDK.sharedInstance().getDeviceRegisterId() return NULL");
			}
			LogUtils.i(TAG, "Source of identifier is: " + readableIdentifier);

			identifier = new MD5().getMD5ofStr(readableIdentifier).toLowerCase(Locale.US);

		}

		return identifier;
	}

	@Override
	public void setIdentifier(String identifier) throws Exception {

		LogUtils.w(TAG, "setIdentifier is not supported in IGGFreshFakeGuest");

	}

	/**
	 * 用于生成identifier的String。identifier生成后会被缓存，之后不再变化。
	 * 
	 * <p>
	 * 由domain、subject及IGGSDK唯一设备标识(deviceGUID)与timestamp组成:
	 * <ul>
	 * <li>deviceGUID默认为SDK生成设备唯一标识符GUID(Global Unique Identifier)</li>
	 * </ul>
	 * 
	 */
	@Override
	public String getReadableIdentifier() {

		String deviceGUID = ModulesManager.dataCenterModule().getGuestDeviceId();
		// Example shape: domain "ab.cd" and subject "game" give "ab.cd.game.<device id>.<millis>";
		// a null device id is formatted as "null".
		return String.format("%s.%s.%s.%s", domain, subject, deviceGUID, System.currentTimeMillis());
	}

}
