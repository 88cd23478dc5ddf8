/*
 * Pairs a MSGCODE string with a DataData payload, and is nested inside OnlineOrderData.
 */
package me.rai.dscloud.raifuncom.data

data class OnlineOrderDataData(
    val MSGCODE: String,
    val data: DataData
)
