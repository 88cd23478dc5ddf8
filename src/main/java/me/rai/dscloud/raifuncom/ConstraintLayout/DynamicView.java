/*
 * A searchable story list that requests stories from ApiService at construction, on
 * pull-to-refresh and through reloadData. Each STORYOPEN response replaces the adapter's list.
 * Each story's live flag comes from the collection JSON stored in RaiUserData. Tapping the collect
 * control sends an add or delete request and flips the flag at once. The follow-up GETCOLLECTION
 * response then overwrites the stored JSON. Unlike CommodityView, clicks index adapter.mArrayList
 * directly by position with no header offset, and showView does not reload.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.Activity.DynamicViewItemActivity;
import me.rai.dscloud.raifuncom.Activity.LoginActivity;
import me.rai.dscloud.raifuncom.Activity.RaiView;
import me.rai.dscloud.raifuncom.Adapter.DynamicAdapter;
import me.rai.dscloud.raifuncom.AdapterData.DynamicAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.SearchBarView;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicView extends RaiView {
    private DynamicAdapter adapter;
    private RecyclerView mRecyclerView;
    GridLayoutManager gridLayoutManager;
    SwipeRefreshLayout mRefreshLayout;
    SearchBarView mSearchBarView;
    RaiUserData mUserData;

    Context mContext;
    ApiService mApiService;

    public DynamicView(Context context) {
        super(context);
        init(context);
    }

    public DynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DynamicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化控件
     */
    void init(Context context) {
        mContext = context;
        mUserData = new RaiUserData(mContext);
        View.inflate(context, R.layout.dynamic_view, this);
        mRecyclerView = findViewById(R.id.rv_list);
        mSearchBarView = findViewById(R.id.searchBarView);
        // The search bar is switched on here for this view.
        mSearchBarView.showSearchBar(true);

        // With a span count of 1, header and bottom rows take the same single full-width span as
        // every other row.
        gridLayoutManager = new GridLayoutManager(context, 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new DynamicAdapter(context);
        mRecyclerView.setAdapter(adapter);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter.isHeaderView(position) || adapter.isBottomView(position)) ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        adapter.setOnItemClickListener(listClick);

        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh only sends the request. The spinner is stopped by the STORYOPEN
                // success or failure handler.
                mApiService.StoryOpen();
            }
        });
        mApiService = new ApiService(context);
        mApiService.delegate = apiServiceDelegate;

        // The first load happens during construction, before the view is shown.
        mApiService.StoryOpen();
    }

    /**
     * Lets outside code trigger the same story request as pull-to-refresh.
     */
    public void reloadData(){
        mApiService.StoryOpen();
    }

    @Override
    public void showView() {
        // Showing the view does not reload. Data changes only through construction, refresh or
        // reloadData.
        super.showView();
    }

    AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (id == 0L) {
                ArrayList<DynamicAdapterData> array = adapter.mArrayList;
                // The position is used as the list index directly, with no header count
                // subtracted.
                DynamicAdapterData intentdata = array.get(position);
                Intent intent = new Intent(mContext, DynamicViewItemActivity.class);
                intent.putExtra("id", intentdata.id);
                intent.putExtra("title", intentdata.title);
                intent.putExtra("subtitle", intentdata.publish_At);
                intent.putExtra("content", intentdata.content);
                intent.putExtra("cover", intentdata.cover);

                mContext.startActivity(intent);
            } else if (id == 1L) {
                if(mUserData.isLogin()) {
                    ArrayList<DynamicAdapterData> array = adapter.mArrayList;
                    DynamicAdapterData data = array.get(position);
                    if (data.live) {
                        //刪除
                        int collectionId = mUserData.getCollectionId(3, data.id);
                        // -1 means the story is missing from the stored collection. Then no
                        // request is sent and the flag is left as it is.
                        if (collectionId == -1) {
                            return;
                        }
                        mApiService.DelCollection("" + collectionId);

                    } else {
                        mApiService.AddCollection("3", data.id);
                    }
                    // The flag flips before the server answers. The stored collection catches up
                    // only when the GETCOLLECTION response arrives.
                    data.live = !data.live;
                    adapter.notifyDataSetChanged();
                }else{
                    // Users who are not logged in get the login screen with request code 0.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    ((Activity)mContext).startActivityForResult(intent, 0);
                }
            }
        }
    };

    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {

        @Override
        public void ServiceDelegateSendData(JSONObject responseJson) throws JSONException {
            switch (responseJson.getString("APIName")) {
                case "STORYOPEN":
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    });
                    // A new list is built while parsing and then assigned on the UI thread. This
                    // way the adapter never reads a partly filled list.
                    final ArrayList<DynamicAdapterData> array = new ArrayList<>();
                    JSONArray data = responseJson.getJSONArray("data");
                    String collections = mUserData.getCollection();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        DynamicAdapterData oneitem = new DynamicAdapterData(obj);
                        array.add(oneitem);
                        // live is read from the stored collection string at the time of parsing.
                        // It is true when the collection lists this story id with type 3.
                        oneitem.live = haveCollection(oneitem.id, collections);
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.mArrayList = array;
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                // An add or a deletion triggers a collection fetch here, so the stored
                // collection is refreshed by the next GETCOLLECTION.
                case "ADDCOLLECTION":
                    mApiService.getCollection();
                    break;
                case "DELCOLLECTION":
                    mApiService.getCollection();
                    break;
                case "GETCOLLECTION":
                    // The entire response is stored, and haveCollection expects its "data" array.
                    mUserData.setCollection(responseJson.toString());

                    break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String errorMessage, ServiceDelegate.APIName action) {
            // Only STORYOPEN failures are handled. They stop the spinner and leave the current
            // list unchanged.
            switch (action) {
                case STORYOPEN:
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    });
                    break;
            }
        }

        // Same test as in CommodityView. For example, id "5" with
        // {"data":[{"type":3,"item_id":"5"}]} gives true. An empty string, entries of another
        // type, or unparsable JSON give false.
        public boolean haveCollection(String id, String str) {
            if (!str.equals("")) {
                try {
                    JSONObject collection = new JSONObject(str);
                    JSONArray collectarr = collection.getJSONArray("data");
                    for (int i = 0; i < collectarr.length(); i++) {
                        JSONObject obj = collectarr.getJSONObject(i);
                        if (obj.getInt("type") == 3) {
                            String story_id = obj.getString("item_id");
                            if (story_id.equals(id)) {
                                return true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    };

}
