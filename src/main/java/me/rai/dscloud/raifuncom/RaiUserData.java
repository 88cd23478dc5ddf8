/*
 * Keeps the signed-in user's session and app state in one SecuritySharedPreference store: tokens,
 * phone, order fields, collection and push JSON, member profile and small settings. Each accessor
 * opens a new SecuritySharedPreference on the current savename and writes through commit(), so
 * separate RaiUserData objects share state only through the store itself. The constructor runs
 * handleTransition once per store, remembered by the haveInSecurity flag. It may then switch
 * savename to RaiUserDataTest when the server URL matches one fixed address. Helpers such as
 * haveCollection, getPushCount and getFuncomMeVipNo parse stored JSON strings and fall back to
 * false, -1, 0 or "" on empty or malformed text.
 */
package me.rai.dscloud.raifuncom;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import me.rai.dscloud.raifuncom.RaiTools.SecuritySharedPreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaiUserData  {

    /**
     * Store name; every read and write uses the value current at call time, so changing it in the
     * constructor redirects all later calls.
     */
    String savename = "RaiUserData";
    Context mContext;
    /**
     * Token age limit in milliseconds: 2,592,000,000 = 30 × 24 × 3600 × 1000, which is 30 days,
     * checked by updateTokenTime.
     */
    long mMaxtokenTime = 2592000000l;

    public RaiUserData(Context context ) {
        mContext = context;
        // The haveInSecurity check and handleTransition run against the default "RaiUserData"
        // store, because savename is only changed afterwards; once the flag is set the transition
        // does not run again.
        if(!getSecurity()){
            SecuritySharedPreference sharedPreferences  = new SecuritySharedPreference(context,savename, Context.MODE_PRIVATE);
            sharedPreferences.handleTransition();
            setSecurity(true);
        }
        // When the app targets this server, every later call on this object uses the separate
        // RaiUserDataTest store, keeping that session apart from the default one.
        if(ApiService.SERVER_URL.equals("http://203.0.113.10")){
            savename = "RaiUserDataTest";
        }
    }

    /**
     * Empties token, refresh token, push list, member data and collection, and stores "{}" as user
     * data; phone, FCM token, search history and other settings remain. Because setToken also
     * stamps tokentime, logging out resets that timestamp to now.
     */
    public void logOut(){
        setToken("");
        setRefreshToken("");
        setPush("");
        setFuncomMe("");
        setCollection("");
        setUserData(new JSONObject());
    }

    public boolean getSecurity(){
        final SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE);
        return  preferences.getBoolean("haveInSecurity",false);
    }
    public void setSecurity(boolean update){
        new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).edit().putBoolean("haveInSecurity",update).commit();
    }

    /**
     * Reads any key as a string, as used for the string fields saveOrder writes (itemId, itemName,
     * itemSn, itemUrl); a missing key gives "".
     */
    public String getOrder(String name){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getString(name,"");
    }
    /**
     * Int counterpart for keys such as "count" and "price"; a missing key gives 0.
     */
    public int getOrderByInt(String name){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getInt(name,0);
    }

    /**
     * Writes all six fields in one commit, overwriting the previously saved values, so the store
     * holds one saved order at a time.
     */
    public void saveOrder( int count , String itemId , String itemName , String itemSn , int price , String itemUrl){
        new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).edit()
                .putInt("count",count)
                .putString("itemId",itemId)
                .putString("itemName",itemName)
                .putString("itemSn",itemSn)
                .putInt("price",price)
                .putString("itemUrl",itemUrl)
                .commit();
    }
    public String getStrNo(){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getString("strno","");
    }

    public void setStrNo(String strno){
        new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).edit().putString("strno",strno).commit();
    }

    /**
     * Two commits on the same editor: phoneCode is persisted first, then phone.
     */
    public void setPhone(String phoneCode , String phone){
        final SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("phoneCode" , phoneCode).commit();
        edit.putString("phone" , phone).commit();
    }

    /**
     * Login state is only whether a non-empty token is stored; token age is not checked here.
     */
    public boolean isLogin(){
        return  !getToken().equals("");
    }

    public String getPhoneCode(){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getString("phoneCode","");
    }
    public String getPhone(){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getString("phone","");
    }
    public String getAddress(){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getString("address","");
    }

    /**
     * Drops the first character of the stored number and prefixes "+" and the stored code, e.g.
     * code "886" and phone "0912" give "+886912". Returns "" when no phone is stored; a
     * one-character phone yields just "+" plus the code.
     */
    public String getUserPhoneNumber(){
        String phone = getPhone();
        if (phone.equals("")) return "";
        String headRemoved = phone.substring( 1 , phone.length() );
        return "+" + getPhoneCode() + headRemoved;
    }

    /**
     * The shop name is used directly as the preference key, so it shares the store's key space
     * with every other field.
     */
    public void setOpenCount(String shopName , int count ){
        new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).edit().putInt(shopName,count).commit();
    }

    public int getOpenCount(String shopName ){
        return new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getInt(shopName,0);
    }

    /**
     * Also records the current time in tokentime, so every call, including logOut's clearing,
     * restarts the token age that updateTokenTime measures.
     */
    public void setToken(String token){
        final SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("token" , token).commit();
        edit.putLong("tokentime" , new Date().getTime()).commit();
    }

    /**
     * Returns true when the token is older than mMaxtokenTime or the saved time lies in the future
     * (a negative difference, e.g. after a clock change). Example: saved 31 days ago gives a
     * difference above 2,592,000,000 ms, so true; saved yesterday gives false. With no saved time
     * the default 0 makes the difference the whole current epoch time, so the result is true.
     */
    public boolean updateTokenTime(){
        if (getTokenTime().equals("")) return false;
        Long currentdate = new Date().getTime();
        Long savedate = getTokenTime();
        Long diff =  currentdate - savedate;
        return (diff > mMaxtokenTime || diff < 0);
    }

    public String getToken(){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getString("token","");
    }
    public Long getTokenTime(){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getLong("tokentime",0);
    }

    public void setRefreshToken(String token){
        final SecuritySharedPreference preferences = new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("refreshtoken" , token).commit();
    }
    public String getRefreshToken(){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getString("refreshtoken","");
    }

    public void setCollection(String token){
        new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).edit().putString("myCollection",token).commit();
    }

    public String getCollection(){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getString("myCollection","");
    }

    /**
     * Scans the "data" array of the stored collection JSON for an entry with type 2 and the given
     * item_id. An empty store returns false; a parse error, or an entry missing type or item_id,
     * ends the scan and also returns false even if a later entry would match.
     */
    public boolean haveCollection(String itemId){
        String stringSet = getCollection();

        if (!stringSet.equals("")){
            try {
                JSONObject jsonObject = new JSONObject( stringSet );
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject( i );
                    if (data.getInt("type") == 2 ){
                        if (data.getString("item_id").equals(itemId)){
                            return true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  false;
    }

    /**
     * Same scan as haveCollection but for the given type, returning the matching entry's "id"; -1
     * means not found, nothing stored, or a JSON error.
     */
    public int getCollectionId(int type, String item_id){
        String collection = getCollection();

        if (!collection.equals("")){
            try {
                JSONObject jsonObject = new JSONObject( collection );
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = jsonArray.getJSONObject( i );
                    if (data.getInt("type") == type ){
                        if (data.getString("item_id").equals(item_id)){
                            return data.getInt("id");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  -1;
    }

    public void setFCMToken(String fcmtoken){
        new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).edit().putString("fcmtoken" , fcmtoken).commit();
    }

    public String getFCMToken(){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getString("fcmtoken","");
    }

    public void setSearchHistory(String Search){
        new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).edit().putString("search" , Search).commit();
    }

    public String getSearchHistory(){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getString("search","");
    }

    public void setSMSTime(Long time){
        new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).edit().putLong("smstime" , time).commit();
    }
    public Long getSMSTime(){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getLong("smstime",0);
    }

    public void saveBrightness(int value){
        new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).edit().putInt("Brightness" , value).commit();
    }
    public int loadBrightness(){
        // Defaults to 100 when no brightness has been saved.
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getInt("Brightness",100);
    }

    /**
     * Stored as JSON text; getUserData returns that text, or "" if never set.
     */
    public void setUserData(JSONObject data){
        new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).edit().putString("user_data" ,data.toString()).commit();
    }
    public String getUserData(){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getString("user_data","");
    }

    public void setDisplayName(String name){
        new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).edit().putString("display_name" ,name).commit();
    }
    public String getDisplayName(){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getString("display_name","");
    }


    public void setPush(String push){
        new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).edit().putString("push" ,push).commit();
    }
    public String getPush(){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getString("push","");
    }

    /**
     * Push data is stored as a JSON array string; an entry counts as unread when it has no "read"
     * key at all, whatever a present key holds. An empty store gives 0, and a parse error returns
     * the count reached before it.
     */
    public int getPushCount(){
        int count = 0;
        String pushString = getPush();
        if (!pushString.equals("")){
            try {
                JSONArray jsonArray = new JSONArray(pushString);
                for (int i=0; i < jsonArray.length() ;i++){
                    JSONObject pd = jsonArray.getJSONObject(i);
                    //判斷無讀取
                    if (!pd.has("read")){
                        count ++;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    public void setFuncomMe(String json){
        new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).edit().putString("FUNCOMME" ,json).commit();
    }
    public String getFuncomMe(){
        return  new SecuritySharedPreference(mContext, savename, Context.MODE_PRIVATE).getString("FUNCOMME","");
    }
    /**
     * Reads data.vip_no from the stored member JSON; returns "" when nothing is stored, a key is
     * missing or the text is malformed.
     */
    public String getFuncomMeVipNo(){
        String data = getFuncomMe();
        if (data.equals(""))return "";
        try {
            return new JSONObject(data).getJSONObject("data").getString("vip_no");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
