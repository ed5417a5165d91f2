/*
 * Localized texts for the termination alert: title, caption, and the labels of its dismiss and
 * terminate buttons.
 */
package com.syvitia.sdk.agreementsigning.bean

class IGGAgreementTerminationAlert {

    /** 协议弹框标题  */
    var localizedTitle: String? = null

    /** 协议弹框标语  */
    var localizedCaption: String? = null

    /** 主操作按钮文案  */
    var localizedActionDismiss: String? = null

    /** 撤销协议的操作按钮文案  */
    var localizedActionTerminate: String? = null

}
