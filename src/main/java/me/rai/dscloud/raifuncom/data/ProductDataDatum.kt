/*
 * Holds one product record as an immutable data class, nesting category, cover, spec and delivery
 * values of other types, while limitedSpec reuses the Category type.
 */
package me.rai.dscloud.raifuncom.data

/**
 * No field is nullable or has a default, so every value must be supplied.
 */
data class ProductDataDatum(
    val id: Long,
    val name: String,
    val subtitle: String,
    val funNumber: String,
    val funBarCode: String,
    val resume: String,
    val isPreBuy: Long,
    val isFax: Long,
    val type: Long,
    val canTakeStartTime: String,
    val canTakeStopTime: String,
    val canOrderStartTime: String,
    val canOrderStopTime: String,
    val limitTakeDay: Long,
    val limitBuyAfterTakeDay: Long,
    val temperate: Long,
    val suspended: Long,
    val visibility: Long,
    val showInterval: String,
    val startTime: String,
    val stopTime: String,
    val category: Category,
    val cover: Cover,
    val spec: Spec,
    val delivery: Delivery,
    val limitedSpec: Category
)
