/*
 * Loads a paged warehouse list and a paged coupon list through ApiService and turns each JSON
 * reply into PreOrderAdapterData rows on one shared PreOrderAdapter. The getNextPage and reload
 * methods set mCurrentType and the page counters, and callAPI sends the request. ApiService hands
 * the reply back through ServiceDelegateSendData, which parses it by mCurrentType and passes the
 * adapter to mInterface. mInterface must be assigned before any reply arrives or any reload runs,
 * since both call it.
 */
package me.rai.dscloud.raifuncom

import android.content.Context

import me.rai.dscloud.raifuncom.Adapter.PreOrderAdapter
import me.rai.dscloud.raifuncom.AdapterData.PreOrderAdapterData

import org.json.JSONObject

class WareHouseController(context: Context): ServiceDelegate{
    enum class WareHouseType{
        preorder,
        discount
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException; beginUpdate,
     * passData and the failure callback all read it.
     */
    lateinit var mInterface: WareHouseControllerInterface
    var mContext = context
    var adapter = PreOrderAdapter(context)
    var mApiService: ApiService
    /**
     * True only from startRefreshing at the start of a non-null reply until stopRefreshing at its
     * end, not while a request is pending.
     */
    var mRefreshing = false
    /**
     * Next warehouse page to request; starts at 1 and is reset by reloadPreorderData.
     */
    var mPreorderPage = 1
    var mDiscountPage = 1
    /**
     * Shared by both lists. After the first request of a list, getNextPage sends another only
     * while this is true, and each reply sets it for its own list.
     */
    var shouldLoadMore = false
    /**
     * The first call for each list goes out without checking shouldLoadMore, which starts false.
     */
    var isPreorderFirst = true
    var isDiscountFirst = true
    /**
     * Set when a request starts but read when its reply arrives, so it decides how that reply is
     * parsed.
     */
    var mCurrentType = WareHouseType.preorder

    init {
        mApiService = ApiService(mContext)
        // Replies and failures for both lists arrive through the two ServiceDelegate overrides
        // below.
        mApiService.delegate = this
    }

    fun getNextPageOfPreorderData(){
        mCurrentType = WareHouseType.preorder
        // The first call skips beginUpdate; later calls signal an update only when more pages
        // remain.
        if(isPreorderFirst) {
            isPreorderFirst = false
            callAPI(WareHouseType.preorder)
        }else if(shouldLoadMore){
            mInterface.beginUpdate()
            callAPI(WareHouseType.preorder)
        }
    }

    fun getNextPageOfDiscountData(){
        mCurrentType = WareHouseType.discount
        if(isDiscountFirst) {
            isDiscountFirst = false
            callAPI(WareHouseType.discount)
        }else if(shouldLoadMore){
            mInterface.beginUpdate()
            callAPI(WareHouseType.discount)
        }
    }

    /**
     * Parsed in the preorder branch, so it is only added to the list while mCurrentType is
     * preorder. The list is emptied first, so each reload shows the log once.
     */
    fun reloadTransferLog(){
        adapter.mDataList.clear()
        passData()
        // mCurrentType and the page counters are left as they are.
        mApiService.transferLog()
    }

    fun reloadPreorderData(){
        mInterface.beginUpdate()
        adapter.mDataList.clear()
        // passData shows the emptied list before page 1 returns.
        passData()
        // Resetting isPreorderFirst makes the call below send page 1 without a second beginUpdate.
        isPreorderFirst = true
        shouldLoadMore = true
        mPreorderPage = 1
        mCurrentType = WareHouseType.preorder
        getNextPageOfPreorderData()
    }

    fun reloadDiscountData(){
        mInterface.beginUpdate()
        adapter.mDataList.clear()
        passData()
        isDiscountFirst = true
        shouldLoadMore = true
        mDiscountPage = 1
        mCurrentType = WareHouseType.discount
        getNextPageOfDiscountData()
    }

    /**
     * The page number is sent as a string; preorder asks for the warehouse, any other type for the
     * user's coupons.
     */
    private fun callAPI(type: WareHouseType){
        if(type == WareHouseType.preorder) {
            mApiService.getWarehouseWithPage(mPreorderPage.toString())
        }else{
            mApiService.getMyCoupon(mDiscountPage.toString())
        }
    }

    /**
     * Passes the same adapter instance each time, after its mDataList has been replaced or
     * changed.
     */
    private fun passData(){
        mInterface.updateAdapter(adapter)
    }

