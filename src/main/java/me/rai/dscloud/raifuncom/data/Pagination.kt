/*
 * Holds paging figures as Long values: total, count, perPage, currentPage and totalPages.
 */
package me.rai.dscloud.raifuncom.data

data class Pagination(
    val total: Long,
    val count: Long,
    val perPage: Long,
    val currentPage: Long,
    val totalPages: Long
)
