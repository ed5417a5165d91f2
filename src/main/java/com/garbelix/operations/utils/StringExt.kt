package com.garbelix.operations.utils

import java.net.URLEncoder

/**
 * URL-encodes a form value; null becomes "".
 */
fun String?.encode(): String = URLEncoder.encode(this ?: "", "UTF-8")
