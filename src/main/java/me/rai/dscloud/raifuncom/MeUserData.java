package me.rai.dscloud.raifuncom;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user, read from the "data" object of /api/me?include=profile,provider (or the
 * same object stored by RaiUserData.setUserData). The user holds id, display_name, phone and
 * phone_code; the profile include ("profile":{"data":{...}}) holds name, sex, birthday, city,
 * town, address, cellphone_barcode and avatar; the provider include ("provider":{"data":[...]})
 * holds one entry {provider:"line"|"facebook", uid, name, avatar} per bound account.
 *
 * A null object, a missing key or a JSON null reads as "" (sex as 0), so no getter returns null.
 * The getters return the public fields, so a caller that changes a field before SetMe sends the
 * changed value.
 */
public class MeUserData {
    /**
     * Kept as text, because WareHouseController compares it with the user_id strings of the
     * warehouse list.
     */
    public String id = "";
    public String display_name = "";
    public String phone = "";
    public String phone_code = "";
    public String name = "";
    /**
     * 1 male, 2 female; 0 when not set.
     */
    public int sex = 0;
    /**
     * "yyyy-MM-dd". "1700-01-01" or "" means not set.
     */
    public String birthday = "";
    public String city = "";
    public String town = "";
    public String cellphone_barcode = "";
    /**
     * Filled in by CheckPayView only; not read from the server.
     */
    public String receiptCity = "";
    public String receiptTown = "";
    public String receiptAddress = "";

    private String address = "";
    private String avatar = "";
    private String lineProviderUid = "";
    private String lineProviderName = "";
    private String lineProviderAvatar = "";
    private String fbProviderUid = "";
    private String fbProviderName = "";
    private String fbProviderAvatar = "";

    public MeUserData(JSONObject data) {
        if (data == null) return;
        id = getString(data, "id");
        display_name = getString(data, "display_name");
        phone = getString(data, "phone");
        phone_code = getString(data, "phone_code");

        JSONObject profile = getInclude(data, "profile");
        if (profile != null) {
            name = getString(profile, "name");
            sex = profile.optInt("sex", 0);
            birthday = getString(profile, "birthday");
            city = getString(profile, "city");
            town = getString(profile, "town");
            address = getString(profile, "address");
            cellphone_barcode = getString(profile, "cellphone_barcode");
            avatar = getString(profile, "avatar");
        }

        JSONObject providerInclude = data.optJSONObject("provider");
        JSONArray providers = providerInclude == null ? null : providerInclude.optJSONArray("data");
        if (providers != null) {
            for (int i = 0; i < providers.length(); i++) {
                JSONObject provider = providers.optJSONObject(i);
                if (provider == null) continue;
                String type = getString(provider, "provider");
                if (type.equals("line")) {
                    lineProviderUid = getString(provider, "uid");
                    lineProviderName = getString(provider, "name");
                    lineProviderAvatar = getString(provider, "avatar");
                } else if (type.equals("facebook")) {
                    fbProviderUid = getString(provider, "uid");
                    fbProviderName = getString(provider, "name");
                    fbProviderAvatar = getString(provider, "avatar");
                }
            }
        }
    }

    /**
     * optString alone would turn a JSON null into the text "null".
     */
    private static String getString(JSONObject obj, String key) {
        if (obj.isNull(key)) return "";
        return obj.optString(key, "");
    }

    private static JSONObject getInclude(JSONObject obj, String key) {
        JSONObject include = obj.optJSONObject(key);
        return include == null ? null : include.optJSONObject("data");
    }

    private static String notNull(String str) {
        return str == null ? "" : str;
    }

    public String getName() {
        return notNull(name);
    }

    public String getDisplayName() {
        return notNull(display_name);
    }

    public String getBirthday() {
        return notNull(birthday);
    }

    public String getCity() {
        return notNull(city);
    }

    public String getTown() {
        return notNull(town);
    }

    public String getCellphoneBarcode() {
        return notNull(cellphone_barcode);
    }

    public String getPhone() {
        return notNull(phone);
    }

    public String getAddress() {
        return address;
    }

    /**
     * "" when the user has no avatar.
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * "男" for 1, "女" for 2, "" when not set. Screens send "男" back as 1 and anything else as 2.
     */
    public String GetSex() {
        if (sex == 1) return "男";
        if (sex == 2) return "女";
        return "";
    }

    /**
     * "" when no LINE account is bound.
     */
    public String getlineProviderUid() {
        return lineProviderUid;
    }

    public String getlineProviderName() {
        return lineProviderName;
    }

    public String getlineProviderAvatar() {
        return lineProviderAvatar;
    }

    /**
     * "" when no Facebook account is bound.
     */
    public String getfbProviderUid() {
        return fbProviderUid;
    }

    public String getfbProviderName() {
        return fbProviderName;
    }

    public String getfbProviderAvatar() {
        return fbProviderAvatar;
    }

    /**
     * The profile holds no card data, so the three card getters give "". Only CheckPayView's
     * unused addCreditCardInfo calls them.
     */
    public String getCardCardNumber() {
        return "";
    }

    public String getCardCardMonth() {
        return "";
    }

    public String getCardCardCode() {
        return "";
    }
}
