/*
 * Wraps a list of CoverDatum records under one data field.
 */
package me.rai.dscloud.raifuncom.data

data class Cover(
    val data: List<CoverDatum>
)
