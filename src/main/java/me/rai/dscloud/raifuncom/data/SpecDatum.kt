/*
 * Carries one spec's values as an immutable data class with value equality and copy; both limit
 * times default to null.
 */
package me.rai.dscloud.raifuncom.data

data class SpecDatum(
    val id: Long,
    val productID: Long,
    val name: String,
    val priceOrigin: Long,
    val priceDeal: Long,
    val currency: String,
    val visibility: Long,
    val stockReal: Long,
    val stockShow: Long,
    val buyLimit: Long,
    val isLimited: Long,
    val isLimitedStopTime: Any? = null,
    val isLimitedStartTime: Any? = null
)
