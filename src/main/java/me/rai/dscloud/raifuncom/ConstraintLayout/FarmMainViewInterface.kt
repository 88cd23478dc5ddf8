/*
 * Single host callback that FarmMainView fires when its button is tapped.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

interface FarmMainViewInterface{
    fun pushToGameScene()
}
