/*
 * Host callbacks from FarmCameraView: share the captured bitmap, or restart play.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

import android.graphics.Bitmap

interface FarmCameraViewInterface{
    fun sharePhotoBitmap(bitmap: Bitmap)
    fun playAgain()
}
