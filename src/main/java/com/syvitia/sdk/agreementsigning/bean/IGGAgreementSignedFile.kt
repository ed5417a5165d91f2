/*
 * Signed-file variant that adds the localized label for the refuse button.
 */
package com.syvitia.sdk.agreementsigning.bean

class IGGAgreementSignedFile : IGGAgreementFile() {

    /** 撤销该协议按钮文案  */
    @set:JvmName("setlocalizedActionRefuse")
    var localizedActionRefuse: String? = null

}
