/*
 * The kinds of row that CartItemData and CartListData are tagged with.
 */
package me.rai.dscloud.raifuncom.data

enum class CartListType {
    CartListTitle,
    CartListPreorder,
    CartListMenuOrder,
    CartListSelect,
    CartListItem,
}
