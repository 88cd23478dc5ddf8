/*
 * Shows the user's electronic invoices for one two-month period in a list, with a second tab,
 * period navigation and a per-order detail view. Each reload goes through callAPI, which empties
 * the adapter's list and calls setTime. setTime updates the period label and, on tab 0, requests
 * invoices for year timeInt and the month pair derived from time1Int; on tab 1 it only shows the
 * no-data view. Results come back through apiServiceDelegate, which refills the same adapter list.
 * Tapping an item switches to detail mode, and the action-bar item leaves that mode or closes the
 * screen.
 */
package me.rai.dscloud.raifuncom.Activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import me.rai.dscloud.raifuncom.Adapter.InvoiceAdapter
import me.rai.dscloud.raifuncom.AdapterData.ElectronicInvoiceAdapterData
import me.rai.dscloud.raifuncom.ApiService
import me.rai.dscloud.raifuncom.R
import me.rai.dscloud.raifuncom.ServiceDelegate

import org.json.JSONArray
import org.json.JSONObject

class ElectronicInvoice() : AppCompatActivity(), Parcelable {

    // variable setting
    private var mRecyclerView: RecyclerView? = null
    var adapter: InvoiceAdapter? = null
    var gridLayoutManager: GridLayoutManager? = null
    var mRefreshLayout: SwipeRefreshLayout? = null
    lateinit var mApiService: ApiService
    /**
     * Selected tab: 0 loads invoices from the service, 1 only shows the no-data view.
     */
    var page = 0
    /**
     * Month (1..12) inside the shown period, set from today's month in onCreate; setTime turns it
     * into the odd-even pair it belongs to.
     */
    var time1Int = 0
    /**
     * True while the list holds one tapped item and its detail; it blocks further taps and stops
     * refresh from reloading.
     */
    var showDetail = false
    /**
     * Year of the shown period, parsed from today's yyyy format in onCreate.
     */
    var timeInt = 0

    /**
     * API Delegate
     */
    var apiServiceDelegate: ServiceDelegate = object : ServiceDelegate {
        // Dispatches on the APIName field; names other than the two handled here are ignored.
        override fun ServiceDelegateSendData(obj: JSONObject) {
            val type: String = obj.getString("APIName")
            when (type) {
                "INVOICE" -> do {
                    // The do-while(false) lets break leave this branch, so a response that arrives
                    // while tab 1 is selected is dropped and the no-data view stays.
                    if(page == 1) break
                    setNoDataView(1,false)
                    val myDataList = adapter!!.mDataList
                    // Replaces the list contents instead of appending, so repeated responses for
                    // one period do not pile up.
                    myDataList.clear()
                    val data: JSONArray = obj.getJSONArray("data")
                    run {
                        var i = 0
                        val len = data.length()
                        while (i < len) {
                            val item = data.getJSONObject(i)
                            val data = ElectronicInvoiceAdapterData(item)
                            myDataList.add(data)
                            ++i
                        }
                    }
                    // Only the notify is posted to the UI thread; the list itself is filled on
                    // whatever thread calls the delegate.
                    runOnUiThread(Runnable {
                        adapter!!.notifyDataSetChanged()
                    })
                } while (false)
                "ORDERSDETAIL" -> {
                    // The list already holds the tapped invoice from itemListClick, so afterwards
                    // it has three entries: that item, an entry filled by SetDetail from the
                    // response, and a default-constructed entry.
                    val myDataList = adapter!!.mDataList
                    val data: JSONObject = obj.getJSONObject("data")
                    val dataString = ElectronicInvoiceAdapterData()
                    dataString.SetDetail(data)
                    myDataList.add(dataString)
                    val loading = ElectronicInvoiceAdapterData()
                    myDataList.add(loading)
                    runOnUiThread(Runnable {
                        adapter!!.notifyDataSetChanged()
                    })
                }
            }
        }
        // Failures are ignored, so the list stays as callAPI or the click handler left it.
        override fun ServiceDelegateSendDataFail(msg: String, type: ServiceDelegate.APIName) {

        }
    }

