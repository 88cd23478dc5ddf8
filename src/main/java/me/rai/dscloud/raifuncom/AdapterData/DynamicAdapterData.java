/*
 * Copies a feed item's fields out of a JSON object into strings at construction. String or integer
 * values become text, and any other value becomes "".
 */
package me.rai.dscloud.raifuncom.AdapterData;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicAdapterData {

    public String id = "";
    public String title = "";
    public String type = "";
    public String cover = "";
    public String cover_url = "";
    public String is_open = "";
    public String publish_At = "";
    public String content = "";
    public Boolean live = false;

    /**
     * A null obj leaves every field at its default. publish_at keeps only the part before its
     * first space, so "a b" becomes "a", and a missing value stays "".
     */
    public DynamicAdapterData(JSONObject obj){
        if(obj == null){
            return;
        }
        this.id = getData(obj,"id");
        this.title = getData(obj,"title");
        this.type = getData(obj,"type");
        this.cover = getData(obj,"cover");
        this.cover_url = getData(obj,"cover_url");
        this.is_open = getData(obj,"is_open");
        this.publish_At = getData(obj,"publish_at").split(" ")[0];
        this.content = getData(obj,"content");
    }
    /**
     * Integers come back as decimal text; other types and missing keys give "".
     */
    private String getData(JSONObject obj,String key){
        try{
            if(obj != null && obj.has(key) && obj.get(key) instanceof String) {
                return obj.getString(key);
            }
            else if(obj != null && obj.has(key) && obj.get(key) instanceof Integer) {
                return obj.getInt(key)+"";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
