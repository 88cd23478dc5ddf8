/*
 * Shows product categories as two linked lists: a one-column list of top-level categories on the
 * left and a three-column grid of their subcategories on the right. init wires both RecyclerViews
 * and requests the categories from ApiService, and the delegate set on it handles replies tagged
 * PRODUCTSCATEGORIES. That handler keeps the full array in objlist, fills the left list with
 * visible layer-0 entries and selects the first one. loadRight filters objlist for visible layer-1
 * entries under the chosen parent; tapping a left entry reruns it, and tapping a right entry opens
 * a search screen for that entry's title. mContext must be an Activity, since updates are posted
 * with runOnUiThread.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.Activity.RaiView;
import me.rai.dscloud.raifuncom.Activity.ShowSearchitemActivity;
import me.rai.dscloud.raifuncom.Adapter.ClassificationAdapter;
import me.rai.dscloud.raifuncom.Adapter.LeftClassificationAdapter;
import me.rai.dscloud.raifuncom.AdapterData.ClassificationAdapterData;
import me.rai.dscloud.raifuncom.AdapterData.LeftClassificationAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassificationView extends RaiView {
    private RecyclerView mRecyclerView;
    private RecyclerView mLeftRecyclerView;
    private ClassificationAdapter adapter;
    private LeftClassificationAdapter leftAdapter;
    GridLayoutManager gridLayoutManager;
    GridLayoutManager leftGridLayoutManager;
    SwipeRefreshLayout mRefreshLayout;
    Context mContext;
    /**
     * Holds the full category array from the last PRODUCTSCATEGORIES reply, with both layers;
     * loadRight filters it on every selection.
     */
    JSONArray objlist;
    /**
     * Aliases the left adapter's own list once data arrives, so changes made through it change
     * what the left list shows.
     */
    ArrayList<LeftClassificationAdapterData> leftitem;
    /**
     * The left entry whose id the right grid is filtered by.
     */
    LeftClassificationAdapterData select;
    ApiService mApiService;

    public ClassificationView(Context context) {
        super(context);
        init(context);
    }

    public ClassificationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClassificationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors; it inflates the layout into this view, so the ids looked
     * up below must exist in that layout.
     */
    void init(Context context){
        mContext = context;
        View.inflate(context,R.layout.classification_view,this);


        ArrayList<ClassificationAdapterData> mData = new ArrayList<>();
        mRecyclerView = findViewById(R.id.rv_list);
        // Three spans per row; each item's cell field is its span size, and every right item built
        // here uses 1, giving three cells per row, while a cell above 3 would be rejected by
        // GridLayoutManager.
        gridLayoutManager = new GridLayoutManager(context,3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new ClassificationAdapter(context,mData);
        mRecyclerView.setAdapter(adapter);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.mDataList.get(position).cell;
            }
        });
        adapter.setOnItemClickListener(rightListClick);

        ArrayList<LeftClassificationAdapterData> left = new ArrayList<>();
        mLeftRecyclerView = findViewById(R.id.left_list);
        // One span, so each left entry with a cell of 1 fills its own row.
        leftGridLayoutManager = new GridLayoutManager(context,1);
        mLeftRecyclerView.setLayoutManager(leftGridLayoutManager);
        leftAdapter = new LeftClassificationAdapter(context,left);
        mLeftRecyclerView.setAdapter(leftAdapter);
        leftGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return leftAdapter.mDataList.get(position).cell;
            }
        });
        leftAdapter.setOnItemClickListener(leftListClick);

        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is cleared right after the request is sent, not when the
                // reply arrives.
                mApiService.getProductCategories();
                mRefreshLayout.setRefreshing(false);
            }
        });

        // The refresh listener reads mApiService only when it fires, so it sees the instance
        // created here.
        mApiService = new ApiService(mContext);
        mApiService.delegate = apiServiceDelegate;
        mApiService.getProductCategories();
    }

    AdapterView.OnItemClickListener rightListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent i = new Intent(mContext, ShowSearchitemActivity.class);
            // The clicked grid entry's title becomes the "search" extra; for example, tapping the
            // second cell sends adapter.mDataList.get(1).title.
            String searchData = adapter.mDataList.get(position).title;
            i.putExtra("search",searchData);
            mContext.startActivity(i);
        }
    };
    AdapterView.OnItemClickListener leftListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            try {
                // A JSONException from loadRight is only printed.
                loadRight(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private void loadRight(int position) throws JSONException {
        // tmp is the adapter's own list, so clearing and adding here edit the grid's data
        // directly, and the notify below redraws it.
        ArrayList<ClassificationAdapterData> tmp = adapter.mDataList;
        tmp.clear();
        // A position past the end of leftitem selects nothing and adds nothing.
        if(leftitem.size() > position){
            select = leftitem.get(position);
            // Storing the position lets the left adapter mark the chosen row.
            leftAdapter.Select = position;
            for(int i = 0;i < objlist.length();i++){
                JSONObject item = objlist.getJSONObject(i);
                // Keeps only visible layer-1 entries whose parent_id equals the selected id, in
                // objlist order; with a selected id of 5, every visible layer-1 item with
                // parent_id 5 becomes a one-span cell.
                if(item.getInt("visibility") == 1){
                    if(item.getInt("layer") == 1){//第二層
                        if(item.getInt("parent_id") == select.id){
                            tmp.add(new ClassificationAdapterData(
                                    item.getString("name"), 1, R.drawable.item_text,
                                    getResources().getColor(R.color.classItem),
                                    item.getInt("id"),
                                    item.getInt("layer"),
                                    item.getInt("parent_id"),
                                    item.getInt("sort"),
                                    item.getInt("is_lock")
                            ));
                        }
                    }

                }
            }
            ((Activity)mContext).runOnUiThread(new java.lang.Runnable() {
                @Override
                public void run() {
                    // Activity.runOnUiThread runs this at once when already on the UI thread, as
                    // when loadRight is called from the reply handler below.
                    adapter.notifyDataSetChanged();
                    leftAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void showView() {
        super.showView();
    }



    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject data) throws JSONException {
            // Replies are routed by their APIName string, and names other than PRODUCTSCATEGORIES
            // are ignored.
            switch (data.getString("APIName")){
                case "PRODUCTSCATEGORIES":
                    // The new list replaces the left adapter's own on the UI thread below.
                    final ArrayList<LeftClassificationAdapterData> items = new ArrayList<>();
                    objlist = data.getJSONArray("data");
                    // A missing field throws out of this method, leaving both lists as they were.
                    for(int i = 0;i < objlist.length();i++){
                        JSONObject item = objlist.getJSONObject(i);
                        if(item.getInt("visibility") == 1){
                            // Only visible layer-0 entries become left rows, each with drawables
                            // and text colors for its selected and unselected states.
                            if(item.getInt("layer") == 0){
                                items.add(new LeftClassificationAdapterData(
                                        item.getString("name"), 1, R.drawable.item_text_underline_select,
                                        Color.parseColor("#ffffff"),
                                        R.drawable.unselect_item_text_underline_select,
                                        Color.parseColor("#000000"),
                                        item.getInt("id"),
                                        item.getInt("layer"),
                                        item.getInt("parent_id"),
                                        item.getInt("sort"),
                                        item.getInt("is_lock")
                                ));
                            }
                        }
                    }
                    ((Activity)mContext).runOnUiThread(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            // The adapter's list object is kept and refilled rather than replaced,
                            // so the adapter and leftitem go on sharing it.
                            leftitem = leftAdapter.mDataList;
                            leftitem.clear();
                            leftitem.addAll(items);
                            try {
                                // Selecting index 0 each time data arrives resets the right grid
                                // to the first category; with no layer-0 entries, loadRight clears
                                // the grid and adds nothing.
                                loadRight(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            leftAdapter.notifyDataSetChanged();
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
            }

        }

        @Override
        public void ServiceDelegateSendDataFail(String msg, ServiceDelegate.APIName APIName) {
            // A failed category request is ignored, leaving both lists as they were.
            switch (APIName){
                case PRODUCTSCATEGORIES:
                    break;
            }
        }
    };
}
