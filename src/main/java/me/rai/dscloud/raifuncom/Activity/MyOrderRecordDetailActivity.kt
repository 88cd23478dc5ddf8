/*
 * Shows the detail of a single order as a list, for either an online order or a physical-store
 * order. onCreate picks the view type from the "type" extra, and getData then asks ApiService for
 * the order detail. Answers come back through ServiceDelegateSendData, keyed by "APIName". For an
 * online order, a second paged request collects receipt records into funcomData until the server
 * reports no next page; the invoice number found by bill number then redraws the list. setData
 * rebuilds dataList from scratch on every call and attaches a new adapter.
 */
package me.rai.dscloud.raifuncom.Activity

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import me.rai.dscloud.raifuncom.Adapter.OrderRecordDetailAdapter
import me.rai.dscloud.raifuncom.AdapterData.MyOrderAdapterData
import me.rai.dscloud.raifuncom.ApiService
import me.rai.dscloud.raifuncom.R
import me.rai.dscloud.raifuncom.ServiceDelegate
import me.rai.dscloud.raifuncom.data.OnlineOrderData
import org.json.JSONException
import org.json.JSONObject

class MyOrderRecordDetailActivity :  AppCompatActivity(), ServiceDelegate {


    /**
     * Set once in onCreate; it chooses both the API request in getData and the branch taken in
     * setData.
     */
    var mViewType: ViewType? = null
    var mApiService: ApiService? = null
    /**
     * The online order's "data" object, kept so setFuncomInvnoData can rebuild the list once an
     * invoice number is found.
     */
    var receiptInfoData: JSONObject? = null
    /**
     * Stays null until the first page of online records arrives; later pages are appended to its
     * ret_cont.
     */
    var funcomData: OnlineOrderData?  = null
    /**
     * Page number sent as a string by callOnlineApi; it is raised only while a response's next is
     * not "0".
     */
    var page = 0
    var adapter: OrderRecordDetailAdapter? = null
    var physicalData: JSONObject? = null
    /**
     * Rows in display order, cleared at the start of each setData.
     */
    var dataList : ArrayList<MyOrderAdapterData>  = arrayListOf()
    var id: String  = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order_record_detail)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = "購買明細"
        // Any other value, including a missing extra, takes the physical branch, which also parses
        // the "data" extra as JSON.
        if (intent.getStringExtra("type") == "online") {
            mViewType = ViewType.onlinedetail
            id = intent.getStringExtra("id")!!
        } else {
            mViewType = ViewType.physicaldetail
            id = intent.getStringExtra("id")!!
            physicalData = JSONObject(intent.getStringExtra("data"))
        }
        getData()
    }

    /**
     * A new ApiService is created, with this activity as its delegate, before the request goes
     * out, so the reply reaches ServiceDelegateSendData.
     */
    fun getData() {
        mApiService = ApiService(this)
        mApiService!!.delegate = this
        if (mViewType == ViewType.onlinedetail) {
            mApiService!!.checkingOrderData(id)
        } else {
            mApiService!!.checkingPhysicalOrderData(id)
        }
    }

    /**
     * Reads page when called, so incrementing page first fetches the next page.
     */
    fun callOnlineApi() {
        mApiService!!.checkingOnlineOrder(page.toString())
    }

    /**
     * Builds all rows for the current view type and binds them; a null invNo means the invoice
     * number is taken from the order's own invoice array.
     */
    fun setData(json: JSONObject, invNo: String?) {
        dataList.clear()
        if (mViewType == ViewType.onlinedetail) {
            var nowInvno = invNo
            if (nowInvno == null ){
                // Uses the "invoice" string of the first entry, or an empty string when the array
                // is empty.
                val invoiceObject = json.getJSONObject("invoice").getJSONArray("data")
                nowInvno = if (invoiceObject.length() > 0) {
                    (invoiceObject[0] as JSONObject).getString("invoice").toString()
                }else{
                    ""
                }
                // A value like "AB/12" becomes "AB / 12"; with several slashes only the first and
                // last parts remain, so "A/B/C" becomes "A / C".
                if (nowInvno.contains("/")){
                    val subnow = nowInvno.split("/")
                    nowInvno = subnow.first() + " / " + subnow.last()
                }
            }
            // The header row holds the delivery label, the invoice number and the amount with a
            // "$" prefix.
            val topdata = MyOrderAdapterData(MyOrderAdapterData.RecordType.topsection,getDeliveryMethod(json.getString("delivery_method")),nowInvno,"$"+json.getString("amt"))
            dataList.add(topdata)

            val obj1 = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderdetail,"訂單編號",json.getString("id"))
            dataList.add(obj1)


            val obj2 = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderdetail,"支付方式",json.getString("pay_method"))
            dataList.add(obj2)

            val obj3 = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderdetail,"購買時間",json.getString("created_at"))
            dataList.add(obj3)

            val obj4 = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderdetail,"配送方式",getDeliveryMethod(json.getString("delivery_method")))
            dataList.add(obj4)
            val receiptNumberArray = json.getJSONObject("information").getJSONArray("data")
            // Pickup rows are added only when information has entries; if a key is missing, the
            // caught JSONException stops the rest, and rows already added stay.
            if (receiptNumberArray.length() > 0) {
                try {
                    val pickUpObject = receiptNumberArray.getJSONObject(0).getJSONObject("delivery_info").getJSONObject("shop")
                    val shopname = pickUpObject.getString("name")
                    val pickuptime = pickUpObject.getString("pickup_at").split(" ")
                    val obj1 = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderdetail,"取貨店家",shopname)
                    dataList.add(obj1)
                    val shopaddress = pickUpObject.getString("address")
                    val obj2 = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderdetail,"取貨店址",shopaddress)
                    dataList.add(obj2)
                    // The date part of pickup_at is split on "-" into year, month and day, so a
                    // value shaped "YYYY-MM-DD hh:mm" fills the three slots in order.
                    val pickuptime2 = "${pickuptime[0].split("-")[0]}年${pickuptime[0].split("-")[1]}月${pickuptime[0].split("-")[2]}日起3天內取貨"
                    val obj3 = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderdetail,"取貨時間",pickuptime2)
                    dataList.add(obj3)


                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            val obj5 = MyOrderAdapterData(MyOrderAdapterData.RecordType.line,"","")
            dataList.add(obj5)
            val obj6 = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderitemtitle,"購買明細","小計")
            dataList.add(obj6)

            val items = json.getJSONObject("detail").getJSONArray("data")
            val itemCount = items.length()
            for (i in 0 until itemCount){
                val item = items[i] as JSONObject
                // Integer subtotal of quantity times price_deal, e.g. 3 × 40 gives "120".
                val pro_subtotal = item.getInt("quantity") * item.getInt("price_deal")
                val obj = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderitem,item.getString("product_name"),pro_subtotal.toString())
                dataList.add(obj)
            }
            // A shipping row appears only when delivery is non-zero.
            if (json.getInt("delivery") != 0){
                val obj1 = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderitem,"運費",json.getInt("delivery").toString())
                dataList.add(obj1)
            }
            // Each coupon adds use_count identical rows whose amount has a "-" prefix; use_count 2
            // and amt "50" gives two "-50" rows, and 0 gives none.
            if (json.getInt("coupon_fax_total") != 0){
                ///////折扣券處理/////
                val orderCoupons = json.getJSONObject("order_coupon_fax").getJSONArray("data")
                val couponCount = orderCoupons.length()

                for (k in 0 until couponCount){
                    val couponitem = orderCoupons[k] as JSONObject
                    val back_list = couponitem.getInt("use_count")
                    for (z in 0 until back_list){
                        val couponRow = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderitem,couponitem.getString("name"), "-"+couponitem.getString("amt"))
                        dataList.add(couponRow)
                    }

                }
            }


            val obj7 = MyOrderAdapterData(MyOrderAdapterData.RecordType.line,"","")
            dataList.add(obj7)
            // The total shows amt as sent, not a sum of the rows above.
            val obj8 = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderitem,"合計",json.getString("amt"))
            dataList.add(obj8)

        } else {
            // Header fields come from physicalData, which was read from the intent, while the item
            // rows come from the "data" array of the json argument.
            val topdata = MyOrderAdapterData(MyOrderAdapterData.RecordType.topsection,physicalData!!.getString("str_sn"),physicalData!!.getString("inv_no"),"$"+physicalData!!.getString("tot_amt"))
            dataList.add(topdata)
            // The code-image row carries bill_no in both text fields.
            val objcode = MyOrderAdapterData(MyOrderAdapterData.RecordType.codeimg,physicalData!!.getString("bill_no"),physicalData!!.getString("bill_no"))
            dataList.add(objcode)
            val obj1 = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderdetail,"交易編號",physicalData!!.getString("bill_no"))
            dataList.add(obj1)
            val obj2 = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderdetail,"支付方式",getPaymentTypeCodeString(physicalData!!.getString("ecp_type_na")))
            dataList.add(obj2)
            // inv_date is parsed as yyyyMMdd and shown with dashes; text that does not parse
            // throws ParseException, which is not caught here.
            val parser = SimpleDateFormat("yyyyMMdd")
            val formatter = SimpleDateFormat("yyyy-MM-dd")
            val date = parser.parse(physicalData!!.getString("inv_date"))
            val invoiceDate = formatter.format(date!!)
            val obj3 = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderdetail,"發票日期",invoiceDate)
            dataList.add(obj3)

            val obj5 = MyOrderAdapterData(MyOrderAdapterData.RecordType.line,"","")
            dataList.add(obj5)
            val obj6 = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderitemtitle,"購買明細","小計")
            dataList.add(obj6)

            val items = json.getJSONArray("data")
            val itemCount = items.length()
            for (i in 0 until itemCount){
                val item = items[i] as JSONObject
                // Uses tax_amt directly as the subtotal, with no quantity multiplication.
                val pro_subtotal = item.getInt("tax_amt")
                val obj = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderitem,item.getString("goo_na"),pro_subtotal.toString())
                dataList.add(obj)
            }

            val obj7 = MyOrderAdapterData(MyOrderAdapterData.RecordType.line,"","")
            dataList.add(obj7)
            val obj8 = MyOrderAdapterData(MyOrderAdapterData.RecordType.orderitem,"合計",physicalData!!.getString("tot_amt"))
            dataList.add(obj8)

        }


        //////設定List///
        val context: Context = this
        // A new adapter and layout manager are set on every call, so a second call fully replaces
        // the earlier list.
        val layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        adapter = OrderRecordDetailAdapter(context)
        adapter!!.mData = dataList
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
    }

    /**
     * Takes the first record whose bill_no contains the order id as a substring. It redraws with
     * that record's inv_no on the UI thread, and the list stays as first drawn when none matches.
     * receiptInfoData must already be set.
     */
    fun setFuncomInvnoData(funcomData: OnlineOrderData) {
        val itemid = receiptInfoData!!.getString("id")
        var invnoid: String? = null
        for (receiptnumberdata in funcomData.data.data.ret_cont) {
            if (receiptnumberdata.bill_no.contains(itemid)) {
                invnoid = receiptnumberdata.inv_no
                break
            }
        }
        if (invnoid != null) {
            val finalInvnoid = invnoid
            runOnUiThread { setData(receiptInfoData!!, finalInvnoid) }
        }
    }

    /**
     * Maps delivery_method codes to labels; 12 and 15 share a label, and any unlisted code shows
     * "-".
     */
    fun getDeliveryMethod(method: String): String {
        var deliveryLabel = "-"
        when (method) {
            "12" -> deliveryLabel = "到店取貨"
            "15" -> deliveryLabel = "到店取貨"
            "13" -> deliveryLabel = "宅配"
            "14" -> deliveryLabel = "智取櫃"
            "16" -> deliveryLabel = "宅配到府"
            "11" -> deliveryLabel = "預購票卷"
        }
        return deliveryLabel
    }

    /**
     * Every menu item, including the up arrow, just closes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    /**
     * Dispatches on "APIName"; obj must be non-null. setData is posted with runOnUiThread because
     * it touches views.
     */
    override fun ServiceDelegateSendData(obj: JSONObject?) {
        when (obj!!.getString("APIName")) {
            "CHECKINGPHYSICALSDATA" -> {
                runOnUiThread { setData(obj.getJSONObject("data"), null) }
            }

            "CHECKINGORDERSDATA" -> {
                // Starts paging the online records at the current page and draws the detail at
                // once, with the invoice number taken from the order itself.
                callOnlineApi()
                receiptInfoData = obj.getJSONObject("data")
                runOnUiThread { setData(obj.getJSONObject("data"), null) }
            }

            "CHECKINGONLINEORDERS" -> {
                val gson = Gson()
                val myType2 = object : TypeToken<OnlineOrderData>() {}.type
                // Parses the whole response with Gson into OnlineOrderData.
                val onlineOrderData: OnlineOrderData = gson.fromJson(obj.toString(), myType2)
                // The first page is stored as is; each later page's ret_cont entries are appended
                // to it.
                if (funcomData == null) {
                    funcomData = onlineOrderData
                } else {
                    for (receiptnumberdata in onlineOrderData.data.data.ret_cont) {
                        funcomData!!.data.data.ret_cont.add(receiptnumberdata)
                    }
                }
                // A next of "0" ends paging and triggers the invoice lookup; any other value
                // requests the following page.
                if (onlineOrderData.data.data.next != "0") {
                    page = page + 1
                    callOnlineApi()
                } else {
                    setFuncomInvnoData(funcomData!!)
                }
            }

        }
    }

    /**
     * Failures are ignored, so the list keeps whatever it last showed.
     */
    override fun ServiceDelegateSendDataFail(msg: String?, type: ServiceDelegate.APIName?) {}

    enum class ViewType {
        onlinedetail, physicaldetail
    }


    /**
     * Returns the payment text unchanged.
     */
    fun getPaymentTypeCodeString(type: String): String {
        return type
    }
}
