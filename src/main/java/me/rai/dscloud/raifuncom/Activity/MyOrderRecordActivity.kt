/*
 * Shows the user's order records in two tabs: online orders, fetched once, and physical orders,
 * fetched page by page. onCreate starts both requests through ApiService with this activity as
 * delegate, so results arrive in ServiceDelegateSendData, which fills onlineDataList or
 * physicalDataList. Both tabs share one OrderRecordAdapter, and the tab buttons swap its mData and
 * item click listener. Scrolling to the end of the physical tab calls loadMore, which requests the
 * page stored from the previous response unless a request is already out.
 */
package me.rai.dscloud.raifuncom.Activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.rai.dscloud.raifuncom.Adapter.OrderRecordAdapter
import me.rai.dscloud.raifuncom.AdapterData.MyOrderAdapterData
import me.rai.dscloud.raifuncom.ApiService
import me.rai.dscloud.raifuncom.R
import me.rai.dscloud.raifuncom.ServiceDelegate

import org.json.JSONObject

class MyOrderRecordActivity :AppCompatActivity(), ServiceDelegate {
    var adapter: OrderRecordAdapter? = null
    var mApiService: ApiService? = null
    /**
     * Paging token for physical orders. The first request sends "0", and each response overwrites
     * it with its "next" value. loadMore treats "0" as no further page, so if a response stores
     * "2", the next loadMore sends "2", and a later "0" stops paging.
     */
    var physicalOrderPage = "0"
    /**
     * Set by loadMore and cleared by the physical-order success or failure callback; volatile so a
     * clear made in a callback is seen by the next loadMore check.
     */
    @Volatile private var physicalPageLoading = false

    /**
     * True while the online tab is shown; it gates paging on scroll and decides whether a
     * physical-order response refreshes the adapter.
     */
    var showOnlineDataStatus = true

