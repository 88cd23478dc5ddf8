/*
 * Immutable coupon record; the data class gives value-based equals, hashCode and copy over all
 * eleven fields.
 */
package me.rai.dscloud.raifuncom.AdapterData

data class CouponData(
    val id: Int,
    val name: String,
    val description: String,
    val movie_link: String,
    val limit_money: Int,
    val activity_number: String,
    val use_time: String,
    val pic: String,
    val start_time: String,
    val stop_time: String,
    val status: Int
)
