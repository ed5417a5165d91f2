/*
 * Reports a time length as a semicolon-separated key=value body, marked for immediate sending. The
 * length comes from the constructor. getBody adds login, network and time data and saves the
 * context, which addOtherHeadData uses when replacing the header's version entry with a fixed
 * value.
 */
package com.syvitia.android.agent;

import report.agent.core.event.BaseEvent;

import android.content.Context;

import com.syvitia.android.HttpCore;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.WeGamersUtil;

public class TagUsedTimeForDiscussionEvent extends BaseEvent {
	private final String type = "UsedTimeForDiscussionEvent";
	private long length;
	private Context context;
	/**
	 * The length is stored unchanged; its unit is set by the caller.
	 */
	public TagUsedTimeForDiscussionEvent(long length) {
		this.length = length;
	}
	@Override
	protected String getBody(Context context) {
		this.context = context;
		StringBuilder sb = new StringBuilder();
		sb.append("type=").append(type).append(";")
				.append("length=").append(length).append(";");
		// gameId appears only when a login model exists.
		LoginModel loginModel = HttpCore.getLoginModel(context);
		if (loginModel != null) {
			sb.append("gameId=").append(loginModel.gameId).append(";");
		}
		sb.append("ip=").append(WeGamersUtil.getNetWorkTypeIP(context).strIP).append(";")
				.append("time=").append(System.currentTimeMillis()).append(";");
		MLog.d("getBody = " + sb.toString());
		return sb.toString();
	}

	@Override
	protected boolean isReportImmediately(Context context) {
		return true;
	}

	/**
	 * Same replacement as the push-click event: the removed span is "version=" plus the code read
	 * through the context saved in getBody plus ";", and a fixed version is appended at the end.
	 */
	@Override
	protected void addOtherHeadData(StringBuilder sb) {
		if (sb == null) return;
		String head = sb.toString();
		int startIndex = head.indexOf("version=");
		head = "version=" + WeGamersUtil.getVersionCode(context) + ";";
		int endIndex = startIndex + head.length();
		sb.replace(startIndex, endIndex, "");
		sb.append("version=").append(30000013).append(";");
	}

	@Override
	protected void success(Context context) {
		
	}

	@Override
	public void failed(Context context, String failedMsg) {

	}

}