    /**
     * The adapter holds these lists by reference, so they are changed in place rather than
     * replaced.
     */
    private var onlineDataList = arrayListOf<MyOrderAdapterData>()
    private var physicalDataList = arrayListOf<MyOrderAdapterData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order_record)
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        title = "我的購買紀錄(近三個月資料)"

        findViewById<TextView>(R.id.leftBtn).setOnClickListener(leftBtnEvt)
        findViewById<TextView>(R.id.rightBtn).setOnClickListener(rightBtnEvt)

        val ctx = this
        mApiService = ApiService(ctx)
        mApiService!!.delegate = this
        // physicalOrderPage is not set here, but loadMore still holds back because the page stays
        // "0" until this first response arrives.
        mApiService!!.checkingOrder()
        mApiService!!.checkingPhysicalOrder(physicalOrderPage)

        adapter = OrderRecordAdapter(ctx)
        adapter!!.mData = onlineDataList
        adapter!!.setOnlineListener(onlineClickListener)
        val lm = LinearLayoutManager(ctx)
        lm.orientation = LinearLayoutManager.VERTICAL
        showOnlineDataStatus = true

        findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = lm
            adapter = this@MyOrderRecordActivity.adapter
            this.addOnScrollListener(object:RecyclerView.OnScrollListener() {
                var isUpScroll = false

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager =
                        recyclerView.layoutManager as LinearLayoutManager?
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                        val totalItemCount = layoutManager!!.itemCount
                        val lastVisibleItemPosition =
                            layoutManager.findLastCompletelyVisibleItemPosition()
                        // Pages only when scrolling has stopped, the last item is fully visible,
                        // the last scroll moved toward the end of the list, and the physical tab
                        // is shown.
                        if (lastVisibleItemPosition == totalItemCount - 1 && isUpScroll && !showOnlineDataStatus) { // 滑到底部
                            loadMore()
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // 手指背到上面 isUpScroll == true
                    isUpScroll = dy > 0
                }
            })
        }
    }

    private val leftBtnEvt = View.OnClickListener {
        showOnlineDataStatus = true
        val linebar = findViewById<View>(R.id.line)

        val leftBtn = findViewById<TextView>(R.id.leftBtn)
        val leftBtnW = leftBtn.x

        // Moves the indicator bar under the chosen tab by copying that button's x position.
        linebar.x = leftBtnW
        findViewById<TextView>(R.id.leftBtn).setTextColor(Color.parseColor("#22c064"))

        findViewById<TextView>(R.id.rightBtn).setTextColor(Color.parseColor("#4a4a4a"))
        // List and click listener are swapped together, so a clicked position always indexes the
        // list being shown.
        adapter!!.mData = onlineDataList
        adapter!!.setOnlineListener(onlineClickListener)
        adapter!!.notifyDataSetChanged()
    }

    private val rightBtnEvt = View.OnClickListener {
        showOnlineDataStatus = false
        val barHoter = findViewById<View>(R.id.line)

        val rightBtn = findViewById<TextView>(R.id.rightBtn)
        val rightW = rightBtn.x

        barHoter.x = rightW
        findViewById<TextView>(R.id.leftBtn).setTextColor(Color.parseColor("#4a4a4a"))
        findViewById<TextView>(R.id.rightBtn).setTextColor(Color.parseColor("#22c064"))
        adapter!!.mData = physicalDataList
        adapter!!.setPhysicalListener(physicalClickListener)
        adapter!!.notifyDataSetChanged()
    }

    fun loadMore() {
        // Returns when there is no further page or a request is already out, so repeated idle
        // scroll events send at most one request.
        if (physicalOrderPage == "0" || physicalPageLoading) return
        physicalPageLoading = true
        findViewById<View>(R.id.railoadingview).visibility = View.VISIBLE

        mApiService!!.checkingPhysicalOrder(physicalOrderPage)
    }

    /**
     * Any menu item, including the up arrow enabled in onCreate, closes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    private val onlineClickListener =
        AdapterView.OnItemClickListener { _, _, index, _ ->
            val data = onlineDataList[index]
            val intent = Intent(this, MyOrderRecordDetailActivity::class.java)
            intent.putExtra("id", data.getID())
            intent.putExtra("type", "online")
            startActivityForResult(intent, 0)
        }

    private val physicalClickListener =
        AdapterView.OnItemClickListener { _, _, index, _ ->
            val data = physicalDataList[index]
            val intent = Intent(this, MyOrderRecordDetailActivity::class.java)
            intent.putExtra("id", data.getBillNO())
            intent.putExtra("type", "physical")
            // Besides the bill number, the physical detail screen also receives the whole record
            // as a JSON string.
            intent.putExtra("data", data.getmData().toString())

            startActivityForResult(intent, 0)
        }
    override fun ServiceDelegateSendData(obj: JSONObject?) {
        // A null response is ignored; otherwise the APIName field decides which list is filled.
        if (obj == null) return

        if (obj.getString("APIName") == "CHECKINGORDERS") {
            // Refills the online list in place on the UI thread; while the online tab is shown the
            // adapter holds this same instance, so the notify below redraws it.
            val list = arrayListOf<MyOrderAdapterData>()

            val data = obj.getJSONArray("data")
            val dataLen = data.length()
            for (i in 0 until dataLen) {
                val item = data.getJSONObject(i)
                list.add(MyOrderAdapterData(MyOrderAdapterData.RecordType.online, item))
            }

            runOnUiThread(Runnable {
                onlineDataList.clear()
                onlineDataList.addAll(list)
                adapter!!.notifyDataSetChanged()
                findViewById<ConstraintLayout>(R.id.railoadingview).visibility = View.GONE
            })
        } else if (obj.getString("APIName") == "CHECKINGPHYSICALORDERS") {
            // Physical results sit two "data" objects deep. Each page is appended to
            // physicalDataList, so earlier pages stay in the list.
            val data = obj
                .getJSONObject("data")
                .getJSONObject("data")
            val ret = data.getJSONArray("ret_cont")
            val dataLen = ret.length()
            for (i in 0 until dataLen) {
                val item = ret.getJSONObject(i)
                physicalDataList.add(MyOrderAdapterData(MyOrderAdapterData.RecordType.physical, item))
            }

            // Stores the next page token and releases the loading guard so loadMore can send
            // again.
            physicalOrderPage = data.getString("next")
            physicalPageLoading = false
            // The refresh and the hiding of the loading view run only while the physical tab is
            // shown; otherwise the new items appear when the right tab is next selected.
            if (!showOnlineDataStatus)
                runOnUiThread(Runnable {
                    findViewById<View>(R.id.railoadingview).visibility = View.GONE
                    adapter!!.mData = physicalDataList
                    adapter!!.setPhysicalListener(physicalClickListener)
                    adapter!!.notifyDataSetChanged()
                })
        }
    }

    override fun ServiceDelegateSendDataFail(msg: String, type: ServiceDelegate.APIName) {
        // Only a physical-order failure clears the guard, so a later scroll retries the same page;
        // failures of other requests are ignored here.
        if (type == ServiceDelegate.APIName.CHECKINGPHYSICALORDERS) physicalPageLoading = false
    }
}
