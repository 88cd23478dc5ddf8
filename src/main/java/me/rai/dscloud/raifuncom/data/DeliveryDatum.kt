package me.rai.dscloud.raifuncom.data

/**
 * Describes one delivery option: its ids, type and delivery names, and a Long fare.
 */
data class DeliveryDatum(
    val id: Long,
    val deliveryMethodID: Long,
    val typeID: Long,
    val typeName: String,
    val deliveryName: String,
    val fare: Long
)
