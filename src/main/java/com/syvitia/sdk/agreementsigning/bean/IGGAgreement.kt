package com.syvitia.sdk.agreementsigning.bean

/**
 * Defaults keep every field non-null, so a missing value reads as 0 or empty.
 */
data class IGGAgreement(
    /** Document id  */
    var id: Int = 0,

    /** Title of the agreement document  */
    var title: String = "",

    /** Agreement type  */
    var type: Int = 0,

    /** Agreement version  */
    var version: String = "",

    /** Agreement url  */
    var url: String = "",

    /** Localized name  */
    var localizedName: String = "",

    /** Inner version  */
    var innerVersion: Int = 0
)
