/*
 * Reads a link's id, type, title and url from a JSON object once, at construction.
 */
package me.rai.dscloud.raifuncom.AdapterData;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkAdapterData {
    public int id = 0;

    public int type = 0;
    public String title = "";
    public String url = "";

    /**
     * Keys are read in this order, so a missing one leaves that field and every later field at its
     * default.
     */
    public LinkAdapterData(JSONObject src){
        try {
            this.id = src.getInt("id");
            this.type = src.getInt("type");
            this.title = src.getString("title");
            this.url = src.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
