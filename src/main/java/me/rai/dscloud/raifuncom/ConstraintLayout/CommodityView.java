/*
 * A pull-to-refresh list that loads banners, limited-time items, stories and, when an item id is
 * pending, products through ApiService. All responses come back through one delegate that switches
 * on "APIName". Banner and limited-time data go into the header view holder at adapter position 0,
 * and that work waits until the holder exists. List rows come from STORYOPEN or PRODUCTS, and both
 * refill the adapter's mDataList in place. Clicks branch on the listener's id argument: 0 opens a
 * story, 1 toggles a collection entry, and 2 opens a limited-time item.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.Activity.CommodityViewItemsActivity;
import me.rai.dscloud.raifuncom.Activity.DynamicViewItemActivity;
import me.rai.dscloud.raifuncom.Activity.LoginActivity;
import me.rai.dscloud.raifuncom.Activity.RaiView;
import me.rai.dscloud.raifuncom.Adapter.CommodityAdapter;
import me.rai.dscloud.raifuncom.Adapter.FuncomHolder;
import me.rai.dscloud.raifuncom.AdapterData.CommodityAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.bannerItem;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityView extends RaiView {
    RaiUserData mUserData;
    Context mContext;
    private RecyclerView mRecyclerView;
    public CommodityAdapter adapter;
    GridLayoutManager gridLayoutManager;
    SwipeRefreshLayout mRefreshLayout;
    ApiService mApiService;
    /**
     * When id is non-empty, callAPI also requests products, and a PRODUCTS response whose item id
     * matches it opens that item. openItem then clears it back to "".
     */
    public String id = "";
    /**
     * orders and selectcount are passed to the item screen only when orders is non-empty. openItem
     * clears both afterwards, so they apply to a single opening.
     */
    public String orders = "";
    public String selectcount = "";


    public CommodityView(Context context) {
        super(context);
        init(context);
    }

    public CommodityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommodityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化控件
     */
    void init(Context context) {
        mContext = context;
        mUserData = new RaiUserData(mContext);
        View.inflate(context, R.layout.commodity_view, this);
        mRecyclerView = findViewById(R.id.rv_list);

        // With a span count of 1, every row takes the full width. The span lookup below only
        // matters if the span count changes.
        gridLayoutManager = new GridLayoutManager(context, 1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        ArrayList<CommodityAdapterData> array = new ArrayList<>();

        adapter = new CommodityAdapter(context);
        mRecyclerView.setAdapter(adapter);
        this.adapter.setOnItemClickListener(itemListClick);
        // The delegate later clears and refills this same list object instead of replacing it. It
        // therefore has to remain the list the adapter reads. STORYOPEN also hands this object to
        // the banner adapter.
        adapter.mDataList = array;
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter.isHeaderView(position) || adapter.isBottomView(position)) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callAPI();
                // The spinner stops as soon as the requests are sent, before any response arrives.
                // The STORYOPEN handler stops it again.
                mRefreshLayout.setRefreshing(false);
            }
        });

        mApiService = new ApiService(context);
        mApiService.delegate = apiServiceDelegate;
        // id is still "" during construction, so the first load asks for banners and limited-time
        // items but not for products.
        callAPI();
    }

    private void openItem(final CommodityAdapterData data) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable is posted to the UI thread because the delegate calls openItem
                // while parsing a response, outside the UI thread's control.
                Intent intent = new Intent(mContext, CommodityViewItemsActivity.class);
                intent.putExtra("obj", data.getObjStr());
                // id is reset here so that the item opens once per link.
                if (!orders.equals("")) {
                    intent.putExtra("count", "" + selectcount);
                    intent.putExtra("orders", "" + orders);
                    selectcount = "";
                    orders = "";
                }
                id = "";

                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Runs task on the UI thread once the header holder at adapter position 0 exists, checking
     * again each time a row is attached while it is not laid out.
     */
    private void runWhenHeaderReady(final Runnable task) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // findViewHolderForAdapterPosition returns null while position 0 is not laid out,
                // and in that case the task cannot reach the header yet.
                if (mRecyclerView.findViewHolderForAdapterPosition(0) != null) {
                    task.run();
                    return;
                }
                // retry is this outer runnable. Each retry repeats the null check and, if the
                // header is still missing, registers a fresh listener.
                final Runnable retry = this;
                mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(View view) {
                        // The listener removes itself on the first attach, so each attempt leaves
                        // at most one listener registered. The attached child need not be position
                        // 0, which is why the check runs again.
                        mRecyclerView.removeOnChildAttachStateChangeListener(this);
                        // Posting instead of running directly delays the check until the current
                        // layout pass has finished attaching views.
                        mRecyclerView.post(retry);
                    }

                    @Override
                    public void onChildViewDetachedFromWindow(View view) {
                    }
                });
            }
        });
    }

    @Override
    public void showView() {
        super.showView();
        // Each time the view is shown, it reloads through the same requests as refresh and
        // construction.
        callAPI();
    }

    private void callAPI() {
        // Banners and limited-time items are always requested. Stories are requested only after a
        // BANNERS response arrives (see that case).
        mApiService.Banners();
        mApiService.getLimitedTime();
        if (!id.equals("")) mApiService.getProducts();
    }

    /**
     * Runs on the UI thread so the adapter's count and the redraw change together.
     */
    public void setItemTotal(final int count){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.mItemTotal = count;
                adapter.notifyDataSetChanged();
            }
        });
    }

    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject responseJson) throws JSONException {
            // This is the adapter's own list. It is read here but changed only inside the
            // UI-thread runnables below.
            final ArrayList<CommodityAdapterData> array = adapter.mDataList;
            JSONArray data;
            switch (responseJson.getString("APIName")) {
                case "BANNERS":
                    data = responseJson.getJSONArray("data");
                    final ArrayList<bannerItem> bannerList = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        // This local id hides the field of the same name. The PRODUCTS case
                        // therefore names the field as CommodityView.this.id.
                        String id = "" + obj.getInt("id");
                        bannerItem bannerData = new bannerItem(id, "", "", "", "", obj.getString("cover"), obj.getInt("cover_type"));
                        // A cover_url is used only when present and not equal to "". Otherwise
                        // mQuestion keeps the value the constructor gave it.
                        if(obj.has("cover_url") && !obj.get("cover_url").equals("")){
                            bannerData.mQuestion = obj.getString("cover_url");
                        }
                        // The whole JSON object is kept on the item so a banner tap can read any
                        // of its fields.
                        bannerData.tag = obj;
                        bannerList.add(bannerData);
                    }
                    // wait until the header view holder exists
                    runWhenHeaderReady(new Runnable() {
                        @Override
                        public void run() {
                            FuncomHolder.HeaderViewHolder header = (FuncomHolder.HeaderViewHolder) mRecyclerView.findViewHolderForAdapterPosition(0);
                            header.mBanner.setData(bannerList);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Stories are requested only after banners have been parsed. This chains the
                    // two requests but says nothing about the order their responses arrive in.
                    mApiService.StoryOpen();
                    break;
                case "PRODUCTS":
                    final ArrayList<CommodityAdapterData> products = new ArrayList<>();
                    data = responseJson.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        CommodityAdapterData product = new CommodityAdapterData(obj);
                        products.add(product);
                        // A match calls openItem. The id is cleared inside openItem's posted
                        // runnable, not during this loop.
                        if (!CommodityView.this.id.equals("") && product.getItemId().equals(CommodityView.this.id)) {
                            openItem(product);
                        }
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // PRODUCTS and STORYOPEN both refill this one list, so whichever
                            // response is applied last decides what rows are shown.
                            array.clear();
                            array.addAll(products);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case "STORYOPEN":
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    });
                    final ArrayList<CommodityAdapterData> stories = new ArrayList<>();
                    data = responseJson.getJSONArray("data");
                    String collections = mUserData.getCollection();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        CommodityAdapterData oneitem = new CommodityAdapterData();
                        oneitem.LoadDynamicAdapterData(obj);
                        stories.add(oneitem);
                        // live marks a story that the stored collection JSON lists with type 3.
                        oneitem.live = haveCollection(oneitem.id, collections);
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            array.clear();
                            array.addAll(stories);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    runWhenHeaderReady(new Runnable() {
                        @Override
                        public void run() {
                            FuncomHolder.HeaderViewHolder header = (FuncomHolder.HeaderViewHolder) mRecyclerView.findViewHolderForAdapterPosition(0);
                            // The banner adapter receives the same list object, so later
                            // clear/addAll refills show up there as well.
                            header.mBanner.mAdapter.mArrayList = array;
                        }
                    });
                    break;
                case "LIMITEDTIME":
                    data = responseJson.getJSONArray("data");
                    final ArrayList<CommodityAdapterData> timedatalist = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        final CommodityAdapterData commodity = new CommodityAdapterData(obj);
                        // Only commodities for which getLimitedTimeIsStart returns true are shown
                        // in the header.
                        if(commodity.getLimitedTimeIsStart()){
                            timedatalist.add(commodity);
                        }
                    }

                    // wait until the header view holder exists
                    runWhenHeaderReady(new Runnable() {
                        @Override
                        public void run() {
                            FuncomHolder.HeaderViewHolder header = (FuncomHolder.HeaderViewHolder) mRecyclerView.findViewHolderForAdapterPosition(0);
                            header.mTitleDataList =  timedatalist;
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                case "ADDCOLLECTION":
                case "DELCOLLECTION":
                    // Adding or deleting a collection entry is followed by a fresh fetch. The
                    // GETCOLLECTION case then stores the result.
                    mApiService.getCollection();
                    break;
                case "GETCOLLECTION":
                    // The full response is stored as a string. haveCollection later parses it and
                    // reads its "data" array.
                    mUserData.setCollection(responseJson.toString());

                    break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String errorMessage, ServiceDelegate.APIName action) {
            // Of the failure actions, only PRODUCTS has a case here, and that case does nothing.
            switch (action) {
                case PRODUCTS:

                    break;
            }
        }
    };

    /**
     * Returns true when some "data" entry has type 3 and an item_id equal to id. For example, id
     * "7" with {"data":[{"type":3,"item_id":"7"}]} gives true. An empty string, no match, or JSON
     * that fails to parse gives false.
     */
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


    AdapterView.OnItemClickListener itemListClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The click position counts header rows, so the header count is subtracted to get a
            // list index. For example, with one header, position 3 maps to index 2.
            if (id == 0L) {
                CommodityAdapterData data = adapter.mDataList.get(position - adapter.mHeaderCount);
                Intent intent = new Intent(mContext, DynamicViewItemActivity.class);
                intent.putExtra("id", data.id);
                intent.putExtra("title", data.title);
                intent.putExtra("subtitle", data.publish_At);
                intent.putExtra("content", data.content);
                intent.putExtra("cover", data.cover);

                mContext.startActivity(intent);
            } else if (id == 1L) {
                if(mUserData.isLogin()) {
                    CommodityAdapterData data = adapter.mDataList.get(position - adapter.mHeaderCount);
                    if (data.live) {
                        //刪除
                        int collectionId = mUserData.getCollectionId(3, data.id);
                        // -1 means the item is missing from the stored collection. Then no request
                        // is sent and the flag is left as it is.
                        if (collectionId == -1) {
                            return;
                        }
                        mApiService.DelCollection("" + collectionId);

                    } else {
                        mApiService.AddCollection("3", data.id);
                    }
                    // The flag flips as soon as the request is sent, before any server reply. A
                    // failed request does not change it back.
                    data.live = !data.live;
                    adapter.notifyDataSetChanged();
                }else{
                    // Users who are not logged in get the login screen with request code 0 instead
                    // of a toggle.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    ((Activity)mContext).startActivityForResult(intent, 0);
                }
            } else if(id == 2L){
                // Limited-time rows carry their data as the view's tag rather than being looked up
                // by position.
                Object obj = view.getTag();
                CommodityAdapterData data = (CommodityAdapterData) obj;
                // If the countdown text equals the expired label, only a toast is shown and no
                // screen opens.
                if(data.getLimitedTimeCount().equals("已過期")){
                    Toast.makeText(mContext,"商品已過期",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(mContext, CommodityViewItemsActivity.class);
                    intent.putExtra("obj", data.getObjStr());
                    mContext.startActivity(intent);
                }
            }
        }
    };

}
