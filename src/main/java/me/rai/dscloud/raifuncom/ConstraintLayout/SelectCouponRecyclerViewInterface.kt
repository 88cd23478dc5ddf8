/*
 * Listener for the coupon list's back and confirm buttons.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout

interface SelectCouponRecyclerViewInterface {
    fun removeCouponListView()
    fun confirmUseCoupon()
}
