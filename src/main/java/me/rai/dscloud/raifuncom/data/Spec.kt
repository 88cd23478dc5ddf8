/*
 * Wraps a list of SpecDatum entries, and equality compares the list's contents.
 */
package me.rai.dscloud.raifuncom.data

data class Spec(
    val data: List<SpecDatum>
)
