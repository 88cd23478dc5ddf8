/*
 * Declares an empty class with no properties or members.
 */
package me.rai.dscloud.raifuncom.AdapterData

class OrderDetailAdapterData
