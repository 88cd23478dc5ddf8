/*
 * Wraps a list of ProductDataDatum entries, which Kotlin allows to be empty but not null.
 */
package me.rai.dscloud.raifuncom.data

data class ProductData(
    val data: List<ProductDataDatum>
)
