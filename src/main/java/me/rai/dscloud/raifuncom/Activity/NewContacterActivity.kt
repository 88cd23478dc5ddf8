/*
 * Lets the user enter a new receiver record: two spinners pick a city and then a zone from the
 * address JSON in RaiAddress, and text views give the name, phone and address. Picking a city
 * rebuilds the second spinner's list from that city's sub-array. Both listeners keep selectString1
 * and selectString2 in step with what is shown. The save button packs the five values into a
 * JSONObject and asks ReceiverInfoData to check it. If it passes, the record is stored and the
 * screen closes; if not, a message says the form is incomplete.
 */
package me.rai.dscloud.raifuncom.Activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_new_contacter.*

import me.rai.dscloud.raifuncom.R
import me.rai.dscloud.raifuncom.RaiTools.RaiAddress
import me.rai.dscloud.raifuncom.RaiTools.RaiAlertDialog
import me.rai.dscloud.raifuncom.ReceiverInfoData

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NewContacterActivity : AppCompatActivity() {
    /**
     * City names, taken in order from the keys of obj, so a position here matches a position in
     * spinner1.
     */
    val spinnerarr = ArrayList<String>()
    /**
     * Zone names for the current city. Every adapter set on spinner2 wraps this same list, so it
     * is cleared and refilled rather than replaced.
     */
    var spinnerarr1 = ArrayList<String>()
    val addressData = RaiAddress()
    val obj: JSONObject = addressData.jsonObj
    /**
     * Starts as the sub-array for the "臺北市" key, so the first zone list built in onCreate belongs
     * to that key, whichever city key comes first in obj.
     */
    var obj1: JSONArray = addressData.getSubArray("臺北市")
    var selectString1: String = ""
    var selectString2: String = ""

    private val select1 = object: AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) { }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            spinner1.setSelection(position, true)
            // The city string is taken from the list by position, not read back from the spinner.
            selectString1 = spinnerarr[position]
            obj1 = addressData.getSubArray(spinnerarr[position])

            // Refills the zone list in place for the chosen city; an entry that raises
            // JSONException is logged and skipped.
            spinnerarr1.clear()
            for (i in 0 until obj1.length()) {
                try {
                    spinnerarr1.add(obj1[i] as String)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            val adapter = ArrayAdapter(
                this@NewContacterActivity,
                R.layout.spinner_dropdown_item,
                spinnerarr1
            )
            //绑定 Adapter到控件
            spinner2.adapter = adapter
            spinner2.setSelection(0)
            // Resets the zone to the new city's first entry. Each city's sub-array must therefore
            // hold at least one zone, since index 0 is read here.
            selectString2 = spinnerarr1[0]

        }
    }
    private val select2 = object: AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) { }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            spinner2.setSelection(position, true)
            selectString2 = spinnerarr1[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_contacter)
        // Shows the up arrow, which onOptionsItemSelected handles by finishing.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        title = "新增收件人資料"
        // Gives the shared ReceiverInfoData this activity before any save uses it.
        ReceiverInfoData.shared.setContext(this)
        saveBtn.setOnClickListener(saveBtnOnClickListener)

        //準備選項內容資料
        for (s in obj.keys()) {
            spinnerarr.add(s)
        }
        for (i in 0 until obj1.length()) {
            try {
                spinnerarr1.add(obj1[i] as String)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        val adapter = ArrayAdapter(
            this,
            R.layout.spinner_dropdown_item,
            spinnerarr
        )
        //绑定 Adapter到控件
        spinner1.adapter = adapter
        spinner1.setSelection(0, true)
        spinner1.onItemSelectedListener = select1
        // Set by hand for the initial position rather than left to the listener.
        selectString1 = spinnerarr[0]

        val adapter1 = ArrayAdapter(
            this,
            R.layout.spinner_dropdown_item,
            spinnerarr1
        )
        //绑定 Adapter到控件
        spinner2.adapter = adapter1
        spinner2.setSelection(0, true)
        spinner2.onItemSelectedListener = select2
        // Same as for the city: the first zone is recorded directly.
        selectString2 = spinnerarr1[0]
    }

    /**
     * Every menu item, not only Back, ends the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean { //確定按下左上角的 Back
        finish()
        return true
    }

    private val saveBtnOnClickListener = View.OnClickListener {
        val saveData: JSONObject = JSONObject()
        saveData.put("name", nameTextView.text)
        saveData.put("phone", phoneTextView.text)
        saveData.put("city", selectString1)
        saveData.put("zone", selectString2)
        saveData.put("address", addressTextView.text)


        // The record is stored and the screen closed only when checkDataIsAvailable accepts it.
        // Otherwise nothing is saved and the form stays open.
        if (ReceiverInfoData.shared.checkDataIsAvailable(saveData)) {
            ReceiverInfoData.shared.setUserData(saveData)
            RaiAlertDialog.showMessageAndFinish(this@NewContacterActivity, "系統提醒", "儲存成功", this)
        } else
            RaiAlertDialog.showMessage(this@NewContacterActivity, "系統提醒", "資料尚未填寫完成")
    }

}
