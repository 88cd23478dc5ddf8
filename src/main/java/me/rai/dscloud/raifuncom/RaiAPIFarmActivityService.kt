/*
 * Wraps an ApiService for farm activities. Public methods send list, rank and score requests, and
 * each response comes back into ServiceDelegateSendData as a JSON object tagged by APIName. That
 * handler parses the payload into adapter data classes and passes the result to mInterface, tagged
 * with a ServiceDelegate.APIName. For the activity list it first fetches the current time through
 * RaiTimeGetter, then reports a single activity, the first one whose time window contains that
 * moment, or null. mInterface is lateinit and every branch calls it, so it must be assigned before
 * a response arrives.
 */
package me.rai.dscloud.raifuncom

import android.content.Context
import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import me.rai.dscloud.raifuncom.AdapterData.ActivityAPIActionData
import me.rai.dscloud.raifuncom.AdapterData.ActivityAPIData
import me.rai.dscloud.raifuncom.AdapterData.ActivityAPIProductData
import me.rai.dscloud.raifuncom.AdapterData.ActivityRank
import me.rai.dscloud.raifuncom.AdapterData.ActivityRankInfo
import me.rai.dscloud.raifuncom.RaiTools.RaiTimeGetter
import org.json.JSONObject

class RaiAPIFarmActivityService(mContext: Context) : ServiceDelegate
{

    // ======================== Properties ============================
    lateinit var mInterface: RaiAPIFarmActivityServiceDelegate
    var mApiService: ApiService
    // ======================== Life Cycle ============================
    init {

        mApiService = ApiService(mContext)

        // Routes ApiService responses back into ServiceDelegateSendData below.
        mApiService.delegate = this
    }

    // ---------------------- Read Part -----------------------------
    // 取得活動列表
    fun getActivityList()
    {
        mApiService.getActivityList()

    }

    // 取得積分列表 (根據活動id)
    fun getActivityRankWithActivityID(id: Int)
    {
        // The numeric id is sent as a string; results reach mInterface through
        // ServiceDelegateSendData, not as a return value.
        mApiService.getActivityRankListWithID(id.toString())
    }

    // ---------------------- Write Part -----------------------------
    /** 提交用戶的活動積分
     * params:
     *  @param id 活動id
     *  @param product 商品資料
     * */
    fun postActivityScoreWithID(id: Int, product: String)
    {
        // This only sends the request; the PostActivityScore branch below reports success without
        // reading the reply.
        mApiService.postActivityScoreWithID(
            id.toString(),
            product
        )
    }

