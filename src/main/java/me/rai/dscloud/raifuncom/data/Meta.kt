package me.rai.dscloud.raifuncom.data

/**
 * Wraps a single Pagination value, and both MessageType and NotificationMessage embed it.
 */
data class Meta(
    val pagination: Pagination
)
