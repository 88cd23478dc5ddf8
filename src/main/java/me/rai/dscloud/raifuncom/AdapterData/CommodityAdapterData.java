/*
 * Wraps one product JSON object. Most getters pass obj to RaiFuncomJsonParse on each call, so
 * nothing is cached and a change to obj shows in the next read. getSpec, getPicList, getHtml and
 * getProductsObj read obj directly and give an empty value when a key is missing. The same class
 * also serves dynamic feed rows: LoadDynamicAdapterData copies flat fields from a separate object
 * and sets mCellType, and those fields have no link to obj.
 */
package me.rai.dscloud.raifuncom.AdapterData;

import me.rai.dscloud.raifuncom.Adapter.FuncomHolder;

import me.rai.dscloud.raifuncom.RaiTools.RaiFuncomJsonParse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityAdapterData {
    public static int                       PRE_ORDER_TYPE = 1;
    public static int                       GENERAL_ORDER_TYPE = 2;
    /**
     * View type for the holder: a product row unless LoadDynamicAdapterData switches it.
     */
    public int mCellType = FuncomHolder.ITEM_MALL_TYPE_CONTENT;
    public              String title;
    public String id = "";
    public String type = "";
    public String cover = "";
    public String cover_url = "";
    public String is_open = "";
    public String publish_At = "";
    public String content = "";
    public Boolean live = false;

    public JSONObject obj;

    /**
     * Leaves obj null, so getObjStr, getPicList and getHtml would throw a NullPointerException,
     * which their JSONException handlers do not catch. LoadDynamicAdapterData fills the flat
     * fields without touching obj.
     */
    public CommodityAdapterData() {}

    public CommodityAdapterData(JSONObject obj){
        this.obj = obj;
    }


    public String getObjStr(){
        return obj.toString();
    }

    /**
     * Reads the title from obj; the public title field is separate and is filled only by
     * LoadDynamicAdapterData.
     */
    public String getTitle(){
        return RaiFuncomJsonParse.getTitle(obj);
    }

    public String getId(){
        return RaiFuncomJsonParse.getId(obj);
    }

    public int CheckItemType(){
        return RaiFuncomJsonParse.CheckItemType(obj);
    }
    public int getItemType() {
        return RaiFuncomJsonParse.GetItemType(obj);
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

    public String takeStartTime(){
        return  RaiFuncomJsonParse.getTakeStartTime(obj);
    }

    public String limitBuyAfterTakeDay(){
        return  RaiFuncomJsonParse.getLimitBuyAfterTakeDay(obj);
    }

    public String getdeliveryData(){
        return  RaiFuncomJsonParse.getDeliveryData(obj);
    }

    public String priceOriginMoq(){
        return RaiFuncomJsonParse.priceOriginMoq(obj);
    }
    public String priceDealMoq(){
        return RaiFuncomJsonParse.priceDealMoq(obj);
    }


    public String takeStopTime(){
        return  RaiFuncomJsonParse.getTakeStopTime(obj);
    }

    public String limitTakeDay(){
        return  RaiFuncomJsonParse.getLimitTakeDay(obj);
    }

    public String canOrderStartTime(){
        return  RaiFuncomJsonParse.getCanOrderStartTime(obj);
    }
    public String canOrderStopTime(){
        return  RaiFuncomJsonParse.getCanOrderStopTime(obj);
    }

    public boolean isPreBuy(){
        return  RaiFuncomJsonParse.isPreBuy(obj);
    }

    public int getBuyLimit() {
        return RaiFuncomJsonParse.getBuyLimit(obj);
    }

    /**
     * Builds an order line from the first spec entry only. With spec[0] set to
     * {"product_id":7,"id":3} and count 2, the result is
     * {"id":7,"spec_id":3,"quantity":2,"remark":""}. An empty spec array gives an empty object,
     * and a failure midway keeps only the keys put before it.
     */
    public JSONObject getProductsObj(int count){
        JSONArray specArr = getSpec();
        JSONObject result = new JSONObject();
        if(specArr.length() >0){
            try {
                JSONObject info = specArr.getJSONObject(0);
                result.put("id",info.getInt("product_id"));
                result.put("spec_id",info.getInt("id"));
                result.put("quantity",count);

                result.put("remark","");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public int getMoq(){
        return  RaiFuncomJsonParse.getMoq(obj);
    }


    /**
     * Reads "limited_spec" instead of "spec" while isLimitedTime is true, so getProductsObj then
     * takes its ids from the limited-time entries. A missing object or data array gives an empty
     * array.
     */
    public JSONArray getSpec(){

        JSONArray arr = new JSONArray();
        try {
            String type = "spec";
            if(isLimitedTime()){
                type = "limited_spec";
            }
            arr = obj.getJSONObject(type).getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return arr;
    }

    public boolean getLimitedTimeIsStart(){
        return RaiFuncomJsonParse.getLimitedTimeIsStart(obj);
    }

    public String getLimitedTimeCount(){
        return  RaiFuncomJsonParse.getLimitedTimeCount(obj);
    }

    public boolean isLimitedTime(){
        return  RaiFuncomJsonParse.isLimitedTime(obj);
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

    /**
     * HTML body from "resume", or "" when the read fails.
     */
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
     * A null obj changes nothing, not even mCellType. publish_at keeps only the text before its
     * first space, and a missing value stays "" because splitting "" yields one empty element.
     */
    public void LoadDynamicAdapterData(JSONObject obj){
        if(obj == null){
            return;
        }
        this.mCellType = FuncomHolder.ITEM_TYPE_CONTENT_DYNAMIC;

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
     * Gives text for String and Integer values and "" for anything else, missing or null.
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
