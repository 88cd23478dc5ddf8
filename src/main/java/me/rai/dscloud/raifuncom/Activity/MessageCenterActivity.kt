package me.rai.dscloud.raifuncom.Activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import me.rai.dscloud.raifuncom.ApiService
import me.rai.dscloud.raifuncom.ConstraintLayout.MessageCenterView
import me.rai.dscloud.raifuncom.ConstraintLayout.MessageCenterViewInterface
import me.rai.dscloud.raifuncom.MessageData
import me.rai.dscloud.raifuncom.MessageTypeData
import me.rai.dscloud.raifuncom.R
import me.rai.dscloud.raifuncom.ServiceDelegate
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows notification categories and the messages in the chosen category, acting as both the
 * ApiService delegate and the MessageCenterView listener. onCreate requests the categories, and
 * each category the view selects triggers a message request. Both replies come back through one
 * ServiceDelegateSendData and are told apart by the "APIName" field in the JSON. Read-marking and
 * deleting only send requests; replies with any other APIName are ignored.
 */
class MessageCenterActivity: AppCompatActivity(), ServiceDelegate, MessageCenterViewInterface {

    lateinit var mApiService:ApiService

    /**
     * Parsed categories are appended and never cleared, so a second category reply adds
     * duplicates.
     */
    var typeList = ArrayList<MessageTypeData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle("訊息中心")

        mApiService = ApiService(this)
        mApiService.delegate = this

        mApiService.getNotificationTypes()

        findViewById<MessageCenterView>(R.id.messageCenterView).mInterface = this
    }

    /**
     * Every menu item, including the Up arrow enabled in onCreate, closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    override fun ServiceDelegateSendData(obj: JSONObject?) {
        // The callback expects a non-null JSON object with an "APIName" string; a null obj or a
        // missing key throws here.
        var jsonobj = obj!!

        var isGetNotificationType = jsonobj.getString("APIName") == ("GetNotificationType");

        if (isGetNotificationType){

            var array: JSONArray = jsonobj.getJSONArray("data");

            // For an empty "data" array the range is 0..-1, so the loop does not run and an empty
            // list is passed on.
            for (i in 0..(array.length()-1)){
                var json = array.getJSONObject(i);
                val id = json.getInt("id")
                val type = json.getString("type")
                val sort = json.getInt("sort")
                val create_at = json.getString("create_at")

                val typeData = MessageTypeData(id, type, sort, create_at);

                typeList.add(typeData)
            }

            this.runOnUiThread(object : Runnable {
                override fun run() {

                    findViewById<MessageCenterView>(R.id.messageCenterView).initTitleData(typeList);
                }
            })

        }else{
            if (jsonobj.getString("APIName") == ("GetNotificationMessage")){

                // The category is read from the view at reply time, so messages are filtered
                // against whatever is selected now, not when the request was sent.
                var selectType = findViewById<MessageCenterView>(R.id.messageCenterView).select
                // A new list is built for each reply, so the view's previous messages are replaced
                // rather than added to.
                var messageList = ArrayList<MessageData>()

                var array: JSONArray = jsonobj.getJSONArray("data");

                for (i in 0..(array.length()-1)){
                    var json = array.getJSONObject(i);
                    val id = json.getInt("id")
                    val type = json.getString("type")
                    val title = json.getString("title")
                    val content = json.getString("content")
                    val isRead = json.getInt("is_read")
                    val create_at = json.getString("create_at")

                    // Only messages whose type string equals the selected category's type are
                    // kept. For example, with "news" selected, a reply holding "news" and "promo"
                    // entries keeps only the "news" one. A null selection throws here.
                    if (selectType!!.type == type){

                        val messageData = MessageData(id, type, title, content, isRead, create_at)

                        messageList.add(messageData)
                    }
                }

                this@MessageCenterActivity.runOnUiThread(object : Runnable {
                    override fun run() {

                        findViewById<MessageCenterView>(R.id.messageCenterView).setRecyclerViewData(messageList);
                    }
                })
            }
        }

    }

    /**
     * Failures are ignored, so the view keeps whatever data it already showed.
     */
    override fun ServiceDelegateSendDataFail(msg: String?, type: ServiceDelegate.APIName?) {

    }

    override fun didSelectType(type: String) {
        mApiService.getNotificationMessage(type)
    }

    override fun didSelectMessageWithId(id: String) {
        mApiService.postReadMessageWithId(id)
    }

    override fun didLongSelectMessageWithId(id: String) {
        mApiService.deleteMessageWithId(id)
    }
}