    // ======================== ServiceDelegate Response ===========================
    override fun ServiceDelegateSendData(obj: JSONObject?)
    {
        // Logs before the null check, so a null response is logged as the text null and then
        // dropped without notifying mInterface.
        Log.d("data",obj.toString())
        if (obj == null) return

        // APIName

        when (obj.getString("APIName"))
        {
            "GetActivityList" ->
            {
                // data
                val data = obj.getJSONArray("data")

                // Activities are judged against the time from RaiTimeGetter, not a time in the
                // response, so the whole parse runs inside its callback.
                var time = RaiTimeGetter()

                time.getTimeWithBlock {
                    // Without a time no window can be checked, so the callback returns and
                    // mInterface gets neither success nor failure.
                    if (it == null)
                    {
                        return@getTimeWithBlock
                    }

                    var count = data.length()

                    // Activities are checked in array order, and the first one inside its window
                    // ends the callback, so any later match is ignored.
                    for (index in 0 until count)
                    {
                        var eachActivity = data.getJSONObject(index)
                        // parse each activity

                        // 取出商品

                        var products = eachActivity.getJSONObject("product")

                        // Products and actions are parsed for every activity before its time
                        // check, even when the activity is then skipped.
                        var product_arr = products.getJSONArray("data")

                        var product_list: ArrayList<ActivityAPIProductData> = ArrayList()

                        var product_count = product_arr.length()

                        for (product_index in 0 until product_count)
                        {
                            var product_local = product_arr.getJSONObject(product_index)
                            var product_id = product_local.getInt("id")
                            var product_name = product_local.getString("name")
                            var product_score = product_local.getInt("score")

                            product_list.add(ActivityAPIProductData(product_id, product_name, product_score))
                        }


                        // 取出動作

                        var actions = eachActivity.getJSONObject("action")

                        var action_arr = actions.getJSONArray("data")

                        var action_list: ArrayList<ActivityAPIActionData> = ArrayList()

                        var action_count = action_arr.length()

                        for (action_index in 0 until action_count) {
                            var action_local = action_arr.getJSONObject(action_index)
                            var action_id = action_local.getInt("id")
                            var action_name = action_local.getString("name")
                            var action_interval = action_local.getInt("interval")

                            action_list.add(ActivityAPIActionData(action_id, action_name, action_interval))
                        }

                        // 判斷時間

                        var formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        try
                        {
                            // Both times become epoch milliseconds. An unparseable string throws
                            // ParseException, which the empty catch turns into skipping this
                            // activity.
                            var startTime = formatter.parse(eachActivity.getString("start_time")).time
                            var endTime = formatter.parse(eachActivity.getString("stop_time")).time

                            // The test is strict at both ends. For example, with start 1000 ms and
                            // stop 5000 ms, a current time of 3000 selects the activity, but 1000
                            // or 5000 does not.
                            var currentTime = it

                            if (currentTime > startTime && endTime > currentTime)
                            {
                                var eachActivityData = ActivityAPIData(
                                    eachActivity.getInt("id"),
                                    eachActivity.getString("name"),
                                    eachActivity.getString("description"),
                                    eachActivity.getString("award_notes"),
                                    eachActivity.getString("start_time"),
                                    eachActivity.getString("stop_time"),
                                    eachActivity.getInt("status"),
                                    product_list,
                                    action_list
                                )

                                // Only one ActivityAPIData is delivered per response. Returning
                                // here skips the null report that follows the loop.
                                mInterface.serviceDelegateSuccess(eachActivityData, ServiceDelegate.APIName.GetActivityList)
                                return@getTimeWithBlock
                            }
                        }
                        catch (e: ParseException){}

                        // 繼續迴圈
                    }

                    // 到這裡沒有找到可用的活動

                    mInterface.serviceDelegateSuccess(null, ServiceDelegate.APIName.GetActivityList)
                }


            }


            "PostActivityScore" ->
            {
                // The reply body is not inspected; reaching this branch counts as success.
                mInterface.serviceDelegateSuccess("success", ServiceDelegate.APIName.PostActivityScore)

            }

            "GetActivityRankList" ->
            {
                var data = obj.getJSONObject("data")

                var rank_arr = data.getJSONArray("rank")

                var rank_list: ArrayList<ActivityRankInfo> = ArrayList()

                var rank_count = rank_arr.length()

                for (rank_index in 0 until rank_count)
                {
                    // Each rank entry must have user_id, name, score and rank; a missing key makes
                    // org.json throw out of the handler.
                    var rank_local = rank_arr.getJSONObject(rank_index)

                    var rank_local_id = rank_local.getString("user_id")
                    var rank_local_name = rank_local.getString("name")
                    var rank_local_score = rank_local.getInt("score")
                    var rank_local_rank = rank_local.getInt("rank")

                    rank_list.add(ActivityRankInfo(rank_local_id, rank_local_name, rank_local_score, rank_local_rank))

                }

                // me
                var me: ActivityRankInfo? = null

                // The me block is optional: any exception while reading it, such as a missing key,
                // leaves me null, and the rank list is still reported.
                try
                {
                    var me_data = data.getJSONObject("me")

                    var me_id = me_data.getString("user_id")
                    var me_name = me_data.getString("name")
                    var me_score =  me_data.getInt("score")
                    var me_rank = me_data.getInt("rank")


                    me = ActivityRankInfo(me_id, me_name, me_score, me_rank)

                }
                catch (e: java.lang.Exception)
                {
                }

                // 包裝資料
                var result = ActivityRank(rank_list, me)

                mInterface.serviceDelegateSuccess(result, ServiceDelegate.APIName.GetActivityRankList)

            }
        }
    }

    // Failures are logged; a failed activity list is reported to mInterface.serviceDelegateFailed.
    override fun ServiceDelegateSendDataFail(msg: String?, type: ServiceDelegate.APIName?)
    {
        Log.d("data", "error")
        // Other request types produce only the log line, with no callback.
        if (type == ServiceDelegate.APIName.GetActivityList) mInterface.serviceDelegateFailed()
    }
}
