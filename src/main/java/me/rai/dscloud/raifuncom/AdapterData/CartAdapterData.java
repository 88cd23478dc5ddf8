/*
 * Turns one cart entry into flat display fields for a list row. The JSON constructor keeps the raw
 * entry in mData. It reads the product fields from the nested "objData" object through
 * RaiFuncomJsonParse, while count and shippingMethod come from the entry itself. The other
 * constructor builds a row that carries only a view type, title, subtitle and colour.
 */
package me.rai.dscloud.raifuncom.AdapterData;

import me.rai.dscloud.raifuncom.RaiTools.RaiFuncomJsonParse;

import org.json.JSONException;
import org.json.JSONObject;

public class CartAdapterData {
    public int type;
    public String id = "";
    public String funNumber = "";
    public String title = "";
    public String subTitle = "";
    public String price = "";
    public String cover = "";
    public int count = 0;
    public int moq = 1;

    public String code = "FC0101759";
    public String codeName = "水里店";

    public String shippingMethod = "";


    public int bgcolor;
    public String mSaveType;

    public JSONObject mData;
    /**
     * Row with no JSON behind it: mData stays null and the product fields keep their empty
     * defaults.
     */
    public CartAdapterData(int type,String title,String subTitle,int bgcolor){
        this.type = type;
        this.bgcolor = bgcolor;
        this.title = title;
        this.subTitle = subTitle;
    }

    /**
     * A null src returns at once, leaving every field at its default. All reads sit in one try, so
     * a JSONException stops the rest: if "count" is missing, count stays 0 and shippingMethod and
     * moq keep "" and 1.
     */
    public CartAdapterData(JSONObject src, int type, String fcCode, String codeName, String subTitle, String saveType){
        if(src == null){
            return;
        }
        mSaveType = saveType;

        this.subTitle = subTitle;
        mData = src;
        this.code = fcCode;
        this.codeName = codeName;
        this.type = type;
        try {
            JSONObject obj = src.getJSONObject("objData");
            funNumber = RaiFuncomJsonParse.getFunNumber(obj);
            id = RaiFuncomJsonParse.getItemId(obj);
            title = RaiFuncomJsonParse.getTitle(obj);
            price = RaiFuncomJsonParse.priceDeal(obj);
            cover = RaiFuncomJsonParse.geImageUrl(obj);

            count = mData.getInt("count");


            shippingMethod = mData.getString("shippingMethod");

            moq = RaiFuncomJsonParse.getMoq(obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a String value as is and an Integer as its decimal text, so 42 becomes "42". A null
     * obj, a missing key or any other value type gives "".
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
