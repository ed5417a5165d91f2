package com.garbelix.util;

/**
 * Same checks as the IGG tree's {@link com.syvitia.util.PermissionsChecker}.
 */
public class PermissionsChecker extends com.syvitia.util.PermissionsChecker {
}
