package com.garbelix.sdk.account.bean;

/**
 * Token type sent as "token_type"; each constant carries its wire value.
 */
public enum GPCAccountTokenType {
    ID_TOKEN("id_token"),
    ACCESS_TOKEN("access_token");

    private final String name;

    GPCAccountTokenType(final String name) {
        this.name = name;
    }

    /**
     * Returns the wire value such as "id_token", not the enum constant name.
     */
    public String getName() {
        return this.name;
    }
}
