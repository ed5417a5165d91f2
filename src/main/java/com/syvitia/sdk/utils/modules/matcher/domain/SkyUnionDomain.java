/*
 * Returns RootNameTable.skyunion() as the domain BaseURLMatcher uses for the SKY_UNION family.
 */
package com.syvitia.sdk.utils.modules.matcher.domain;

import com.syvitia.sdk.utils.common.RootNameTable;

/**
 * skyunion domain URL
 */
public class SkyUnionDomain implements IURLDomain {
    @Override
    public String domain() {
        return RootNameTable.skyunion();
    }
}
