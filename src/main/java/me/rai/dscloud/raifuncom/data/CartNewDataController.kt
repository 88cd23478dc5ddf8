/*
 * Keeps one process-wide shopping cart as a list of JSON entries in mData and mirrors it to
 * SharedPreferences as a single JSON array string. Methods that change the cart find entries by
 * the product's fun_number, change or remove them, and then call setCurrentData to write the whole
 * list back. getCurrentData reloads mData from storage. mContext must be set before the first read
 * or write, because initPref uses it when the preferences are first needed. Other helpers split
 * entries by is_pre_buy into list sections or selectable rows, and read price, limit, cover and
 * spec fields from objData.
 */
package me.rai.dscloud.raifuncom.data

import android.content.Context
import android.content.SharedPreferences

import me.rai.dscloud.raifuncom.RaiTools.RaiFuncomJsonParse

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/* Each cart entry in mData is a JSON object holding "count", "is_pre_buy"
 * and an "objData" product object (with "fun_number", "name", "id",
 * "show_interval", "cover" and "spec").
 * */

class CartNewDataController{

    companion object{
        /**
         * Single shared instance, built on first access; Kotlin's lazy synchronizes this by
         * default, so concurrent first calls get the same object.
         */
        val shared : CartNewDataController by lazy {
            CartNewDataController()
        }

    }

    /**
     * Stays null until initPref runs on the first read, write or clear.
     */
    private var pref: SharedPreferences? = null

    private val SHOPPING_CART_DATA_KEY = "shopping_cart_data_key"
    private val SHOPPING_CART_LIST_KEY = "shopping_cart_list_key"

    /**
     * Cart entries in insertion order; fun_number is treated as the identity key when entries are
     * matched.
     */
    var mData = java.util.ArrayList<JSONObject>()

    /**
     * Row models for the selection screen; setCartItemData swaps in the caller's list reference,
     * and removeCartDataWithType removes selected rows from it.
     */
    var mCartItemData = java.util.ArrayList<CartItemData>()

    lateinit var mContext: Context

    /**
     * Adds nJSObj's count to every entry with the same fun_number, or appends nJSObj itself when
     * none matches; for example, 2 already in the cart plus a count of 3 gives 5.
     */
    fun setItemJsonObject(nJSObj: JSONObject) {
        var isAdd = false
        val count = nJSObj.getInt("count")
        val funNumber = nJSObj.getJSONObject("objData").getString("fun_number")
        for (data in mData) {
            val currentCountInCart = data.getInt("count")
            val currentFunNumber = data.getJSONObject("objData").getString("fun_number")
            if (currentFunNumber == funNumber) {
                isAdd = true
                data.put("count", currentCountInCart + count)
            }
        }
        if (!isAdd) {
            mData.add(nJSObj)
        }
        setCurrentData()
    }

    /**
     * Overwrites the count of every matching entry with nJSObj's count instead of adding to it;
     * when nothing matches, nothing is appended and the unchanged list is saved again.
     */
    fun addItemJsonObject(nJSObj: JSONObject) {
        val count = nJSObj.getInt("count")
        val funNumber = nJSObj.getJSONObject("objData").getString("fun_number")
        for (data in mData) {
            val currentFunNumber = data.getJSONObject("objData").getString("fun_number")
            if (currentFunNumber == funNumber) {
                data.put("count", count)
            }
        }
        setCurrentData()
    }

    /**
     * Writes nCount into every matching entry; an entry set to 0 stays in mData, because only
     * removeItemJsonObject drops entries.
     */
    fun reduceItemJsonObject(nJSObj: JSONObject, nCount: Int) {
        val funNumber = nJSObj.getJSONObject("objData").getString("fun_number")
        for (data in mData) {
            val currentFunNumber = data.getJSONObject("objData").getString("fun_number")
            if (currentFunNumber == funNumber) {
                data.put("count", nCount)
            }
        }
        setCurrentData()
    }

    fun removeItemJsonObject(nJSObj: JSONObject) {
        val funNumber = nJSObj.getJSONObject("objData").getString("fun_number")
        var currentIndex = -1
        // Keeps the index of the last match, so at most one entry is removed per call; with no
        // match the list is left as it is but still saved.
        for (i in mData.indices) {
            val currentFunNumber = mData[i].getJSONObject("objData").getString("fun_number")
            if (currentFunNumber == funNumber) {
                currentIndex = i
            }
        }
        if (currentIndex != -1) {
            mData.removeAt(currentIndex)
        }
        setCurrentData()
    }

    fun setCartItemData(nData: java.util.ArrayList<CartItemData>) {
        mCartItemData = nData
    }

    fun getCartItemData(): java.util.ArrayList<CartItemData> {
        return mCartItemData
    }

