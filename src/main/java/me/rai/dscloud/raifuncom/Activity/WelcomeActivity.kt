/*
 * Acts as a start screen that decides whether to refresh the stored token before opening
 * MainActivity. When RaiUserData.updateTokenTime returns true, RefreshToken runs, and the delegate
 * opens MainActivity after a success or a failure. A "REFRES" or "TOKENACCESS" reply first stores
 * the new tokens. Otherwise MainActivity opens at once. On version "3.5.2" it also keeps a
 * per-version open count; on the first counted open while logged in, it sends the stored user data
 * back with its sex value swapped.
 */
package me.rai.dscloud.raifuncom.Activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import me.rai.dscloud.raifuncom.ApiService
import me.rai.dscloud.raifuncom.MeUserData
import me.rai.dscloud.raifuncom.R
import me.rai.dscloud.raifuncom.RaiUserData
import me.rai.dscloud.raifuncom.ServiceDelegate

import org.json.JSONObject

class WelcomeActivity: AppCompatActivity() {
    var mApiService: ApiService? = null
    var mRaiUserData :RaiUserData? = null
    var apiservice: ServiceDelegate = object : ServiceDelegate {

        override fun ServiceDelegateSendData(obj: JSONObject?) {
            // Only the two token replies update RaiUserData; any other APIName still goes on to
            // open MainActivity.
            when (obj!!.getString("APIName")) {
                "REFRES",
                "TOKENACCESS" -> {
                    mRaiUserData!!.token = obj.getString("access_token")
                    mRaiUserData!!.refreshToken = obj.getString("refresh_token")
                }

            }
            startAPP()
        }

        override fun ServiceDelegateSendDataFail(msg: String, type: ServiceDelegate.APIName) {
            Log.d("","")
            // A failed call still opens MainActivity, so an error does not hold the user on this
            // screen.
            startAPP()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_welcome)

        mApiService = ApiService(this)
        mApiService!!.delegate = apiservice
        mRaiUserData = RaiUserData(this)
        if (mRaiUserData!!.updateTokenTime())
            mApiService!!.RefreshToken()
        else
                startAPP()

        try {
            val pInfo = packageManager.getPackageInfo(this.packageName, 0)
            val version = pInfo.versionName
            if (version.equals("3.5.2")) {
                var openCount = mRaiUserData!!.getOpenCount(version)
                // Runs only when the stored count for this version is 0 and the user is logged in.
                if (mRaiUserData!!.isLogin && openCount == 0) {
                    System.out.print("")
                    val userData = mRaiUserData!!.userData
                    val obj = JSONObject(userData)
                    val data = MeUserData(obj)
                    // Swaps the value: 1 becomes 2, and any other value, such as 2 or 0, becomes
                    // 1.
                    if (data.sex == 1)
                        data.sex = 2
                    else
                        data.sex = 1
                    mApiService!!.SetMe(data)
                }
                // The pre-increment stores the old count plus one, e.g. 0 becomes 1, so later
                // launches skip the SetMe branch.
                mRaiUserData!!.setOpenCount(version,++openCount)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    fun startAPP(){
        // runOnUiThread lets this be called from the delegate callbacks as well as from onCreate.
        // finish() takes the start screen off the back stack.
        runOnUiThread {
            val intent = Intent(this@WelcomeActivity, MainActivity::class.java)
            this@WelcomeActivity.startActivity(intent)
            this@WelcomeActivity.finish()
        }
    }
}
