/*
 * Wraps a list of DeliveryDatum entries under a single data field.
 */
package me.rai.dscloud.raifuncom.data

data class Delivery(
    val data: List<DeliveryDatum>
)
