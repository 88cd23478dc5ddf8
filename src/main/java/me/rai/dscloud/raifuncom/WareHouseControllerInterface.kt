/*
 * Callbacks through which WareHouseController hands over its adapter and reports update start and
 * failure.
 */
package me.rai.dscloud.raifuncom

import me.rai.dscloud.raifuncom.Adapter.PreOrderAdapter

interface WareHouseControllerInterface {

    fun updateAdapter(newAdapter: PreOrderAdapter)

    fun updateFailed()

    fun beginUpdate()

}
