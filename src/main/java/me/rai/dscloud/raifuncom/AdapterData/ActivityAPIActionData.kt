package me.rai.dscloud.raifuncom.AdapterData

/**
 * One growth step of a farm activity. interval is in hours.
 */
data class ActivityAPIActionData(val id: Int, val name: String, val interval: Int)
