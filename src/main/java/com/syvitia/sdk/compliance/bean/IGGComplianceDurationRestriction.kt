/*
 * Holds a duration limit, its text and a rotation value; a new instance starts unlimited at 0.0,
 * with rotation 1.
 */
package com.syvitia.sdk.compliance.bean

class IGGComplianceDurationRestriction {
    var duration = UNLIMITED
    var text: IGGComplianceDurationRestrictionText? = null
    var rotation =
        ROTATION_DEFAULT

    companion object {

        /**
         * 不限制时长。
         */
        val UNLIMITED = 0.0

        /**
         * 默认轮询设置。
         */
        val ROTATION_DEFAULT = 1
    }
}
