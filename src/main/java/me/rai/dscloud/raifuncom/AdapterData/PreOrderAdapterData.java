/*
 * Wraps either a section heading or one pre-order JSON object for a list adapter, picking the row
 * kind through type from constants on PreOrderAdapter. Each getter reads one key or nested path
 * from obj and, on a JSONException, logs the trace and returns a fallback ("", "error", 0 or
 * false) so binding code never sees the exception. The public itemType field switches title, image
 * and stock reads to a parent.data sub-object when it is 6, so it must be set before those getters
 * run. Getters other than the heading's title assume obj came from the JSONObject constructor.
 */
package me.rai.dscloud.raifuncom.AdapterData;

import me.rai.dscloud.raifuncom.Adapter.PreOrderAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreOrderAdapterData{
    public String title;
    /**
     * Object rows keep this content default; only the title constructor changes it.
     */
    public int type = PreOrderAdapter.ITEM_TYPE_CONTENT;
    public JSONObject obj;
    public PreOrderAdapterData(final String title){
        this.title = title;
        this.type = PreOrderAdapter.ITEM_TYPE_CONTENT_TITLE;
    }

    public PreOrderAdapterData(final JSONObject obj){
        this.obj = obj;
    }

    public String getObjStr() {
        // Serialises the whole object; for a title row obj is null, so only object rows should
        // call this.
        return obj.toString();
    }

    public String getTitle(){
        try {
            // With itemType 6 the name comes from obj.parent.data.name instead of product_name; a
            // failure yields the literal "error".
            if (itemType == 6)
                return obj.getJSONObject("parent").getJSONObject("data").getString("name");
            else
                return obj.getString("product_name");
        } catch (JSONException e) {
            e.printStackTrace();
            return "error";
        }
    }
    public String getId(){
        try {
            // Reads id through getInt and appends "", so the result is decimal text; getItemId
            // below reads the same key with getString.
            return obj.getInt("id")+"";
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getItemId(){
        try {
            return obj.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String geImageUrl(){
        try {
            if (itemType == 6)
                return obj.getJSONObject("parent").getJSONObject("data").getString("pic");
            else
                return obj.getString("product_image");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public int getStockReal() {
        try {
            // itemType 6 rows report a quantity of 1 without reading obj.
            if (itemType == 6) return 1;
            return obj.getInt("quantity");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }
    public String getReceiveDate(){
        try {
            return obj.getString("receive_date");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    public String getCreatedAt(){
        try {
            // Keeps the part before the first "T", so a value "aTb" yields "a".
            return obj.getString("created_at").split("T")[0];
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getReceiveUserPhone() {
        try {
            return obj.getString("receive_user_phone");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    public String getTransferUserPhone() {
        try {
            return obj.getString("transfer_user_phone");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    public String getTransferUserName() {
        try {
            return obj.getString("transfer_user_name");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the same key as getReceiveUserPhone.
     */
    public String receiveUserPhone() {
        try {
            return obj.getString("receive_user_phone");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    public String receiveUserName() {
        try {
            return obj.getString("receive_user_name");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getUserName() {
        try {
            return obj.getString("user_name");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getUserPhone() {
        try {
            return obj.getString("user_phone");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getSubtitle() {
        try {
            return obj.getString("product_spec_name");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String priceOrigin(){
        try {
            // Reads price_origin from the first element of spec.data; an empty array makes
            // getJSONObject(0) throw JSONException, giving "".
            return "" + obj.getJSONObject("spec").getJSONArray("data").getJSONObject(0).getInt("price_origin");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String priceDeal() {
        try {
            return obj.getInt("price_deal") + "";
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean isPreBuy(){
        try {
            // Only an integer 1 counts as pre-buy; a missing key returns false.
            return obj.getInt("is_pre_buy") == 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
    public JSONArray getSpec(){
        // Returns the array held in obj when present, otherwise this fresh empty array, so callers
        // never get null.
        JSONArray mSpec = new JSONArray();
        try {
            return obj.getJSONObject("spec").getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mSpec;
    }
    public String getPicList() {
        try {
            if (itemType == 6)
                return obj.getJSONObject("parent").getJSONObject("data").getString("pic");
            else
                return obj.getString("product_image");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    public String getHtml() {
        try {
            return obj.getString("resume");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    public String getCouponName() {
        try {
            // Reads transfer_user_name, the same key as getTransferUserName.
            return obj.getString("transfer_user_name");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    public String getCoupon() {
        try {
            return obj.getString("coupon");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    public String getDeliveryMethod() {
        try {
            return obj.getString("delivery_method");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    public String getCouponDescribe() {
        try {
            // Reads from parent.data regardless of itemType.
            return obj.getJSONObject("parent").getJSONObject("data").getString("description");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    public String getPickUpAtTime() {
        try {
            // Walks order_information.delivery_info.shop; any missing level throws JSONException
            // and gives "".
            return obj.getJSONObject("order_information").getJSONObject("delivery_info").getJSONObject("shop").getString("pickup_at");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
    public String getTakeStopTime(){
        try {
            return obj.getString("can_take_stop_time");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Defaults to 0, which selects the product_* keys; callers set it after construction.
     */
    public int itemType = 0;
}
