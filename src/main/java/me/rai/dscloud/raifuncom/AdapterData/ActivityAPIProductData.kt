package me.rai.dscloud.raifuncom.AdapterData

/**
 * One product of a farm activity: the crop a player can grow and the score it is worth.
 */
data class ActivityAPIProductData(val id: Int, val name: String, val score: Int)
