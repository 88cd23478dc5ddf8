/*
 * A cart row; count and select change in place, and funNumber identifies rows when matching.
 */
package me.rai.dscloud.raifuncom.data

import org.json.JSONObject

data class CartItemData(
    val title: String,
    var count: Int,
    val funNumber: String,
    val obj: JSONObject?,
    var select: Boolean,
    val type: CartListType
)
