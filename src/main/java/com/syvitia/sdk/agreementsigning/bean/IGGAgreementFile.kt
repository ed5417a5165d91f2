/*
 * Base holder for the localized texts and agreement list shared by signing and signed files.
 */
package com.syvitia.sdk.agreementsigning.bean

open class IGGAgreementFile {

    /** 标题  */
    var localizedTitle: String? = null

    /** 标语  */
    var localizedCaption: String? = null

    /** 主要操作按钮文案  */
    var localizedActionSign: String? = null

    /** 用户协议文件列表  */
    var agreements: List<IGGAgreement>? = null
}
