/*
 * Holds one entry's id, type string, sort number and createAt string, as listed by MessageType.
 */
package me.rai.dscloud.raifuncom.data

data class Datum(
    val id: Long,
    val type: String,
    val sort: Long,
    val createAt: String
)
