/*
 * Callback that receives a notification message, which may be null.
 */
package me.rai.dscloud.raifuncom

import me.rai.dscloud.raifuncom.data.NotificationMessage

interface NotificationMessageCallbacks
{
    // 通知訊息的Callback
    fun onMessageResponse(messageResponse: NotificationMessage?)
}