    /**
     * Returns the count of the last entry with a matching fun_number, or 0 when the product is not
     * in the cart.
     */
    fun getCartItemCurrentCountWithObj(nJSObj: JSONObject) : Int {
        val funNumber = nJSObj.getJSONObject("objData").getString("fun_number")
        var count = 0
        for (data in mData) {
            val currentCountInCart = data.getInt("count")
            val currentFunNumber = data.getJSONObject("objData").getString("fun_number")
            if (currentFunNumber == funNumber) {
                count = currentCountInCart
            }
        }
        return count
    }

    /**
     * Counts entries, not summed quantities: 2 of one product and 3 of another give "2".
     */
    fun getCartItemCount(): String {
        return mData.size.toString()
    }

    private fun setCurrentData() {
        // JSONArray wraps each JSONObject, so toString serializes the full entries and the stored
        // list is replaced on every call.
        val jsonArr = JSONArray(mData)
        if (pref == null) {
            initPref()
        }
        // apply writes asynchronously, but mData is already updated, so readers in this process
        // see the change at once.
        pref?.edit()?.putString(SHOPPING_CART_LIST_KEY, jsonArr.toString())?.apply()
    }

    /**
     * Replaces mData with the stored entries. When nothing is stored, parsing fails and mData
     * stays empty.
     */
    fun getCurrentData() {
        if (pref == null) {
            initPref()
        }
        // Clearing first means a reload discards any in-memory entries that were never saved.
        mData.clear()
        val jsonStr = pref?.getString(SHOPPING_CART_LIST_KEY, "")
        try {
            val jsonArr = JSONArray(jsonStr)
            val length = jsonArr.length()
            for (i in 0 until length) {
                val obj = jsonArr.getJSONObject(i)
                mData.add(obj)
            }
            println(mData.toString())
        } catch (e: JSONException) {
        }
    }

    private fun initPref(){
        // Reading mContext before it is assigned throws UninitializedPropertyAccessException,
        // because it is lateinit.
        pref = mContext.getSharedPreferences(SHOPPING_CART_DATA_KEY, Context.MODE_PRIVATE)
    }

    fun clearShoppingCart() {
        if (pref == null) {
            initPref()
        }
        // Empties both in-memory lists and removes the stored keys, so a later getCurrentData
        // finds no list.
        mData.clear()
        mCartItemData.clear()
        pref?.edit()?.remove(SHOPPING_CART_DATA_KEY)?.apply()
        pref?.edit()?.remove(SHOPPING_CART_LIST_KEY)?.apply()
    }

    /**
     * Builds the cart sections: a title row, then a preorder section for entries whose is_pre_buy
     * is 1 and a menu-order section for all others; each section is added only when it has
     * entries, so an empty cart yields just the title row.
     */
    fun getDefaultListData(): ArrayList<CartListData> {
        // shoppingCart
        val cartData = ArrayList<CartListData>()
        cartData.add(CartListData("購物車清單", null, CartListType.CartListTitle))

        val preorderListData = ArrayList<JSONObject>()
        val menuOrderListData = ArrayList<JSONObject>()
        for (data in mData) {
            if (data.getInt("is_pre_buy") == 1) {
                preorderListData.add(data)
            } else {
                menuOrderListData.add(data)
            }
        }

        if (preorderListData.size > 0) {
            cartData.add(CartListData("預購跨店取", preorderListData, CartListType.CartListPreorder))
        }

        if (menuOrderListData.size > 0) {
            cartData.add(CartListData("型錄預購", menuOrderListData, CartListType.CartListMenuOrder))
        }

        return cartData
    }

    /**
     * Removes each cart entry that has a selected CartItemData row with the same fun_number, when
     * is_pre_buy inside the entry's objData equals type; the matching rows are removed from
     * mCartItemData as well. Both lists are walked with explicit iterators, so removing during the
     * loop does not throw ConcurrentModificationException.
     */
    fun removeCartDataWithType(type: Int){
        val iterator = mData.iterator()
        while(iterator.hasNext()){
            val data = iterator.next()
            val externalFunNumber = data.getJSONObject("objData").getString("fun_number")
            val externalIsPreBuy = data.getJSONObject("objData").getInt("is_pre_buy")
            var isRemoveCurrentData = false
            val iterator2 = mCartItemData.iterator()
            while(iterator2.hasNext()){
                val cartItem = iterator2.next()
                if (cartItem.select && cartItem.funNumber == externalFunNumber && externalIsPreBuy == type) {
                    iterator2.remove()
                    isRemoveCurrentData = true
                }
            }
            if(isRemoveCurrentData){
                iterator.remove()
            }
        }

        setCurrentData()
    }

