package me.rai.dscloud.raifuncom.data

/**
 * Pairs a list of NotificationDatum entries with the same Meta pagination wrapper that MessageType
 * uses.
 */
data class NotificationMessage(
    val data: List<NotificationDatum>,
    val meta: Meta
)
