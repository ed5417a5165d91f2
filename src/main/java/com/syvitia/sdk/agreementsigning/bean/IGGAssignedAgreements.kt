/*
 * Holds the assigned agreements and offers lookup by type and a copy reordered by a preferred list
 * of types.
 */
package com.syvitia.sdk.agreementsigning.bean

class IGGAssignedAgreements {

    var agreements: List<IGGAgreement>? = null

    fun orderInType(agreementsOrderInType: List<Int>): List<IGGAgreement>? {
        if (agreements != null) {
            // An empty list gives null, the same as a missing list, rather than an empty result.
            if (agreements!!.isEmpty()) return null

            val orderedList = ArrayList<IGGAgreement>()
            // Works on a mutable copy so that removals do not touch agreements.
            val unorderedList = agreements!!.subList(0, agreements!!.size).toMutableList()

            for (type in agreementsOrderInType) {
                val iterator = unorderedList.iterator()
                while (iterator.hasNext()) {
                    val agreement = iterator.next()
                    if (type == agreement.type) {
                        orderedList.add(agreement)
                        // Removing each match places an agreement at most once; for example, order
                        // [3] on types [3, 1, 3] gives [3, 3, 1].
                        iterator.remove()
                    }
                }
            }
            for (agreement in unorderedList) {
                orderedList.add(agreement)
            }
            return orderedList.toList()
        }
        return null
    }

    /**
     * Returns the first agreement with a matching type, or null.
     */
    operator fun get(type: Int): IGGAgreement? {
        if (agreements != null) {
            for (assignedAgreement in agreements!!) {
                if (assignedAgreement.type == type) return assignedAgreement
            }
        }
        return null
    }

}
