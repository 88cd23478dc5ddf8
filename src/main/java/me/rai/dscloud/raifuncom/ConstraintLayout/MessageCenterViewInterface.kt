/*
 * Callbacks through which a message center reports type and message taps.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

interface MessageCenterViewInterface {
    fun didSelectType(type: String)
    fun didSelectMessageWithId(id: String)
    fun didLongSelectMessageWithId(id: String)
}
