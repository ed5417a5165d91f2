/*
 * Holds a status value and the file to be signed, and can put that file's agreements into a
 * preferred order by type before handing it out. The file is set through setAgreementSigningFile,
 * and prepareFileToBeSigned then replaces the file's agreement list in place with a reordered
 * copy. Agreements whose type appears in the order list come first, in list order, and the rest
 * follow in their original order.
 */
package com.syvitia.sdk.agreementsigning.bean

import com.syvitia.util.LogUtils

class IGGAgreementSigningStatus {

    @get:JvmName("getIGGAgreementSigningStatusValue")
    @set:JvmName("setIGGAgreementSigningStatusValue")
    var value: Int = 1

    internal var agreementSigningFile: IGGAgreementSigningFile? = null

    fun setAgreementSigningFile(file: IGGAgreementSigningFile?) {
        this.agreementSigningFile = file
    }

    fun prepareFileToBeSigned(agreementOrderInType: List<Int>?): IGGAgreementSigningFile? {
        // A null file or a null order list returns the held file unchanged.
        if (agreementSigningFile == null || agreementOrderInType == null) return agreementSigningFile

        val agreements = agreementSigningFile!!.agreements
        if (agreements != null && agreements.size > 0 && agreementOrderInType.isNotEmpty()) {

            LogUtils.i("AgreementSigningStatus", "agreements size:" + agreements.size)

            // This changes the held file itself, so later callers see the reordered list.
            agreementSigningFile!!.agreements = reorderByType(agreementOrderInType, agreements)
        }

        return agreementSigningFile
    }

    private fun reorderByType(
        agreementOrderInType: List<Int>,
        agreements: List<IGGAgreement>
    ): List<IGGAgreement> {
        val newAgreements = ArrayList<IGGAgreement>()
        // For example, order [2, 1] on types [1, 2, 3, 2] gives [2, 2, 1, 3].
        for (type in agreementOrderInType) {
            for (agreement in agreements) {
                if (type == agreement.type) newAgreements.add(agreement)
            }
        }
        for (agreement in agreements) {
            if (!containsType(agreement, agreementOrderInType))
                newAgreements.add(agreement)
        }
        return newAgreements
    }

    private fun containsType(agreement: IGGAgreement, agreementOrderInType: List<Int>): Boolean {
        for (type in agreementOrderInType) {
            if (type == agreement.type) return true
        }
        return false
    }
}
