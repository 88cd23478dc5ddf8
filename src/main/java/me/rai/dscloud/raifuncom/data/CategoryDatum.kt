/*
 * Holds one category's id, name, layer, parent id, sort, visibility and lock values.
 */
package me.rai.dscloud.raifuncom.data

data class CategoryDatum(
    val id: Long,
    val name: String,
    val layer: Long,
    val parentID: Long,
    val sort: Long,
    val visibility: Long,
    val isLock: Long
)
