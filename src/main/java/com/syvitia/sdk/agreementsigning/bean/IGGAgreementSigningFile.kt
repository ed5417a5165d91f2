/*
 * Signing-file variant that adds nothing beyond IGGAgreementFile.
 */
package com.syvitia.sdk.agreementsigning.bean

class IGGAgreementSigningFile : IGGAgreementFile() {}
