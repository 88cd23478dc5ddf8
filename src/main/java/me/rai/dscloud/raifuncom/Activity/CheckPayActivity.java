/*
 * Runs the order confirmation screen. It pairs a CheckPayView, which shows the order, with a
 * sliding coupon list whose selections feed back into that view's total. onCreate requests the
 * coupon list, and if the activity was opened by a payment-return link it handles that link
 * instead of building an order; onNewIntent handles the same links when the activity is already
 * running. showData picks where the order's products come from: single-item extras, the older
 * RaiCartData cart, or the shared CartNewDataController cart. It then sets a delivery method code
 * on the view and reloads it. Coupon selections live in the adapter's data list, which the click
 * listener and cancelSelectCouponData both edit in place.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.Adapter.SelectRecyclerViewAdapter;
import me.rai.dscloud.raifuncom.AdapterData.CheckPayAdapterData;
import me.rai.dscloud.raifuncom.AdapterData.MallViewAdapterData;
import me.rai.dscloud.raifuncom.AdapterData.SelectRecyclerViewAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.ConstraintLayout.CheckPayView;
import me.rai.dscloud.raifuncom.ConstraintLayout.SelectCouponRecyclerView;
import me.rai.dscloud.raifuncom.ConstraintLayout.SelectCouponRecyclerViewInterface;
import me.rai.dscloud.raifuncom.Interface.CheckPayViewInterface;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiCartData;
import me.rai.dscloud.raifuncom.RaiTools.RaiAlertDialog;
import me.rai.dscloud.raifuncom.RaiTools.RaiFuncomJsonParse;
import me.rai.dscloud.raifuncom.ServiceDelegate;
import me.rai.dscloud.raifuncom.ViewModel.CartlistItemViewModel;
import me.rai.dscloud.raifuncom.data.CartNewDataController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckPayActivity extends AppCompatActivity implements CheckPayViewInterface, SelectCouponRecyclerViewInterface {
    CheckPayView mCheckPayView;
    ApiService apiservice;
    /**
     * Set only by showData from the "itemType" extra and otherwise null; while it is null, the
     * link handlers skip clearing cart items.
     */
    Integer itemType;
    /**
     * Holds the coupon rows; each row's selected flag is read and written by the click listener,
     * confirmUseCoupon and cancelSelectCouponData.
     */
    SelectRecyclerViewAdapter adapter;
    SelectCouponRecyclerView selectCouponRecyclerView;
    /**
     * Order total passed to showCouponList and used by the click listener's threshold check; it is
     * 0 until the list has been opened once.
     */
    int totalPrice;


    /**
     * Toggles one coupon row. Deselecting is always allowed. Selecting is allowed only if the
     * order total, minus the amounts of all other selected coupons, still reaches this coupon's
     * limit_money.
     */
    AdapterView.OnItemClickListener selectViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<SelectRecyclerViewAdapterData> mdata = adapter.getMData();
            // Sum of amt over every other selected row, i.e. the discount already taken.
            Integer maxPrice = 0;
            for(int i=0;i<mdata.size();i++) {
                SelectRecyclerViewAdapterData adata = mdata.get(i);
                if(i!=position && adata.getSelect()) {
                    maxPrice = maxPrice+adata.getAmt();
                }
            }
            SelectRecyclerViewAdapterData adata = mdata.get(position);
            // Example: totalPrice 1000 with another coupon of amt 100 selected leaves 900. A
            // coupon with limit_money 900 can then be selected, while one with limit_money 1000
            // shows the dialog.
            if(adata.getSelect() || totalPrice-maxPrice >= adata.getLimit_money()) {
                adata.setSelect(!mdata.get(position).getSelect());
                // The same object is written back and the whole list redrawn so the new selection
                // shows.
                mdata.set(position,adata);
                adapter.setMData(mdata);
                adapter.notifyDataSetChanged();
            } else {
                RaiAlertDialog.showMessage(CheckPayActivity.this,"此優惠卷不適用","消費金額不足");
            }
        }
    };

    /**
     * Receives ApiService replies; only the COUPON reply is handled, and failures are ignored.
     */
    ServiceDelegate serviceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendDataFail(String errmessage, ServiceDelegate.APIName APIName) {

        }

        @Override
        public void ServiceDelegateSendData(JSONObject jsonObject) throws JSONException {
            if(jsonObject.getString("APIName").equals("COUPON")) {
                JSONArray data = jsonObject.getJSONArray("data");
                ArrayList<SelectRecyclerViewAdapterData> adapterData = new ArrayList<>();
                for(int i =0; i<data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    // Each coupon becomes one row per usable copy, min(limit_once, can_use) rows.
                    // For example, limit_once 3 with can_use 2 gives two identical rows sharing
                    // one id; a count of 0 or less adds no row.
                    int count = item.getInt("limit_once");
                    int canUse = item.getInt("can_use");
                    if(canUse < count) {
                        count = canUse;
                    }
                    for(int y =0; y<count; y++) {
                        String limitString = "滿"+item.getInt("limit_money")+"折"+item.getString("amt")+"元";
                        // Keeps only the text before the first space of stop_time for display.
                        String timeString = item.getString("stop_time").split(" ")[0];
                        String descr = item.optString("description");
                        int limitMoney = item.getInt("limit_money");
                        int amt = item.getInt("amt");
                        // optString returns an empty string for a missing key, so descr reaches
                        // this check as a string; the replaces strip the <p> wrappers from the
                        // description.
                        if(descr != null) {
                            descr = descr.replace("<p>","").replace("</p>","");
                        }
                        // Every row starts unselected, and the coupon id is kept as the row's
                        // index for later matching.
                        SelectRecyclerViewAdapterData mData = new SelectRecyclerViewAdapterData(SelectRecyclerViewAdapterData.DataType.SelectRecyclerAdapterCoupon,item.getInt("id"),timeString,limitString,descr,limitMoney,amt,false);
                        adapterData.add(mData);
                    }
                }
                // The adapter data is set and the adapter attached inside runOnUiThread, so these
                // view changes run on the UI thread; attaching again replaces any earlier list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        adapter.setMData(adapterData);
                        selectCouponRecyclerView.setAdapter(adapter);
                    }
                });
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Handles a payment-return link while the activity is already running. The order-finish link
     * shows the success state, and a funcom_call_back link asks the view to check the order. Any
     * other link with transactionId and orderId parameters sends payLineConfirm. Each path then
     * removes the itemType cart items: at once for the first two, after 3 seconds for the last.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        if (uri != null) {
            mCheckPayView.showLoadingView();

        String uriString = uri.toString();

            if(uriString.equals("https://app.shop-one.example/api/pay/mypay/order/finish")) {
                mCheckPayView.setVisibility(View.VISIBLE);
                mCheckPayView.showPayOk();

                // Cart items are cleared only when showData set itemType, meaning the order came
                // from the shared cart.
                if(itemType!=null)CartNewDataController.Companion.getShared().removeCartDataWithType(itemType);
            } else if(uriString.contains("payment/funcom_call_back")) {
                mCheckPayView.setVisibility(View.VISIBLE);

                mCheckPayView.callCheckOrder();
                if(itemType!=null)CartNewDataController.Companion.getShared().removeCartDataWithType(itemType);
            } else {
                // Splits off the query string and reads parameters by name, skipping any without
                // '='. Only a query containing '&' is parsed: ?transactionId=T1&orderId=O1 gives
                // T1 and O1, but a single-parameter query sends nothing.
                String[] uriSplit = uriString.split("\\?");
                if(uriSplit.length > 1) {
                    if(uriSplit[1].contains("&")) {
                        String[] paraArray = uriSplit[1].split("&");
                        String transactionId = "";
                        String orderId = "";
                        for(int i=0;i<paraArray.length;i++) {
                            String[] para = paraArray[i].split("=");
                            if (para.length < 2) {
                                continue;
                            }
                            switch (para[0]) {
                                case "transactionId":
                                    transactionId = para[1];
                                    break;
                                case "orderId":
                                    orderId = para[1];
                                    break;
                            }
                        }
                        if(transactionId != "" && orderId != "") {
                            // The confirm request goes through CheckPayView's ApiService instance,
                            // not this activity's apiservice.
                            mCheckPayView.mApiService.payLineConfirm(transactionId,orderId);
                        }
                    }
                }
                // The Handler is created on the main thread here, so the delayed removal also runs
                // on it, 3000 ms later.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                        if(itemType!=null)CartNewDataController.Companion.getShared().removeCartDataWithType(itemType);
                    }
                },3000);
            }
        }

    }

    /**
     * Wires the order view and the coupon list to this activity, starts the coupon request, then
     * checks the launch intent for a link. Without a link the order view stays as laid out; with
     * one the view is hidden and the link handled, and the finish and query branches close the
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_pay);

        mCheckPayView = findViewById(R.id.CheckPayView);
        mCheckPayView.setCheckPayInterface(this);

        selectCouponRecyclerView = findViewById(R.id.selectCouponRecyclerView);
        selectCouponRecyclerView.setMInterface(this);

        // The adapter and its click listener are created here, but the adapter is attached to the
        // list only when the COUPON reply arrives.
        adapter = new SelectRecyclerViewAdapter(this);
        adapter.setOnItemClickListener(selectViewListener);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("確認訂單");
        Intent rintent = getIntent();
        String action = rintent.getAction();
        Uri uri = rintent.getData();

        apiservice = new ApiService(this);
        apiservice.delegate = serviceDelegate;
        // Sent on every creation, including link launches that finish right away.
        apiservice.coupon();
        if(uri != null) {
            mCheckPayView.setVisibility(View.GONE);

            String uriString = uri.toString();

            // The order-finish link closes the activity at once; unlike onNewIntent, no cart items
            // are removed here.
            if(uriString.equals("https://app.shop-one.example/api/pay/mypay/order/finish")) {
                finish();
            } else if(uriString.contains("payment/funcom_call_back")) {
                // Here funcom_call_back shows the success state directly, while onNewIntent calls
                // callCheckOrder instead.
                mCheckPayView.setVisibility(View.VISIBLE);
                mCheckPayView.showPayOk();
            } else {
                // Same query parsing as in onNewIntent, but the confirm call goes through this
                // activity's apiservice.
                String[] uriSplit = uriString.split("\\?");

                if(uriSplit.length > 1) {

                    if(uriSplit[1].contains("&")) {
                        String[] paraArray = uriSplit[1].split("&");
                        String transactionId = "";
                        String orderId = "";
                        for(int i=0;i<paraArray.length;i++) {
                            String[] para = paraArray[i].split("=");
                            if (para.length < 2) {
                                continue;
                            }
                            switch (para[0]) {
                                case "transactionId":
                                    transactionId = para[1];
                                    break;
                                case "orderId":
                                    orderId = para[1];
                                    break;
                            }
                        }
                        if(transactionId != "" && orderId != "") {

                            apiservice.payLineConfirm(transactionId,orderId);
                        }
                    }
                }
                // Blocks the calling thread for 500 ms after the confirm call, then closes the
                // activity.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finish();
            }
        }
    }

    /**
     * Loads the order into CheckPayView, but only while the view has no mPOrdersId yet. A
     * "products" extra means a direct purchase described by the other extras. Without it and
     * without "itemType", the older cart's tab picks a RaiCartData list; with "itemType", the
     * shared cart's items are used. The loading overlay is hidden one second later on every call.
     */
    public void showData() {
        if(mCheckPayView.mPOrdersId == null || mCheckPayView.mPOrdersId.equals("")) {
            Intent intent = getIntent();
            String products = intent.getStringExtra("products");
            // Type 1 maps to code 11 and type 2 to code 15; any other value, including the default
            // -1, leaves mDeliveryMethod as it was.
            int deliveryMethod = intent.getIntExtra("type",-1);
            if(products!=null) {
                int count = intent.getIntExtra("count", 0);
                int moq = intent.getIntExtra("moq", 1);
                String itemId = intent.getStringExtra("itemId");
                String itemName = intent.getStringExtra("itemName");
                String itemSn = intent.getStringExtra("itemSn");
                String tmpPrice = intent.getStringExtra("price");
                String url = intent.getStringExtra("url");
                // The "price" extra must be an integer string; Integer.parseInt throws
                // NumberFormatException otherwise.
                int price = Integer.parseInt(tmpPrice);
                String takeStartTime = intent.getStringExtra("takeStartTime");
                String limitBuyAfterTakeDay = intent.getStringExtra("limitBuyAfterTakeDay");
                String takeStopTime = intent.getStringExtra("takeStopTime");
                String limitTakeDay = intent.getStringExtra("limitTakeDay");
                String canOrderStartTime = intent.getStringExtra("canOrderStartTime");
                String canOrderStopTime = intent.getStringExtra("canOrderStopTime");
                JSONArray deliveryData = null;
                JSONArray orderDelivery = null;
                // If the first array fails to parse both stay null; if only the second fails,
                // deliveryData is kept and orderDelivery stays null.
                try {
                    deliveryData = new JSONArray(intent.getStringExtra("deliverydata"));
                    orderDelivery = new JSONArray(intent.getStringExtra("orderdelivery"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(deliveryMethod == 1) {
                    mCheckPayView.mDeliveryMethod = "11";
                } else if(deliveryMethod == 2) {
                    mCheckPayView.mDeliveryMethod = "15";
                }

                String orders = intent.getStringExtra("orders");
                mCheckPayView.setData(count,itemId,itemName,itemSn,price,url, products,orders,takeStartTime,limitBuyAfterTakeDay,deliveryData,orderDelivery,takeStopTime,limitTakeDay,canOrderStartTime,canOrderStopTime);
                mCheckPayView.mPMoq = moq;
                mCheckPayView.reloadData();
                // Writes "" into the intent's "orders" extra, so a later showData on the same
                // intent passes "" rather than the original orders.
                intent.putExtra("orders","");
            } else if(!intent.hasExtra("itemType")) {
                // The older cart (CartActivity) leaves its tab in RaiCartData: 0 宅配, 1 到店取貨, 2 到櫃.
                switch (new RaiCartData(this).getPayType()) {
                    // A pay type other than "0", "1" or "2" matches no case, and the view is not
                    // reloaded.
                    case "0":
                        mCheckPayView.mDeliveryMethod = "13";
                        mCheckPayView.mProducts = getHomeDelivery();
                        mCheckPayView.reloadData();
                        break;
                    case "1":
                        mCheckPayView.mDeliveryMethod = "12";
                        mCheckPayView.mProducts = getToShopData();
                        mCheckPayView.reloadData();
                        break;
                    case "2":
                        mCheckPayView.mDeliveryMethod = "14";
                        mCheckPayView.mProducts = getCartProducts();
                        mCheckPayView.reloadData();
                        break;
                }
            } else {
                // An itemType of 0 still sets the field, so the link handlers later clear type-0
                // cart items, yet nothing is loaded into the view.
                itemType = intent.getIntExtra("itemType",0);
                CartlistItemViewModel cartViewModel = new CartlistItemViewModel();
                cartViewModel.setMData(CartNewDataController.Companion.getShared().getCartItemData());
                if(!itemType.equals(0)) {
                    mCheckPayView.setModelData(cartViewModel);
                    mCheckPayView.mDeliveryMethod = "17";
                    mCheckPayView.reloadData();
                }
            }
        }
        // The overlay is hidden one second later whether or not any data was loaded; runOnUiThread
        // keeps the view change on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                CheckPayActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        mCheckPayView.loadingView.setVisibility(View.GONE);
                    }
                });
            }
        },1000);

    }

    /**
     * Builds the order-products JSON array string from the older cart's cabinet list. Quantity is
     * count times the item's moq; for example, count 2 with moq 6 gives 12. The delivery method id
     * is derived from the entry's own shippingMethod and shippingMethodType. An entry that throws
     * JSONException is skipped, so the result can hold fewer items than the cart.
     */
    String getCartProducts() {
        RaiCartData mCartData = new RaiCartData(this);

        JSONArray data = mCartData.ToCabinetData();

        JSONArray products = new JSONArray();
        for(int i = 0;i<data.length();i++) {
            try {
                JSONObject itemObject = data.getJSONObject(i);
                itemObject.toString();

                MallViewAdapterData adata = new MallViewAdapterData(itemObject.getJSONObject("objData"));

                int deliveryMethodId = RaiFuncomJsonParse.getDeliveryMethodId(itemObject.getJSONObject("objData"),itemObject.getString("shippingMethod"),itemObject.getString("shippingMethodType"));

                JSONObject product = new JSONObject();
                Integer count = itemObject.getInt("count")*adata.getMoq();
                product.put("quantity",count);
                product.put("id",Integer.parseInt(adata.getItemId()));
                product.put("spec_id",adata.getSpecId());
                product.put("remark","");
                product.put("delivery_method",deliveryMethodId);
                products.put(product);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return products.toString();
    }

    /**
     * Same product shape as getCartProducts, but read from the home-delivery list, with the
     * shipping method fixed to 宅配 instead of read from the entry.
     */
    String getHomeDelivery() {
        RaiCartData mCartData = new RaiCartData(this);

        JSONArray data = mCartData.HomeDeliveryData();

        JSONArray products = new JSONArray();
        for(int i = 0;i<data.length();i++) {
            try {
                JSONObject itemObject = data.getJSONObject(i);
                itemObject.toString();
                String shippingMethod = "宅配";
                String shippingMethodType = itemObject.getString("shippingMethodType");
                int deliveryMethodId = RaiFuncomJsonParse.getDeliveryMethodId(itemObject.getJSONObject("objData"),shippingMethod,shippingMethodType);
                MallViewAdapterData adata = new MallViewAdapterData(itemObject.getJSONObject("objData"));
                JSONObject product = new JSONObject();
                Integer count = itemObject.getInt("count")*adata.getMoq();
                product.put("quantity",count);
                product.put("id",Integer.parseInt(adata.getItemId()));
                product.put("spec_id",adata.getSpecId());
                product.put("remark","");
                product.put("delivery_method",deliveryMethodId);
                products.put(product);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return products.toString();
    }

    /**
     * Same as getHomeDelivery but read from the pickup list, with 到店取貨 as the shipping method.
     */
    String getToShopData() {
        RaiCartData mCartData = new RaiCartData(this);

        JSONArray data = mCartData.ToShopData();

        JSONArray products = new JSONArray();
        for(int i = 0;i<data.length();i++) {
            try {
                JSONObject itemObject = data.getJSONObject(i);
                itemObject.toString();
                String shippingMethod = "到店取貨";
                String shippingMethodType = itemObject.getString("shippingMethodType");
                int deliveryMethodId = RaiFuncomJsonParse.getDeliveryMethodId(itemObject.getJSONObject("objData"),shippingMethod,shippingMethodType);
                MallViewAdapterData adata = new MallViewAdapterData(itemObject.getJSONObject("objData"));
                JSONObject product = new JSONObject();
                Integer count = itemObject.getInt("count")*adata.getMoq();
                product.put("quantity",count);
                product.put("id",Integer.parseInt(adata.getItemId()));
                product.put("spec_id",adata.getSpecId());
                product.put("remark","");
                product.put("delivery_method",deliveryMethodId);
                products.put(product);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return products.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCheckPayView.onResume();
    }

    /**
     * Returns true for every menu item, so any item acts as the up button. While the loading
     * overlay is visible it only shows a toast; otherwise the activity finishes.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(mCheckPayView.loadingView.getVisibility() == View.VISIBLE) {
            Toast.makeText(CheckPayActivity.this,"讀取中請稍等",Toast.LENGTH_SHORT).show();
        } else {
            if(mCheckPayView.mDeliveryMethod.equals("17")) {
                finish();
                finish();
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while loading; other keys, and Back when idle, fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(mCheckPayView.loadingView.getVisibility() == View.VISIBLE)) {
            Toast.makeText(CheckPayActivity.this,"讀取中請稍等",Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showCouponList(int totalPrice) {
        if(selectCouponRecyclerView.getCouponListCount() == 0) {
            RaiAlertDialog.showMessage(this,"系統提醒","目前尚無可用的優惠卷");
        } else {
            getSupportActionBar().hide();
            this.totalPrice = totalPrice;
            selectCouponRecyclerView.setVisibility(View.VISIBLE);
            selectCouponRecyclerView.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slid_left));
        }
    }

    @Override
    public void removeCouponListView() {
        getSupportActionBar().show();
        selectCouponRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void confirmUseCoupon() {
        getSupportActionBar().show();
        mCheckPayView.setCouponItemData(adapter.getMData());
        selectCouponRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void cancelSelectCouponData(CheckPayAdapterData adata) {
        ArrayList<SelectRecyclerViewAdapterData> mData = adapter.getMData();
        for(int i=0;i<mData.size();i++) {
            SelectRecyclerViewAdapterData item = mData.get(i);
            if(item.getIndex() == adata.couponData.getId() && item.getSelect()) {
                item.setSelect(false);
                break;
            }
        }
        adapter.notifyDataSetChanged();
        mCheckPayView.calculateTotalPriceWithCouponListData(adapter.getMData());
    }
}
