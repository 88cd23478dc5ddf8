package me.rai.dscloud.raifuncom.data

/**
 * Holds one notification's id, type, title and content, an Int is_read value and a createAt
 * string.
 */
data class NotificationDatum(
    val id: Long,
    val type: String,
    val title: String,
    val content: String,
    val is_read: Int,
    val createAt: String
)
