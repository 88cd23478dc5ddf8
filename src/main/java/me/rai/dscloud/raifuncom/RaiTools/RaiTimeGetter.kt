/*
 * Fetches the server's current time over HTTP and hands it to a callback as epoch milliseconds.
 * getTimeWithBlock builds the URL, and callAPIWithHttpMethod sends the request asynchronously
 * through one shared OkHttpClient and parses the body as JSON. The JSON's data field is then
 * parsed as a date string. The callback gets null when the request fails or the response has no
 * data field.
 */
package me.rai.dscloud.raifuncom.RaiTools

import java.io.IOException
import java.text.SimpleDateFormat

import me.rai.dscloud.raifuncom.ApiService

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class RaiTimeGetter {

    private val client = OkHttpClient().newBuilder().build()
    
    /**
     * Runs block on an OkHttp background thread rather than the main thread, so any UI updates
     * inside it must be posted back.
     */
    fun getTimeWithBlock(block: (Long?) -> Unit) {
        val url = ApiService.SERVER_URL + "/api/server-time"
        callAPIWithHttpMethod(HttpMethod.GET, url, null) {
            if (it != null && it.has("data")) {
                val timeStr = it.getString("data")
                // The pattern is read in the device's default time zone, so the returned
                // milliseconds assume the server string is in that zone.
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val date = sdf.parse(timeStr)
                block(date.time)
            } else block(null)
        }
    }

    /**
     * The method decides whether postData is sent. The GET branch ignores it.
     */
    private fun callAPIWithHttpMethod(method: HttpMethod, url: String, postData: RequestBody?, block: (JSONObject?) -> Unit) {
        Thread {
            when (method) {
                HttpMethod.GET -> {
                    val request = Request.Builder().url(url).build()
                    client.newCall(request).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            block(null)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            // HTTP error statuses also land here. A non-JSON body gives
                            // block null.
                            val ans = response.body!!.string()
                            val json = try { JSONObject(ans) } catch (e: JSONException) { null }
                            block(json)
                        }
                    })
                }
                HttpMethod.POST -> {
                    val request = Request.Builder().url(url).method("POST", postData).build()
                    client.newCall(request).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            block(null)
                        }
                        override fun onResponse(call: Call, response: Response) {
                            val ans = response.body!!.string()
                            val json = JSONObject(ans)
                            block(json)
                        }
                    })
                }
            }
        }.start()
    }
}
