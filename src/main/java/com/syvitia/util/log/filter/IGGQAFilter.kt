/*
 * Passes entities that carry one of the fixed QA tags, or whose package name contains a listed
 * package.
 */
package com.syvitia.util.log.filter

import com.syvitia.util.log.bean.IGGLogEntity

class IGGQAFilter : IGGLogFilter {

    companion object {
        val TAGS = listOf("_Flow_", "_HTTP_", "_PAY_", "_ACCOUNT_")
        val PACKAGES_TAGS = mapOf("com.syvitia.sdk.account" to "_ACCOUNT_",
                "com.syvitia.sdk.payment" to "_PAY_")
    }

    override fun onValid(logEntity: IGGLogEntity): Boolean {
        // The tag must match exactly and is case-sensitive.
        if(TAGS.contains(logEntity.tag)){
            return true
        }

        // mapOf keeps insertion order, so the account package is checked before payment.
        for(entry in PACKAGES_TAGS){
            // Case-sensitive substring match: e.g. "com.syvitia.sdk.payment.x" matches the payment
            // key, and its tag becomes "_PAY_".
            if(logEntity.packageName.contains(entry.key,false)){
                // This changes the shared entity, so later consumers see the new tag.
                logEntity.tag = entry.value
                return true
            }
        }
        // An empty packageName, which is the init default, matches no key.
        return false
    }


}
