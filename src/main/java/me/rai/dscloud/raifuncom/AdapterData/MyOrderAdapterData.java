/*
 * Holds one row of an order list, either as fixed text fields or as a wrapped JSON order object,
 * and turns keys of that object into display strings. The int-typed constructors set type and the
 * RecordType ones set mType, leaving the other at its default. Most getters go through getData,
 * which gives an empty string for a null object, a missing key or an unsupported value type
 * instead of throwing.
 */
package me.rai.dscloud.raifuncom.AdapterData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapterData {
    public int type = 1;
    public RecordType mType = RecordType.online;
    public String title;
    /**
     * Default text returned by getStatus until a caller assigns status; no JSON key feeds it.
     */
    public String status = "讀取中";
    public String subtitle, thirdtitle;
    public String vTextView1, vTextView2, vTextView3, vTextView4;
    public boolean show = false;
    public MyOrderAdapterData(final int type, final String vTextView1, final String vTextView2, final String vTextView3, final String vTextView4){
        this.type = type;
        this.vTextView1 = vTextView1;
        this.vTextView2 = vTextView2;
        this.vTextView3 = vTextView3;
        this.vTextView4 = vTextView4;
    }

    public MyOrderAdapterData(final int type, final JSONObject mData){
        this.type = type;
        this.mData = mData;
    }


    public MyOrderAdapterData(final RecordType type, final String title ,final String subtitle){
        this.mType = type;
        this.title = title;
        this.subtitle = subtitle;
    }
    public MyOrderAdapterData(final RecordType type, final String title ,final String subtitle, final String thirdTitle){
        this.mType = type;
        this.title = title;
        this.subtitle = subtitle;
        this.thirdtitle = thirdTitle;
    }
    public MyOrderAdapterData(final RecordType type, final JSONObject mData){
        this.mType = type;
        this.mData = mData;
    }

    /**
     * Needs an instance built with a JSONObject; the catch covers only a missing detail or data
     * key or a wrong type, returning a new empty array then.
     */
    public JSONArray getDetailArr(){
        try {
            return mData.getJSONObject("detail").getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public String getMoveType(){
        // Codes 15 and 16 share one label; an absent or unrecognised code, including the empty
        // string from getData, yields "-".
        switch (getData(mData, "delivery_method")) {
            case "11":
                return "預購票券";
            case "12":
                return "到店取貨";
            case "13":
                return "宅配";
            case "14":
                return "智取櫃";
            case "15":
            case "16":
                return "型錄預購";
            default:
                return "-";
        }
    }

    public String getID(){
        return getData(mData, "id");
    }

    public String getCreatedAt(){
        // Keeps the text before the first space; a missing key gives "", and "".split(" ") still
        // has one element, so index 0 is safe.
        return getData(mData, "created_at").split(" ")[0];
    }

    public String getDate(){
        return getData(mData, "expire_date").split(" ")[0];
    }
    public String getPayType(){
        return getData(mData, "pay_method");
    }
    public String getStatus(){
        return this.status;
    }
    public String getPrice(){
        return getData(mData, "amt");
    }
    private String getData(JSONObject json, String Name){
        try {
            // A String comes back as is and an Integer as its decimal text, so amt 120 becomes
            // "120"; any other type, such as a Double, falls through to "".
            if (json != null && json.has(Name) && json.get(Name) instanceof String) return json.getString(Name);
            else if (json != null && json.has(Name) && json.get(Name) instanceof Integer) return json.getInt(Name) + "";
            else return "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getBillNO() {
        return getData(mData, "bill_no");
    }

    public String getStrsn() {
        return getData(mData, "str_sn");

    }

    public String getTotAmt() {
        return getData(mData, "tot_amt");
    }

    public String getTDate() {
        return getData(mData, "tdate");
    }
    public String getInvNO() { return getData(mData, "inv_no"); }

    /**
     * Package-private and set only by the JSONObject constructors; the text constructors leave it
     * null.
     */
    JSONObject mData;

    public JSONObject getmData() {
        return mData;
    }

    public enum RecordType{
        online, physical, methodprice, orderdetail, orderitemtitle, orderitem, line, topsection, codeimg
    }

    public String getPaymentTypeCodeString(){
        return getData(mData, "ecp_type_na");
    }
}
