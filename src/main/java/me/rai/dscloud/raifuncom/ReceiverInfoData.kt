/*
 * Keeps a per-user list of receiver entries as a JSON array string in SharedPreferences, through
 * one lazily created shared instance. setContext must run first, because it derives the storage
 * key from the user's phone and opens the preferences that the lateinit field needs. Writers read
 * the whole array, change it and write it back. Readers parse it again on each call and turn the
 * entries into adapter rows.
 */
package me.rai.dscloud.raifuncom

import android.content.Context
import android.content.SharedPreferences
import me.rai.dscloud.raifuncom.AdapterData.SelectRecyclerViewAdapterData
import org.json.JSONArray
import org.json.JSONObject

class ReceiverInfoData private constructor() {

    // 單例
    companion object {
        val shared: ReceiverInfoData by lazy {
            ReceiverInfoData()
        }
    }

    var mContext: Context? = null

    private lateinit var sharePreferences: SharedPreferences

    private var LOCAL_RECEIVER_DATA_KEY = ""
    private val RECEIVER_NAME_KEY = "name"
    private val RECEIVER_PHONE_KEY = "phone"
    private val RECEIVER_CITY_KEY = "city"
    private val RECEIVER_ZONE_KEY = "zone"
    private val RECEIVER_ADDRESS_KEY = "address"

    fun setContext(context: Context)
    {
        this.mContext = context

        // The same key names both the preferences file and the entry inside it, so each phone
        // number gets its own store.
        this.LOCAL_RECEIVER_DATA_KEY = "LocalReceiverDataKey-" + RaiUserData(mContext).phone

        sharePreferences = this.mContext!!.getSharedPreferences(LOCAL_RECEIVER_DATA_KEY, Context.MODE_PRIVATE)
    }

    fun setUserData(data: JSONObject)
    {
        // Appends to the stored array, or starts a one-element array when nothing is stored yet.
        // The object is saved as given, without going through checkDataIsAvailable.
        if (getLocalReceiverData() != null)
        {
            var tempUserData = getLocalReceiverData()
            tempUserData!!.put(data)
            sharePreferences.edit().putString(LOCAL_RECEIVER_DATA_KEY, tempUserData!!.toString()).apply()
        }
        else
        {
            var tempData = JSONArray()
            tempData!!.put(data)
            sharePreferences.edit().putString(LOCAL_RECEIVER_DATA_KEY, tempData!!.toString()).apply()
        }
    }

    fun checkDataIsAvailable(data: JSONObject): Boolean
    {
        // All five fields must be non-empty strings; a missing key makes getString throw instead
        // of returning false.
        return (data.getString(RECEIVER_NAME_KEY) != "") &&
                (data.getString(RECEIVER_PHONE_KEY) != "") &&
                (data.getString(RECEIVER_CITY_KEY) != "")  &&
                (data.getString(RECEIVER_ZONE_KEY) != "") &&
                (data.getString(RECEIVER_ADDRESS_KEY) != "")

    }

    fun getLocalReceiverData(): JSONArray?
    {
        // Null means nothing has been stored under this key yet; a stored empty array comes back
        // as an empty JSONArray.
        var data = sharePreferences.getString(LOCAL_RECEIVER_DATA_KEY, null)

        return if (data != null)
        {
            JSONArray(data)
        }
        else {
            null
        }
    }

    fun getArrayListFromLocalData(): ArrayList<SelectRecyclerViewAdapterData>
    {
        var arrayList = ArrayList<SelectRecyclerViewAdapterData>()
        var localData = this.getLocalReceiverData()

        if (localData != null)
        {
            var count = localData.length()

            for (index in 0 until count)
            {
                // Each stored element is expected to be a JSONObject that has all five receiver
                // keys.
                var eachData = localData[index] as JSONObject

                var name = eachData.getString(RECEIVER_NAME_KEY)
                var address = eachData.getString(this.RECEIVER_ADDRESS_KEY)
                val type = me.rai.dscloud.raifuncom.AdapterData.SelectRecyclerViewAdapterData.DataType.SelectRecyclerAdapterTitle
                var city = eachData.getString(this.RECEIVER_CITY_KEY)
                var zone = eachData.getString(this.RECEIVER_ZONE_KEY)
                var phone = eachData.getString(this.RECEIVER_PHONE_KEY)
                // Rows built here start unselected, with the title type and id 0, because stored
                // entries carry no id.
                var id = 0

                var eachAdd = me.rai.dscloud.raifuncom.AdapterData.SelectRecyclerViewAdapterData(name, address, false, type, city, zone, phone, id)

                arrayList.add(eachAdd)
            }

        }

        return arrayList
    }

    fun removeLocalDataWithRow(row: Int)
    {
        var localData = this.getLocalReceiverData()

        // Removes by array position, so row must follow the order given by
        // getArrayListFromLocalData.
        localData!!.remove(row)

        sharePreferences.edit().putString(LOCAL_RECEIVER_DATA_KEY, localData!!.toString()).apply()
    }

}
