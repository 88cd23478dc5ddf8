/*
 * Host callbacks for a game scene: gif loading, tool taps, timer end and navigation.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

import me.rai.dscloud.raifuncom.CropData

interface FarmGameSceneViewInterface {

    fun startloadGif()
    fun finishLoadGif(isScene: Boolean)
    fun toolsTapped(phase: CropData.CropPhase)
    fun popToHome()
    fun finishTimeCount()
    fun pushToFarmDescribeVC(type: String)
}
