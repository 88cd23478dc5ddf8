/*
 * Pairs a title and a row type with an optional list of JSON objects.
 */
package me.rai.dscloud.raifuncom.data

import org.json.JSONObject

data class CartListData(
    val title: String,
    val obj: ArrayList<JSONObject>?,
    val type: CartListType
)
