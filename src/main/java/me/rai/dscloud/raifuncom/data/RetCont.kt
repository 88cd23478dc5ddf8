/*
 * Holds seven non-null String fields, and data class equality compares all seven.
 */
package me.rai.dscloud.raifuncom.data

data class RetCont(
    val bill_no: String,
    val str_sn: String,
    val tdate: String,
    val tot_amt: String,
    val ecp_type_na: String,
    val inv_date: String,
    val inv_no: String
)
