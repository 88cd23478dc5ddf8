/*
 * Wraps one ticket JSON object for TicketAdapter rows, always as content type, with getters that
 * return "error" (or "" for the image) when a key is missing.
 */
package me.rai.dscloud.raifuncom.AdapterData;

import me.rai.dscloud.raifuncom.Adapter.TicketAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketAdapterData {
    public String title;

    public int type = TicketAdapter.ITEM_TYPE_CONTENT;
    public JSONObject obj;

    public TicketAdapterData(final JSONObject obj){
        this.obj = obj;
    }

    public String geImageUrl(){
        try {
            return obj.getString("product_image");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getTitle(){
        try {
            return obj.getString("product_name");
        } catch (JSONException e) {
            e.printStackTrace();
            return "error";
        }
    }

    public String getreceive_date(){
        try {
            String mreceive_date = obj.getString("receive_date");
            // Splits on a literal dot and keeps the first piece, so "10.5" gives "10"; a value
            // with no dot, or only a trailing dot, stays whole because split drops trailing empty
            // strings.
            String[] mArr = mreceive_date.split("\\.");
            if (mArr.length > 1) return mArr[0];
            return mreceive_date;
        } catch (JSONException e) {
            e.printStackTrace();
            return "error";
        }
    }

    public String getCreatedAt(){
        try {
            String mcreated_at = obj.getString("created_at");
            // Same dot trimming as getreceive_date, applied to created_at.
            String[] mArr = mcreated_at.split("\\.");
            if (mArr.length > 1) return mArr[0];
            return mcreated_at;
        } catch (JSONException e) {
            e.printStackTrace();
            return "error";
        }
    }

    public String getQuantity() {
        try {
            return obj.getString("quantity");
        } catch (JSONException e) {
            e.printStackTrace();
            return "error";
        }
    }

}
