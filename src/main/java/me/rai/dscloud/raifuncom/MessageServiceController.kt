/*
 * Fetches notification types and message lists from the server with bearer-token GET requests,
 * then hands the parsed results to the caller's callbacks. Both public methods build a URL from
 * ApiService.SERVER_URL and pass it to callAPIWithHttpMethod. They map the JSON reply with Gson
 * onto MessageType or NotificationMessage. A failed request or a body that isn't a JSON object
 * gives the callback null. Callbacks run on OkHttp's background threads, not on the caller's
 * thread.
 */
package me.rai.dscloud.raifuncom

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import me.rai.dscloud.raifuncom.data.MessageType
import me.rai.dscloud.raifuncom.data.NotificationMessage
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class MessageServiceController {

    /**
     * One client serves every call from this controller, so OkHttp can reuse its connections and
     * thread pool.
     */
    internal val client = OkHttpClient().newBuilder().build()

    enum class HttpMethod {
        GET,
        POST
    }

    fun getMessageType(context: Context, token: String, callBack: MessageTypeCallbacks) {
        val url = ApiService.SERVER_URL + "/api/notification/types"
        // GET carries no body, so postData is null.
        callAPIWithHttpMethod(HttpMethod.GET, url, null, token) { responseJson ->
            if (responseJson != null) {
                val gson = Gson()
                // The anonymous TypeToken subclass keeps the full target type for Gson at runtime.
                val messageTypeData = object : TypeToken<MessageType>() {}.type
                // The JSONObject is turned back into text because Gson maps from a string.
                val message: MessageType = gson.fromJson(responseJson!!.toString(), messageTypeData)
                callBack.onTypeResponse(message)
            } else {
                callBack.onTypeResponse(null)
            }
        }
    }

    fun getMessageContent(context: Context, type: String, token: String, callBack: NotificationMessageCallbacks) {
        // The type argument goes into the type query parameter exactly as given.
        val url = ApiService.SERVER_URL + "/api/notification/message?type=" + type
        callAPIWithHttpMethod(HttpMethod.GET, url, null, token) { responseJson ->
            if (responseJson != null) {
                val gson = Gson()
                val messageTypeData = object : TypeToken<NotificationMessage>() {}.type
                val message: NotificationMessage = gson.fromJson(responseJson!!.toString(), messageTypeData)
                callBack.onMessageResponse(message)
            } else {
                callBack.onMessageResponse(null)
            }
        }

    }

    //http call on a new thread, passes the response json (or null) to block
    private fun callAPIWithHttpMethod(method : HttpMethod, url : String, postData : RequestBody? ,token: String, block:(responseJson : JSONObject?) -> Unit) {
        // The request is built on a new thread, and enqueue then hands the call to OkHttp's
        // dispatcher, so block runs on an OkHttp worker thread.
        Thread {
            when(method) {
                HttpMethod.GET -> {
                    val request = Request.Builder()
                        .url(url)
                        .addHeader("Authorization", "Bearer $token")
                        .build()

                    // onFailure covers network and cancellation errors; HTTP error statuses still
                    // reach onResponse and are parsed like any other body.
                    client.newCall(request).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            block(null)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            var jsonObj : JSONObject? = null
                            // string() reads the whole body at once, and it can be read only once.
                            var jsonString = response.body!!.string()
                            try {
                                // A body that is not a JSON object, such as an array or plain
                                // text, leads to block(null).
                                jsonObj = JSONObject(jsonString)
                                block(jsonObj)
                            }catch (ex : JSONException){
                                block(null)
                            }
                        }

                    })
                }
                HttpMethod.POST -> {
                    // Sends the caller's body with the same bearer header as GET.
                    val request : Request? = Request.Builder().url(url).method("POST", postData).addHeader("Authorization", "Bearer $token").build()
                    client.newCall(request!!).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            block(null)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            var jsonString = response.body!!.string()
                            var jsonObj = JSONObject(jsonString)

                            block(jsonObj)
                        }

                    })
                }
            }
        }.start()
    }

}
