/*
 * Holds the route strings used as handler keys in GlobalMessageModule; they travel in the "router"
 * Bundle entry of request messages and are grouped by scheme.
 */
package com.garbelix.sdk.utils.modules.router;

/**
 * 消息路由定义
 *
 */
public class MessageRouter {

    /**
     * GPC SDK 内部用到的消息路由
     *
     */
    public static class GPCSDKRouter {

        /**
         * ROUTER_LOG_GAME has no built-in handler in GlobalMessageModule, so posting it there
         * yields CODE_INVALID_ROUTER unless a handler is added with registerGlobalCallback.
         */
        public static final String ROUTER_LOG_GAME = "gpcsdk://event/log_game";
        public static final String ROUTER_LOG_INTERNAL = "gpcsdk://event/log_internal";

        public static final String ROUTER_DOMAIN_GENERAL = "gpcsdk://appConf/domain_general";
        public static final String ROUTER_DOMAIN_WEB = "gpcsdk://appConf/domain_web";
        public static final String ROUTER_SERVER_TIMESTAMP = "gpcsdk://appConf/server_timestamp";

        public static final String ROUTER_LIFECYCLE_ID = "gpcsdk://sdk/lifecycle_id";

    }

    /**
     * Operations 相关消息路由
     *
     */
    public static class OPSSDKRouter {

        /**
         * None of the operations routes is built into GlobalMessageModule; each needs
         * registerGlobalCallback before a request for it can succeed.
         */
        public static final String ROUTER_OPS_VERSION = "gpcoperations://operations/version";

        public static final String ROUTER_CONTACT_CUSTOMER_SERVICE = "gpcoperations://operations/contact_customer_service";
        public static final String ROUTER_SHOW_LIVE_CHAT_PANEL = "gpcoperations://operations/show_live_chat_panel";
        public static final String ROUTER_SHOW_TICKET_SERVICE_PANEL = "gpcoperations://operations/show_ticket_service_panel";
        public static final String ROUTER_SHOW_PRIME_MEMBERSHIP_PANEL = "gpcoperations://operations/show_prime_membership_panel";
        public static final String ROUTER_SHOW_CLOSING_ACCOUNT = "gpcoperations://operations/show_closing_account";
        public static final String ROUTER_SHOW_WEB_APP_PANEL = "gpcoperations://operations/show_web_app_panel";
        public static final String ROUTER_SHOW_GAME_COMMUNITY_PANEL = "gpcoperations://operations/show_game_community_panel";
    }

}
