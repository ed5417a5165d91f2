/*
 * Checks and sends an in-game complaint about another player: the reporter's identity and a
 * GPCRuleViolation become request fields, which are signed with HttpParamsSigner and posted
 * through the module-provided service client. ComplaintResultListener passes the result on to the
 * caller's listener.
 */
package com.garbelix.sdk.misc

import android.text.TextUtils

import com.garbelix.sdk.ingamereporting.bean.GPCRuleViolation
import com.garbelix.sdk.ingamereporting.listener.GPCInGameReportingListener
import com.garbelix.sdk.ingamereporting.service.InGameReportingService
import com.garbelix.sdk.service.request.client.IServiceClient
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.HttpParamsSigner

internal class ComplaintReporter(val gameId: String) :
	InGameReportingService {

	private var serviceClient: IServiceClient? =
		ModulesManager.serviceFactory().serviceClient

	override fun report(
		userId: String,
		nickname: String,
		serverId: Int,
		violation: GPCRuleViolation,
		listener: GPCInGameReportingListener
	) {

		// Both checks throw before any request is built, so an empty reporter nickname, target
		// user id, content or target nickname never reaches the server.
		if (nickname.isEmpty()) {
			throw RuntimeException("GameDelegate.Character.charName cannot be empty!")
		}
		//必要参数不能为空
		if (TextUtils.isEmpty(violation.userId) || TextUtils.isEmpty(violation.content) || TextUtils.isEmpty(violation.nickname)) {
			throw RuntimeException("Necessary parameters cannot be empty!")
		}

		// Unix time in seconds
		val timestamp = System.currentTimeMillis().toString().substring(0, 10)

		var params = mapOf(
			"game_id" to gameId,
			"user_id" to userId,
			"nickname" to nickname,
			"target_user_id" to violation.userId,
			"target_nickname" to violation.nickname,
			"content" to violation.content,
			"timestamp" to timestamp,
			"type_id" to violation.type,
			"resource_id" to violation.resourceId,
			"scene_type" to violation.sceneType
		)

		// The copy is a mutable HashMap because mapOf is read-only, and optional fields and the
		// sign are added below.
		val params2 = HashMap(params)
		// Zero counts as absent, so serverId 0 leaves server_id out of both the request and the
		// signature.
		if (serverId != 0) params2["server_id"] = serverId.toString()

		//选填
		if (!TextUtils.isEmpty(violation.remark)) params2["remark"] = violation.remark
		if (violation.serverId != 0) params2["target_server_id"] = violation.serverId.toString()

		val httpParamsSigner = HttpParamsSigner()
		// The signature covers every field added so far, and sign is inserted only afterwards.
		val sign = httpParamsSigner.signByOrderAsc(params2)

		params2["sign"] = sign

		// With a null client the safe call skips the post and the listener is never called.
		serviceClient?.post(
			"/report_center/report_info/complain/do",
			params2,
			null,
			ComplaintResultListener(listener)
		)
	}


}
