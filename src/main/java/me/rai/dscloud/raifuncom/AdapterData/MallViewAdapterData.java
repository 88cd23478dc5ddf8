/*
 * Wraps one mall product JSON object and reads each value from it on demand, mostly through
 * RaiFuncomJsonParse, so nothing is cached. The getters that read obj directly fall back to a
 * fixed value when a key is missing. They return "error" for the title, an empty array for specs
 * and pictures, "" for the HTML and an empty object for the category. The title field is never set
 * in this class.
 */
package me.rai.dscloud.raifuncom.AdapterData;

import me.rai.dscloud.raifuncom.RaiTools.RaiFuncomJsonParse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallViewAdapterData {
    public              String title;

    public JSONObject obj;


    public String getObjStr(){
        return obj.toString();
    }

    /**
     * Reads the title from "name" directly, while getId and the price getters go through the
     * parser.
     */
    public String getTitle() {
        String res = "error";
        try {
            res = obj.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }
    public String getId(){
        return RaiFuncomJsonParse.getId(obj);
    }

    /**
     * Asks the parser for the spec at index 0 every time.
     */
    public int getSpecId(){
        return RaiFuncomJsonParse.getSpecId(obj,0);
    }
    public String getItemId(){
        return RaiFuncomJsonParse.getItemId(obj);
    }
    public String geImageUrl(){
        return RaiFuncomJsonParse.geImageUrl(obj);
    }
    public int getStockReal(int ver){
        return RaiFuncomJsonParse.getStockReal(obj,ver);
    }
    public int getStockShow(int ver){
        return RaiFuncomJsonParse.getStockShow(obj,ver);
    }

    public String getSubtitle(){
        return RaiFuncomJsonParse.getSubtitle(obj);
    }

    public String priceOrigin(){
        return RaiFuncomJsonParse.priceOrigin(obj);
    }
    public String priceDeal(){
        return RaiFuncomJsonParse.priceDeal(obj);
    }
    public String priceOriginMoq(){
        return RaiFuncomJsonParse.priceOriginMoq(obj);
    }
    public String priceDealMoq(){
        return RaiFuncomJsonParse.priceDealMoq(obj);
    }

    public int getMoq(){
        return RaiFuncomJsonParse.getMoq(obj);
    }

    public MallViewAdapterData(JSONObject obj){
        this.obj = obj;
    }

    /**
     * Always reads "spec" and makes no limited-time choice.
     */
    public JSONArray getSpec(){

        JSONArray arr = new JSONArray();
        try {
            arr = obj.getJSONObject("spec").getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arr;
    }

    /**
     * The "data" array under "cover", or an empty array when either one is missing.
     */
    public JSONArray getPicList(){
        JSONArray arr = new JSONArray();
        try {
            arr = obj.getJSONObject("cover").getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arr;
    }

    public String getHtml(){
        String res = "";
        try {
            res = obj.getString("resume");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }
    /**
     * Returns only the first category in "data"; an empty array or a missing key gives an empty
     * object.
     */
    public JSONObject getCategory(){
        JSONObject res = new JSONObject();
        try {
            res = obj.getJSONObject("category").getJSONArray("data").getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }


}
