/*
 * Lists order records in a one-column RecyclerView, filled by a chain of ApiService requests whose
 * replies all arrive at apiServiceDelegate, keyed by "APIName". getShops runs first, and its
 * "SHOPS" reply is kept in mShopsData before checkingOrder is started. The "CHECKINGORDERS" reply
 * then refills the adapter's list in place. "FUNCOMORDERSTATUS" replies carry an order ID in "tag"
 * and set that order's status text, using mShopsData to turn store codes into names. The adapter
 * is also given the ApiService and this activity.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.Adapter.MyOrderAdapter;
import me.rai.dscloud.raifuncom.AdapterData.MyOrderAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends AppCompatActivity {
    ApiService mApiService;
    private RecyclerView mRecyclerView;
    GridLayoutManager gridLayoutManager;
    public MyOrderAdapter adapter;
    JSONArray mShopsData;
    SwipeRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        //設定返回上一頁
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("我的購買紀錄");
        mRecyclerView = findViewById(R.id.rv_list);
        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared at once, without waiting for the reply; the list changes
                // later, when the chain reaches CHECKINGORDERS.
                mApiService.getShops();
                mRefreshLayout.setRefreshing(false);
            }
        });
        // The refresh listener reads this field only when a pull happens, which is after onCreate
        // has assigned it.
        mApiService = new ApiService(this);
        mApiService.delegate = apiServiceDelegate;

        // A span count of 1 gives one order per row.
        gridLayoutManager = new GridLayoutManager(this,1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        //初始化資料來源
        ArrayList<MyOrderAdapterData> orderList  = new ArrayList<>();
        //宣告adapter
        adapter = new MyOrderAdapter(this);
        mRecyclerView.setAdapter(adapter);
        adapter.mApiService = mApiService;
        // The adapter keeps this list instance, and CHECKINGORDERS clears and refills that same
        // instance, so the adapter never needs a new list.
        adapter.mDataList = orderList;
        mApiService.getShops();
        adapter.mMyOrderActivity = this;

    }
    /**
     * Dispatches every ApiService reply by its "APIName" value; names without a case are ignored.
     */
    ServiceDelegate apiServiceDelegate  = new ServiceDelegate() {

        @Override
        public void ServiceDelegateSendData(JSONObject res) throws JSONException {
            String apiName = res.getString("APIName");
            switch (apiName){
                case "SHOPS" :
                    mShopsData = res.getJSONArray("data");
                    //CheckingOrder
                    mApiService.checkingOrder();
                    break;
                case "CHECKINGORDERS" :
                    ArrayList<MyOrderAdapterData> orderList  = adapter.mDataList;
                    orderList.clear();

                    JSONArray _JSONArray = res.getJSONArray("data");
                    for ( int i = 0 ; i<_JSONArray.length();i++){
                        JSONObject _JSONObject = _JSONArray.getJSONObject(i);
                        orderList.add(new MyOrderAdapterData(MyOrderAdapter.ITEM_TYPE_CONTENT,_JSONObject));
                    }
                    // notifyDataSetChanged must run on the UI thread; runOnUiThread posts it
                    // there, or runs it at once if already on it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // UI 程式細節
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case "FUNCOMORDERSTATUS" :
                    Log.d("FUNCOMORDERSTATUS",res.toString());
                    // The tag is matched against each row's getID() below to find the order this
                    // status belongs to.
                    String uuid = res.getString("tag");
                    JSONObject dataObj = res.getJSONObject("data");
                    JSONArray dataArr = dataObj.getJSONArray("data");
                    String mFinalMessage ="";
                    // Example: entries [{STR_NO:"A1",STATUS:"Done"}, {STR_NO:"Z9",STATUS:"Wait"}],
                    // with only A1 in mShopsData as "X", give "X:Done;Wait". Unknown stores add
                    // the bare status with no separator, and an empty array gives "-".
                    if(dataArr.length() == 0){
                        mFinalMessage = "-";
                    }else {
                        for(int i =0;i<dataArr.length();i++){
                            JSONObject _JSONObject = dataArr.getJSONObject(i);
                            String title = GetStoreNameById(_JSONObject.getString("STR_NO"));
                            if(title.endsWith("未知店家")){
                                mFinalMessage+=_JSONObject.getString("STATUS");
                            }else{
                                mFinalMessage+=title+":"+_JSONObject.getString("STATUS")+";";
                            }
                        }
                    }
                    // Every row with a matching ID is updated, not just the first.
                    for (int i =0;i<adapter.mDataList.size();i++){
                        MyOrderAdapterData _MyOrderAdapterData = adapter.mDataList.get(i);
                        if(_MyOrderAdapterData.getID().equals(uuid)){
                            _MyOrderAdapterData.status = mFinalMessage;
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // UI 程式細節
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
            }
        }

        // Failed requests are ignored; the list keeps whatever it showed before.
        @Override
        public void ServiceDelegateSendDataFail(String res, ServiceDelegate.APIName apiName) {
        }
    };
    /**
     * Scrolls so the item at position ends up at the top. If it lies before the first or after the
     * last attached child, smoothScrollToPosition brings it into view. If it is on screen, the
     * list scrolls by that child's top offset, e.g. first visible 5 and target 7 uses child index
     * 2.
     */
    public void smoothMoveToPosition(int position) {
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));

        if (position < firstItem) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int i = position - firstItem;
            if (i >= 0 && i < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(i).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            mRecyclerView.smoothScrollToPosition(position);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Linear search of mShopsData for an entry whose "code" equals STR_ID, returning its "name" or
     * "未知店家" when none matches. Entries that fail to parse are logged and skipped. This needs the
     * SHOPS reply to have set mShopsData.
     */
    private String GetStoreNameById(String STR_ID){
        for (int i = 0; i < mShopsData.length(); i++) {
            try {
                if(mShopsData.getJSONObject(i).getString("code").equals(STR_ID)){
                    return mShopsData.getJSONObject(i).getString("name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "未知店家";
    }
}
