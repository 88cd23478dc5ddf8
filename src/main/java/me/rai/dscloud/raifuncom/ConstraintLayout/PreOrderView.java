/*
 * Shows warehouse items, coupons or a transfer log in a pull-to-refresh list, and turns taps into
 * pickup, transfer or confirmation flows. A WareHouseController loads and pages the data and hands
 * its adapter back through wareHouseInterface; this view's adapter then shares that adapter's
 * list. Coupon responses from ApiService are instead converted into itemType 6 entries. The public
 * logMode and isCoupon flags choose which reload and paging calls run, and logMode also turns off
 * taps and paging. Taps are routed by action id and itemType to activities, or to dialogs whose
 * buttons send reject, delete, recover or accept requests.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.rai.dscloud.raifuncom.Activity.PreOrderActivity;
import me.rai.dscloud.raifuncom.Activity.ReceiveItemActivity;
import me.rai.dscloud.raifuncom.Activity.TransferItemActivity;
import me.rai.dscloud.raifuncom.Adapter.PreOrderAdapter;
import me.rai.dscloud.raifuncom.AdapterData.PreOrderAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.RaiTools.RaiAlertDialog;
import me.rai.dscloud.raifuncom.ServiceDelegate;
import me.rai.dscloud.raifuncom.WareHouseController;
import me.rai.dscloud.raifuncom.WareHouseControllerInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreOrderView extends ConstraintLayout {
    /**
     * Must be an Activity, because the callbacks cast it to run UI work on the main thread.
     */
    Context mContext;

    WareHouseController mWareHouseController;
    public PreOrderAdapter adapter;
    ApiService mApiService;
    private RecyclerView mRecyclerView;
    GridLayoutManager gridLayoutManager;
    SwipeRefreshLayout mRefreshLayout;
    /**
     * When true, taps and scroll paging are ignored, and reLoadData reloads the transfer log.
     */
    public Boolean logMode = false;
    /**
     * When logMode is false, this chooses discount data over preorder data for both reload and
     * paging.
     */
    public Boolean isCoupon = false;

    public PreOrderView(Context context) {
        super(context);
        init(context);
    }

    public PreOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PreOrderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Only the negative button, labelled 確定, sends a request, and itemType picks which one: 1
     * rejects, 2 deletes and 3 recovers the warehouse item. Any other type sends nothing. The
     * positive button closes the dialog without any action.
     */
    public void checkCancelWarehouse(Context context, String title, String message,PreOrderAdapterData data){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(data.itemType==1){
                    mApiService.rejectWarehouse(data.getItemId());
                }else if(data.itemType==2){
                    mApiService.deleteWarehouse(data.getItemId());
                }else if(data.itemType==3){
                    mApiService.recoverWarehouse(data.getItemId());
                }
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Offers three choices: the negative button rejects the item, the neutral one accepts it
     * through acceptTransfer, and the positive one only closes the dialog.
     */
    public void checkGetOrCancelWarehouse(Context context, String title, String message,PreOrderAdapterData data){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setNegativeButton("拒絕", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mApiService.rejectWarehouse(data.getItemId());
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setNeutralButton("接受", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mApiService.acceptTransfer(data.getItemId());
            }
        });
        builder.show();
    }

    AdapterView.OnItemClickListener itemListClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Repeated fast taps are dropped so that one item does not open two screens.
            if (RaiUtils.isFastDoubleClick()) {
                return;
            }
            // The transfer log is read-only, so taps do nothing in that mode.
            if (logMode)
                return;
            // id names the tapped action: 0 or 1 opens or resolves the item, and 2 starts a
            // transfer.
            if (id == 0 || id == 1) {
                PreOrderAdapterData data = adapter.mDataList.get(position);
                // Types 0 and 99 open the receive screen. For delivery methods 15 and 16, the
                // current time must first fall inside the pickup window.
                if (data.itemType == 0 || data.itemType == 99) {
                    String deliveryMethod = data.getDeliveryMethod();
                    if(deliveryMethod.equals("15") || deliveryMethod.equals("16")){
                        Date now = new Date();
                        String pickUpAtTime = data.getPickUpAtTime();
                        String takeStopTime = data.getTakeStopTime();
                        // The start is a date and the stop is a date-time, so each needs its own
                        // format. If either string does not parse, the error is logged and nothing
                        // opens.
                        SimpleDateFormat dt2 = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date validAt = dt2.parse(pickUpAtTime);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date takeStop = sdf.parse(takeStopTime);
                            //時間還沒有到
                            if(now.getTime() < validAt.getTime()){
                                String[] t = takeStopTime.split(" ");
                                RaiAlertDialog.showMessage(mContext,"系統提醒","取貨時間為" + pickUpAtTime + "~"+t[0]);
                                return;
                            }
                            //時間已經過期
                            if(now.getTime() >= takeStop.getTime()){
                                String[] t = takeStopTime.split(" ");
                                RaiAlertDialog.showMessage(mContext,"系統提醒","取貨時間為" + pickUpAtTime + "~"+t[0]);
                                return;
                            }


                            // Inside the window, the item's JSON string is passed to the receive
                            // screen.
                            Intent intent = new Intent(mContext, ReceiveItemActivity.class);
                            intent.putExtra("obj", data.getObjStr());
                            mContext.startActivity(intent);


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Intent intent = new Intent(mContext, ReceiveItemActivity.class);
                        intent.putExtra("obj", data.getObjStr());
                        mContext.startActivity(intent);
                    }

                } else if (data.itemType == 1) {
                    // Types 2 and 3 below share one dialog builder, and inside it itemType decides
                    // whether delete or recover is sent.
                    checkGetOrCancelWarehouse(mContext, "提示訊息", "確認是否接收轉贈商品", data);
                } else if (data.itemType == 2) {
                    checkCancelWarehouse(mContext, "提示訊息", "確認是否取消轉贈商品", data);
                } else if (data.itemType == 3) {
                    checkCancelWarehouse(mContext, "提示訊息", "確認是否收回轉贈商品", data);
                } else if(data.itemType==6){
                    Intent intent = new Intent(mContext, ReceiveItemActivity.class);
                    intent.putExtra("obj", data.getObjStr());
                    intent.putExtra("type",6);
                    mContext.startActivity(intent);
                }
            } else if (id == 2) {
                PreOrderAdapterData data = adapter.mDataList.get(position);
                // A transfer can start only from types 0 and 99; any other type ignores action 2.
                if (data.itemType == 0 || data.itemType == 99) {
                    Intent intent = new Intent(mContext, TransferItemActivity.class);
                    intent.putExtra("obj", data.getObjStr());
                    mContext.startActivity(intent);
                }
            }
        }
    };

    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject arg) throws JSONException {
            String apiName = arg.getString("APIName");
            // Only the GetMyCoupon response is handled here; any other name falls through the
            // switch.
            switch (apiName) {
                case "GetMyCoupon":
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    });
                    ArrayList<PreOrderAdapterData> mAdapterDataList = new ArrayList<>();
                    JSONArray array = arg.getJSONArray("data");
                    for(int i=0;i < array.length();i++){
                        JSONObject obj = array.getJSONObject(i);
                        PreOrderAdapterData object = new PreOrderAdapterData(obj);
                        // Each coupon row is forced to itemType 6 so that taps send it down the
                        // coupon branch.
                        object.itemType = 6;
                        mAdapterDataList.add(object);
                    }
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The existing list object is cleared and refilled rather than
                            // replaced. If it is the controller's shared list, the controller sees
                            // the same contents.
                            adapter.mDataList.clear();
                            adapter.mDataList.addAll(mAdapterDataList);
                            adapter.notifyDataSetChanged();
                        }
                    });
                break;
            }
        }


        @Override
        public void ServiceDelegateSendDataFail(String arg, APIName errorType) {
            switch (errorType) {

            }
        }
    };

    WareHouseControllerInterface wareHouseInterface = new WareHouseControllerInterface() {
        @Override
        public void updateAdapter(PreOrderAdapter adapter) {
            ((Activity) mContext).runOnUiThread(() -> {
                mRefreshLayout.setRefreshing(false);
                // The controller's list is shared, not copied. showPreOrderView is only on a
                // PreOrderActivity host.
                PreOrderView.this.adapter.mDataList = adapter.mDataList;
                PreOrderView.this.adapter.notifyDataSetChanged();
            });
            // This runs right after the runnable is handed to runOnUiThread, not inside it, so the
            // host screen may switch before the list swap is applied.
            if (mContext instanceof PreOrderActivity) ((PreOrderActivity) mContext).showPreOrderView();
        }

        @Override
        public void beginUpdate() {
            ((Activity) mContext).runOnUiThread(() -> mRefreshLayout.setRefreshing(true));
        }

        @Override
        public void updateFailed() {

        }
    };

    void init(Context context) {
        mContext = context;
        View.inflate(context, R.layout.pre_order_view, this);
        mRecyclerView = this.findViewById(R.id.rv_list);
        // With two spans and every item asking for both, each row holds one full-width item.
        gridLayoutManager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The adapter starts on an empty list so it can draw before any data arrives.
        ArrayList<PreOrderAdapterData> mAdapterDataList = new ArrayList<>();

        adapter = new PreOrderAdapter(mContext);
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(itemListClick);
        adapter.mDataList = mAdapterDataList;
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 2;
            }
        });

        //刷新控制
        mRefreshLayout = this.findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh goes through reLoadData, so the two flags decide which source
                // is reloaded.
                reLoadData();
            }
        });

        //後台溝通設置
        mApiService = new ApiService(mContext);
        mApiService.delegate = apiServiceDelegate;

        mWareHouseController = new WareHouseController(mContext);
        // The controller reports back through wareHouseInterface, so that must be assigned before
        // any reload or page request.
        mWareHouseController.mInterface = wareHouseInterface;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging is skipped entirely in log mode.
                if (logMode)
                    return;
                // GridLayoutManager extends LinearLayoutManager, so this cast holds for the
                // manager set in init.
                LinearLayoutManager ll = (LinearLayoutManager) recyclerView.getLayoutManager();
                // This fires when the last item is visible; with 10 items that is position 9. A
                // new page is requested only while the controller does not report that it is
                // refreshing.
                if (ll.findLastVisibleItemPosition() == ll.getItemCount() - 1) {
                    if (!mWareHouseController.isRefreshing()) {
                        mWareHouseController.stopRefreshing();
                        // isCoupon picks which paged source to extend: preorder data when false,
                        // discount data when true.
                        if (!isCoupon) {
                            mWareHouseController.getNextPageOfPreorderData();
                        } else {
                            mWareHouseController.getNextPageOfDiscountData();
                        }
                    }
                }
            }
        });

    }

    /**
     * logMode takes precedence, so with both flags true the transfer log is reloaded. Results come
     * back through wareHouseInterface, not as a return value.
     */
    public void reLoadData() {
        if(logMode){
            mWareHouseController.reloadTransferLog();
        }else if (!isCoupon) {
            mWareHouseController.reloadPreorderData();
        } else {
            mWareHouseController.reloadDiscountData();
        }

    }
}
