/*
 * Immutable value holder for one message type, its sort value and creation string.
 */
package me.rai.dscloud.raifuncom

data class MessageTypeData(val id: Int, val type: String, val sort: Int, val create_at: String)
