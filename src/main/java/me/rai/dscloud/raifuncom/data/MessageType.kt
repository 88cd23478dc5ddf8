package me.rai.dscloud.raifuncom.data

/**
 * Pairs a list of Datum entries with a Meta that carries pagination.
 */
data class MessageType(
    val data: List<Datum>,
    val meta: Meta
)