    override fun ServiceDelegateSendData(obj: JSONObject?) {
        // A null reply is dropped without touching the list, the flags or mInterface.
        if(obj == null){
            return
        }
        startRefreshing()
        // Both branches need meta.pagination.total_pages; org.json throws JSONException if any of
        // these keys is missing.
        val meta = obj!!.getJSONObject("meta")
        val pagination = meta.getJSONObject("pagination")
        val totalPages = pagination.getInt("total_pages")
        if(mCurrentType == WareHouseType.preorder) {
            // The reply fills a copy, so the list that the screen shows changes only when
            // updateAdapter swaps it in on the UI thread.
            val adapterDataSet = ArrayList(adapter.mDataList).also { adapter.mDataList = it }
            val myDataArray = obj!!.getJSONArray("data")
            // The current user's id is read again for each reply and decides which warehouse items
            // count as the user's own.
            val raiUserData = RaiUserData(mContext).getUserData()
            val meUserData = MeUserData(JSONObject(raiUserData))
            val myID = meUserData.id
            val apiName= obj!!.getString("APIName")

            // Log rows of type 1 become itemType 4 and type 2 itemType 5; other types are skipped,
            // and these rows are not sorted.
            if(apiName == "TRANSFERLOG"){
                for(i in 0 until myDataArray.length()){
                    val myData = myDataArray.getJSONObject(i)
                    val adapterData = PreOrderAdapterData(myData)
                    if(myData.getString("type") == "1"){
                        adapterData.itemType = 4
                        adapterDataSet.add(adapterData)
                    }else if(myData.getString("type") == "2"){
                        adapterData.itemType = 5
                        adapterDataSet.add(adapterData)
                    }
                }
            }else if(apiName == "WAREHOUSE"){
                // Only an empty list gets the four header cells, so after a reload page 1 adds
                // them once, with itemType 1, 2, 3 and 0.
                if(adapterDataSet.size == 0) {
                    val itemTypeOneCell = PreOrderAdapterData("轉贈待接收")
                    itemTypeOneCell.itemType = 1
                    adapterDataSet.add(itemTypeOneCell)
                    val itemTypeTwoCell = PreOrderAdapterData("轉贈待接受")
                    itemTypeTwoCell.itemType = 2
                    adapterDataSet.add(itemTypeTwoCell)
                    val itemTypeThreeCell = PreOrderAdapterData("退回的轉贈")
                    itemTypeThreeCell.itemType = 3
                    adapterDataSet.add(itemTypeThreeCell)
                    val itemTypeZeroCell = PreOrderAdapterData("我的預購貨券")
                    itemTypeZeroCell.itemType = 0
                    adapterDataSet.add(itemTypeZeroCell)
                }

                // Four passes sort items into groups: others' status 1 as type 1, own status 1 as
                // type 2, own status 2 as type 3, and own status 0 with quantity above 0 as type
                // 0. Any other item is dropped.
                for(i in 0 until myDataArray.length()){
                    val item = myDataArray.getJSONObject(i)
                    if(item.getString("user_id") != myID && item.getString("status") == "1") {
                        val myPreOrderAdapterData = PreOrderAdapterData(item)
                        myPreOrderAdapterData.itemType = 1
                        adapterDataSet.add(myPreOrderAdapterData)
                    }
                }

                for(i in 0 until myDataArray.length()){
                    val item = myDataArray.getJSONObject(i)
                    if(item.getString("user_id") == myID && item.getString("status") == "1") {
                        val myPreOrderAdapterData = PreOrderAdapterData(item)
                        myPreOrderAdapterData.itemType = 2
                        adapterDataSet.add(myPreOrderAdapterData)
                    }
                }

                for(i in 0 until myDataArray.length()){
                    val item = myDataArray.getJSONObject(i)
                    if(item.getString("user_id") == myID && item.getString("status") == "2") {
                        val myPreOrderAdapterData = PreOrderAdapterData(item)
                        myPreOrderAdapterData.itemType = 3
                        adapterDataSet.add(myPreOrderAdapterData)
                    }
                }

                for(i in 0 until myDataArray.length()){
                    val item = myDataArray.getJSONObject(i)
                    if(item.getString("user_id") == myID && item.getString("status") == "0" && item.getInt("quantity") > 0) {
                        val myPreOrderAdapterData = PreOrderAdapterData(item)
                        myPreOrderAdapterData.itemType = 0
                        adapterDataSet.add(myPreOrderAdapterData)
                    }
                }
                // sortByDescending is stable, so groups run 3, 2, 1, 0 and each header, added
                // before its items, stays at the top of its group. For example, headers 1, 2, 3, 0
                // plus one type 2 item sort to header 3, header 2, the item, header 1, header 0.
                if(adapterDataSet.size > 1)
                    adapterDataSet.sortByDescending { s -> s.itemType }
            }
            // Every page is fetched in a chain. With total_pages 3, pages 1 to 4 are requested,
            // and the check stops at 4. TRANSFERLOG responses are not part of this chain.
            if (apiName != "TRANSFERLOG" && totalPages >= mPreorderPage) {
                shouldLoadMore = true
                mPreorderPage += 1
                // This request goes out from inside the reply, so beginUpdate runs before passData
                // below shows the page just parsed.
                getNextPageOfPreorderData()
            } else {
                shouldLoadMore = false
            }
        }else{
            val adapterDataSet = ArrayList<PreOrderAdapterData>().also { adapter.mDataList = it }
            // Each discount response replaces the list, so only the latest page is shown. The next
            // page, if there is one, waits for getNextPageOfDiscountData.
            val myDataArray = obj!!.getJSONArray("data")
            for(i in 0 until myDataArray.length()){
                val myData = myDataArray.getJSONObject(i)
                val adapterData = PreOrderAdapterData(myData)
                adapterData.itemType = 6
                adapterDataSet.add(adapterData)
            }
            // With total_pages 3, only pages 1 to 3 are requested, one per
            // getNextPageOfDiscountData call: on page 3, 3 > 3 is false.
            if (totalPages > mDiscountPage) {
                shouldLoadMore = true
                mDiscountPage += 1
            } else {
                shouldLoadMore = false
            }
        }
        // Runs for every non-null reply, including each page of the preorder chain.
        passData()
        stopRefreshing()
    }

    /**
     * Page counters and shouldLoadMore stay unchanged, so a later getNextPage call, when
     * shouldLoadMore is true, asks for the same page again. A preorder chain ends here, since only
     * a reply continues it.
     */
    override fun ServiceDelegateSendDataFail(msg: String?, type: ServiceDelegate.APIName?) {
        mInterface.updateFailed()
    }

    fun isRefreshing(): Boolean{
        return mRefreshing
    }

    fun startRefreshing(){
        mRefreshing = true
    }

    fun stopRefreshing(){
        mRefreshing = false
    }
}
