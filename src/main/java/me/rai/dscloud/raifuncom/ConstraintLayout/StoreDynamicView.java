/*
 * Shows a one-column list of story items loaded with ApiService.StoryOpen: once during
 * construction, again on pull-to-refresh and whenever reloadData is called. Replies come back
 * through apiServiceDelegate. A STORYOPEN reply is parsed into DynamicAdapterData rows, and each
 * row is marked live when the collection JSON cached in RaiUserData has a matching type-3 entry.
 * The rows then replace the adapter's list on the UI thread. Tapping a row with id 0 opens
 * DynamicViewItemActivity. Id 1 adds or deletes a collection entry, and each add or delete reply
 * triggers getCollection, whose reply overwrites the cache. The Context must be an Activity,
 * because the callbacks cast it to reach the UI thread and to start the login screen.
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

public class StoreDynamicView extends RaiView {
    private DynamicAdapter adapter;
    //数据
    private RecyclerView mRecyclerView;
    //布局管理器
    GridLayoutManager gridLayoutManager;
    Context mContext;
    //下拉刷新
    SwipeRefreshLayout mRefreshLayout;
    SearchBarView mSearchBarView;

    ApiService mApiService;

    RaiUserData mUserData;

    public StoreDynamicView(Context context) {
        super(context);
        init(context);
    }

    public StoreDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StoreDynamicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors end here. The views it looks up must exist in R.layout.dynamic_view,
     * because inflate attaches that layout to this view before any findViewById call.
     */
    void init(Context context) {
        mContext = context;
        mUserData = new RaiUserData( context );
        //初始化状态布局 页面主体内容区显示
        View view_contain = inflate(context, R.layout.dynamic_view, this);
        mRecyclerView = view_contain.findViewById(R.id.rv_list);

        mSearchBarView = findViewById(R.id.searchBarView);

        mSearchBarView.showSearchBar(true);
        //创建布局管理
        gridLayoutManager = new GridLayoutManager(context, 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new DynamicAdapter(context);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(listClick);
        // The span count is 1, so both branches give 1 (header, bottom and ordinary rows alike),
        // and every row fills the width. The lookup only matters if the span count in the line
        // above is raised.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 判断是否为Header view或者 bottom view  ,如果是则占满一行
                return adapter.isHeaderView(position) || adapter.isBottomView(position)
                        ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        //下拉刷新
        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        // The listener reads mApiService only when a refresh actually fires. The field is assigned
        // a few lines below, before any user gesture can trigger it.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mApiService.StoryOpen();
            }
        });
        mApiService = new ApiService(context);
        mApiService.delegate = apiServiceDelegate;

        mApiService.StoryOpen();

    }

    public void reloadData() {
        mApiService.StoryOpen();
    }

    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject json) throws JSONException {
            // Replies are routed by their APIName string. Any name not listed falls through to
            // default and is ignored.
            switch (json.getString("APIName")) {
                case "STORYOPEN":
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    });
                    final ArrayList<DynamicAdapterData> list = new ArrayList<>();
                    JSONArray array = json.getJSONArray("data");
                    // The cached collection is read once per reply and shared by every row's
                    // check. It holds whatever the last GETCOLLECTION reply stored.
                    String collection = mUserData.getCollection();
                    for (int i = 0; i < array.length(); i++) {
                        DynamicAdapterData data = new DynamicAdapterData(array.getJSONObject(i));
                        list.add(data);
                        data.live = haveCollection(data.id, collection);
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is fully built off the UI thread, then swapped in and
                            // announced in one UI-thread step. The adapter never sees a
                            // half-filled list.
                            adapter.mArrayList = list;
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case "ADDCOLLECTION":
                case "DELCOLLECTION":
                    mApiService.getCollection();
                    break;
                case "GETCOLLECTION":
                    mUserData.setCollection(json.toString());
                    break;
                default:

                    break;
            }
        }

        // An empty string returns false without parsing. Only entries whose "type" is 3 are
        // compared, and the first equal item_id returns true. Example:
        // {"data":[{"type":3,"item_id":"7"}]} with itemID "7" gives true, and the same entry with
        // type 2 gives false. Any JSONException, such as an entry without "type", is printed and
        // ends in false.
        public boolean haveCollection(String itemID, String collData) {
            if (!collData.equals("")) {
                try {
                    JSONObject obj = new JSONObject(collData);
                    JSONArray array = obj.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        if (item.getInt("type") == 3) {
                            String id = item.getString("item_id");
                            if (id.equals(itemID)) {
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

        @Override
        public void ServiceDelegateSendDataFail(String error, APIName api) {
            // Only a failed STORYOPEN needs handling here, to stop the spinner. Failures of the
            // collection calls are ignored.
            switch (api) {
                case STORYOPEN:
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    };

    AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter reports which part was tapped through the id argument. Id 0 opens the
            // detail screen, id 1 toggles the collection mark, and any other value does nothing.
            if (id == 0) {
                //info
                DynamicAdapterData data = adapter.mArrayList.get(position);
                //跳转到活动行为页面
                Intent mIntent = new Intent(mContext, DynamicViewItemActivity.class);
                mIntent.putExtra("id", data.id);
                mIntent.putExtra("title", data.title);
                // The publish time is passed under the "subtitle" key.
                mIntent.putExtra("subtitle", data.publish_At);
                mIntent.putExtra("content", data.content);
                mIntent.putExtra("cover", data.cover);
                mContext.startActivity(mIntent);
            } else if (id == 1) {
                // A user who is not logged in is sent to LoginActivity with request code 0, and
                // nothing is toggled.
                if (mUserData.isLogin()) {
                    DynamicAdapterData data = adapter.mArrayList.get(position);
                    if (data.live) {
                        int collectionID = mUserData.getCollectionId(3, data.id);
                        // With no stored collection entry for this item, no delete request is
                        // sent and the mark is left as it is.
                        if (collectionID == -1) {
                            return;
                        }
                        //删除
                        mApiService.DelCollection(collectionID + "");
                    } else {
                        //添加收藏
                        mApiService.AddCollection("3", data.id);
                    }
                    // The mark flips locally as soon as the request is sent. The cached collection
                    // is refreshed only when the add or delete reply arrives.
                    data.live = !data.live;
                    adapter.notifyDataSetChanged();

                } else {
                    //跳转
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 0);
                }
            }

        }
    };

    @Override
    public void showView() {
        super.showView();
    }
}
