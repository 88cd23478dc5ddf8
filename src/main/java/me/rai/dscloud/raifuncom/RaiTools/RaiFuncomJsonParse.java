/*
 * Reads values out of a JSON item object whose nested "spec", "limited_spec", "delivery" and
 * "cover" objects each hold a "data" array. Each getter catches JSONException, prints the stack
 * trace and returns a fixed default such as 0, "" or false, so callers never see an exception.
 * Spec-based getters pick "limited_spec" when isLimitedTime reports a non-empty limited_spec
 * array, and otherwise use "spec". Time checks parse "yyyy-MM-dd HH:mm:ss" in the device's default
 * time zone and compare the result with the current clock.
 */
package me.rai.dscloud.raifuncom.RaiTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.rai.dscloud.raifuncom.AdapterData.CommodityAdapterData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaiFuncomJsonParse {

    public static boolean getLimitedTimeIsStart(JSONObject jsonObject) {
        Long limitTime;
        try {
            // Only the first limited_spec entry is read. A missing key or an empty array throws
            // and yields false.
            String limited_spec = jsonObject.getJSONObject("limited_spec").getJSONArray("data").getJSONObject(0).getString("is_limited_start_time");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date stopTime = sdf.parse(limited_spec);
            Date today = new Date();
            // Integer division truncates toward zero, so a start time 0.9 s in the future gives 0
            // and already counts as started.
            limitTime = Long.valueOf((stopTime.getTime() - today.getTime()) / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        if (limitTime <= 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean getIsShowOnTime(JSONObject jsonObject) {
        boolean showOnTime = false;
        try {
            // The value under key "start_time" is the lower bound and "stop_time" is the upper
            // bound, whatever the local variable names say.
            String stop_time = jsonObject.getString("start_time");
            String start_time = jsonObject.getString("stop_time");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date startDate = sdf.parse(stop_time);
            Date stopDate = sdf.parse(start_time);
            Date today = new Date();

            // The window is half-open. With start 10:00 and stop 12:00, the result is true at
            // 10:00 and false at exactly 12:00.
            if (today.getTime() >= startDate.getTime() && stopDate.getTime() > today.getTime()) {
                showOnTime = true;
            } else {
                showOnTime = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return showOnTime;
    }

    public static boolean hasFreightType(JSONObject jsonObject, int type) {
        boolean hasFreightType = false;
        try {
            // A missing delivery object, or an entry without delivery_method_id, throws out of the
            // loop. Entries after a malformed one are never checked, so the result stays false.
            JSONArray delivery = jsonObject.getJSONObject("delivery").getJSONArray("data");
            for (int i = 0; i < delivery.length(); i++) {
                if (delivery.getJSONObject(i).getInt("delivery_method_id") == type) {
                    hasFreightType = true;
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hasFreightType;
    }

    public static int getDeliveryMethodId(JSONObject jsonObject, String type, String name) {
        int id = 0;
        try {
            JSONArray delivery = jsonObject.getJSONObject("delivery").getJSONArray("data");
            for (int i = 0; i < delivery.length(); i++) {
                JSONObject obj = delivery.getJSONObject(i);
                // Both type_name and delivery_name must match. The first matching entry wins, and
                // 0 is returned when nothing matches or a lookup throws.
                if (obj.getString("type_name").equals(type) && obj.getString("delivery_name").equals(name)) {
                    id = obj.getInt("delivery_method_id");
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    public static boolean isShow(JSONObject jsonObject) {
        boolean isShow = false;
        try {
            // When both arrays exist, the item shows if either one is non-empty.
            if (jsonObject.has("limited_spec") && jsonObject.has("spec")) {
                if (jsonObject.getJSONObject("limited_spec").getJSONArray("data").length() != 0
                        || jsonObject.getJSONObject("spec").getJSONArray("data").length() != 0)
                    isShow = true;
            } else {
                // If either key is absent, the item is treated as shown without any further
                // checks.
                isShow = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Both keys are present but one is not an object holding a "data" array, so the item
            // is hidden.
            return false;
        }
        return isShow;
    }

    public static boolean isLimitedTime(JSONObject jsonObject) {
        if (jsonObject.has("limited_spec")) {
            int data = 0;

            try {
                // The key exists but is not an object with a "data" array, so it counts as not
                // limited.
                data = jsonObject.getJSONObject("limited_spec").getJSONArray("data").length();
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            if (data > 0) {
                return true;
            }
        }
        return false;
    }

    public static String getLimitedTimeCount(JSONObject jsonObject) {
        try {
            // Same first-entry rule as getLimitedTimeIsStart, but it reads the stop time.
            String limited_spec = jsonObject.getJSONObject("limited_spec").getJSONArray("data").getJSONObject(0).getString("is_limited_stop_time");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date stopTime = sdf.parse(limited_spec);
            Date today = new Date();
            Long limitTime = (stopTime.getTime() - today.getTime()) / 1000;
            if (limitTime > 0) {
                // Formats the remaining seconds as HH:mm:ss; for example, 3725 s gives "01:02:05".
                // %02d only pads, so 360000 s gives "100:00:00".
                String hms = String.format("%02d", limitTime / 3600) +
                        ':'
                        + String.format("%02d", (limitTime % 3600) / 60)
                        + ':'
                        + String.format("%02d", limitTime % 60);

                return hms;
            } else {
                // Returned when the stop time is now or has passed. A JSON or date failure returns
                // the separate error text below.
                return "已過期";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "發生錯誤";
    }

    public static int CheckItemType(JSONObject data) {
        try {
            // The check short-circuits, so when is_pre_buy is 1, "type" is not read. A missing
            // is_pre_buy throws, and the item is treated as a general order even if type is 2.
            if (data.getInt("is_pre_buy") == 1 || data.getInt("type") == 2) {
                return CommodityAdapterData.PRE_ORDER_TYPE;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return CommodityAdapterData.GENERAL_ORDER_TYPE;
    }

    public static int GetItemType(JSONObject data) {
        try {
            return data.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // -1 signals a missing or non-integer "type".
        return -1;
    }

    public static String getItemId(JSONObject data) {
        String id;
        try {
            id = data.getString("id");
        } catch (JSONException e) {
            id = "";
            e.printStackTrace();
        }
        return id;
    }

    public static String getFunNumber(JSONObject data) {
        String funNumber;
        try {
            funNumber = data.getString("fun_number");
        } catch (JSONException e) {
            funNumber = "";
            e.printStackTrace();
        }
        return funNumber;
    }

    public static String geImageUrl(JSONObject data) {
        String imageUrl;
        try {
            // Reads only the first cover entry. An empty array yields "".
            imageUrl = data.getJSONObject("cover").getJSONArray("data").getJSONObject(0).getString("cover");
        } catch (JSONException e) {
            imageUrl = "";
            e.printStackTrace();
        }
        return imageUrl;
    }

    public static int getSpecId(JSONObject data, int index) {
        int specId = 0;
        try {
            // A negative or out-of-range index throws inside the try and returns 0, not an
            // exception. The same holds for the stock getters below.
            specId = data.getJSONObject(RaiFuncomJsonParse.isLimitedTime(data) ? "limited_spec" : "spec").getJSONArray("data").getJSONObject(index).getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return specId;
    }

    public static int getStockReal(JSONObject data, int index) {
        int stockReal = 0;
        try {
            stockReal = data.getJSONObject(RaiFuncomJsonParse.isLimitedTime(data) ? "limited_spec" : "spec").getJSONArray("data").getJSONObject(index).getInt("stock_real");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stockReal;
    }

    public static int getStockShow(JSONObject data, int index) {
        int getStockShow = 0;
        try {
            getStockShow = data.getJSONObject(RaiFuncomJsonParse.isLimitedTime(data) ? "limited_spec" : "spec").getJSONArray("data").getJSONObject(index).getInt("stock_show");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getStockShow;
    }

    public static String getSubtitle(JSONObject data) {
        String subtitle = "";
        try {
            subtitle = data.getString("subtitle");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return subtitle;
    }

    public static String priceOrigin(JSONObject data) {
        String imageUrl = "";
        try {
            // Appending the int to "" gives its decimal text, for example 120 becomes "120". On
            // failure the empty string is returned.
            imageUrl += data.getJSONObject(RaiFuncomJsonParse.isLimitedTime(data) ? "limited_spec" : "spec").getJSONArray("data").getJSONObject(0).getInt("price_origin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageUrl;
    }

    public static String priceDeal(JSONObject data) {
        String imageUrl = "";
        try {
            imageUrl += data.getJSONObject(RaiFuncomJsonParse.isLimitedTime(data) ? "limited_spec" : "spec").getJSONArray("data").getJSONObject(0).getInt("price_deal");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageUrl;
    }

    public static String priceOriginMoq(JSONObject data) {
        String imageUrl = "";
        try {
            // The per-unit price is multiplied by show_interval. For example, price_origin 120
            // with show_interval 3 returns "360".
            int moq = RaiFuncomJsonParse.getMoq(data);
            imageUrl += data.getJSONObject(RaiFuncomJsonParse.isLimitedTime(data) ? "limited_spec" : "spec").getJSONArray("data").getJSONObject(0).getInt("price_origin") * moq;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageUrl;
    }

    public static String priceDealMoq(JSONObject data) {
        String imageUrl = "";
        try {
            int moq = RaiFuncomJsonParse.getMoq(data);
            imageUrl += data.getJSONObject(RaiFuncomJsonParse.isLimitedTime(data) ? "limited_spec" : "spec").getJSONArray("data").getJSONObject(0).getInt("price_deal") * moq;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageUrl;
    }

    public static boolean isPreBuy(JSONObject data) {
        boolean isPreBuy = false;
        // True only when CheckItemType returns 1.
        if (RaiFuncomJsonParse.CheckItemType(data) == 1) {
            isPreBuy = true;
        }
        return isPreBuy;
    }

    public static int getBuyLimit(JSONObject data) {
        // 9999 is returned when the first spec entry has no integer buy_limit.
        int buyLimit = 9999;

        try {
            buyLimit = data.getJSONObject(RaiFuncomJsonParse.isLimitedTime(data) ? "limited_spec" : "spec").getJSONArray("data").getJSONObject(0).getInt("buy_limit");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return buyLimit;
    }

    public static int getMoq(JSONObject data) {
        // Falls back to 1 so the Moq price methods return the plain unit price when show_interval
        // is missing.
        int moq = 1;
        try {
            moq = data.getInt("show_interval");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return moq;
    }

    public static String getTitle(JSONObject jsonObject) {
        String title;
        try {
            title = jsonObject.getString("name");
        } catch (JSONException e) {
            // A missing name returns the literal text "error", not "".
            title = "error";
            e.printStackTrace();
        }
        return title;
    }

    public static String getId(JSONObject jsonObject) {
        String id;
        try {
            // Reads the same key as getFunNumber and has the same "" fallback.
            id = jsonObject.getString("fun_number");
        } catch (JSONException e) {
            id = "";
            e.printStackTrace();
        }
        return id;
    }

    public static String getTakeStartTime(JSONObject jsonObject) {
        String take_start_time;
        try {
            take_start_time = jsonObject.getString("can_take_start_time");
        } catch (JSONException e) {
            take_start_time = "";
            e.printStackTrace();
        }
        return take_start_time;
    }

    public static String getTakeStopTime(JSONObject jsonObject) {
        String take_stop_time;
        try {
            take_stop_time = jsonObject.getString("can_take_stop_time");
        } catch (JSONException e) {
            take_stop_time = "";
            e.printStackTrace();
        }
        return take_stop_time;
    }

    public static String getLimitBuyAfterTakeDay(JSONObject jsonObject) {
        String limit_buy_after_take_day;
        try {
            limit_buy_after_take_day = jsonObject.getString("limit_buy_after_take_day");
        } catch (JSONException e) {
            limit_buy_after_take_day = "";
            e.printStackTrace();
        }
        return limit_buy_after_take_day;
    }

    public static String getLimitTakeDay(JSONObject jsonObject) {
        String limit_take_day;
        try {
            limit_take_day = jsonObject.getString("limit_take_day");
        } catch (JSONException e) {
            limit_take_day = "";
            e.printStackTrace();
        }
        return limit_take_day;
    }

    public static String getCanOrderStartTime(JSONObject jsonObject) {
        String can_order_start_time;
        try {
            can_order_start_time = jsonObject.getString("can_order_start_time");
        } catch (JSONException e) {
            can_order_start_time = "";
            e.printStackTrace();
        }
        return can_order_start_time;
    }

    public static String getCanOrderStopTime(JSONObject jsonObject) {
        String can_order_stop_time;
        try {
            can_order_stop_time = jsonObject.getString("can_order_stop_time");
        } catch (JSONException e) {
            can_order_stop_time = "";
            e.printStackTrace();
        }
        return can_order_stop_time;
    }

    public static String getDeliveryData(JSONObject jsonObject) {
        String delivery;
        try {
            // Returns the delivery array as serialized JSON text, or "" when it is missing.
            delivery = jsonObject.getJSONObject("delivery").getJSONArray("data").toString();
        } catch (JSONException e) {
            delivery = "";
            e.printStackTrace();
        }
        return delivery;
    }

    public static JSONObject getStoreJsonByCode(JSONArray delivery, String code) {
        for (int i = 0; i < delivery.length(); i++) {
            try {
                JSONObject mData = delivery.getJSONObject(i);
                // Entries must have non-empty "code" and "name" values. A null code never matches
                // because String.equals(null) is false.
                if (mData.has("code") && mData.has("name") && !mData.getString("code").equals("") && !mData.getString("name").equals("") && mData.getString("code").equals(code)) {
                    return mData;
                }
            } catch (JSONException e) {
                // A non-object entry throws here and is skipped, and the scan goes on to the next
                // entry, unlike hasFreightType.
                e.printStackTrace();
            }
        }

        // null means no entry matched, so callers must check for it.
        return null;
    }

    /**
     * Same matching rule as getStoreJsonByCode, but returns the name, or "" when no entry
     * matches.
     */
    public static String getStoreNameByCode(JSONArray delivery, String code) {
        for (int i = 0; i < delivery.length(); i++) {
            try {
                JSONObject mData = delivery.getJSONObject(i);
                if (mData.has("code") && mData.has("name") && !mData.getString("code").equals("") && !mData.getString("name").equals("") && mData.getString("code").equals(code)) {
                    return mData.getString("name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
