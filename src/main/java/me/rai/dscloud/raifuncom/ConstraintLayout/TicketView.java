/*
 * Shows tickets in a RecyclerView from ApiService.ticketViewData, loaded once during construction
 * and again on pull-to-refresh via reLoadData. A TICKETVIEWDATA reply is parsed into
 * TicketAdapterData on the callback thread. The adapter's existing list is then cleared, refilled
 * and redrawn on the UI thread. Any failed call stops the refresh spinner. Item taps are filtered
 * through RaiUtils.isFastDoubleClick. The Context must be an Activity, because the callbacks cast
 * it to run on the UI thread.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.Adapter.TicketAdapter;
import me.rai.dscloud.raifuncom.AdapterData.TicketAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketView extends ConstraintLayout {
    public TicketAdapter adapter;
    //数据
    private RecyclerView mRecyclerView;
    //布局管理器
    GridLayoutManager gridLayoutManager;
    Context mContext;
    //下拉刷新
    SwipeRefreshLayout mRefreshLayout;
    public Boolean logMode = false;
    ApiService mApiService;

    public TicketView(Context context) {
        super(context);
        init(context);
    }


    public TicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        mContext = context;
        //初始化状态布局 页面主体内容区显示
        View view_contain = inflate(context, R.layout.pre_order_view, this);

        mRecyclerView = view_contain.findViewById(R.id.rv_list);

        // Two columns are declared, but the span lookup below gives every item both of them, so
        // tickets appear one per row.
        int spanCount = 2;
        //创建布局管理
        gridLayoutManager = new GridLayoutManager(context, spanCount);
        mRecyclerView.setLayoutManager(gridLayoutManager);


        ArrayList<TicketAdapterData> tickets = new ArrayList<>();

        adapter = new TicketAdapter(context);
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(itemListClick);

        // The adapter is handed an empty list before the first load. The delegate later clears and
        // refills this same instance rather than assigning a new one, so the list must not be
        // null.
        adapter.mDataList = tickets;

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            // The literal 2 must equal spanCount to keep each item at full width. With spanCount
            // 3, the rows would fill only two-thirds.
            @Override
            public int getSpanSize(int position) {
                // 每一项都占满一行
                return 2;
            }
        });


        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reLoadData();
            }
        });


        // The refresh listener above reads mApiService only when it fires, so creating the service
        // here is early enough. The first reLoadData must come after the delegate is set, or its
        // reply would be missed.
        mApiService = new ApiService(context);
        mApiService.delegate = apiServiceDelegate;

        reLoadData();
    }

    AdapterView.OnItemClickListener itemListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps arriving too soon after a previous one are dropped here.
            if (RaiUtils.isFastDoubleClick()) return;
            if (logMode) {

            }
        }
    };


    public void reLoadData() {
        mApiService.ticketViewData();
    }

    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject json) throws JSONException {

            switch (json.getString("APIName")) {
                case "TICKETVIEWDATA":
                    // Rows are parsed off the UI thread into a fresh list. The final reference is
                    // then copied into the adapter inside the Runnable.
                    final ArrayList<TicketAdapterData> tickets = new ArrayList<>();

                    JSONArray array = json.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        TicketAdapterData data = new TicketAdapterData(item);

                        tickets.add(data);

                    }

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.mDataList.clear();
                            adapter.mDataList.addAll(tickets);
                            adapter.notifyDataSetChanged();
                            // The spinner is cleared here and in the failure callback below.
                            mRefreshLayout.setRefreshing(false);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String error, APIName api) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            });
            switch (api) {
                case TICKET:
                default:
                    break;
            }
        }
    };
}
