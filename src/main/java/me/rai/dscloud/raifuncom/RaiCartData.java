/*
 * Keeps a shopping cart as a JSON array, stored as one string in a private SharedPreferences file
 * alongside checkout strings such as cabinet, store, pay type and arbitrary user fields. Most
 * methods first reload the array through loadData, work on that copy, and the mutating ones write
 * the whole array back through SaveToShoppingCart, so the stored string is what they treat as
 * current. Cart entries are JSON objects identified by objData.id, carrying a count plus the
 * shipping method and type strings that the count and filter methods group by. Freight lookups
 * turn a city index and a temperature type into a delivery id and read fare fields from the
 * matching row of a response's "data" array.
 */
package me.rai.dscloud.raifuncom;

import android.content.Context;
import android.content.SharedPreferences;

import me.rai.dscloud.raifuncom.RaiTools.RaiFuncomJsonParse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaiCartData {
    Context mContext;
    /**
     * Preferences file name shared by every getter and setter here, so the cart and all checkout
     * keys live in one file that removeCartUserData wipes together.
     */
    String savename = "CardData";
    public static final String SHIPPINGMETHOD = "shippingMethod";
    public static final String SHIPPINGMETHODTYPE = "shippingMethodType";
    public static String ADDRESS = "address";
    public static String CITY = "city";
    public static String TOWN = "town";
    public static String HOMEPHONE = "homephone";

    /**
     * In-memory cart, replaced by each successful loadData; its objects are the ones the filter
     * methods return and the mutators edit before saving.
     */
    JSONArray carArray = new JSONArray();

    public RaiCartData(Context context) {
        mContext = context;
        loadData();
    }

    /**
     * When nothing has been saved yet the stored value is "", which JSONArray cannot parse; the
     * exception is caught and carArray keeps its previous contents, which is an empty array right
     * after construction.
     */
    private void loadData() {
        String data = LoadShoppingCart();

        try {
            carArray = new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries whose shipping method cannot be read are skipped by this and the other filters. The
     * Chinese literals must match exactly what AddItem and UpdateShippingMethod store.
     */
    public int HomeDeliveryCount() {
        loadData();
        int count = 0;
        for (int i = 0; i < carArray.length(); i++) {
            try {
                JSONObject obj = carArray.getJSONObject(i);
                if (obj.getString(SHIPPINGMETHOD).equals("宅配運送"))
                    count++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Returns the live array after a reload; edits made to it are lost on the next loadData unless
     * SaveToShoppingCart runs first.
     */
    public JSONArray getCarArrayData() {
        loadData();
        return carArray;
    }

    public int ToShopCount() {
        loadData();
        int count = 0;
        for (int i = 0; i < carArray.length(); i++) {
            try {
                JSONObject obj = carArray.getJSONObject(i);
                if (obj.getString(SHIPPINGMETHOD).equals("到店取貨"))
                    count++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    public int ToCabinetCount() {
        loadData();
        int count = 0;
        for (int i = 0; i < carArray.length(); i++) {
            try {
                JSONObject obj = carArray.getJSONObject(i);
                if (obj.getString(SHIPPINGMETHOD).equals("智取櫃"))
                    count++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Reads data[0].free_delivery_limit.amt. A null argument gives 99999 and a malformed object
     * gives 9999999, so neither case yields a small threshold.
     */
    public int getFreeFreight(JSONObject objData) {
        if (objData == null)
            return 99999;
        try {
            JSONObject first_row_data = objData.getJSONArray("data").getJSONObject(0);
            JSONObject free_fee_amount = first_row_data.getJSONObject("free_delivery_limit");
            return free_fee_amount.getInt("amt");
        } catch (JSONException e) {
            e.printStackTrace();
            return 9999999;
        }
    }

    /**
     * Resolves the delivery id, then returns "fare" from the first "data" row with that id. For
     * example, city 2 with "冷藏配送" gives id 5, so the fare of the row whose id is 5 comes back. No
     * matching row, an id of -1, or malformed JSON all give 0.
     */
    public int getFreight(int city_id, String shippingMethodType, JSONObject objData) {
        int delivery_id = getDeliveryId(city_id, shippingMethodType);
        try {
            JSONArray delivery_array = objData.getJSONArray("data");
            JSONObject cartItem = new JSONObject();
            for (int i = 0; i < delivery_array.length(); i++) {
                cartItem = delivery_array.getJSONObject(i);
                if (cartItem.getInt("id") == delivery_id)
                    return cartItem.getInt("fare");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same lookup as getFreight but reads "free_fee_amount" from the matching row, again falling
     * back to 0.
     */
    public int getFreightFree(int city_id, String shippingMethodType, JSONObject objData) {
        int delivery_id = getDeliveryId(city_id, shippingMethodType);
        try {
            JSONArray delivery_array = objData.getJSONArray("data");
            JSONObject cartItem = new JSONObject();
            for (int i = 0; i < delivery_array.length(); i++) {
                cartItem = delivery_array.getJSONObject(i);
                if (cartItem.getInt("id") == delivery_id)
                    return cartItem.getInt("free_fee_amount");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Uses the same numbering that AddItem passes to hasFreightType. Ids 1 to 3 go with "宅配運送", 7
     * with "到店取貨", and 4 to 6 with "智取櫃", each ordered frozen, chilled, ambient. City 1 ignores
     * the type and always yields 7. Unknown cities or types give -1, which matches no row in the
     * freight lookups.
     */
    public int getDeliveryId(int city_id, String shippingMethodType) {
        switch (city_id) {
            case 0:
                if (shippingMethodType.equals("冷凍配送"))
                    return 1;
                else if (shippingMethodType.equals("冷藏配送"))
                    return 2;
                else if (shippingMethodType.equals("常溫配送"))
                    return 3;
                else
                    return -1;
            case 1:
                return 7;
            case 2:
                if (shippingMethodType.equals("冷凍配送"))
                    return 4;
                if (shippingMethodType.equals("冷藏配送"))
                    return 5;
                if (shippingMethodType.equals("常溫配送"))
                    return 6;

                return -1;
            default:
                return -1;
        }
    }

    /**
     * Requires both the method and the type to match. The result is a new array, but it holds the
     * same object instances as carArray.
     */
    public JSONArray HomeDeliveryData(String shippingMethodType) {
        loadData();
        JSONArray data = new JSONArray();
        for (int i = 0; i < carArray.length(); i++) {
            try {
                JSONObject obj = carArray.getJSONObject(i);
                if (obj.getString(SHIPPINGMETHOD).equals("宅配運送"))
                    if (obj.getString(SHIPPINGMETHODTYPE).equals(shippingMethodType))
                        data.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public JSONArray HomeDeliveryData() {
        loadData();
        JSONArray data = new JSONArray();
        for (int i = 0; i < carArray.length(); i++) {
            try {
                JSONObject obj = carArray.getJSONObject(i);
                if (obj.getString(SHIPPINGMETHOD).equals("宅配運送"))
                    data.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public JSONArray ToShopData() {
        loadData();
        JSONArray data = new JSONArray();
        for (int i = 0; i < carArray.length(); i++) {
            try {
                JSONObject obj = carArray.getJSONObject(i);
                if (obj.getString(SHIPPINGMETHOD).equals("到店取貨"))
                    data.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public JSONArray ToCabinetData() {
        loadData();
        JSONArray data = new JSONArray();
        for (int i = 0; i < carArray.length(); i++) {
            try {
                JSONObject obj = carArray.getJSONObject(i);
                if (obj.getString(SHIPPINGMETHOD).equals("智取櫃"))
                    data.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public JSONArray ToCabinetData(String shippingMethodType) {
        loadData();
        JSONArray data = new JSONArray();
        for (int i = 0; i < carArray.length(); i++) {
            try {
                JSONObject obj = carArray.getJSONObject(i);
                if (obj.getString(SHIPPINGMETHOD).equals("智取櫃"))
                    if (obj.getString(SHIPPINGMETHODTYPE).equals(shippingMethodType))
                        data.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Every entry with the id is updated, since the loop only stops after a removal. The limit
     * test uses >=, so with moq 2 and buy limit 10 a count of 5 (2*5=10) is refused and returns
     * false without saving, while 4 (8) is stored. A count of 0 removes the entry, and the break
     * avoids reading past the shifted indices. The method saves and returns true even when no
     * entry has the id.
     */
    public boolean UpdateCount(int count, int id) {
        loadData();
        for (int i = 0; i < carArray.length(); i++) {
            try {
                JSONObject obj = carArray.getJSONObject(i);
                if (getId(obj) == id) {
                    if (RaiFuncomJsonParse.getMoq(obj) * count >= RaiFuncomJsonParse.getBuyLimit(obj))
                        return false;
                    obj.put("count", count);
                    if (count == 0) {
                        carArray.remove(i);
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SaveToShoppingCart();
        return true;
    }

    /**
     * Sets both fields on every entry whose id matches, with no check that the pair is one
     * getDeliveryId understands. The cart is saved even when nothing matched.
     */
    public void UpdateShippingMethod(String method, String type, int id) {
        loadData();
        for (int i = 0; i < carArray.length(); i++) {
            try {
                JSONObject obj = carArray.getJSONObject(i);
                if (getId(obj) == id) {
                    obj.put(SHIPPINGMETHOD, method);
                    obj.put(SHIPPINGMETHODTYPE, type);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SaveToShoppingCart();
    }

    /**
     * Objects without a readable objData.id are ignored. The loop does not break, so if ids
     * repeat, the last matching entry is the one that gets merged.
     */
    public void AddItem(JSONObject newObj) {
        loadData();
        int objId = getId(newObj);
        if (objId == -1)
            return;
        JSONObject data = null;

        for (int i = 0; i < carArray.length(); i++) {
            try {
                JSONObject obj = carArray.getJSONObject(i);
                if (getId(obj) == objId)
                    data = obj;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            if (data == null) {
                String type = "", method = "";

                // Default shipping comes from the first supported freight type in this order
                if (RaiFuncomJsonParse.hasFreightType(newObj.getJSONObject("objData"), 3)) {
                    type = "常溫配送";
                    method = "宅配運送";
                } else if (RaiFuncomJsonParse.hasFreightType(newObj.getJSONObject("objData"), 2)) {
                    type = "冷藏配送";
                    method = "宅配運送";
                } else if (RaiFuncomJsonParse.hasFreightType(newObj.getJSONObject("objData"), 1)) {
                    type = "冷凍配送";
                    method = "宅配運送";
                } else if (RaiFuncomJsonParse.hasFreightType(newObj.getJSONObject("objData"), 7)) {
                    type = "到店取貨";
                    method = "到店取貨";
                } else if (RaiFuncomJsonParse.hasFreightType(newObj.getJSONObject("objData"), 6)) {
                    type = "常溫配送";
                    method = "智取櫃";
                } else if (RaiFuncomJsonParse.hasFreightType(newObj.getJSONObject("objData"), 5)) {
                    type = "冷藏配送";
                    method = "智取櫃";
                } else if (RaiFuncomJsonParse.hasFreightType(newObj.getJSONObject("objData"), 4)) {
                    type = "冷凍配送";
                    method = "智取櫃";
                }

                // If none of the freight types matched, method and type stay "", so the item is
                // stored but appears in none of the method filters or counts.
                newObj.put(SHIPPINGMETHOD, method);
                newObj.put(SHIPPINGMETHODTYPE, type);

                carArray.put(newObj);
            } else
                data.put("count", data.getInt("count") + newObj.getInt("count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SaveToShoppingCart();
    }

    /**
     * Same as the other AddItem except when merging into an existing entry: a new item is added
     * without checking buyLimit or moq.
     */
    public boolean AddItem(JSONObject newObj, int buyLimit, int moq) {
        loadData();
        int objId = getId(newObj);
        if (objId == -1)
            return false;
        JSONObject data = null;

        for (int i = 0; i < carArray.length(); i++) {
            try {
                JSONObject obj = carArray.getJSONObject(i);
                if (getId(obj) == objId) {
                    data = obj;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        try {
            if (data == null) {
                String type = "", method = "";

                // Default shipping comes from the first supported freight type in this order
                if (RaiFuncomJsonParse.hasFreightType(newObj.getJSONObject("objData"), 3)) {
                    type = "常溫配送";
                    method = "宅配運送";
                } else if (RaiFuncomJsonParse.hasFreightType(newObj.getJSONObject("objData"), 2)) {
                    type = "冷藏配送";
                    method = "宅配運送";
                } else if (RaiFuncomJsonParse.hasFreightType(newObj.getJSONObject("objData"), 1)) {
                    type = "冷凍配送";
                    method = "宅配運送";
                } else if (RaiFuncomJsonParse.hasFreightType(newObj.getJSONObject("objData"), 7)) {
                    type = "到店取貨";
                    method = "到店取貨";
                } else if (RaiFuncomJsonParse.hasFreightType(newObj.getJSONObject("objData"), 6)) {
                    type = "常溫配送";
                    method = "智取櫃";
                } else if (RaiFuncomJsonParse.hasFreightType(newObj.getJSONObject("objData"), 5)) {
                    type = "冷藏配送";
                    method = "智取櫃";
                } else if (RaiFuncomJsonParse.hasFreightType(newObj.getJSONObject("objData"), 4)) {
                    type = "冷凍配送";
                    method = "智取櫃";
                }

                newObj.put(SHIPPINGMETHOD, method);
                newObj.put(SHIPPINGMETHODTYPE, type);
                carArray.put(newObj);
            } else {
                // Clamps instead of summing when the merged count would reach the limit. With an
                // existing count of 4, 3 more, moq 2 and buy limit 10, 7*2=14 >= 10, so count
                // becomes 10/2=5 by integer division, the cart is saved and false is returned.
                if ((data.getInt("count") + newObj.getInt("count")) * moq >= buyLimit) {
                    data.put("count", buyLimit / moq);
                    SaveToShoppingCart();
                    return false;
                }
                data.put("count", data.getInt("count") + newObj.getInt("count"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SaveToShoppingCart();
        return true;
    }

    /**
     * Returns -1 when objData or its id is missing; AddItem treats that as an item that cannot be
     * added.
     */
    public int getId(JSONObject obj) {

        try {
            return obj.getJSONObject("objData").getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Empties the cart without reloading it and resets ToCabinetPrice to "0"; cabinet, store, pay
     * type and user fields are left as they are.
     */
    public void clearCart() {

        setToCabinetPrice("0");
        carArray = new JSONArray();

        SaveToShoppingCart();
    }

    /**
     * Keeps entries whose method differs from the argument. An entry whose method cannot be read
     * throws before being copied, so it is dropped too. ToCabinetPrice is reset whichever method
     * is cleared.
     */
    public void clearCart(String shippingMethod) {

        loadData();

        JSONArray newCartArray = new JSONArray();

        for (int i = 0; i < carArray.length(); i++) {
            try {
                JSONObject obj = carArray.getJSONObject(i);
                if (!obj.getString(SHIPPINGMETHOD).equals(shippingMethod))
                    newCartArray.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setToCabinetPrice("0");
        carArray = newCartArray;

        SaveToShoppingCart();
    }

    /**
     * commit writes synchronously, so the value is on disk before this returns; the other setters
     * behave the same way.
     */
    public void setCabinet(String str) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(savename, Context.MODE_PRIVATE).edit();
        editor.putString("cabinet", str).commit();
    }

    public String getCabinet() {
        SharedPreferences pref = mContext.getSharedPreferences(savename, Context.MODE_PRIVATE);
        if (pref == null)
            return "";
        else
            return pref.getString("cabinet", "");
    }

    public void setStore(String str) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(savename, Context.MODE_PRIVATE).edit();
        editor.putString("store", str).commit();
    }

    public String getStore() {
        SharedPreferences pref = mContext.getSharedPreferences(savename, Context.MODE_PRIVATE);
        if (pref == null)
            return "";
        else
            return pref.getString("store", "");
    }

    public String getToCabinetPrice() {
        SharedPreferences pref = mContext.getSharedPreferences(savename, Context.MODE_PRIVATE);
        if (pref == null)
            return "";
        else
            return pref.getString("ToCabinetPrice", "");
    }

    public void setToCabinetPrice(String str) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(savename, Context.MODE_PRIVATE).edit();
        editor.putString("ToCabinetPrice", str).commit();
    }

    public String getPayType() {
        SharedPreferences pref = mContext.getSharedPreferences(savename, Context.MODE_PRIVATE);
        if (pref == null)
            return "";
        else
            return pref.getString("payType", "");
    }

    public void setPayType(String str) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(savename, Context.MODE_PRIVATE).edit();
        editor.putString("payType", str).commit();
    }

    /**
     * Serializes the whole array under "carArray", replacing what was stored; partial updates are
     * not possible.
     */
    public void SaveToShoppingCart() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(savename, Context.MODE_PRIVATE).edit();
        editor.putString("carArray", carArray.toString()).commit();

    }

    public String LoadShoppingCart() {
        SharedPreferences pref = mContext.getSharedPreferences(savename, Context.MODE_PRIVATE);
        if (pref == null)
            return "";
        else
            return pref.getString("carArray", "");
    }

    /**
     * Reads any key from the same file, so an item name such as "carArray", "store" or "payType"
     * returns that checkout value rather than a separate user field.
     */
    public String getCartUserData(String item) {
        SharedPreferences pref = mContext.getSharedPreferences(savename, Context.MODE_PRIVATE);
        if (pref == null)
            return "";
        else
            return pref.getString(item, "");
    }

    public void setCartUserData(String item, String data) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(savename, Context.MODE_PRIVATE).edit();
        editor.putString(item, data).commit();
    }

    /**
     * Clears every key in the file, including the cart, cabinet, store, pay type, price and user
     * fields, and empties the in-memory array to match.
     */
    public void removeCartUserData() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(savename, Context.MODE_PRIVATE).edit();
        editor.clear().commit();
        carArray = new JSONArray();
    }

}
