package me.rai.dscloud.raifuncom

/**
 * Position of one store, in degrees.
 */
data class StoreCoordinate(val latitude: Double, val longitude: Double)
