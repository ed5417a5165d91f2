package com.syvitia.sdk.service.helper.prefixengine;

//IGG Server Access List Rule Mode
public enum IGGSALRuleMode {
    GENERAL,
    PICK_OVER;
}
