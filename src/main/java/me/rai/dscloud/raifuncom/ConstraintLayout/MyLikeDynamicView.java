/*
 * Shows stories that appear in the user's saved collection as a pull-to-refresh list, and lets the
 * user open a story or toggle whether it is saved. init wires the list and the API service, then
 * starts loading all stories at once. The delegate keeps only the stories whose id is found as a
 * type-3 entry in the collection JSON held by RaiUserData, and swaps that list into the adapter on
 * the UI thread. Save or unsave taps send add or delete requests. Their responses trigger a fresh
 * collection fetch, and the result is written back to RaiUserData for later filtering.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.Activity.DynamicViewItemActivity;
import me.rai.dscloud.raifuncom.Activity.LoginActivity;
import me.rai.dscloud.raifuncom.Adapter.DynamicAdapter;
import me.rai.dscloud.raifuncom.AdapterData.DynamicAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLikeDynamicView extends ConstraintLayout {
    /**
     * Must be an Activity, because the API callbacks and the login launch cast it to post UI work
     * and start screens.
     */
    Context mContext;
    RaiUserData mUserData;
    ApiService mApiService;
    private RecyclerView mRecyclerView;
    private DynamicAdapter adapter;
    GridLayoutManager gridLayoutManager;
    SwipeRefreshLayout mRefreshLayout;

    /**
     * Every constructor, whether called from code or from XML inflation, runs init after super, so
     * the view is wired the same way on each path.
     */
    public MyLikeDynamicView(Context context) {
        super(context);
        init(context);
    }

    public MyLikeDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyLikeDynamicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    void init(Context context){
        mContext = context;
        mUserData = new RaiUserData(mContext);
        View.inflate(context, R.layout.my_dynamic_view, this);
        mRecyclerView = this.findViewById(R.id.rv_list);
        // A span count of 1 gives a single column.
        gridLayoutManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        adapter=new DynamicAdapter(mContext);
        mRecyclerView.setAdapter(adapter);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and bottom rows take the whole span count and plain rows take one. With
                // the count of 1 set above, both cases give a full-width row.
                return adapter.isHeaderView(position) ||
                        adapter.isBottomView(position) ?
                        gridLayoutManager.getSpanCount() : 1;
            }
        });
        // listClick is a field initialiser, and those run before the constructor body calls init,
        // so it is already non-null here.
        adapter.setOnItemClickListener(listClick);

        //刷新控制
        mRefreshLayout = this.findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // mApiService is read only when the user pulls to refresh, and init assigns it
                // further down before that can happen.
                mApiService.StoryOpen();
            }
        });

        //後台溝通設置
        mApiService = new ApiService(mContext);
        // The delegate is set before the first request so that the STORYOPEN response is handled.
        mApiService.delegate = apiServiceDelegate;
        //載入動態列表
        mApiService.StoryOpen();
    }

    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject arg) throws JSONException {
            // APIName tells which request this response answers. Names not listed below are
            // ignored.
            String apiName = arg.getString("APIName");
            switch (apiName) {
                case "STORYOPEN":
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The spinner is stopped through runOnUiThread so that the view is
                            // only touched on the UI thread.
                            mRefreshLayout.setRefreshing(false);
                        }
                    });
                    final ArrayList<DynamicAdapterData> newList = new ArrayList<>();
                    JSONArray data = arg.getJSONArray("data");
                    // The stored collection string is read once and reused for every story in this
                    // response.
                    String collectionStr = mUserData.getCollection();
                    for (int i=0; i<data.length(); i++){
                        DynamicAdapterData v = new DynamicAdapterData(data.getJSONObject(i));
                        // Only stories found in the collection are kept, and live is true for each
                        // of them, so every listed item starts in the saved state.
                        if(haveCollection(v.id, collectionStr)) {
                            newList.add(v);
                        }
                        v.live = haveCollection(v.id, collectionStr);

                    }
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter's list is replaced rather than edited, and
                            // notifyDataSetChanged redraws every row.
                            adapter.mArrayList = newList;
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                // After an add or delete, the collection is fetched again so that later filtering
                // and id lookups see the change.
                case "ADDCOLLECTION":
                case "DELCOLLECTION":
                    mApiService.getCollection();
                    break;
                case "GETCOLLECTION":
                    // The whole response is stored as one string, and haveCollection later parses
                    // its data array.
                    mUserData.setCollection(arg.toString());
                    break;
            }
        }

        // Returns true when the collection JSON has a data entry of type 3 whose item_id equals
        // dynamicId. An empty string, a parse error or no match returns false. Example: data
        // [{type:3,item_id:"12"}] with dynamicId "12" returns true, but the same entry with type 2
        // returns false.
        public boolean haveCollection(String dynamicId, String collection){
            if(!collection.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(collection);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object.getInt("type") == 3 && object.getString("item_id").equals(dynamicId)) {
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void ServiceDelegateSendDataFail(String arg, APIName errorType) {
            // Only a failed story load is handled here: it stops the spinner so the list does not
            // stay in the refreshing state.
            switch (errorType){
                case STORYOPEN:
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    });
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // id selects the action: 0 opens the story detail and 1 toggles its saved state.
            if(id==0) {
                ArrayList<DynamicAdapterData> list = adapter.mArrayList;
                DynamicAdapterData data = list.get(position);
                // The detail screen gets each field it shows as an extra, with publish_At sent
                // under the key subtitle.
                Intent intent = new Intent(mContext, DynamicViewItemActivity.class);
                intent.putExtra("id", data.id);
                intent.putExtra("title", data.title);
                intent.putExtra("subtitle", data.publish_At);
                intent.putExtra("content", data.content);
                intent.putExtra("cover", data.cover);
                mContext.startActivity(intent);
            }else if(id==1){
                // Toggling needs a login. Without one, LoginActivity is started for a result with
                // request code 0.
                if(mUserData.isLogin()) {
                    ArrayList<DynamicAdapterData> list = adapter.mArrayList;
                    DynamicAdapterData data = list.get(position);
                    if (data.live) {
                        // -1 means the stored collection has no matching entry. In that case no
                        // delete request is sent and live is left as it is.
                        int collectionId = mUserData.getCollectionId(3, data.id);
                        if(collectionId == -1) {
                            return;
                        }
                        mApiService.DelCollection(collectionId + "");
                    } else {
                        // Collection type 3 is the same type that haveCollection matches when
                        // filtering.
                        mApiService.AddCollection("3", data.id);
                    }
                    // live is flipped and the list redrawn right away, without waiting for the
                    // server's answer.
                    data.live = !data.live;
                    adapter.notifyDataSetChanged();
                }else{
                    Intent i = new Intent(mContext, LoginActivity.class);
                    ((Activity)mContext).startActivityForResult(i, 0);
                }
            }
        }
    };

    /**
     * Lets the host fetch and filter the stories again. The result arrives through
     * apiServiceDelegate like the first load.
     */
    public void reloadData(){
        mApiService.StoryOpen();
    }
}
