/*
 * Shows stored notifications in a three-column grid, where each item spans its own cell count. The
 * data is a JSON array string kept by RaiUserData; reLoadData parses it, builds a new PushAdapter
 * and reattaches the click listener. A tap reloads, marks that item read on both the adapter
 * object and its JSON tag, writes the whole list back and sets the launcher badge to RaiUserData's
 * push count.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;
import me.rai.dscloud.raifuncom.Adapter.PushAdapter;
import me.rai.dscloud.raifuncom.AdapterData.PushAdapterData;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiUserData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    GridLayoutManager gridLayoutManager;
    RaiUserData mRaiUserData;
    private PushAdapter adapter;
    /**
     * Kept across reloads: when the stored string is empty, the previous array stays in use.
     */
    JSONArray mPushList = new JSONArray();
    String mPushStr = "";
    SwipeRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);

        //設定返回上一頁
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("消息通知");

        mRaiUserData = new RaiUserData(this);

        mRecyclerView = findViewById(R.id.rv_list);

        gridLayoutManager = new GridLayoutManager(this,3);

        mRecyclerView.setLayoutManager(gridLayoutManager);

        // The adapter must exist before the span lookup below is used. The lookup reads the
        // adapter field at call time, so it follows each new adapter.
        reLoadData();

        //依資料設定每格佔用的欄數
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // This must lie between 1 and 3, the grid's span count, or GridLayoutManager
                // rejects it.
                return adapter.mDataList.get(position).cell;
            }
        });

        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
                mRefreshLayout.setRefreshing(false);
            }
        });

    }
    private void reLoadData(){
        String pushStr = mRaiUserData.getPush();
        if(!pushStr.equals("")){
            try {
                mPushList = new JSONArray(pushStr);
            } catch (JSONException e) {
                e.printStackTrace();
                mPushList = new JSONArray();
            }
        }

        //初始化資料來源
        ArrayList<PushAdapterData> pushes  = new ArrayList<>();
        // Entries that fail to parse are skipped, so positions follow only the parsed items.
        for( int i = 0; i< mPushList.length() ;i++){
            try {
                JSONObject mJSONObject = mPushList.getJSONObject(i);
                PushAdapterData _PushAdapterData = new PushAdapterData(mJSONObject);
                pushes.add(_PushAdapterData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //宣告adapter

        adapter = new PushAdapter(this,pushes);

        // A new adapter is made on each reload, so the click listener has to be set again every
        // time.
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(rightListClick);
    }
    private void reloadData(){
        reLoadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    AdapterView.OnItemClickListener rightListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            //重新讀取資料
            reloadData();

            // Guards against a position past the end of the reloaded list.
            if(adapter.mDataList.size()>position){
                PushAdapterData _PushAdapterData = adapter.mDataList.get(position);
                _PushAdapterData.read = true;
                try {
                    // The tag object is what gets saved below, so the read flag must be written
                    // into it to persist.
                    _PushAdapterData.tag.put("read",true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Rebuilds the full array from every item's tag in the current order and
                // overwrites the stored string.
                JSONArray _JSONArray = new JSONArray();
                for(int i=0;i<adapter.mDataList.size();i++){
                    _JSONArray.put(adapter.mDataList.get(i).tag);
                }
                mRaiUserData.setPush(_JSONArray.toString());

                // The badge count is read after saving, so it reflects the item just marked read.
                int mPushCount = mRaiUserData.getPushCount();
                ShortcutBadger.applyCount(PushActivity.this,mPushCount);
            }

        }
    };
}
