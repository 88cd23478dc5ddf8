/*
 * Callback contract for a payment-check view that shows a coupon list for an index and cancels a
 * chosen coupon.
 */
package me.rai.dscloud.raifuncom.Interface;

import me.rai.dscloud.raifuncom.AdapterData.CheckPayAdapterData;

public interface CheckPayViewInterface {
    void showCouponList(int index);
    void cancelSelectCouponData(CheckPayAdapterData couponData);
}
