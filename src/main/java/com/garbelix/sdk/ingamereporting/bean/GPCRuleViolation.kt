package com.garbelix.sdk.ingamereporting.bean

/**
 * 游戏内违规（游戏内举报）的封装的信息，包括举报用户 id，举报内容，违规内容和被举报人信息。
 *
 * @param userId 举报用户
 * @param nickname 被举报人昵称
 * @param content 举报内容
 * @param serverId 被举报人服务器ID
 * @param type 违规类型
 * @param remark 违规内容备注
 * @param sceneType 举报方式
 * @param resourceId 与举报内容相关联的 ID
 * @property userId: String
 * @property nickname: String
 * @property content: String
 * @property serverId: Int
 * @property type: String
 * @property remark: String
 * @property sceneType: String
 * @property resourceId: String
 */
data class GPCRuleViolation(var userId: String = "",
                            var nickname: String = "",
                            var content: String = "",
                            var serverId: Int = 0,
                            var type: String = "",
                            var remark: String = "",
                            var sceneType: String = "",
                            var resourceId: String = "")
