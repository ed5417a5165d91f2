/*
 * A plain holder for one incident report, filled through setters and read through getters. Scalar
 * fields are stored and returned as given. The four extra-field maps are kept as maps and turned
 * into JSON text by toJsonString only when their getters are called.
 */
package com.garbelix.sdk.incident;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Holds one incident report; only gid, deviceId and deviceMode are checked before sending, by
 * GPCIncidentCollector.saveIncident.
 */
public class GPCIncident {
	private String gid;                          // 参数含义：游戏号
	private String deviceId;                     // 参数含义：设备编号
	private String deviceMode;                   // 参数含义：设备型号
	private String userId;
	/**
	 * Defaults to 0 when setDevicePlatform is never called, since it is a primitive int.
	 */
	private int    devicePlatform;               // 参数含义：设备平台
	private String gameVersion;                  // 参数含义：游戏版本号
	private String summary;                      // 参数含义：异常摘要
	private String vcsVersion;
	private File   postFile;                     // 参数含义：用户附件
	/**
	 * The setters keep the caller's map itself, so entries changed after a setter call still show
	 * up in the JSON that the getter builds later.
	 */
	private HashMap<String, String> extraFields1; // 参数含义：用户自定义传递的字段
	private HashMap<String, String> extraFields2; // 参数含义：用户自定义传递的字段
	private HashMap<String, String> extraFields3; // 参数含义：用户自定义传递的字段
	private HashMap<String, String> extraFields4; // 参数含义：用户自定义传递的字段
	
	public String getGid() {
		return gid;
	}
	
	public void setGid(String gid) {
		this.gid = gid;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	
	public String getDeviceMode() {
		return deviceMode;
	}
	
	public void setDeviceMode(String deviceMode) {
		this.deviceMode = deviceMode;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public int getDevicePlatform() {
		return devicePlatform;
	}
	
	public void setDevicePlatform(int devicePlatform) {
		this.devicePlatform = devicePlatform;
	}
	
	public String getGameVersion() {
		return gameVersion;
	}
	
	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}
	
	
	public String getSummary() {
		return summary;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public String getVcsVersion() {
		return vcsVersion;
	}
	
	public void setVcsVersion(String vcsVersion) {
		this.vcsVersion = vcsVersion;
	}
	
	
	public File getPostFile() {
		return postFile;
	}
	public void setPostFile(File postFile) {
		this.postFile = postFile;
	}
	/**
	 * Returns JSON text rather than the map, so the setter and getter types differ; a null map
	 * gives null, which the service leaves out.
	 */
	public String getExtraFields1() {
		return toJsonString(extraFields1);
	}
	public void setExtraFields1(HashMap<String, String> extraFields1) {
		this.extraFields1 = extraFields1;
	}
	
	public String getExtraFields2() {
		return toJsonString(extraFields2);
	}
	public void setExtraFields2(HashMap<String, String> extraFields2) {
		this.extraFields2 = extraFields2;
	}
	
	public String getExtraFields3() {
		return toJsonString(extraFields3);
	}

	public void setExtraFields3(HashMap<String, String> extraFields3) {
		this.extraFields3 = extraFields3;
	}

	public String getExtraFields4() {
		return toJsonString(extraFields4);
	}

	public void setExtraFields4(HashMap<String, String> extraFields4) {
		this.extraFields4 = extraFields4;
	}
	
	/**
	 * Serializes at call time, so two calls can give different text if the map changed in between.
	 * An empty map gives {} and a map with one entry k to v gives {"k":"v"}.
	 */
	private static String toJsonString(HashMap<String, String> map) {
		return map == null ? null : new JSONObject(map).toString();
	}
}
