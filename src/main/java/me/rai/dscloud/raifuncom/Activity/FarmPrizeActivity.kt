/*
 * Shows a prize for an event and, on opening, asks the server for that event's coupon. onCreate
 * reads the event number and item name from the intent extras, fills the FarmPrizeView and
 * registers this activity as its listener, so getPrize closes the screen. The ApiService reply
 * comes back through apiServiceDelegate: success shows a toast, and failure hides the prize view
 * and offers a dialog that closes the screen.
 */
package me.rai.dscloud.raifuncom.Activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import me.rai.dscloud.raifuncom.ApiService
import me.rai.dscloud.raifuncom.ConstraintLayout.FarmPrizeView
import me.rai.dscloud.raifuncom.ConstraintLayout.FarmPrizeViewInterface
import me.rai.dscloud.raifuncom.R
import me.rai.dscloud.raifuncom.ServiceDelegate
import org.json.JSONObject

class FarmPrizeActivity: AppCompatActivity(), FarmPrizeViewInterface {
    var activityNumber: String? = null
    var name:String? = null
    var mApiService: ApiService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_farmprize)
        supportActionBar!!.hide()

        val bundle = intent.extras
        // Missing keys fall back to "", but if the intent has no extras at all both values are
        // null and the !! calls below throw.
        activityNumber = bundle?.getString("activityNumber", "")
        name = bundle?.getString("name", "")

        findViewById<FarmPrizeView>(R.id.farmPrizeView).setItemName(name!!)
        findViewById<FarmPrizeView>(R.id.farmPrizeView).mInterface = this

        mApiService = ApiService(this)
        mApiService!!.delegate = apiServiceDelegate
        // The coupon request is sent straight away on opening, before the user does anything.
        mApiService!!.getCouponWithActivityID(activityNumber!!)
    }

    override fun onBackPressed() {
        popToMainActivity()
    }

    private val apiServiceDelegate = object : ServiceDelegate {
        override fun ServiceDelegateSendData(obj: JSONObject?) {
            // Toasts, view changes and dialogs are posted with runOnUiThread so they run on the
            // main thread whichever thread the callback arrives on.
            this@FarmPrizeActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    Toast.makeText(this@FarmPrizeActivity, "優惠卷領取成功", Toast.LENGTH_SHORT).show()
                }
            })
        }

        // Any failure gets the same dialog; msg and type are not used.
        override fun ServiceDelegateSendDataFail(msg: String?, type: ServiceDelegate.APIName?) {
            this@FarmPrizeActivity.runOnUiThread(object : Runnable {
                override fun run() {
                    findViewById<FarmPrizeView>(R.id.farmPrizeView).visibility = View.INVISIBLE
                    AlertDialog.Builder(this@FarmPrizeActivity)
                        .setTitle("系統提醒")
                        .setMessage("已領取過此優惠卷或此優惠卷不存在")
                        .setPositiveButton("返回首頁",
                            { dialog, which ->
                                finish()
                            }).show()
                }
            })
        }

    }

    private fun popToMainActivity(){
        finish()
    }

    override fun getPrize() {
        popToMainActivity()
    }

}
