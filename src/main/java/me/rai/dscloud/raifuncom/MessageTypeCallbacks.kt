/*
 * Receives parsed notification types, or null when the request or parsing failed.
 */
package me.rai.dscloud.raifuncom

import me.rai.dscloud.raifuncom.data.MessageType

interface MessageTypeCallbacks {
    fun onTypeResponse(typeResponse: MessageType?)
}
