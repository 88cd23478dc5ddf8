/*
 * Pairs a next string with a mutable list of RetCont items that callers can append to.
 */
package me.rai.dscloud.raifuncom.data

data class DataData(
    val next: String,
    val ret_cont: MutableList<RetCont>
)
