/*
 * Builds one notification row from a JSON object, taking title and body either from top-level keys
 * or, when title is absent, from a JSON string stored under data, and formatting the millisecond
 * date as local time text. A JSONException is logged and ends the constructor early, leaving later
 * fields null or false.
 */
package me.rai.dscloud.raifuncom.AdapterData;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PushAdapterData {
    public int cell = 3;

    public JSONObject tag;

    public String title;
    public String subTitle;
    public String time;

    public boolean read = false;

    public PushAdapterData(final JSONObject tag) {
        this.tag = tag;
        try {
            if (tag.has("title")) {
                this.title = tag.getString("title");
                this.subTitle = tag.getString("body");
            } else {
                JSONObject extra = new JSONObject(tag.getString("data"));
                this.title = extra.getString("title");
                this.subTitle = extra.getString("body");
            }
            Timestamp timestamp =new Timestamp(Long.parseLong(tag.getString("date")));
            SimpleDateFormat formatDate=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            time = "發送日期：" + formatDate.format(timestamp);

            // Only the presence of read matters; its value is ignored.
            if (tag.has("read")) read = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
