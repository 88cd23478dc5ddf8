/*
 * Settings screen that lists profile rows, rebuilt from RaiUserData on every onResume: name, sex,
 * birthday, address, an e-invoice header, the e-invoice value, a store header and a store-name
 * placeholder. loadData then requests shops, and the SHOPS reply fills the last row with the
 * matching store name. Tapping a row reported with id 0 opens EditDataActivity for the name, or
 * for the birthday while it is still unset. Any other id validates sex, address and e-invoice from
 * fixed list positions plus name and birthday from storage, then sends SetMe. The ME reply is
 * stored and closes the screen, and both back and up return RESULT_OK with "reload" set to
 * "setting".
 */
package me.rai.dscloud.raifuncom.Activity;

import android.content.Intent;
import android.os.Bundle;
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

public class EditUserInfoAtivity extends AppCompatActivity {

    RaiUserData mRaiUserData;
    /**
     * Used both for the shop list requested in loadData and for the SetMe save; apiServiceDelegate
     * handles replies for both.
     */
    ApiService mApiService;
    private RecyclerView mRecyclerView;
    GridLayoutManager gridLayoutManager;
    private UserInfoAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info_ativity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("設定");

        mRaiUserData = new RaiUserData(this);
        mApiService = new ApiService(this);
        mApiService.delegate = apiServiceDelegate;

