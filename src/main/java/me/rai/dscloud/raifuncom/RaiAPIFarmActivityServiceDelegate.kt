/*
 * Callbacks through which the farm activity service reports parsed results or failure.
 */
package me.rai.dscloud.raifuncom

interface RaiAPIFarmActivityServiceDelegate
{
    // 成功時，返回對應API的資料

    fun serviceDelegateSuccess(result: Any?, type: ServiceDelegate.APIName)

    fun serviceDelegateFailed()
}