    /**
     * item 點擊事件
     *
     */
    var itemListClick = AdapterView.OnItemClickListener { adapterView, view, i, l ->
        if (showDetail == false){
            // While in detail mode the tab buttons and period selector are hidden;
            // onOptionsItemSelected shows them again.
            var btnView = findViewById<ConstraintLayout>(R.id.btnView)
            btnView.visibility = View.GONE
            var selcttimeView = findViewById<ConstraintLayout>(R.id.selcttimeView)
            selcttimeView.visibility = View.GONE
            // The item is read before the clear, because i indexes the list as it was shown.
            val data: ElectronicInvoiceAdapterData = adapter!!.mDataList.get(i)
            showDetail = true
            val myDataList = adapter!!.mDataList
            myDataList.clear()
            myDataList.add(data)
            // Throws if the item has no orderid; the reply is handled by the ORDERSDETAIL branch
            // of the delegate.
            mApiService!!.ordersdetail(data.orderid!!)
        }
    }
    /**
     * UI 設定
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electronic_invoice)


        mRecyclerView = findViewById(R.id.rv_list)
        //顯示返回箭頭
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = "我的電子發票"

        // Both formatted fields are plain digits, so toInt parses them, e.g. a month of 07 becomes
        // 7.
        var sdf = SimpleDateFormat("MM", Locale.TAIWAN)
        val today = Date()
        var time = sdf.format(today)
        time1Int = time.toInt()
        sdf = SimpleDateFormat("yyyy", Locale.TAIWAN)
        time = sdf.format(today)
        timeInt = time.toInt()
        // Starts with the no-data view hidden.
        setNoDataView(1,false)


        var btn1 = findViewById<Button>(R.id.btn1)
        btn1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Both tab handlers set page, show only their own icon, give their own label the
                // highlight colour and then reload.
                page = 0
                var btn1_icon = findViewById<ImageView>(R.id.btn1_icon)
                btn1_icon.visibility = View.VISIBLE
                var btn2_icon = findViewById<ImageView>(R.id.btn2_icon)
                btn2_icon.visibility = View.GONE
                var btn1 = findViewById<Button>(R.id.btn1)
                btn1.setTextColor(ContextCompat.getColor(this@ElectronicInvoice, R.color.classItem))
                var btn2 = findViewById<Button>(R.id.btn2)
                btn2.setTextColor(ContextCompat.getColor(this@ElectronicInvoice, R.color.greyishBrown))
                callAPI()
            }
        })

        var btn2 = findViewById<Button>(R.id.btn2)
        btn2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                page = 1
                var btn1_icon = findViewById<ImageView>(R.id.btn1_icon)
                btn1_icon.visibility = View.GONE
                var btn2_icon = findViewById<ImageView>(R.id.btn2_icon)
                btn2_icon.visibility = View.VISIBLE
                var btn1 = findViewById<Button>(R.id.btn1)
                btn1.setTextColor(ContextCompat.getColor(this@ElectronicInvoice, R.color.greyishBrown))
                var btn2 = findViewById<Button>(R.id.btn2)
                btn2.setTextColor(ContextCompat.getColor(this@ElectronicInvoice, R.color.classItem))
                callAPI()
            }
        })

        var next_btn = findViewById<ImageView>(R.id.next_btn)
        next_btn.setOnClickListener(View.OnClickListener {
            // Moves forward one two-month period; from 11 or above it wraps to 1 of the next year.
            // For example 8 -> 10 shows 9-10, and 12 -> 1 shows 1-2 with timeInt incremented.
            if (time1Int >= 11){
                time1Int = 1
                timeInt++
            }else{
                time1Int += 2
            }
            callAPI()
        })
        var pre_btn = findViewById<ImageView>(R.id.pre_btn)
        pre_btn.setOnClickListener(View.OnClickListener {
            // Moves back one two-month period; from 2 or below it wraps to 11 of the previous
            // year.
            if (time1Int <= 2){
                // For example 4 -> 2 shows 1-2, and a further step 2 -> 11 shows 11-12 of the
                // previous year.
                time1Int = 11
                timeInt--
            }else{
                time1Int -= 2
            }
            callAPI()
        })

        // One column; the span lookup below gives header and bottom rows the full span count,
        // which with one column equals every other row's span.
        gridLayoutManager = GridLayoutManager(this, 1)
        mRecyclerView!!.layoutManager = gridLayoutManager
        val myDataList: ArrayList<ElectronicInvoiceAdapterData> = ArrayList()
        adapter = InvoiceAdapter(this)
        mRecyclerView!!.adapter = adapter
        adapter!!.setOnItemClickListener(itemListClick)
        // This adapter list is the one list that every handler clears and refills in place.
        adapter!!.mDataList = myDataList
        gridLayoutManager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter!!.isHeaderView(position) || adapter!!.isBottomView(position)) gridLayoutManager!!.spanCount else 1
            }
        }

        mRefreshLayout = findViewById(R.id.layout_swipe_refresh)
        mRefreshLayout!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // In detail mode a pull does not reload; in both cases the spinner stops at once
                // rather than when a reply arrives.
                if (showDetail == false) {
                    callAPI()

                }
                mRefreshLayout!!.isRefreshing = false
            }
        })


        // mApiService must be set before the callAPI below, since setTime uses it on tab 0 and
        // reading an unset lateinit would throw.
        mApiService = ApiService(this)
        mApiService.delegate = apiServiceDelegate
        adapter!!.notifyDataSetChanged()
        callAPI()
    }
    /**
     * Every reload clears the shown list first, so the list is empty until the delegate refills
     * it.
     */
    private fun callAPI(){
        val myDataList = adapter!!.mDataList
        myDataList.clear()
        adapter!!.notifyDataSetChanged()
        setTime()
    }
    private fun setTime(){
        var time = "${timeInt.toString()}年"
        var date = ""
        // Odd month m gives m-(m+1), even gives (m-1)-m: 7 and 8 both give 7-8, and the label then
        // reads year年7-8月.
        if (time1Int % 2 == 1){
            date = "${date}${time1Int.toString()}"
            date = "${date}-${(time1Int+1).toString()}"
        }else{
            date = "${date}${(time1Int-1).toString()}"
            date = "${date}-${time1Int.toString()}"
        }
        time = "${time}${date}"
        time = time+"月"
        var timeLab = findViewById<TextView>(R.id.timeLab)
        timeLab.text = time
        if (page == 0){
            // Passes the year and the month pair, e.g. "7-8", as strings.
            mApiService.Invoice(timeInt.toString(), date)
        }else{
            setNoDataView(1,true)
        }
    }
    /**
     * Sets the no-data image and text by type (1 or 2; other values leave them unchanged), then
     * shows or hides the container according to show. The work is posted to the UI thread, so
     * callers on any thread may use it.
     */
    fun setNoDataView(type: Int,show: Boolean){
        runOnUiThread(Runnable {
            when(type){
                1 ->{
                    val mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nodata_icon2)
                    val noDataImage = findViewById<ImageView>(R.id.nodataImage)
                    noDataImage.setImageBitmap(mBitmap)
                    var noDataText = findViewById<TextView>(R.id.nodataText)
                    noDataText.text = "無中獎發票"
                }
                2 ->{
                    val mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nodata_icon2)
                    val noDataImage = findViewById<ImageView>(R.id.nodataImage)
                    noDataImage.setImageBitmap(mBitmap)
                    var noDataText = findViewById<TextView>(R.id.nodataText)
                    noDataText.text = "本期發票尚未開獎"
                }
            }
            if (show){
                val nodata = findViewById<ConstraintLayout>(R.id.nodata)
                nodata.visibility = View.VISIBLE
            }else{
                val nodata = findViewById<ConstraintLayout>(R.id.nodata)
                nodata.visibility = View.GONE
            }

        })
    }

    /**
     * 返回上一頁
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The back arrow leaves detail mode by reloading the current period and showing the hidden
        // controls; outside detail mode it closes the screen. Every menu item is reported as
        // handled.
        if (showDetail==true){
            showDetail = false
            callAPI()
            var btnView = findViewById<ConstraintLayout>(R.id.btnView)
            btnView.visibility = View.VISIBLE
            var selcttimeView = findViewById<ConstraintLayout>(R.id.selcttimeView)
            selcttimeView.visibility = View.VISIBLE
        }else{
            finish()
        }
        return true
    }

    /**
     * No file descriptors are written to the Parcel, so the flags are 0.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the reads in the Parcel constructor; showDetail is stored as one byte,
     * 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(page)
            writeInt(time1Int)
            writeByte(if (showDetail) 1 else 0)
            writeInt(timeInt)
        }
    }
    /**
     * 從 Parcel 還原狀態
     * @param parcel
     */
    constructor(parcel: Parcel) : this() {
        // Reads in the same order that writeToParcel writes; any byte other than 0 counts as
        // showDetail true.
        page = parcel.readInt()
        time1Int = parcel.readInt()
        showDetail = parcel.readByte() != 0.toByte()
        timeInt = parcel.readInt()
    }

    /**
     * Lets the Parcelable machinery build instances from a Parcel and make typed arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<ElectronicInvoice> {
        override fun createFromParcel(parcel: Parcel): ElectronicInvoice {
            return ElectronicInvoice(parcel)
        }

        /**
         * Every array slot starts as null.
         */
        override fun newArray(size: Int): Array<ElectronicInvoice?> {
            return arrayOfNulls(size)
        }
    }

}
