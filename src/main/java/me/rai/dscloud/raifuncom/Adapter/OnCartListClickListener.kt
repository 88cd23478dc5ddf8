/*
 * Callback for a tap on a cart list entry, given its CartListData and position.
 */
package me.rai.dscloud.raifuncom.Adapter

import me.rai.dscloud.raifuncom.data.CartListData

interface OnCartListClickListener<T : Any> {
    // 着眼结构体
    fun onItemClick(data: CartListData, position: Int)

}
