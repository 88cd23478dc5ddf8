/*
 * Shows the signed-in user's settings as a one-column list and sends taps to the editing,
 * third-party login and logout screens. onCreate wires an empty adapter, and each onResume
 * rebuilds its rows from RaiUserData, so edits made on child screens show on return. Taps are
 * dispatched by row title, so the titles added in loadData must match the switch cases in
 * listClick. Leaving by back, by the action bar or after a logout returns RESULT_OK with a
 * "reload" extra of "setting" to the caller.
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
import me.rai.dscloud.raifuncom.MeUserData;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.RaiBanner.UserInfoAdapterData;
import me.rai.dscloud.raifuncom.RaiUserData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 個人中心
 */
public class UserInfoActivity extends AppCompatActivity {
    /**
     * Source of the stored user JSON, the phone number and the login state; created in onCreate.
     */
    RaiUserData mRaiUserData;
    GridLayoutManager  gridLayoutManager;
    private UserInfoAdapter adapter;
    private RecyclerView mRecyclerView;
    /*
    各項目點擊
     */
    AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
        // Returns early when RaiUtils.isFastDoubleClick() is true. Rows whose title has no case,
        // such as the account row, do nothing, and the avatar case is empty.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (RaiUtils.isFastDoubleClick()) {
                return;
            }
            switch (adapter.mDataList.get(position).title) {
                case "頭像":
                    break;
                case "暱稱":
                    // Configures the shared editor screen with a page title, a field label, a hint
                    // and an int limit of 8.
                    Intent intent = new Intent(UserInfoActivity.this, EditDataActivity.class);
                    intent.putExtra("title", "修改暱稱");
                    intent.putExtra("subTitle", "暱稱");
                    intent.putExtra("p", "請輸入暱稱");
                    intent.putExtra("max", 8);
                    startActivity(intent);
                    break;
                case "個人資料修改":
                    Intent intent1 = new Intent(UserInfoActivity.this, EditUserInfoAtivity.class);
                    startActivity(intent1);
                    break;
                case "第三方登入":
                    Intent intent2 = new Intent(UserInfoActivity.this, ThirdPartyLoginActivity.class);
                    startActivity(intent2);
                    break;
                case "登出":
                    Intent intent3 = new Intent(UserInfoActivity.this, LogoutActivity.class);
                    // Only logout is started for a result; onActivityResult below handles its
                    // answer.
                    startActivityForResult(intent3, 0);
                    break;
            }
        }
    };

    /**
     * The list starts empty here; onResume fills it, since it runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("設定");

        mRaiUserData = new RaiUserData(this);
        ArrayList<UserInfoAdapterData> dataArrayList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.user_list);
        gridLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new UserInfoAdapter(this, dataArrayList);
        mRecyclerView.setAdapter(adapter);
        // With one span and every item spanning 1, each row fills the full width.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                //跨距為1
                return 1;
            }
        });
        adapter.setOnItemClickListener(listClick);

    }

    /*
        載入使用者資訊
     */
    @Override
    protected void onResume() {
        // Reloading here also refreshes after child screens started with startActivity, which
        // return no result.
        super.onResume();
        loadData();
    }

    /*
    載入使用者資訊
     */
    private void loadData() {
        try {
            // Edits the adapter's own list in place, clearing it first so repeated resumes do not
            // duplicate rows.
            ArrayList<UserInfoAdapterData> data = adapter.mDataList;
            data.clear();
            MeUserData userData =
                    new MeUserData(new JSONObject(mRaiUserData.getUserData()));
            String phone = mRaiUserData.getUserPhoneNumber();
            // Stars positions 7 through 10; e.g. a ten-character number keeps its first seven
            // characters followed by three stars.
            StringBuilder StarPhone = new StringBuilder();
            for (int i = 0; i < phone.length(); i++) {
                if (i >= 7 && i < 11)
                    StarPhone.append("*");
                else
                    StarPhone.append((char) phone.getBytes()[i]);
            }

            // Row order here is display order, and the titles double as click keys in listClick.
            data.add(new UserInfoAdapterData("帳號", StarPhone.toString(),false));
            data.add(new UserInfoAdapterData("頭像", userData.getAvatar()));
            data.add(new UserInfoAdapterData("暱稱", userData.display_name,true));
            data.add(new UserInfoAdapterData("個人資料修改"));
            data.add(new UserInfoAdapterData("第三方登入"));
            data.add(new UserInfoAdapterData("登出"));

            // Called from onResume on the main thread, so runOnUiThread runs the notification at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });

        } catch (JSONException e) {
            // A JSONException from parsing the stored user data is only printed, and the list
            // stays cleared.
            e.printStackTrace();
        }
    }

    /*
    繼承方法 使回上一頁
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home arrow included, ends the screen with the same reload result as
        // back.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("reload", "setting");
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
        return true;
    }

    /*
    繼承方法 使回上一頁
     */
    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed(), which finishes the activity, so the
        // caller receives it.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("reload", "setting");
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
    /**
     * 登出後回上一頁並刷新
     * 其他 修改後刷新
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any returned intent carrying "reload" is handled here.
        // While still logged in, a "setting" value reloads the rows; after a logout the reload
        // result is passed up and the screen closes.
        super.onActivityResult(requestCode, resultCode, data);
        if (data!= null && data.hasExtra("reload")) {
            if (mRaiUserData.isLogin()) {
                if (data.getStringExtra("reload").equals("setting")) {
                    loadData();
                }
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("reload", "setting");
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();

            }
        }
    }
}