    /**
     * Builds selection rows for one section: a leading select-all row, then one row per entry
     * whose is_pre_buy equals type; every row starts selected and keeps a reference to its entry
     * JSON.
     */
    fun getCartDetailDataWithSelectFromType(type: Int): ArrayList<CartItemData> {
        val result = ArrayList<CartItemData>()
        result.add(CartItemData("全選", 0, "", null, true, CartListType.CartListSelect))
        for (data in mData) {
            val externalIsPreBuy = data.getInt("is_pre_buy")
            if(externalIsPreBuy == type){
                val count = data.getInt("count")
                val name = data.getJSONObject("objData").getString("name")
                val funNumber = data.getJSONObject("objData").getString("fun_number")
                result.add(CartItemData(name, count, funNumber, data, true, CartListType.CartListItem))
            }
        }
        return result
    }

    /**
     * Splits entries by is_pre_buy in the same way as getDefaultListData; passing
     * CartListPreorder's ordinal returns the is_pre_buy == 1 entries, and any other value returns
     * the rest.
     */
    fun getCartDataWithType(type: Int): ArrayList<JSONObject> {
        val preorderListData = ArrayList<JSONObject>()
        val menuOrderListData = ArrayList<JSONObject>()
        for (data in mData) {
            if (data.getInt("is_pre_buy") == 1) {
                preorderListData.add(data)
            } else {
                menuOrderListData.add(data)
            }
        }

        return when (type) {
            CartListType.CartListPreorder.ordinal -> preorderListData
            else -> menuOrderListData
        }
    }

    /**
     * Turns the first spec's buy_limit into a number of show_interval steps using integer
     * division, e.g. buy_limit 10 with show_interval 3 gives 3; when a JSON field is missing it
     * falls back to 9999.
     */
    fun getBuyLimit(obj: JSONObject): Int {
        var buyLimit = 9999
        try {
            val showInterval = obj.getJSONObject("objData").getString("show_interval").toInt()
            val buyLimit = obj.getJSONObject("objData").getJSONObject(specKey(obj)).getJSONArray("data")
                    .getJSONObject(0).getInt("buy_limit")
            return (buyLimit / showInterval)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return buyLimit
    }

    /**
     * Multiplies show_interval by the first spec's price_deal, e.g. 3 × 50 = 150; returns 0 when a
     * JSON field is missing.
     */
    fun getItemTotalPrice(obj: JSONObject): Int {
        var totalPrice = 0
        try {
            val specData = obj.getJSONObject("objData").getJSONObject(specKey(obj)).getJSONArray("data").getJSONObject(0)
            val showInterval = obj.getJSONObject("objData").getString("show_interval")
            val price = specData.getString("price_deal").toInt()
            totalPrice = Integer.parseInt(showInterval) * price
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return totalPrice
    }

    /**
     * Reads price_deal from the first element of the spec chosen by specKey, or returns 0 when a
     * field is missing.
     */
    fun getItemPrice(obj: JSONObject): Int {
        var price = 0
        try {
            price = obj.getJSONObject("objData").getJSONObject(specKey(obj)).getJSONArray("data")
                    .getJSONObject(0).getString("price_deal").toInt()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return price
    }

    /**
     * Returns the first cover entry's cover string, or an empty string when the cover data is
     * absent.
     */
    fun getCover(obj: JSONObject): String {
        val coverUrl: String
        try {
            coverUrl = obj.getJSONObject("objData").getJSONObject("cover").getJSONArray("data")
                    .getJSONObject(0).getString("cover")
        } catch (e: JSONException) {
            e.printStackTrace()
            return ""
        }
        return coverUrl
    }

    /**
     * Returns objData's id, or an empty string when it is missing.
     */
    fun getId(obj: JSONObject): String {
        val id: String
        try {
            id = obj.getJSONObject("objData").getString("id")
        } catch (e: JSONException) {
            e.printStackTrace()
            return ""
        }
        return id
    }

    fun getShowInterval(obj: JSONObject): Int {
        var show_interval = ""
        try {
            show_interval = obj.getJSONObject("objData").getString("show_interval")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return Integer.parseInt(show_interval)
    }

    // The product page prices a limited-time item from limited_spec; the cart follows it.
    private fun specKey(obj: JSONObject): String {
        return if (RaiFuncomJsonParse.isLimitedTime(obj.getJSONObject("objData"))) "limited_spec" else "spec"
    }

    /**
     * Returns the first spec element's numeric id as a string, or "0" when it cannot be read.
     */
    fun getSpecId(obj: JSONObject): String {
        var show_interval = 0
        try {
            show_interval = obj.getJSONObject("objData").getJSONObject(specKey(obj)).getJSONArray("data").getJSONObject(0).getInt("id")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return show_interval.toString()
    }
}
