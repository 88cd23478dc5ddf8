/*
 * Wraps a list of CategoryDatum records under one data field.
 */
package me.rai.dscloud.raifuncom.data

data class Category(
    val data: List<CategoryDatum>
)
