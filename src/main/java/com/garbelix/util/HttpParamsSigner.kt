package com.garbelix.util

/**
 * The IGG tree's signer: parameters sorted by name, joined as a=1&b=2, then MD5.
 */
typealias HttpParamsSigner = com.syvitia.util.HttpParamsSigner
