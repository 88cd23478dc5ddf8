/*
 * Host callback receiving the crop picked in FarmSelectCropView.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

interface FarmSelectCropViewInterface{
    fun selectCrop(crop: FarmSelectCropView.Crop)
}
