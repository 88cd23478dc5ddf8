/*
 * Edits one profile field, chosen by the "title" extra: "修改暱稱" edits display_name, "修改姓名" edits
 * name and "設定生日" edits birthday. onCreate reads the stored user JSON from RaiUserData into
 * MeUserData, builds a one-row list with the current value for UserInfoAdapter, and connects
 * ApiService to apiServiceDelegate. A click reported with id 1 reads the row's edit text,
 * re-parses the stored JSON, replaces that one field and sends it through ApiService.SetMe. The
 * "ME" reply is written back to RaiUserData and the screen closes; a failed ME call also closes
 * it.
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

import me.rai.dscloud.raifuncom.Adapter.UserInfoAdapter;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.MeUserData;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.RaiBanner.UserInfoAdapterData;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDataActivity extends AppCompatActivity {


    /**
     * Source of the stored user JSON, and the store that the server's reply is written back into.
     */
    RaiUserData mRaiUserData;
    /**
     * Parsed once in onCreate, only to prefill the row; the save path parses the stored JSON
     * again.
     */
    MeUserData meUserData;
    ApiService mApiService;
    private RecyclerView mRecyclerView;
    GridLayoutManager gridLayoutManager;
    private UserInfoAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_data);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent getIntent = getIntent();
        // The title extra picks the field to edit and is also shown as the screen title, so it
        // must be one of the three handled strings for the list to get a row.
        String title = getIntent.getStringExtra("title");
        setTitle(title);

        mRaiUserData = new RaiUserData(this);
        String strUserData = mRaiUserData.getUserData();
        try {
            JSONObject mJSONObject = new JSONObject(strUserData);
            meUserData = new MeUserData(mJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Holds at most one row; an unrecognised title leaves it empty, so the screen shows no
        // editable row.
        ArrayList<UserInfoAdapterData> userInfoDataList = new ArrayList<UserInfoAdapterData>();
        if (title.equals("修改暱稱")) {
            // "max" falls back to 0 when the caller did not pass it.
            userInfoDataList.add(new UserInfoAdapterData(getIntent.getStringExtra("subTitle"), meUserData.display_name,
                    getIntent.getStringExtra("p"), getIntent.getIntExtra("max", 0)));
        } else if (title.equals("修改姓名")) {
            userInfoDataList.add(new UserInfoAdapterData(getIntent.getStringExtra("subTitle"), meUserData.name,
                    getIntent.getStringExtra("p"), getIntent.getIntExtra("max", 0)));
        } else if (title.equals("設定生日")) {
            // The birthday row uses the three-argument constructor, so no max value is passed for
            // it.
            userInfoDataList.add(new UserInfoAdapterData(getIntent.getStringExtra("subTitle"), meUserData.birthday,
                    getIntent.getStringExtra("p")));
        }


        mRecyclerView = findViewById(R.id.user_list);
        gridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new UserInfoAdapter(this, userInfoDataList);
        mRecyclerView.setAdapter(adapter);
        // With a span count of 1 and every item taking 1 span, each row fills the full width.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        adapter.setOnItemClickListener(listClick);
        adapter.mBottomCount = 1;

        // SetMe replies reach apiServiceDelegate only through this delegate assignment.
        mApiService = new ApiService(this);
        mApiService.delegate = apiServiceDelegate;
    }


    AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // Taps that RaiUtils.isFastDoubleClick flags as quick repeats are dropped, so rapid
            // taps do not send repeated SetMe requests.
            if (RaiUtils.isFastDoubleClick()) return;
            Intent getIntent = getIntent();
            // Only clicks reported with id 1 save anything; any other id does nothing.
            if (id == 1) {
                if (getIntent.getStringExtra("title").equals("設定生日")) {
                    // The row at adapter position 0 is cast to the date holder here and to
                    // TitleEditViewHolder for the text fields, so each cast must match the holder
                    // type UserInfoAdapter creates for that row's data.
                    String newEdit = ((UserInfoAdapter.ContentDateSelectHolder) mRecyclerView.findViewHolderForAdapterPosition(0)).editText.getText().toString();

                    // Empty input sends nothing and leaves the screen open.
                    if (!newEdit.equals("")) {
                        // The full stored record is rebuilt and only birthday is replaced, so
                        // every other field is sent back unchanged.
                        String strUserData = mRaiUserData.getUserData();
                        try {
                            JSONObject mJSONObject = new JSONObject(strUserData);
                            MeUserData mMeUserData = new MeUserData(mJSONObject);
                            mMeUserData.birthday = newEdit;
                            mApiService.SetMe(mMeUserData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (getIntent.getStringExtra("title").equals("修改暱稱")) {
                    String newEdit = ((UserInfoAdapter.TitleEditViewHolder) mRecyclerView.findViewHolderForAdapterPosition(0)).editText.getText().toString();

                    if (!newEdit.equals("")) {
                        String strUserData = mRaiUserData.getUserData();
                        try {
                            JSONObject mJSONObject = new JSONObject(strUserData);
                            MeUserData mMeUserData = new MeUserData(mJSONObject);
                            mMeUserData.display_name = newEdit;
                            mApiService.SetMe(mMeUserData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (getIntent.getStringExtra("title").equals("修改姓名")) {
                    String newEdit = ((UserInfoAdapter.TitleEditViewHolder) mRecyclerView.findViewHolderForAdapterPosition(0)).editText.getText().toString();

                    if (!newEdit.equals("")) {
                        String strUserData = mRaiUserData.getUserData();
                        try {
                            JSONObject mJSONObject = new JSONObject(strUserData);
                            MeUserData mMeUserData = new MeUserData(mJSONObject);
                            mMeUserData.name = newEdit;
                            mApiService.SetMe(mMeUserData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    };

    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject result) throws JSONException {
            // Any APIName other than "ME" leaves switchNumber at -1, and the reply is ignored.
            String strAPIName = result.getString("APIName");

            int switchNumber = -1;
            switch (strAPIName) {
                case "ME":
                    switchNumber = 0;
                    break;
            }
            switch (switchNumber) {
                case 0:
                    // The returned data is saved as the new stored record, including its display
                    // name, before the screen closes.
                    MeUserData mMeUserData = new MeUserData(result.getJSONObject("data"));
                    mRaiUserData.setDisplayName(mMeUserData.display_name);
                    mRaiUserData.setUserData(result.getJSONObject("data"));
                    finish();
                    break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String result, ServiceDelegate.APIName apiName) {
            switch (apiName) {
                case ME:
                    // finish is posted to the UI thread through runOnUiThread.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, closes the screen without saving.
        finish();
        return true;

    }

}
