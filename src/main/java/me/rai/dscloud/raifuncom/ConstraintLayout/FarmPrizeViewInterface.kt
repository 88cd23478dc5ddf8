/*
 * Single host callback fired when the coupon in FarmPrizeView is tapped.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

interface FarmPrizeViewInterface{
    fun getPrize()
}
