/*
 * Holds a status string, a numeric Long code and a nested OnlineOrderDataData payload.
 */
package me.rai.dscloud.raifuncom.data

data class OnlineOrderData(
    val status: String,
    val code: Long,
    val data: OnlineOrderDataData
)
