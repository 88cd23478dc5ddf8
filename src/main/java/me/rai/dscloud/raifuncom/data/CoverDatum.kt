/*
 * Holds one cover entry: product link, type codes, cover strings, title and content.
 */
package me.rai.dscloud.raifuncom.data

data class CoverDatum(
    val id: Long,
    val productID: Long,
    val type: Long,
    val coverType: Long,
    val cover: String,
    val coverURL: String,
    val title: String,
    val content: String
)
