/*
 * Shows and submits a mandatory member profile form: a one-column RecyclerView lists name, sex,
 * birthday, address, an optional e-invoice barcode and an optional recommended store, all built
 * from the user JSON kept in RaiUserData. On creation the form is filled from stored data, the
 * shop list is requested and an offline-member lookup starts. Every response arrives through one
 * ServiceDelegate, which stores the returned profile JSON and refreshes rows. The click listener
 * either opens EditDataActivity for the name or birthday row or, for a non-zero id, validates
 * every field and sends the profile with SetMe; a successful ME reply saves the data and closes
 * the screen. Row positions are fixed, so reLoadData, the SHOPS handler and the submit path all
 * depend on the order loadData builds.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import me.rai.dscloud.raifuncom.Adapter.UserInfoAdapter;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.MeUserData;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.RaiBanner.UserInfoAdapterData;
import me.rai.dscloud.raifuncom.RaiTools.RaiAddress;
import me.rai.dscloud.raifuncom.RaiTools.RaiAlertDialog;
import me.rai.dscloud.raifuncom.RaiTools.RaiCheckData;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForceSettingActivity extends AppCompatActivity {

    RaiUserData mRaiUserData;
    ApiService mApiService;
    private RecyclerView mRecyclerView;
    GridLayoutManager gridLayoutManager;
    private UserInfoAdapter adapter;
    /**
     * Holds the shop array from the latest SHOPS response; the submit path searches it to turn the
     * selected shop name into its code. It stays empty until shops load, so before then only the
     * fixed online store can be resolved.
     */
    JSONArray storeArr = new JSONArray();
    /**
     * Set when the shop request fails; onResume clears it and asks again, so each resume after a
     * failure makes one retry.
     */
    private boolean shopsFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_setting);

        setTitle("會員基本資料");

        mRaiUserData = new RaiUserData(this);

        // The delegate must be assigned before any request below, because every response and
        // failure is routed through apiServiceDelegate.
        mApiService = new ApiService(this);
        mApiService.delegate = apiServiceDelegate;

        ArrayList<UserInfoAdapterData> Datas = new ArrayList<>();
        mRecyclerView = findViewById(R.id.user_list);

        // A span count of 1 with every span size 1 makes the grid a single full-width column.
        gridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new UserInfoAdapter(this, Datas);
        mRecyclerView.setAdapter(adapter);

        // One header and one bottom item wrap the data rows; the click listener subtracts
        // mHeaderCount to map an adapter position to an mDataList index.
        adapter.mBottomCount = 1;
        adapter.mHeaderCount = 1;
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                return 1;
            }
        });

        adapter.setOnItemClickListener(listClick);

        // loadData fills the rows synchronously before the offline-member request goes out, so
        // when the stored JSON parses, the list already has its rows before any handler indexes
        // into it.
        loadData();
        mApiService.offlineMember();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs right after onCreate and again on return from EditDataActivity, picking up whatever
        // is now stored in RaiUserData.
        reLoadData();
        if (shopsFailed){
            shopsFailed = false;
            mApiService.getShops();
        }
    }

    /**
     * Replaces only the name row (0) and the birthday row (2) in place from the stored user JSON,
     * leaving the address, invoice and shop choices the user may have changed untouched. It needs
     * loadData to have filled at least three rows; set on a shorter list throws
     * IndexOutOfBoundsException.
     */
    private void reLoadData(){
        ArrayList<UserInfoAdapterData> mDataList = this.adapter.mDataList;
        try {
            JSONObject userDataObj = new JSONObject(mRaiUserData.getUserData());
            MeUserData meUserData = new MeUserData(userDataObj);

            mDataList.set(0,new UserInfoAdapterData("姓名",meUserData.name,true));
            // A birthday of 1700-01-01 or an empty one counts as unset and passes true to the row,
            // otherwise false; the click handler uses the same test to decide whether the birthday
            // editor may open.
            if (meUserData.birthday.equals("1700-01-01") || meUserData.birthday.equals("")){
                mDataList.set(2,new UserInfoAdapterData("生日",meUserData.birthday,true));
            }else {
                mDataList.set(2,new UserInfoAdapterData("生日",meUserData.birthday,false));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // runOnUiThread runs the notify on the UI thread whichever thread calls this method,
        // because adapter changes must be announced there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Clears and rebuilds every row in a fixed order: 0 name, 1 sex, 2 birthday, 3 address, 4
     * invoice heading, 5 invoice barcode, 6 shop heading, 7 shop selector. Other methods read and
     * replace rows by these indices, so inserting or reordering rows here shifts them all. The
     * shop request is sent even if parsing fails.
     */
    private void loadData(){
        try {
            ArrayList<UserInfoAdapterData> mDataList = this.adapter.mDataList;
            mDataList.clear();

            JSONObject userDataObj = new JSONObject(mRaiUserData.getUserData());
            MeUserData meUserData = new MeUserData(userDataObj);
            mDataList.add(new UserInfoAdapterData("姓名",meUserData.name,true));
            mDataList.add((new UserInfoAdapterData().setSex("性別",meUserData.GetSex())));

            meUserData.getBirthday().split("-");
            if (meUserData.birthday.equals("1700-01-01") || meUserData.birthday.equals("")){
                mDataList.add(new UserInfoAdapterData("生日",meUserData.birthday,true));
            }else {
                mDataList.add(new UserInfoAdapterData("生日",meUserData.birthday,false));
            }

            // The address row receives every top-level key of RaiAddress's object as cityList and
            // the string entries of the sub-array for the user's stored city as dateList; the
            // stored town and city are passed as the current selections.
            RaiAddress raiAddress = new RaiAddress();
            JSONObject jsonObj = raiAddress.getJsonObj();
            JSONArray subArr = raiAddress.getSubArray(meUserData.city);
            ArrayList<String> cityList = new ArrayList<>();
            ArrayList<String> dateList = new ArrayList<>();
            Iterator<String> it = jsonObj.keys();
            while (it.hasNext()){
                cityList.add(it.next());
            }

            for (int i= 0 ; i < subArr.length(); i++){
                dateList.add((String)subArr.get(i));
            }
            mDataList.add(new UserInfoAdapterData().selectMode("地址","",dateList,cityList,meUserData.town,meUserData.city,false));

            mDataList.add(new UserInfoAdapterData().setContentTitle("電子發票（非必填）"));
            // Row 5 holds the barcode text that the submit path checks with
            // RaiCheckData.isElectronicInvoice.
            mDataList.add(new UserInfoAdapterData().editOnely("電子發票",meUserData.getCellphoneBarcode(),"/xxxxxxx",7));
            mDataList.add(new UserInfoAdapterData().setContentTitle("推薦店家（非必填）"));
            ArrayList<String> arr = new ArrayList<>();
            // The selector starts with only the fixed online store option; the SHOPS handler later
            // swaps this last row for one that also lists every fetched shop.
            String choiceStore = "網購店-QH";
            arr.add(0,choiceStore);
            UserInfoAdapterData data = new UserInfoAdapterData().singleSelectMode(arr,choiceStore,true);
            mDataList.add(data);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        mApiService.getShops();
    }

    /**
     * Dispatches each API response by its APIName string. Each case reads a data payload, and any
     * getJSON or getString call on an absent key throws JSONException, which ends the handler at
     * that point.
     */
    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject sendData) throws JSONException {

            String _apiName = sendData.getString("APIName");
            switch (_apiName){
                // ME answers SetMe from the submit path; storing the returned profile and
                // finishing ends the forced setup.
                case "ME":{
                    MeUserData meUserData = new MeUserData(sendData.getJSONObject("data"));
                    mRaiUserData.setDisplayName(meUserData.display_name);
                    mRaiUserData.setUserData(sendData.getJSONObject("data"));
                    finish();
                }
                break;
                // The offline-member reply hides the hint and requests a fresh profile via MeCheck
                // whatever the result. Only a success code copies name, store number, sex,
                // birthday, city and town onto the stored profile and sends them with SetMeUpdate.
                case "OFFLINEMEMBER":{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.forceSetHint).setVisibility(View.GONE);
                        }
                    });
                    mApiService.MeCheck();

                    JSONObject userDataObj = new JSONObject(mRaiUserData.getUserData());
                    MeUserData userData = new MeUserData(userDataObj);
                    // Success is recognised only by this exact MSGCODE text; the member fields sit
                    // one level deeper, under data.data.
                    if (sendData.getJSONObject("data").getString("MSGCODE").equals("0000 成功")){
                        userData.name =  sendData.getJSONObject("data").getJSONObject("data").getString("vip_na");
                        String strNo = sendData.getJSONObject("data").getJSONObject("data").getString("str_no");
                        mRaiUserData.setStrNo(strNo);
                        String sex = sendData.getJSONObject("data").getJSONObject("data").getString("sex");
                        // A "1" or empty sex value maps to 1 and anything else to 2, matching
                        // the submit path below.
                        if (sex == null || sex.equals("1") || sex.equals("")){
                            userData.sex = 1;
                        }else {
                            userData.sex = 2;
                        }
                        String birthDay = sendData.getJSONObject("data").getJSONObject("data").getString("birth_date");
                        // An eight-character date gets dashes: 19900521 becomes 199005-21 after
                        // the insert at 6, then 1990-05-21 after the insert at 4. Inserting at the
                        // higher index first keeps index 4 pointing at the right place; dates of
                        // other lengths are stored unchanged.
                        if (birthDay.length() == 8){
                            StringBuilder sb = new StringBuilder(birthDay);
                            sb.insert(6,"-");   //再第6个位置后面插入-
                            sb.insert(4,"-"); //再第4个位置后面插入-
                            birthDay = sb.toString();
                        }
                        userData.birthday = birthDay;

                        String city = sendData.getJSONObject("data").getJSONObject("data").getString("address1");
                        String town = sendData.getJSONObject("data").getJSONObject("data").getString("address2");
                        userData.city = city;
                        userData.town = town;

                        mApiService.SetMeUpdate(userData);
                    }
                }
                break;
                // MECHECK and MEUPDATE both store the returned profile and refresh only the name
                // and birthday rows, leaving the screen open.
                case "MECHECK":{
                    MeUserData meUserData = new MeUserData(sendData.getJSONObject("data"));
                    mRaiUserData.setDisplayName(meUserData.display_name);
                    mRaiUserData.setUserData(sendData.getJSONObject("data"));
                    reLoadData();
                }
                break;
                case "MEUPDATE":{
                    MeUserData meUserData = new MeUserData(sendData.getJSONObject("data"));
                    mRaiUserData.setDisplayName(meUserData.display_name);
                    mRaiUserData.setUserData(sendData.getJSONObject("data"));
                    reLoadData();
                }
                break;
                // Assumes the shop selector is still the last row, as loadData leaves it. That row
                // is removed and replaced by one that lists the fixed online store first, then
                // each shop name in response order, with the online store preselected.
                case "SHOPS":{
                    ArrayList<String> arr = new ArrayList<>();
                    String choiceStore = "網購店-QH";
                    arr.add(0,choiceStore);
                    JSONArray storeArrResult = sendData.getJSONArray("data");
                    // Kept for the submit path's name-to-code lookup.
                    ForceSettingActivity.this.storeArr = storeArrResult;
                    UserInfoAdapterData shopItem= adapter.mDataList.get(adapter.mDataList.size()-1);
                    adapter.mDataList.remove(shopItem);
                    for ( int i= 0 ; i< storeArrResult.length(); i++){
                        JSONObject shopObj = storeArrResult.getJSONObject(i);
                        String shopName = shopObj.getString("name");

                        arr.add(shopName);
                    }

                    UserInfoAdapterData data = new UserInfoAdapterData().singleSelectMode(arr,choiceStore,true);
                    adapter.mDataList.add(data);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
                default:
                    break;
            }

        }

        @Override
        public void ServiceDelegateSendDataFail(String msg, APIName ApiName) {
            switch (ApiName){
                case OFFLINEMEMBER:{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.forceSetHint).setVisibility(View.GONE);
                        }
                    });
                }
                break;
                case SHOPS:{
                    // A failed shop fetch is retried when the screen next resumes.
                    shopsFailed = true;
                }
                break;
                case ME:{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
                break;
                default:
                    break;
            }

        }
    };

    /**
     * A row id of 0 means a tap on a data row; any other id is taken as the submit action, which
     * validates the form and sends it.
     */
    AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (RaiUtils.isFastDoubleClick()){//防雙,多擊
                return;
            }
            int viewType;
            int adpterPostion;
            if (id == 0){
                // Subtracting the header count turns the adapter position into an mDataList index;
                // for example, position 1 becomes row 0, the name row.
                adpterPostion = position-adapter.mHeaderCount;
                UserInfoAdapterData data = adapter.mDataList.get(adpterPostion);
                // Rows are dispatched by their title text; sex, address and invoice rows get view
                // types here but trigger no action.
                switch (data.title){
                    case "姓名":viewType=0;break;
                    case "性別":viewType=1;break;
                    case "生日":viewType=2;break;
                    case "地址":viewType=3;break;
                    case "電子發票":viewType=4;break;
                    default:viewType=-1;break;
                }
                switch (viewType){
                    case 0:{//修改姓名
                        Intent intent = new Intent(ForceSettingActivity.this,EditDataActivity.class);
                        intent.putExtra("title","修改姓名");
                        intent.putExtra("subTitle","請輸入姓名");
                        intent.putExtra("p","請輸入姓名");
                        intent.putExtra("max",8);
                        startActivity(intent);
                    }
                    break;
                    // The birthday editor opens only while the birthday is still unset, in line
                    // with the hint that it cannot be changed once set.
                    case 2:{
                        String dateStr = data.subtitle;
                        if (dateStr.equals("1700-01-01") || dateStr.equals("")){
                            Intent intent = new Intent(ForceSettingActivity.this,EditDataActivity.class);
                            intent.putExtra("title","設定生日");
                            intent.putExtra("subTitle","設定完成後無法修改");
                            intent.putExtra("p","");
                            intent.putExtra("max",12);
                            startActivity(intent);
                        }
                    }
                    break;
                }
            }else {
                // The submit path takes sex from row 1, mapping the displayed label back to code 1
                // or 2; every other profile field starts from the stored JSON.
                adpterPostion = 1;
                String sexDataStr = adapter.mDataList.get(adpterPostion).subtitle;
                String userDataStr =mRaiUserData.getUserData();
                MeUserData meUserData;
                try {
                    JSONObject userDataObj = new JSONObject(userDataStr);
                    meUserData = new MeUserData(userDataObj);
                    if (!"男".equals(sexDataStr)){
                        meUserData.sex = 2;
                    }else {
                        meUserData.sex = 1;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // Row 3 is the address row; both spinner values must be chosen, and neither may be
                // the not-set label.
                UserInfoAdapterData dataAddr = adapter.mDataList.get(3);
                String resultDateStr = dataAddr.spinner1Str;
                String resultCityStr = dataAddr.spinner2Str;
                if (resultDateStr.equals("") | resultCityStr.equals("")){
                    RaiAlertDialog.showMessage(ForceSettingActivity.this,"錯誤","請選擇地址");
                    return;
                }
                if (resultDateStr.equals("尚未設定") || resultCityStr.equals("尚未設定")){
                    RaiAlertDialog.showMessage(ForceSettingActivity.this,"錯誤","請選擇地址");
                    return;
                }

                //住址
                meUserData.town = resultDateStr;
                meUserData.city = resultCityStr;
                //電子發票
                String eleText = adapter.mDataList.get(5).subtitle;
                // A barcode that fails isElectronicInvoice is rejected unless it is empty or the
                // not-set label, which keeps the field optional.
                boolean eleFail = RaiCheckData.isElectronicInvoice(eleText);
                if (!eleFail){
                    if (!eleText.equals("尚未設定") && !eleText.equals("")){
                        RaiAlertDialog.showMessage(ForceSettingActivity.this,"錯誤","電子發票格式錯誤");
                        return;
                    }
                }
                if (eleText.equals("")){
                    meUserData.cellphone_barcode = "";
                }else {
                    meUserData.cellphone_barcode = eleText;
                }
                if (meUserData.getName().equals("") || meUserData.getName().equals("尚未設定")){
                    RaiAlertDialog.showMessage(ForceSettingActivity.this,"錯誤","請設定姓名");
                    return;
                }
                if (meUserData.getName().equals("") || meUserData.getName().equals("尚未設定")){
                    RaiAlertDialog.showMessage(ForceSettingActivity.this,"錯誤","請設定姓名");
                    return;
                }
                // Name and birthday are checked against stored data rather than row text, so an
                // edit counts only once it is saved in RaiUserData.
                if (meUserData.birthday.equals("1700-01-01") || meUserData.birthday.equals("")){
                    RaiAlertDialog.showMessage(ForceSettingActivity.this,"錯誤","請設定生日");
                    return;
                }
                // Row 7 is the shop selector. The fixed online store maps to code QH00, and any
                // other name is looked up in storeArr; when names repeat, the last match's code
                // wins. An empty code means shops never loaded or the name was not found, and
                // submission stops.
                UserInfoAdapterData data = adapter.mDataList.get(7);
                String name = data.spinner1Str;
                String no = "";
                if (name.equals("網購店-QH")){
                    no = "QH00";
                }else {
                    for ( int i= 0 ; i< storeArr.length(); i++){
                        try {
                            JSONObject shopObj = storeArr.getJSONObject(i);
                            String shopName = shopObj.getString("name");
                            if (data.spinner1Str.equals(shopName)){
                                no = shopObj.getString("code");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (no.equals("")){
                    RaiAlertDialog.showMessage(ForceSettingActivity.this,"錯誤","尚未取得推薦店家");
                    return;
                }
                // The store code is saved locally before SetMe; the ME response then closes the
                // screen.
                mRaiUserData.setStrNo(no);
                mApiService.SetMe(meUserData);
            }

        }
    };

    /**
     * Any menu item, the up arrow included, returns RESULT_OK with reload set to setting so the
     * caller can refresh, then closes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("reload", "setting");
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("reload", "setting");
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    //拦截手机返回键
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true reports the back key-up as handled; every other key returns false instead
        // of reaching the superclass.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            return true;
        }
        return false;
    }
}
