package com.garbelix.operations.migrate.utils.modules.router;

/**
 *  The routers are required for the internal module
 *  communication of GPC SDK and ops SDK
 *
 */
public class MessageRouter {

    /**
     * Addresses under the gpcsdk scheme, spread over the event, sdk and appConf hosts.
     */
    public static class GPCSDKRouter {

        /**
         * SDK - log game
         */
        public static final String ROUTER_LOG_GAME = "gpcsdk://event/log_game";

        /**
         * SDK - log internal
         */
        public static final String ROUTER_LOG_INTERNAL = "gpcsdk://event/log_internal";

        /**
         * SDK - lifecycle_id
         */
        public static final String ROUTER_LIFECYCLE_ID = "gpcsdk://sdk/lifecycle_id";

        /**
         * App conf - general
         */
        public static final String ROUTER_DOMAIN_GENERAL = "gpcsdk://appConf/domain_general";

        /**
         * App conf - web
         */
        public static final String ROUTER_DOMAIN_WEB = "gpcsdk://appConf/domain_web";

        /**
         * Server timestamp
         */
        public static final String ROUTER_SERVER_TIMESTAMP = "gpcsdk://appConf/server_timestamp";
    }

    public static class OPSSDKRouter {

        // For UI
        public static final String ROUTER_SHOW_LIVE_CHAT_PANEL = "gpcoperations://operations/show_live_chat_panel";

        public static final String ROUTER_SHOW_PRIME_MEMBERSHIP_PANEL = "gpcoperations://operations/show_prime_membership_panel";

        public static final String ROUTER_SHOW_GAME_COMMUNITY_PANEL = "gpcoperations://operations/show_game_community_panel";

        public static final String ROUTER_SHOW_WEB_APP_PANEL = "gpcoperations://operations/show_web_app_panel";

        public static final String ROUTER_SHOW_TICKET_SERVICE_PANEL = "gpcoperations://operations/show_ticket_service_panel";

        public static final String ROUTER_SHOW_CLOSING_ACCOUNT = "gpcoperations://operations/show_closing_account";

        // For customer gate way
        public static final String ROUTER_CONTACT_CUSTOMER_SERVICE = "gpcoperations://operations/contact_customer_service";

        public static final String ROUTER_OPS_VERSION = "gpcoperations://operations/version";
    }
}
