package com.garbelix.sdk.service.request.api;

/**
 * APIGateway 配置: game id, token and signing key; the IGG tree's config.
 */
public class APIGatewayConfig extends com.syvitia.sdk.service.request.api.APIGatewayConfig {
}
