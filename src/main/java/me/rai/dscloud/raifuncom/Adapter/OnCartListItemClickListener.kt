package me.rai.dscloud.raifuncom.Adapter

import me.rai.dscloud.raifuncom.data.CartItemData

/**
 * @Description: 购物车回调（数值变化/增减）
 */
interface OnCartListItemClickListener<T : Any> {
    // 着眼结构体
    fun onItemClick(data: CartItemData, position: Int)
    // 添加数量
    fun onItemAdd(data: CartItemData, position: Int)
    // 减少数量
    fun onItemReduce(data: CartItemData, position: Int)

}
