/*
 * Value holder for one message; only isRead can change after construction.
 */
package me.rai.dscloud.raifuncom

data class MessageData(val id: Int, val type: String, val title: String, val content: String, var isRead: Int, val createAt: String)
