/*
 * Shows a two-pane shop browser: a one-column list of categories on the left and a three-column
 * grid of shops on the right, both driven by ShopsificationAdapter. Construction asks ApiService
 * for categories, and the shared delegate receives every reply. A CATEGORIES reply fills the left
 * list, highlights the first entry and requests that category's shops. The CATEGORIESBYID reply
 * then replaces the grid. Tapping a category requests its shops, and tapping a shop opens
 * StoreInfoActivity. The hosting Context must be an Activity, because both the UI-thread updates
 * and navigation cast it to one.
 */
package me.rai.dscloud.raifuncom.ShopsCategories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.Activity.StoreInfoActivity;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopsificationView extends ConstraintLayout {
    private RecyclerView mRecyclerView;
    private RecyclerView mLeftRecyclerView;
    private ShopsificationAdapter adapter;
    private ShopsificationAdapter leftAdapter;
    Context mContext;
    SwipeRefreshLayout mRefreshLayout;
    ApiService mApiService;
    GridLayoutManager gridLayoutManager;
    GridLayoutManager leftGridLayoutManager;
    public ShopsificationView(Context context) {
        super(context);
        init(context);
    }

    public ShopsificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShopsificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Forwards the coordinates only to the right-hand shop adapter. The adapter is created in
     * init, which every constructor calls, so it exists by the time this can be called.
     */
    void setGps(Double lat,Double lng){
        adapter.setGps(lat,lng);
    }
    void init(Context context){
        mContext=context;
        View.inflate(context, R.layout.shopsification_view, this);
        ArrayList<ShopsificationAdapterData>  list = new ArrayList<>();


        mRecyclerView = findViewById(R.id.rv_list);
        gridLayoutManager=new GridLayoutManager(context,3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        this.adapter=new ShopsificationAdapter( context,list);;
        mRecyclerView.setAdapter(adapter);
        // Each row's span comes from its item's cell field. Shop items are built with cell 3 in
        // this 3-span grid, so every shop takes a full row. Category items use cell 1 in a 1-span
        // grid.
        gridLayoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.mDataList.get(position).cell;
            }
        });
        adapter.setOnItemClickListener(rightListClick);

        ArrayList leftlist=new ArrayList();
        mLeftRecyclerView = findViewById(R.id.left_list);
        mLeftRecyclerView.setBackgroundColor(Color.parseColor("#CBC9C9"));
        leftGridLayoutManager=new GridLayoutManager(context,1);
        mLeftRecyclerView.setLayoutManager(leftGridLayoutManager);
        leftAdapter=new ShopsificationAdapter(context,leftlist);
        mLeftRecyclerView.setAdapter(leftAdapter);
        leftGridLayoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return leftAdapter.mDataList.get(position).cell;
            }
        });
        leftAdapter.setOnItemClickListener(leftListClick);

        mRefreshLayout=findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the categories and hides the spinner at once, without
                // waiting for the reply. The reply then resets the highlight to the first
                // category.
                mApiService.getCategories();
                mRefreshLayout.setRefreshing(false);
            }
        });
        // The refresh listener above reads mApiService only when a refresh fires, and by then it
        // has been assigned here. The delegate must be set before the first request so that its
        // reply is delivered.
        mApiService=new ApiService(context);
        mApiService.delegate=apiServiceDelegate;
        mApiService.getCategories();
    }
    AdapterView.OnItemClickListener rightListClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter's list directly, so it matches the grid only while
            // that list is the one last swapped in on the UI thread.
            ShopsificationAdapterData itemData=adapter.mDataList.get(position);
            Intent intent=new Intent();
            intent.setClass(mContext,StoreInfoActivity.class);
            intent.putExtra("id",itemData.id);
            ((Activity)mContext).startActivity(intent);
        }
    };

    AdapterView.OnItemClickListener leftListClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ShopsificationAdapterData itemData=leftAdapter.mDataList.get(position);
            // The category id is sent as a string. Its reply comes back as CATEGORIESBYID and
            // replaces the grid.
            mApiService.getCategories(""+itemData.id);
            // The highlight moves as soon as the tap happens, before the shops arrive.
            // notifyDataSetChanged redraws every row so the old highlight is cleared.
            leftAdapter.Select=position;
            leftAdapter.notifyDataSetChanged();
        }
    };

    ServiceDelegate apiServiceDelegate=new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject data) throws JSONException {
            // The APIName field picks the branch. Replies with any other name fall through the
            // switch and are ignored.
            String APIName=data.getString("APIName");
            switch (APIName){
                case "CATEGORIES":
                {
                    final ArrayList<ShopsificationAdapterData>  list =new ArrayList<>();

                    JSONArray data_array=data.getJSONArray("data");
                    for (int index=0;index<data_array.length();index+=1){
                        JSONObject item=data_array.getJSONObject(index);
                        // Only categories with visibility 1 are kept. For example, three items
                        // with visibility 1, 0 and 1 give two rows, at positions 0 and 1.
                        if(item.getInt("visibility")==1) {
                            list.add(new ShopsificationAdapterData(item.getString("name"), 1, R.drawable.item_text_underline_select, Color.parseColor("#ffffff"), item.getInt("id"), item.getInt("sort"), item.getInt("is_lock") ));
                        }
                    }
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The left list is replaced on the UI thread. Select is reset to 0 to
                            // match the automatic request for the first category below.
                            leftAdapter.mDataList.clear();
                            leftAdapter.mDataList.addAll(list);
                            leftAdapter.Select=0;
                            leftAdapter.notifyDataSetChanged();
                        }
                    });
                    // load the shops of the first category right away
                    if(list.size()>0){
                        // The shop request for the first category is sent from this callback
                        // straight away. It does not wait for the UI update posted above.
                        ShopsificationAdapterData itemData= (ShopsificationAdapterData)list.get(0);
                        mApiService.getCategories(""+itemData.id);
                    }


                }
                break;
                case "CATEGORIESBYID":
                {
                    final ArrayList<ShopsificationAdapterData>  list =new ArrayList<>();
                    JSONArray data_array=data.getJSONArray("data");
                    for (int index=0;index<data_array.length();index+=1){
                        JSONObject item=data_array.getJSONObject(index);
                        // The cover stays an empty string unless a banner, its data array and at
                        // least one entry all exist. When they do, the first entry's cover is
                        // used.
                        String uri="";
                        if(item.has("banner")){
                            JSONObject item_banner=item.getJSONObject("banner");
                            if(item_banner.has("data")){
                                JSONArray item_banner_data_array=item_banner.getJSONArray("data");
                                if(item_banner_data_array.length()>0){
                                    uri=item_banner_data_array.getJSONObject(0).getString("cover");
                                }
                            }
                        }
                        // getString throws a JSONException if any of these keys is missing. That
                        // aborts the whole reply before the grid is updated.
                        list.add(new ShopsificationAdapterData(item.getInt("id"), 3,item.getString("name"),item.getString("phone"),item.getString("address"),item.getString("url"),item.getString("notes"),uri   ));
                    }
                    ((Activity)mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The grid's contents are fully replaced rather than appended, so
                            // switching category discards the previous shops.
                            adapter.mDataList.clear();
                            adapter.mDataList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    });


                }
                break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String msg, ServiceDelegate.APIName errorCode) {
            // When a call fails, neither list is touched, so the last loaded categories and shops
            // stay on screen.
            switch (errorCode) {
                case CATEGORIES:

                    break;
            }
        }
    };
}