        ArrayList<UserInfoAdapterData> userInfoDataList = new ArrayList<UserInfoAdapterData>();
        mRecyclerView = findViewById(R.id.user_list);
        gridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new UserInfoAdapter(this, userInfoDataList);
        mRecyclerView.setAdapter(adapter);
        adapter.mBottomCount = 1;
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        // listClick handles both row taps (id 0) and the save action (any other id).
        adapter.setOnItemClickListener(listClick);


    }

    AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            if (RaiUtils.isFastDoubleClick()) return;

            // Row taps dispatch on the tapped row's title; "性別", "地址" and "電子發票" do nothing here.
            if (id == 0) {
                UserInfoAdapterData userInfoAdapterData = adapter.mDataList.get(position);
                switch (userInfoAdapterData.title) {
                    case "姓名":
                        Intent SetNameIntent = new Intent(EditUserInfoAtivity.this, EditDataActivity.class);
                        SetNameIntent.putExtra("title", "修改姓名");
                        SetNameIntent.putExtra("subTitle", "請輸入姓名");
                        SetNameIntent.putExtra("p", "請輸入姓名");
                        // EditDataActivity forwards "max" into its row data; here it is 8 for the
                        // name.
                        SetNameIntent.putExtra("max",8);
                        startActivity(SetNameIntent);
                        break;
                    case "性別":

                        break;
                    case "生日":
                        // A birthday counts as unset when it is "1700-01-01" or empty, and only
                        // then does a tap open the editor; once set, the tap does nothing.
                        if (userInfoAdapterData.subtitle.equals("1700-01-01")||userInfoAdapterData.subtitle.equals("")) {
                            Intent SetBirthIntent = new Intent(EditUserInfoAtivity.this, EditDataActivity.class);
                            SetBirthIntent.putExtra("title", "設定生日");
                            SetBirthIntent.putExtra("subTitle", "設定完成後無法修改");
                            // The birthday editor gets an empty "p" value and a max of 12.
                            SetBirthIntent.putExtra("p", "");
                            SetBirthIntent.putExtra("max",12);
                            startActivity(SetBirthIntent);
                        }
                        break;
                    case "地址":

                        break;
                    case "電子發票":
                        break;
                }
            } else {
                // The save path reads rows by position, so it depends on the order loadData adds
                // them: 1 is sex, 3 is address and 5 is the e-invoice value.
                String strSex = adapter.mDataList.get(1).subtitle;

                String strUserData = mRaiUserData.getUserData();
                MeUserData mMeUserData;
                try {
                    JSONObject mJSONObject = new JSONObject(strUserData);
                    mMeUserData = new MeUserData(mJSONObject);

                    // Only "男" maps to sex 1; any other text, including empty, maps to 2.
                    if ("男".equals(strSex)) {
                        mMeUserData.sex = 1;
                    } else {
                        mMeUserData.sex = 2;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If the stored JSON cannot be parsed, the save stops without any message.
                    return;
                }

                UserInfoAdapterData userInfoAdapterData = adapter.mDataList.get(3);
                // spinner1Str is saved as town and spinner2Str as city.
                String townStr =userInfoAdapterData.spinner1Str;
                String cityStr = userInfoAdapterData.spinner2Str;

                // The address is rejected when either part is empty or "尚未設定", with the same
                // message in both cases.
                if (townStr.equals("") | cityStr.equals("")
                ) {

                    RaiAlertDialog.showMessage(EditUserInfoAtivity.this, "錯誤", "請選擇地址");
                    return;
                }

                if (townStr.equals("尚未設定") | cityStr.equals("尚未設定")
                ) {

                    RaiAlertDialog.showMessage(EditUserInfoAtivity.this, "錯誤", "請選擇地址");
                    return;
                }



                mMeUserData.town = townStr;
                mMeUserData.city = cityStr;

                String strCellphoneBarcode = adapter.mDataList.get(5).subtitle;
                // The e-invoice value is accepted when RaiCheckData.isElectronicInvoice passes,
                // when it is "尚未設定", or when it is empty; anything else stops the save. An empty
                // value is stored as empty, and any other accepted value is stored as written.
                if (RaiCheckData.isElectronicInvoice(strCellphoneBarcode) || strCellphoneBarcode.equals("尚未設定") || strCellphoneBarcode.equals("")) {
                    if (strCellphoneBarcode.equals("")) {
                        mMeUserData.cellphone_barcode = "";
                    } else {
                        mMeUserData.cellphone_barcode = strCellphoneBarcode;
                    }

                } else {
                    RaiAlertDialog.showMessage(EditUserInfoAtivity.this, "錯誤", "電子發票格式錯誤");
                    return;
                }


                // Name and birthday are checked on the stored record, not on the rows, because
                // EditDataActivity saves them directly.
                if (mMeUserData.getName().equals("") || mMeUserData.getName().equals("尚未設定")) {

                    RaiAlertDialog.showMessage(EditUserInfoAtivity.this, "錯誤", "請設定姓名");
                    return;
                }

                if (mMeUserData.getName().equals("") || mMeUserData.getName().equals("尚未設定")) {

                    RaiAlertDialog.showMessage(EditUserInfoAtivity.this, "錯誤", "請設定姓名");
                    return;
                }

                // An unset birthday ("1700-01-01" or empty) blocks the save.
                if (mMeUserData.birthday.equals("1700-01-01") || mMeUserData.birthday.equals("")) {

                    RaiAlertDialog.showMessage(EditUserInfoAtivity.this, "錯誤", "請設定生日");
                    return;
                }

                // The reply arrives in apiServiceDelegate as APIName "ME".
                mApiService.SetMe(mMeUserData);
            }
        }
    };


    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject result) throws JSONException {
            String strAPIName = result.getString("APIName");

            // "SHOPS" maps to 0 and "ME" maps to 1; any other APIName stays -1 and is ignored.
            int switchNumber = -1;
            switch (strAPIName) {
                case "SHOPS":
                    switchNumber = 0;
                    break;
                case "ME":
                    switchNumber = 1;
                    break;
            }
            switch (switchNumber) {
                case 0:
                    String shopsName = null;
                    // Store number held by RaiUserData, compared against each shop's code.
                    String strStoreNo = mRaiUserData.getStrNo();

                    // The last row is the "讀取中" placeholder that loadData adds last.
                    UserInfoAdapterData shopsDataList = adapter.mDataList.get(adapter.mDataList.size() - 1);

                    // Store number "QH00" gets a fixed title without searching the shop list.
                    if (strStoreNo.equals("QH00")) {
                        shopsDataList.title = "網購店-QH";
                    } else {
                        JSONArray jsonArray = result.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The code is turned into a string with "" + so that a numeric or text
                            // JSON value compares the same way; if several shops match, the last
                            // one wins.
                            String number = "" + jsonArray.getJSONObject(i).get("code");

                            if (number.equals(strStoreNo)) {
                                shopsName = jsonArray.getJSONObject(i).getString("name");
                                shopsDataList.title = shopsName;
                            }

                        }
                    }

                    // When no shop matched, the placeholder is replaced with the same fixed title
                    // that "QH00" gets.
                    if(shopsDataList.title.equals("讀取中")){
                        shopsDataList.title = "網購店-QH";
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is refreshed on the UI thread.
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case 1:
                    // The server's returned record replaces the stored user data and display name.
                    MeUserData mMeUserData = new MeUserData(result.getJSONObject("data"));
                    mRaiUserData.setDisplayName(mMeUserData.display_name);
                    mRaiUserData.setUserData(result.getJSONObject("data"));

                    try{
                        // Waits 1000 ms on the thread that delivered the reply before closing the
                        // screen.
                        Thread.sleep(1000);
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String result, ServiceDelegate.APIName apiName) {
            switch (apiName) {
                case ME:
                    // A failed ME call only closes the screen; a failed SHOPS call is not handled.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    break;
            }
        }


    };

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding on every resume makes values saved in EditDataActivity appear when the user
        // returns.
        loadData();
    }

    private void loadData() {


        try {
            // Clears the adapter's own list in place, so the adapter keeps the same list object.
            // The add order below sets the positions the save path reads: 0 name, 1 sex, 2
            // birthday, 3 address, 4 header, 5 e-invoice value, 6 header, 7 store.
            ArrayList<UserInfoAdapterData> sUserInfoDataList = adapter.mDataList;
            sUserInfoDataList.clear();

            String userData = mRaiUserData.getUserData();
            JSONObject mJSONObject = new JSONObject(userData);
            MeUserData mMeUserData = new MeUserData(mJSONObject);
            sUserInfoDataList.add(new UserInfoAdapterData("姓名", mMeUserData.name, true));
            sUserInfoDataList.add(new UserInfoAdapterData().setSex("性別", mMeUserData.GetSex()));
            String[] birthday = mMeUserData.getBirthday().split("-");


            // The third argument is true only for an unset birthday, which is the same test the
            // click handler uses before opening the editor.
            if (mMeUserData.birthday.equals("1700-01-01") || mMeUserData.birthday.equals("")) {
                sUserInfoDataList.add(new UserInfoAdapterData("生日", mMeUserData.birthday, true));
            } else {
                sUserInfoDataList.add(new UserInfoAdapterData("生日", mMeUserData.birthday, false));
            }


            RaiAddress mRaiAddress = new RaiAddress();
            JSONObject jsonObj = mRaiAddress.getJsonObj();
            // Towns come from RaiAddress's sub-array for the user's stored city.
            JSONArray dataObject = mRaiAddress.getSubArray(mMeUserData.city);

            ArrayList<String> cityList = new ArrayList<String>();
            ArrayList<String> TownList = new ArrayList<String>();
            // Cities are every top-level key of the RaiAddress JSON, in the order the iterator
            // returns them.
            Iterator<String> iterator = jsonObj.keys();

            while (iterator.hasNext()) {
                String city = iterator.next();
                cityList.add(city);
            }
            for (int i = 0; i < dataObject.length(); i++) {
                TownList.add((String) dataObject.get(i));
            }

            sUserInfoDataList.add(new UserInfoAdapterData()
                    .selectMode("地址", "", TownList, cityList, mMeUserData.town, mMeUserData.city, false));


            sUserInfoDataList.add(new UserInfoAdapterData().setContentTitle("電子發票"));

            sUserInfoDataList.add(new UserInfoAdapterData()
                    .editOnely("電子發票", mMeUserData.getCellphoneBarcode(), "/xxxxxxx", 7));


            sUserInfoDataList.add(new UserInfoAdapterData().setContentTitle("推薦店家"));
            // Placeholder that the SHOPS reply replaces with the store name.
            sUserInfoDataList.add(new UserInfoAdapterData().setContentTitle("讀取中"));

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and back both return RESULT_OK with "reload" set to "setting", so the caller can
        // refresh.
        Intent mIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("reload", "setting");
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent mIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("reload", "setting");
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        super.onBackPressed();
    }
}
