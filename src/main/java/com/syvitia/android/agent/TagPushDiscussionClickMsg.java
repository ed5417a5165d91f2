/*
 * Builds a semicolon-separated key=value report for a click on a pushed notice and hands it to
 * EventPoster, marked for immediate sending. onEvent creates the event and attaches the notice.
 * getBody turns the notice fields plus login, network and time data into the body, and it also
 * saves the context. addOtherHeadData then reads that saved context when it swaps the header's
 * version entry for a fixed one.
 */
package com.syvitia.android.agent;

import report.agent.core.EventPoster;
import report.agent.core.event.BaseEvent;

import android.content.Context;

import com.syvitia.android.HttpCore;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.NoticeModel;
import com.syvitia.android.util.MLog;
import com.syvitia.android.util.WeGamersUtil;

public class TagPushDiscussionClickMsg extends BaseEvent{

	private final String type = "PushDiscussionClickMsg";
	public NoticeModel model;
	public Context context;
	@Override
	protected String getBody(Context context) {
		// When no notice is attached, the body is null.
		if (model == null) {
			return null;
		}
		this.context = context;
		StringBuilder sb = new StringBuilder();
		sb.append("type=").append(type).append(";").append("msgId=").append(model.msgId).append(";")
				.append("targetUrl=").append(model.targetUrl).append(";")
				.append("additional=").append(model.additional).append(";")
				.append("action=").append("click").append(";");
		// gameId is added only when a login model exists, so the body may lack that key.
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
	 * Removes the first "version=<code>;" span, sized from the version code read with the context
	 * saved in getBody, then appends a fixed version. Example: header "a=1;version=12;b=2;" with
	 * code 12 gives start 4 and span 11, leaving "a=1;b=2;version=30000013;".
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

	public static void onEvent(NoticeModel model) {
		TagPushDiscussionClickMsg event = new TagPushDiscussionClickMsg();
		event.model = model;
		EventPoster.getInstance().post(event);
	}
}
