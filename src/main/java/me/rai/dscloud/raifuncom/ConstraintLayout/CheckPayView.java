/*
 * Runs the checkout screen: it builds a list of CheckPayAdapterData rows in a two-column
 * RecyclerView and lets the user choose payment, invoice, shipping, pickup time and coupons by
 * tapping rows. The pay button checks those rows and sends an order through ApiService. The public
 * string mDeliveryMethod decides three things: which rows reloadData builds, which submit routine
 * payBtnEvt runs, and which summary reloadPayOverData shows. Every ApiService reply arrives in
 * apiServiceDelegate, keyed by APIName. The shop list chains to the product and time requests, an
 * order reply starts payment and status polling, and a paid status leads to showPayOk. Later code
 * finds rows again by title and by fixed offsets from a section title, so row builders and readers
 * must keep the same order.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import me.rai.dscloud.raifuncom.Activity.CheckPayActivity;
import me.rai.dscloud.raifuncom.Activity.CommodityViewItemsActivity;
import me.rai.dscloud.raifuncom.Adapter.CheckPayAdapter;
import me.rai.dscloud.raifuncom.Adapter.ReceiverAdapter;
import me.rai.dscloud.raifuncom.Adapter.SelectRecyclerViewAdapter;
import me.rai.dscloud.raifuncom.AdapterData.CheckPayAdapterData;
import me.rai.dscloud.raifuncom.AdapterData.CommodityAdapterData;
import me.rai.dscloud.raifuncom.AdapterData.CouponListData;
import me.rai.dscloud.raifuncom.AdapterData.SelectRecyclerViewAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.Interface.CheckPayViewInterface;
import me.rai.dscloud.raifuncom.MeUserData;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.RaiCartData;
import me.rai.dscloud.raifuncom.RaiTools.RaiAddress;
import me.rai.dscloud.raifuncom.RaiTools.RaiAlertDialog;
import me.rai.dscloud.raifuncom.RaiTools.RaiCheckData;
import me.rai.dscloud.raifuncom.RaiTools.RaiFuncomJsonParse;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ReceiverInfoData;
import me.rai.dscloud.raifuncom.ServiceDelegate;
import me.rai.dscloud.raifuncom.ViewModel.CartlistItemViewModel;
import me.rai.dscloud.raifuncom.data.CartItemData;
import me.rai.dscloud.raifuncom.data.CartNewDataController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckPayView extends ConstraintLayout {
    /**
     * Receives coupon requests from row taps (showCouponList, cancelSelectCouponData). Set it
     * through setCheckPayInterface before any coupon row can be tapped, because listClick calls it
     * directly.
     */
    public CheckPayViewInterface mInterface;
    /**
     * Holds mArrayList, the single row list that every builder, validator and listener here edits
     * in place. Its getTotalPrice supplies the base amount for every displayed total.
     */
    private CheckPayAdapter adapter;
    private RecyclerView mRecyclerView;
    SwipeRefreshLayout mRefreshLayout;
    GridLayoutManager gridLayoutManager;
    Context mContext;
    /**
     * Shop array taken from the SHOPS reply. It stays null until that reply arrives, and until
     * then payBtnEvt skips the submit paths for codes 12 to 16.
     */
    JSONArray mShopsData;
    TextView mTotalPrice;
    TextView mPayBtn;
    RaiUserData mUserData;
    /**
     * Covers the screen while a request is pending. init shows it before the first request, and
     * the ORDERS reply hides it once the pay-loading view takes over.
     */
    public LoadingView loadingView;
    /**
     * Shown while an external payment runs. Its two buttons are wired in init to PayBackBtnEvt and
     * PayPayBtnEvt, and both clear mOrdersId.
     */
    public PayLoadingView payloadingView;
    public ApiService mApiService;
    /**
     * Panel for picking a pickup time. Its click handler is timeSelectviewEvt, which writes the
     * chosen title into the 取貨時間 rows.
     */
    TimeSelectConstraintLayout mTimeSelectview;
    RaiCartData raiCartData;
    ConstraintLayout mPayBtnView;
    WebView mWebView;
    /**
     * Slide-up overlay used both for picking a store (selectViewListener) and for picking a saved
     * recipient (receiverViewListener). Each listener hides it after a choice.
     */
    SelectRecyclerView mSelectRecyclerView;
    /**
     * Cart view model used only by code "17" paths. Set it with setModelData before reloadData,
     * cartPreOrder or the completion summary reads it.
     */
    CartlistItemViewModel mViewModel;
    private DatePickerDialog datePickerDialog;

    /**
     * Order total that reloadData records for codes 12 to 14. showOver subtracts the summed item
     * prices from it to show the fee row: with 560 recorded and items summing to 500, the fee row
     * reads 60.
     */
    int mTotalPriceInt = 0;
    /**
     * Units per group. count/mPMoq gives the group count shown, and price*mPMoq gives the group
     * price. It divides, so it must stay above zero. With count 6 and mPMoq 3, the header shows 2
     * groups.
     */
    public int mPMoq = 1;
    boolean isFinish = false;
    private String transactionId = "";
    /**
     * Id of the order created by the latest ORDERS reply. ORDERSDETAIL polling asks again only
     * while it is non-empty, and both pay-loading buttons reset it to "".
     */
    private String mOrdersId = "";
    public String mPOrdersId = "";
    /**
     * JSON text of the products being bought. preOrder and menuOrder parse it as a single object;
     * cabinet, homeDelivery and store parse it as an array.
     */
    public String mProducts = "";
    /**
     * Delivery code that drives branching in payBtnEvt, reloadData, reloadPayOverData, showOver
     * and clearCart. menuOrder rewrites it to "15" or "16" before sending, so the completion
     * summary follows the option actually chosen.
     */
    public String mDeliveryMethod = "11";
    /**
     * Start of the pickup window, parsed with "yyyy-MM-dd HH:mm:ss" by the pickup-date picker to
     * bound its earliest date.
     */
    public String mTakeStartTime = "";
    /**
     * Day count as text, or empty. When non-empty it is parsed with Integer.parseInt and added to
     * today, both in the date picker and in menuOrder's pickup check.
     */
    public String mLimitBuyAfterTakeDay = "";
    /**
     * Delivery method objects carrying delivery_method_id, fare and type_name. The ship-option
     * builders and getShipFee loop over it, so it must be set through setData before those run.
     */
    public JSONArray deliveryData;
    /**
     * Objects with id and free_fee_amount, matched against deliveryData ids in getShipFee to
     * decide whether a fare applies.
     */
    public JSONArray orderDelivery;
    /**
     * End of the pickup window in "yyyy-MM-dd HH:mm:ss". It becomes the date picker's maximum, and
     * menuOrder rejects a store order when today plus the day limit passes it.
     */
    public String takeStopTime = "";
    /**
     * Day count placed into the "請於取貨時間起…天內取貨" notice row of the store pickup block.
     */
    public String limitTakeDay = "";
    public String canOrderStartTime = "";
    public String canOrderStopTime = "";
    /**
     * Items from the PRODUCTS reply whose isPreBuy is true. The completion summaries append them
     * as recommendation rows.
     */
    ArrayList<CommodityAdapterData> mIsPreBuyList = new ArrayList<CommodityAdapterData>();
    /**
     * Reset each time a payment URL is handed to another app through openUrl or the test-server
     * branch of PAYLINERESERVE.
     */
    Date callTime = new Date();
    /**
     * Server time text from the TIME reply. The hour is read from the token after the first space,
     * taking the part before the first colon.
     */
    String mSystemTime = "";
    /**
     * Store picker list built by handleStoreData: a group title entry followed by that group's
     * stores. It is null until the SHOPS reply is handled.
     */
    ArrayList<SelectRecyclerViewAdapterData> selectAdapterData;
    /**
     * Single-item order details (count, id, name, sn, unit price, image) stored by setData and
     * used for codes 11, 15 and 16.
     */
    int count = 0;
    String itemId = "";
    String itemName = "";
    String itemSn = "";
    int price = 0;
    String itemUrl = "";
    /**
     * Remaining status re-checks for non-card payments. Each ORDERS reply resets it to 3, and
     * ORDERSDETAIL decrements it after each check.
     */
    int payLineConfirmReCheck = 0;
    /**
     * Payment route of the current order. It is set from the selected row in the ORDERS reply and
     * by callCheckOrder, and it decides how an unpaid ORDERSDETAIL reply is followed up.
     */
    PaymentType paymentType;

    /**
     * Once set, later calls to reloadPayOverData skip the summaries for codes 12, 13 and 14. This
     * keeps showOver, and its clearCart call, from running twice for one view.
     */
    boolean misok = false;

    /**
     * All three constructors pass straight to init, so inflation, listener wiring and the first
     * shop request happen whichever way the view is created.
     */
    public CheckPayView(Context context) {
        super(context);
        init(context);
    }

    public CheckPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CheckPayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    //捲動清單到指定位置
    private void setListViewPos(int pos) {
        // Called once the completion summary is built, so the list scrolls back to its first row.
        mRecyclerView.smoothScrollToPosition(pos);
    }

    /**
     * Stores the callback target for coupon rows. Nothing is checked here.
     */
    public void setCheckPayInterface(CheckPayViewInterface mInterface) {
        this.mInterface = mInterface;
    }

    /**
     * Inflates check_pay_view, binds the views and sets up the list and listeners, then starts the
     * first request. The delegate is assigned before getShops so its reply is not lost, and the
     * loading view stays up until the SHOPS reply chains onward. The context must be an Activity,
     * and the SHOPS handler casts it further to CheckPayActivity.
     */
    void init(Context context) {
        mContext = context;
        raiCartData = new RaiCartData(mContext);
        mUserData = new RaiUserData(mContext);
        View.inflate(context, R.layout.check_pay_view, this);
        mRecyclerView = findViewById(R.id.rv_list);
        mTotalPrice = findViewById(R.id.totalPriceText);
        mPayBtn = findViewById(R.id.payBtn);
        loadingView = findViewById(R.id.loadingView);
        payloadingView = findViewById(R.id.payLoadingView);
        mPayBtnView = findViewById(R.id.payBtnView);
        mWebView = findViewById(R.id.paywebview);
        mTimeSelectview = findViewById(R.id.timeselectview);
        // Time panel clicks are routed to timeSelectviewEvt, which ignores any click whose view is
        // not the panel's mView.
        mTimeSelectview.clickevt = timeSelectviewEvt;
        // Two columns per row. The span lookup below lets each row take one or two spans from its
        // own spanSize, so rows with spanSize 1 pair up side by side and rows with spanSize 2 fill
        // the width.
        gridLayoutManager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new CheckPayAdapter(mContext);
        mRecyclerView.setAdapter(adapter);
        // Adds 30 px below each row except SHOW_NONE_TYPE rows, and 30 px above the first row.
        // SpaceItemDecoration gives the exact rule.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(30));
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the span from the adapter's current list. Any edit to mArrayList must be
                // followed by a notify before layout, so positions here still match.
                return adapter.mArrayList.get(position).spanSize;
            }
        });
        adapter.setOnItemClickListener(listClick);
        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the spinner and reloads nothing. The reloadData and
                // summary paths also call setRefreshing(false) when they finish.
                mRefreshLayout.setRefreshing(false);
            }
        });
        mPayBtn.setOnClickListener(payBtnEvt);

        mApiService = new ApiService(mContext);
        mApiService.delegate = apiServiceDelegate;
        loadingView.setVisibility(VISIBLE);
        mApiService.getShops();

        // Returning true after loadUrl keeps every link the page follows inside this WebView
        // instead of passing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Wires both pay-loading buttons. Back only clears the order id, while the pay button
        // clears it and runs payBtnEvt again, so a fresh order is created.
        payloadingView.BackBtnEvt = PayBackBtnEvt;
        payloadingView.PayBtnEvt = PayPayBtnEvt;
        mSelectRecyclerView = findViewById(R.id.selectRecyclerView);

    }

    /**
     * Brings back the plain loading cover and hides the pay-loading view.
     */
    public void showLoadingView() {
        loadingView.setVisibility(VISIBLE);
        payloadingView.setVisibility(GONE);
    }

    /**
     * Starts status polling for a card payment. paymentType is set to tspg first, so an unpaid
     * ORDERSDETAIL reply goes to tspgPayAppCheck instead of the timed retries. The Handler binds
     * to the calling thread's Looper and fires after 5000 ms, then runs on the UI thread, asks for
     * the detail of mOrdersId and swaps the loading cover for the pay-loading view.
     */
    public void callCheckOrder() {
        paymentType = PaymentType.tspg;
        loadingView.setVisibility(VISIBLE);
        new Handler().postDelayed(() -> ((Activity) mContext).runOnUiThread(() -> {
            mApiService.ordersdetail(mOrdersId);
            loadingView.setVisibility(GONE);
            payloadingView.setVisibility(VISIBLE);
        }), 5000);
    }

    // 購物車的下訂
    void cartPreOrder(){
        // Submits the code "17" cart order for the selected payment row. Each selected cart entry
        // with a non-null object becomes {id, spec_id, quantity, remark}. The invoice rows are
        // checked next, and ordersv2 is called with delivery "11" and no receiver, cabinet, home
        // or store objects. Any failed check returns before a request is sent.
        ArrayList<CheckPayAdapterData> mArrayList = adapter.mArrayList;

        for(int i = 0 ; i < mArrayList.size() ; i++) {
            CheckPayAdapterData data = mArrayList.get(i);
            // listClick keeps only one payment row selected, so at most one order goes out. A
            // selected row whose title is not one of the four accepted titles sends nothing.
            if (data.type == CheckPayAdapter.ITEM_TYPE_CONTENT_PAY_TYPE && data.select && (data.title.equals("LINE Pay") || data.title.equals("Google Pay") || data.title.equals("街口支付") || data.title.equals("信用卡支付"))) {
                //訂單商品
                JSONArray cartData = new JSONArray();
                try {
                    JSONObject tmp_obj;
                    for(int j = 0 ; j < mViewModel.getMData().size() ; j++) {
                        CartItemData tmp = mViewModel.getMData().get(j);
                        // Unselected entries and entries without an object are left out of the
                        // order.
                        if(tmp.getObj() != null && tmp.getSelect()) {
                            tmp_obj = new JSONObject();
                            tmp_obj.put("id", CartNewDataController.Companion.getShared().getId(tmp.getObj()));
                            tmp_obj.put("spec_id", CartNewDataController.Companion.getShared().getSpecId(tmp.getObj()));
                            // quantity is the pack count times the item's show interval: 2 packs
                            // with an interval of 6 send 36.
                            tmp_obj.put("quantity", (tmp.getCount() * CartNewDataController.Companion.getShared().getShowInterval(tmp.getObj())));
                            tmp_obj.put("remark", "");
                            cartData.put(tmp_obj);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON failure while building the order shows the alert and finishes the
                    // activity, because showMessageAndFinish is given it.
                    RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                    return;
                }

                String mElectronicInvoice = "";
                String mTaxInvoice = "";
                // Only the selected invoice row fills its field, and the other field is sent as
                // "". Empty text passes, but non-empty text must pass
                // RaiCheckData.isElectronicInvoice or RaiCheckData.istax. Otherwise an alert is
                // shown and nothing is sent.
                for(int j = 0; j < mArrayList.size(); j++){
                    CheckPayAdapterData receiver = mArrayList.get(j);
                    if(receiver.type == CheckPayAdapter.ITEM_TYPE_CONTENT_INVOICE_TYPE && receiver.select && receiver.title.equals("電子發票")) {
                        if (RaiCheckData.isElectronicInvoice(receiver.subTitle) || receiver.subTitle.equals("")) {
                            mElectronicInvoice = receiver.subTitle;
                        } else {
                            RaiAlertDialog.showMessage(mContext, "發票資料錯誤", "請確認電子發票格式");
                            return;
                        }
                    }
                    else if(receiver.type == CheckPayAdapter.ITEM_TYPE_CONTENT_INVOICE_TYPE && receiver.select && receiver.title.equals("紙本發票")) {
                        if (RaiCheckData.istax(receiver.subTitle) || receiver.subTitle.equals("")) {
                            mTaxInvoice = receiver.subTitle;
                        } else {
                            RaiAlertDialog.showMessage(mContext, "發票資料錯誤", "請確認統一編格式");
                            return;
                        }
                    }
                }

                // Maps the row title to the payment name the server expects. The card row is sent
                // as "TSPG Pay", the name ORDERS later pairs with TspgPay.
                if(data.title.equals("LINE Pay")) {
                    //自取
                    mApiService.ordersv2(cartData, "Line Pay", mElectronicInvoice, mTaxInvoice, "11", null, null, null, null);
                }
                else if(data.title.equals("Google Pay")) {
                    //自取
                    mApiService.ordersv2(cartData, "Google Pay", mElectronicInvoice, mTaxInvoice, "11", null, null, null, null);
                }
                else if(data.title.equals("街口支付")) {
                    //自取
                    mApiService.ordersv2(cartData, "Jkoon Pay", mElectronicInvoice, mTaxInvoice, "11", null, null, null, null);
                }
                else if(data.title.equals("信用卡支付")) {
                    //自取
                    mApiService.ordersv2(cartData, "TSPG Pay", mElectronicInvoice, mTaxInvoice, "11", null, null, null, null);
                }
            }
        }

        //付款loading view 顯現
        loadingView.setVisibility(VISIBLE);
    }

    /**
     * Clearing mOrdersId makes the next ORDERSDETAIL reply stop polling instead of asking again.
     */
    View.OnClickListener PayBackBtnEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            mOrdersId = "";
            payloadingView.setVisibility(GONE);
        }
    };
    /**
     * Both fields are reset before payBtnEvt runs, so pay-loading shows again only after the new
     * ORDERS reply.
     */
    View.OnClickListener PayPayBtnEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            //清除訂單編號後重新付款
            mOrdersId = "";
            payloadingView.setVisibility(GONE);
            // Reuses the full submit path, including every row check, with the view of the button
            // that was tapped.
            payBtnEvt.onClick(view);
        }
    };
    /**
     * Chooses the submit routine by mDeliveryMethod. Codes 12 to 16 also need mShopsData, so
     * before the SHOPS reply arrives a tap on those codes does nothing. Codes 11 and 17 need no
     * shop data.
     */
    View.OnClickListener payBtnEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            //付款按鈕按下去
            if (mDeliveryMethod.equals("11")){
                //預售下訂動作
                preOrder();
            }else if(mDeliveryMethod.equals("14") && mShopsData != null){
                //智取櫃下訂動作
                cabinet();
            }else if (mDeliveryMethod.equals("13") && mShopsData != null){
                //到府下訂動作
                homeDelivery();
            }else if (mDeliveryMethod.equals("12") && mShopsData != null) {
                // Code "12" means store pickup by a saved store code.
                store();
            }else if ((mDeliveryMethod.equals("15") || mDeliveryMethod.equals("16")) && mShopsData != null) {
                menuOrder();
            } else if (mDeliveryMethod.equals("17")){
                cartPreOrder();
            }
        }
        // Code "11" submit. mProducts is parsed as one JSON object and wrapped in a one-element
        // array. The same invoice checks as cartPreOrder follow, and then ordersv2 is called with
        // delivery "11" and no delivery objects.
        void preOrder(){
            ArrayList<CheckPayAdapterData> mArrayList = adapter.mArrayList;

            for(int i = 0 ; i < mArrayList.size() ; i++) {
                CheckPayAdapterData data = mArrayList.get(i);
                if (data.type == CheckPayAdapter.ITEM_TYPE_CONTENT_PAY_TYPE && data.select && (data.title.equals("LINE Pay") || data.title.equals("Google Pay") || data.title.equals("街口支付") || data.title.equals("信用卡支付"))) {
                    //訂單商品
                    JSONArray orderData = new JSONArray();
                    // Parsing mProducts as an object fails if it holds an array; the alert then
                    // finishes the activity.
                    JSONObject objData = null;
                    try {
                        objData = new JSONObject(mProducts);
                        orderData.put(objData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                        return;
                    }

                    String mElectronicInvoice = "";
                    String mTaxInvoice = "";
                    for(int j = 0; j < mArrayList.size(); j++){
                        CheckPayAdapterData receiver = mArrayList.get(j);
                        if(receiver.type == CheckPayAdapter.ITEM_TYPE_CONTENT_INVOICE_TYPE && receiver.select && receiver.title.equals("電子發票")) {
                            if (RaiCheckData.isElectronicInvoice(receiver.subTitle) || receiver.subTitle.equals("")) {
                                mElectronicInvoice = receiver.subTitle;
                            } else {
                                RaiAlertDialog.showMessage(mContext, "發票資料錯誤", "請確認電子發票格式");
                                return;
                            }
                        }
                        else if(receiver.type == CheckPayAdapter.ITEM_TYPE_CONTENT_INVOICE_TYPE && receiver.select && receiver.title.equals("紙本發票")) {
                            if (RaiCheckData.istax(receiver.subTitle) || receiver.subTitle.equals("")) {
                                mTaxInvoice = receiver.subTitle;
                            } else {
                                RaiAlertDialog.showMessage(mContext, "發票資料錯誤", "請確認統一編格式");
                                return;
                            }
                        }
                    }

                    if(data.title.equals("LINE Pay")) {
                        //自取
                        mApiService.ordersv2(orderData, "Line Pay", mElectronicInvoice, mTaxInvoice, "11", null, null, null, null);
                    }
                    else if(data.title.equals("Google Pay")) {
                        //自取
                        mApiService.ordersv2(orderData, "Google Pay", mElectronicInvoice, mTaxInvoice, "11", null, null, null, null);
                    }
                    else if(data.title.equals("街口支付")) {
                        //自取
                        mApiService.ordersv2(orderData, "Jkoon Pay", mElectronicInvoice, mTaxInvoice, "11", null, null, null, null);
                    }
                    else if(data.title.equals("信用卡支付")) {
                        //自取
                        mApiService.ordersv2(orderData, "TSPG Pay", mElectronicInvoice, mTaxInvoice, "11", null, null, null, null);
                    }
                }
            }

            //付款loading view 顯現
            loadingView.setVisibility(VISIBLE);
        }
        // Code "14" submit. For the selected payment row, one pass over all rows does four things.
        // It matches the shop whose address equals the 櫃位地址 row, turns the 取貨時間 start into
        // yyyyMMddHHmmss, checks invoices and reads the payer block. Any failed check alerts and
        // returns. The cabinet name and address come from CabinetView using the saved cabinet
        // code, while shop_id is the matched shop's code.
        void cabinet(){
            ArrayList<CheckPayAdapterData> mArrayList = adapter.mArrayList;

            //智取櫃所屬的商店
            JSONObject toCabinetObj = new JSONObject();

            for(int i = 0 ; i < mArrayList.size() ; i++) {
                CheckPayAdapterData data = mArrayList.get(i);
                if (data.type == CheckPayAdapter.ITEM_TYPE_CONTENT_PAY_TYPE && data.select && (data.title.equals("LINE Pay") || data.title.equals("Google Pay") || data.title.equals("街口支付") || data.title.equals("信用卡支付"))) {
                    JSONObject cabinet_delivery = new JSONObject();
                    // The cabinet code saved in cart data is the key for both CabinetView lookups
                    // and becomes the id in cabinet_delivery.
                    String cabinetId = raiCartData.getCabinet();
                    CabinetView cabinetView = new CabinetView();
                    String cabinet_name = cabinetView.getNameByCode(cabinetId);
                    String cabinet_address = cabinetView.getAddressByCode(cabinetId);

                    JSONObject receiverUserObj = new JSONObject();

                    String mPickTime = "";
                    String mElectronicInvoice = "";
                    String mTaxInvoice = "";
                    for(int j = 0; j < mArrayList.size(); j++){
                        CheckPayAdapterData receiver = mArrayList.get(j);
                        // Shops are compared by exact address text. When several share an address
                        // the last one wins, and if the winner has no "code" the order is refused.
                        if(receiver.type == CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE && !receiver.subTitle.equals("") && receiver.title.equals("櫃位地址")) {
                            for(int m = 0; m < mShopsData.length(); m++){
                                try {
                                    JSONObject shopsObj = mShopsData.getJSONObject(m);
                                    if(shopsObj.getString("address").equals(receiver.subTitle)){
                                        toCabinetObj = mShopsData.getJSONObject(m);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(!toCabinetObj.has("code")){
                                RaiAlertDialog.showMessage(mContext, "到櫃取貨", "該櫃位不支援智取櫃功能，請嘗試其他店家。");
                                return;
                            }
                        }
                        else if(receiver.type == CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE && receiver.title.equals("取貨時間")) {
                            // "請稍候" is the placeholder reloadData puts in this row until the TIME
                            // reply changes it to "請選擇". Either text means no time has been picked
                            // yet.
                            if(receiver.subTitle.equals("請稍候")) {
                                RaiAlertDialog.showMessage(mContext, "到櫃取貨", "讀取中請稍候");
                                return;
                            }
                            else if(receiver.subTitle.equals("請選擇")){
                                RaiAlertDialog.showMessage(mContext, "到櫃取貨", "請選擇到櫃取貨時間");
                                return;
                            }
                            // Only the part before "~" is used. It must match "yyyy-MM-dd  HH:mm"
                            // with two spaces, and is re-emitted as yyyyMMddHHmmss: a start of
                            // 10:30 ends in 103000. A mismatch alerts "日期格式錯誤".
                            String receive_time = receiver.subTitle;
                            String timeRangeDelimiter = "~";
                            String []arr = receive_time.split(timeRangeDelimiter);
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            try {
                                mPickTime = simpleDateFormat.format(df.parse(arr[0]));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                RaiAlertDialog.showMessage(mContext, "到櫃取貨", "日期格式錯誤");
                                return;
                            }
                        }
                        else if(receiver.type == CheckPayAdapter.ITEM_TYPE_CONTENT_INVOICE_TYPE && receiver.select && receiver.title.equals("電子發票")) {
                            if (RaiCheckData.isElectronicInvoice(receiver.subTitle) || receiver.subTitle.equals("")) {
                                mElectronicInvoice = receiver.subTitle;
                            } else {
                                RaiAlertDialog.showMessage(mContext, "發票資料錯誤", "請確認電子發票格式");
                                return;
                            }
                        }
                        else if(receiver.type == CheckPayAdapter.ITEM_TYPE_CONTENT_INVOICE_TYPE && receiver.select && receiver.title.equals("紙本發票")) {
                            if (RaiCheckData.istax(receiver.subTitle) || receiver.subTitle.equals("")) {
                                mTaxInvoice = receiver.subTitle;
                            } else {
                                RaiAlertDialog.showMessage(mContext, "發票資料錯誤", "請確認統一編格式");
                                return;
                            }
                        }
                        else if (receiver.title.equals("付款人資訊")) {
                            try {
                                String people_name_String = mArrayList.get(j+1).subTitle;
                                String people_phone_String = mArrayList.get(j+2).subTitle;
                                String people_home_phone_String = mArrayList.get(j+3).subTitle;
                                CheckPayAdapterData people_city = mArrayList.get(j+4);
                                String people_city_String = people_city.spinner2Str;
                                String people_zone_String = people_city.spinner1Str;
                                String people_address_String = mArrayList.get(j+5).subTitle;
                                receiverUserObj.put("name", people_name_String);
                                receiverUserObj.put("phone", people_phone_String);
                                receiverUserObj.put("home_phone", people_home_phone_String);
                                receiverUserObj.put("city", people_city_String);
                                receiverUserObj.put("town", people_zone_String);
                                receiverUserObj.put("address", people_address_String);
                                if(people_name_String.equals("") || people_phone_String.equals("") || people_city_String.equals("") || people_zone_String.equals("") || people_address_String.equals("")){
                                    RaiAlertDialog.showMessage(mContext, "付款人資訊", "資訊不可為空白");
                                    return;
                                }
                                // The home phone, address, city and town are saved in cart data,
                                // so addPeopleInfo and the region builders prefill them next time.
                                raiCartData.setCartUserData(RaiCartData.HOMEPHONE, people_home_phone_String);
                                raiCartData.setCartUserData(RaiCartData.ADDRESS, people_address_String);
                                raiCartData.setCartUserData(RaiCartData.CITY, people_city_String);
                                raiCartData.setCartUserData(RaiCartData.TOWN, people_zone_String);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                                return;
                            }
                        }
                    }

                    // If no shop was matched, toCabinetObj has no "code", getString throws and the
                    // alert finishes the activity. mProducts must parse as an array here.
                    JSONArray orderData;
                    try {
                        cabinet_delivery.put("name", cabinet_name);
                        cabinet_delivery.put("address", cabinet_address);
                        cabinet_delivery.put("id", cabinetId);
                        cabinet_delivery.put("shop_id", toCabinetObj.getString("code"));
                        cabinet_delivery.put("pickup_at", mPickTime);
                        orderData = new JSONArray(mProducts);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                        return;
                    }
                    // The payer object goes in the receiver position and cabinet_delivery in the
                    // cabinet position of ordersv2. The home and store positions stay null.
                    if(data.title.equals("LINE Pay")) {
                        //智取櫃
                        mApiService.ordersv2(orderData, "Line Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, cabinet_delivery, null, null);
                    }
                    else if(data.title.equals("Google Pay")) {
                        //智取櫃
                        mApiService.ordersv2(orderData, "Google Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, cabinet_delivery, null, null);
                    }
                    else if(data.title.equals("街口支付")) {
                        //智取櫃
                        mApiService.ordersv2(orderData, "Jkoon Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, cabinet_delivery, null, null);
                    }
                    else if(data.title.equals("信用卡支付")) {
                        //智取櫃
                        mApiService.ordersv2(orderData, "TSPG Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, cabinet_delivery, null, null);
                    }
                }
            }

            //付款loading view 顯現
            loadingView.setVisibility(VISIBLE);
        }

        // Submit path for delivery 13. The payer block goes into prepareUserObj and the 收貨人 block
        // into receiverUserObj. The two are passed in different argument positions of ordersv2.
        void homeDelivery(){
            // The 取貨時間 branch below only checks the date format and sends nothing from it.
            // mProducts must parse as an array whose elements are all objects, otherwise the alert
            // finishes the activity.
            ArrayList<CheckPayAdapterData> mArrayList = adapter.mArrayList;
            JSONObject toHomeObj = new JSONObject();
            for(int i = 0 ; i < mArrayList.size() ; i++) {
                CheckPayAdapterData data = mArrayList.get(i);
                if (data.type == CheckPayAdapter.ITEM_TYPE_CONTENT_PAY_TYPE && data.select && (data.title.equals("LINE Pay") || data.title.equals("Google Pay") || data.title.equals("街口支付") || data.title.equals("信用卡支付"))) {
                    String cabinetId = raiCartData.getCabinet();
                    CabinetView cabinetView = new CabinetView();
                    cabinetView.getNameByCode(cabinetId);
                    cabinetView.getAddressByCode(cabinetId);

                    JSONObject receiverUserObj = new JSONObject();
                    JSONObject prepareUserObj = new JSONObject();

                    String mElectronicInvoice = "";
                    String mTaxInvoice = "";
                    for(int j = 0; j < mArrayList.size(); j++){
                        CheckPayAdapterData receiver = mArrayList.get(j);
                        // Same shop check as cabinet(): if no shop matching the address row has a
                        // "code", the order stops with an alert.
                        if (receiver.type == CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE && !receiver.subTitle.equals("") && receiver.title.equals("櫃位地址")) {
                            for(int m = 0; m < mShopsData.length(); m++){
                                try {
                                    JSONObject shopsObj = mShopsData.getJSONObject(m);
                                    if(shopsObj.getString("address").equals(receiver.subTitle)){
                                        toHomeObj = mShopsData.getJSONObject(m);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if(!toHomeObj.has("code")){
                                RaiAlertDialog.showMessage(mContext, "到櫃取貨", "該櫃位不支援智取櫃功能，請嘗試其他店家。");
                                return;
                            }
                        } else if (receiver.type == CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE && receiver.title.equals("取貨時間")) {
                            if(receiver.subTitle.equals("請稍候")) {
                                RaiAlertDialog.showMessage(mContext, "到櫃取貨", "讀取中請稍候");
                                return;
                            }
                            else if(receiver.subTitle.equals("請選擇")){
                                RaiAlertDialog.showMessage(mContext, "到櫃取貨", "請選擇到櫃取貨時間");
                                return;
                            }
                            String receive_time = receiver.subTitle;
                            String timeRangeDelimiter = "~";
                            String[] arr = receive_time.split(timeRangeDelimiter);
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            // The formatted result is discarded, so a bad time only blocks the
                            // order and a good one changes nothing sent.
                            try {
                                //只檢查日期格式
                                simpleDateFormat.format(df.parse(arr[0]));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                RaiAlertDialog.showMessage(mContext, "到櫃取貨", "日期格式錯誤");
                                return;
                            }
                        } else if (receiver.type == CheckPayAdapter.ITEM_TYPE_CONTENT_INVOICE_TYPE && receiver.select && receiver.title.equals("電子發票")) {
                            if (RaiCheckData.isElectronicInvoice(receiver.subTitle) || receiver.subTitle.equals("")) {
                                mElectronicInvoice = receiver.subTitle;
                            } else {
                                RaiAlertDialog.showMessage(mContext, "發票資料錯誤", "請確認電子發票格式");
                                return;
                            }
                        } else if (receiver.type == CheckPayAdapter.ITEM_TYPE_CONTENT_INVOICE_TYPE && receiver.select && receiver.title.equals("紙本發票")) {
                            if (RaiCheckData.istax(receiver.subTitle) || receiver.subTitle.equals("")) {
                                mTaxInvoice = receiver.subTitle;
                            } else {
                                RaiAlertDialog.showMessage(mContext, "發票資料錯誤", "請確認統一編格式");
                                return;
                            }
                        } else if (receiver.title.equals("付款人資訊")) {
                            // Payer fields come from rows +1 to +5 after 付款人資訊. Every field except
                            // home phone must be non-empty, and the accepted values are saved in
                            // cart data for prefill.
                            CheckPayAdapterData people_name = mArrayList.get(j+1);
                            String people_name_String = people_name.subTitle;
                            CheckPayAdapterData people_phone = mArrayList.get(j+2);
                            String people_phone_String = people_phone.subTitle;
                            CheckPayAdapterData people_home_phone = mArrayList.get(j+3);
                            String people_home_phone_String = people_home_phone.subTitle;
                            CheckPayAdapterData people_city = mArrayList.get(j+4);
                            String people_city_String = people_city.spinner2Str;
                            String people_zone_String = people_city.spinner1Str;
                            CheckPayAdapterData people_address = mArrayList.get(j+5);
                            String people_address_String = people_address.subTitle;
                            try {
                                prepareUserObj.put("name", people_name_String);
                                prepareUserObj.put("phone", people_phone_String);
                                prepareUserObj.put("home_phone", people_home_phone_String);
                                prepareUserObj.put("city", people_city_String);
                                prepareUserObj.put("town", people_zone_String);
                                prepareUserObj.put("address", people_address_String);
                                if(people_name_String.equals("") || people_phone_String.equals("") || people_city_String.equals("") || people_zone_String.equals("") || people_address_String.equals("")){
                                    RaiAlertDialog.showMessage(mContext, "付款人資訊", "資訊不可為空白");
                                    return;
                                }
                                raiCartData.setCartUserData(RaiCartData.HOMEPHONE, people_home_phone_String);
                                raiCartData.setCartUserData(RaiCartData.ADDRESS, people_address_String);
                                raiCartData.setCartUserData(RaiCartData.CITY, people_city_String);
                                raiCartData.setCartUserData(RaiCartData.TOWN, people_zone_String);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                                return;
                            }
                        }

                        else if (receiver.title.equals("收貨人")) {
                            // Offsets match the order addPeopleInfo builds: 收貨人, 姓名, 手機, 市話, the
                            // 收貨地址 region row, then an untitled address row. All but the home
                            // phone must be filled, and these values are not saved.
                            CheckPayAdapterData people_name = mArrayList.get(j+1);
                            String people_name_String = people_name.subTitle;
                            CheckPayAdapterData people_phone = mArrayList.get(j+2);
                            String people_phone_String = people_phone.subTitle;
                            CheckPayAdapterData people_home_phone = mArrayList.get(j+3);
                            String people_home_phone_String = people_home_phone.subTitle;
                            CheckPayAdapterData people_city = mArrayList.get(j+4);
                            String people_city_String = people_city.spinner2Str;
                            String people_zone_String = people_city.spinner1Str;
                            CheckPayAdapterData people_address = mArrayList.get(j+5);
                            String people_address_String = people_address.subTitle;
                            try {
                                receiverUserObj.put("name", people_name_String);
                                receiverUserObj.put("phone", people_phone_String);
                                receiverUserObj.put("home_phone", people_home_phone_String);
                                receiverUserObj.put("city", people_city_String);
                                receiverUserObj.put("town", people_zone_String);
                                receiverUserObj.put("address", people_address_String);
                                if(people_name_String.equals("") || people_phone_String.equals("") || people_city_String.equals("") || people_zone_String.equals("") || people_address_String.equals("")){
                                    RaiAlertDialog.showMessage(mContext, "收貨人資訊", "資訊不可為空白");
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                                return;
                            }
                        }
                    }

                    JSONArray orderData;
                    try {
                        // Each getJSONObject call throws on a non-object element, and the alert
                        // then stops the order. The loop only checks and changes nothing.
                        orderData = new JSONArray(mProducts);
                        //確認每筆商品都是物件
                        for (int a = 0; a < orderData.length(); a++) {
                            orderData.getJSONObject(a);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                        return;
                    }
                    // The payer object goes in the receiver position and the 收貨人 object in the
                    // home position of ordersv2.
                    if(data.title.equals("LINE Pay")) {
                        mApiService.ordersv2(orderData, "Line Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, prepareUserObj, null, receiverUserObj, null);
                    }
                    else if(data.title.equals("Google Pay")) {
                        mApiService.ordersv2(orderData, "Google Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, prepareUserObj, null, receiverUserObj, null);
                    }
                    else if(data.title.equals("街口支付")) {
                        mApiService.ordersv2(orderData, "Jkoon Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, prepareUserObj, null, receiverUserObj, null);
                    }
                    else if(data.title.equals("信用卡支付")) {
                        mApiService.ordersv2(orderData, "TSPG Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, prepareUserObj, null, receiverUserObj, null);
                    }
                }
            }

            //付款loading view 顯現
            loadingView.setVisibility(VISIBLE);
        }
        // Code "12" submit. The pickup store comes from the saved store code, looked up in
        // mShopsData. toStoreObj gets name, address and id when the 到店取貨 row is reached, and
        // pickup_at from the 取貨時間 row, so it holds those keys only if both rows exist.
        // receiverUserObj is sent empty.
        void store(){
            ArrayList<CheckPayAdapterData> mArrayList = adapter.mArrayList;

            for(int i = 0 ; i < mArrayList.size() ; i++) {
                CheckPayAdapterData data = mArrayList.get(i);
                if (data.type == CheckPayAdapter.ITEM_TYPE_CONTENT_PAY_TYPE && data.select && (data.title.equals("LINE Pay") || data.title.equals("Google Pay") || data.title.equals("街口支付") || data.title.equals("信用卡支付"))) {
                    JSONObject receiverUserObj = new JSONObject();
                    JSONObject toStoreObj = new JSONObject();
                    String cabinetId = raiCartData.getCabinet();
                    //自取的商店
                    JSONObject toCabinetObj = RaiFuncomJsonParse.getStoreJsonByCode(mShopsData, raiCartData.getStore());
                    String cabinet_name;
                    String cabinet_address;
                    try{
                        cabinet_name = toCabinetObj.getString("name");
                        cabinet_address = toCabinetObj.getString("address");
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        cabinet_name = "未知店家";
                        cabinet_address = "";
                    }

                    // Invoice checks are the same as in the other paths: empty text passes, while
                    // bad non-empty text alerts and stops.
                    String mElectronicInvoice = "";
                    String mTaxInvoice = "";
                    for(int j = 0; j < mArrayList.size(); j++){
                        CheckPayAdapterData receiver = mArrayList.get(j);
                        if(receiver.type == CheckPayAdapter.ITEM_TYPE_CONTENT_INVOICE_TYPE && receiver.select && receiver.title.equals("電子發票")) {
                            if (RaiCheckData.isElectronicInvoice(receiver.subTitle) || receiver.subTitle.equals("")) {
                                mElectronicInvoice = receiver.subTitle;
                            } else {
                                RaiAlertDialog.showMessage(mContext, "發票資料錯誤", "請確認電子發票格式");
                                return;
                            }
                        }
                        else if(receiver.type == CheckPayAdapter.ITEM_TYPE_CONTENT_INVOICE_TYPE && receiver.select && receiver.title.equals("紙本發票")) {
                            if (RaiCheckData.istax(receiver.subTitle) || receiver.subTitle.equals("")) {
                                mTaxInvoice = receiver.subTitle;
                            } else {
                                RaiAlertDialog.showMessage(mContext, "發票資料錯誤", "請確認統一編格式");
                                return;
                            }
                        }
                        else if(receiver.title.equals("到店取貨")) {
                            // Fires on the title row that reloadData adds for code 12. The id
                            // stored here is the saved cabinet code read above.
                            try {
                                toStoreObj.put("name", cabinet_name);
                                toStoreObj.put("address", cabinet_address);
                                toStoreObj.put("id", cabinetId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                                return;
                            }
                        }
                        else if (receiver.type == CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE && receiver.title.equals("取貨時間")) {
                            // Same placeholder checks as the cabinet path. The start before "~"
                            // becomes pickup_at in yyyyMMddHHmmss, and a parse or JSON failure
                            // alerts and stops without finishing the activity.
                            if(receiver.subTitle.equals("請稍候")) {
                                RaiAlertDialog.showMessage(mContext, "到店取貨", "讀取中請稍候");
                                return;
                            }
                            else if(receiver.subTitle.equals("請選擇")){
                                RaiAlertDialog.showMessage(mContext, "到店取貨", "請選擇到店取貨時間");
                                return;
                            }
                            String receive_time = receiver.subTitle;
                            String timeRangeDelimiter = "~";
                            String[] arr = receive_time.split(timeRangeDelimiter);
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            try {
                                toStoreObj.put("pickup_at", simpleDateFormat.format(df.parse(arr[0])));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                RaiAlertDialog.showMessage(mContext, "到店取貨", "日期格式錯誤");
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                RaiAlertDialog.showMessage(mContext, "到店取貨", "日期格式錯誤");
                                return;
                            }
                        }
                    }

                    //訂單商品
                    JSONArray orderData;
                    try {
                        orderData = new JSONArray(mProducts);
                        //確認每筆商品都是物件
                        for (int a = 0; a < orderData.length(); a++) {
                            orderData.getJSONObject(a);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                        return;
                    }

                    if(data.title.equals("LINE Pay")) {
                        mApiService.ordersv2(orderData, "Line Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, null, null, toStoreObj);
                    }
                    else if(data.title.equals("Google Pay")) {
                        mApiService.ordersv2(orderData, "Google Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, null, null, toStoreObj);
                    }
                    else if(data.title.equals("街口支付")) {
                        mApiService.ordersv2(orderData, "Jkoon Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, null, null, toStoreObj);
                    }
                    else if(data.title.equals("信用卡支付")) {
                        mApiService.ordersv2(orderData, "TSPG Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, null, null, toStoreObj);
                    }
                }
            }

            //付款loading view 顯現
            loadingView.setVisibility(VISIBLE);
        }

        // Codes "15" and "16" submit through ordersv3. For the selected payment row, one pass over
        // all rows collects the invoices, the payer fields, the pickup store or home recipient,
        // the pickup date and a count per coupon id. receiverAddress then picks a store order or a
        // home order at the end.
        void menuOrder() {
            ArrayList<CheckPayAdapterData> mArrayList = adapter.mArrayList;
            for (int a = 0; a < mArrayList.size(); a++) {
                //type為4為付款方式
                CheckPayAdapterData data = mArrayList.get(a);

                // Finds the selected payment row. The full scan below runs once for that row.
                if (data.type == CheckPayAdapter.ITEM_TYPE_CONTENT_PAY_TYPE && data.select && (data.title.equals("LINE Pay") || data.title.equals("Google Pay") || data.title.equals("街口支付") || data.title.equals("信用卡支付"))) {
                    JSONObject receiverUserObj = new JSONObject();  //付款人資訊
                    JSONObject deliveryObj = new JSONObject();  //出貨店家資訊
                    JSONObject receiverObj = new JSONObject();   //收件人資訊
                    JSONArray productsArr = new JSONArray();
                    JSONArray couponArr = new JSONArray();
                    // Starts as a store order. Reaching the selected 宅配到府 row sets it to false;
                    // the selected 到店取貨 row sets it back to true.
                    Boolean receiverAddress = true;
                    String mElectronicInvoice = "";
                    String mTaxInvoice = "";

                    String mcustomername = "";
                    String mcustomerphone = "";
                    String mcustomerhomephone = "";
                    String mcustomercity = "";
                    String mcustometown = "";
                    String mcustomeradress = "";

                    String mreceivername = "";
                    String mreceiverphone = "";
                    String mreceivercity = "";
                    String mrecivertown = "";
                    String mreceiveradress = "";
                    String receiverID = "";

                    String mArrivetime = "";
                    String mStoreName = "";
                    String mStoreAdress = "";

                    // The branch order below matters: a row matching an earlier test never reaches
                    // a later one.
                    for (int b = 0; b < mArrayList.size(); b++) {
                        CheckPayAdapterData datapay = mArrayList.get(b);
                        if (datapay.type == CheckPayAdapter.ITEM_TYPE_CONTENT_INVOICE_TYPE && datapay.select && datapay.title.equals("電子發票")) {
                            if (RaiCheckData.isElectronicInvoice(datapay.subTitle) || datapay.subTitle.equals("")) {
                                mElectronicInvoice = datapay.subTitle;
                            } else {
                                RaiAlertDialog.showMessage(mContext, "發票資料錯誤", "請確認電子發票格式");
                                return;
                            }
                        } else if (datapay.type == CheckPayAdapter.ITEM_TYPE_CONTENT_INVOICE_TYPE && datapay.select && datapay.title.equals("紙本發票")) {
                            if (RaiCheckData.istax(datapay.subTitle) || datapay.subTitle.equals("")) {
                                mTaxInvoice = datapay.subTitle;
                            } else {
                                RaiAlertDialog.showMessage(mContext, "發票資料錯誤", "請確認統一編格式");
                                return;
                            }
                        } else if (datapay.title.equals("付款人資訊")) {                      //以下為付款人資訊
                            // Unlike the other submit paths, empty payer fields are not rejected
                            // here. Only non-empty name, phone and address replace the ""
                            // defaults, and the city, town and address values go to cart data for
                            // later prefill.
                            CheckPayAdapterData receiver1 = mArrayList.get(b + 1);
                            if (!receiver1.subTitle.equals("")) {
                                mcustomername = receiver1.subTitle;
                            }
                            CheckPayAdapterData receiver2 = mArrayList.get(b + 2);
                            if (!receiver2.subTitle.equals("")) {
                                mcustomerphone = receiver2.subTitle;
                            }
                            CheckPayAdapterData receiver3 = mArrayList.get(b + 3);
                            mcustomerhomephone = receiver3.subTitle;

                            CheckPayAdapterData receiver4 = mArrayList.get(b + 4);
                            if (!receiver4.spinner1Str.equals("") || receiver4.spinner2Str.equals("")) {
                                mcustomercity = receiver4.spinner2Str;
                                mcustometown = receiver4.spinner1Str;

                                raiCartData.setCartUserData(RaiCartData.CITY, mcustomercity);
                                raiCartData.setCartUserData(RaiCartData.TOWN, mcustometown);
                            }
                            CheckPayAdapterData receiver5 = mArrayList.get(b + 5);
                            if (!receiver5.subTitle.equals("")) {
                                mcustomeradress = receiver5.subTitle;
                                raiCartData.setCartUserData(RaiCartData.ADDRESS, mcustomeradress);
                            }
                            try {
                                receiverUserObj.put("name", mcustomername);
                                receiverUserObj.put("phone", mcustomerphone);
                                receiverUserObj.put("home_phone", mcustomerhomephone);
                                receiverUserObj.put("city", mcustomercity);
                                receiverUserObj.put("town", mcustometown);
                                receiverUserObj.put("address", mcustomeradress);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        } else if (datapay.select && datapay.title.equals("到店取貨")) {

                            // Store option chosen. Every row is scanned for 取貨店名 and 店家地址, and
                            // either one left empty stops the order.
                            receiverAddress = true;
                            for (int c = 0; c < mArrayList.size(); c++) {                   //取得商店名稱跟商店地址
                                CheckPayAdapterData receiver6 = mArrayList.get(c);
                                if (receiver6.title.equals("取貨店名")) {
                                    if (!receiver6.subTitle.equals("")) {
                                        mStoreName = receiver6.subTitle;
                                    } else {
                                        RaiAlertDialog.showMessage(mContext, "付款失敗", "資料尚未填寫完成");
                                        return;
                                    }
                                } else if (receiver6.title.equals("店家地址")) {
                                    if (!receiver6.subTitle.equals("")) {
                                        mStoreAdress = receiver6.subTitle;
                                    } else {
                                        RaiAlertDialog.showMessage(mContext, "付款失敗", "資料尚未填寫完成");
                                        return;
                                    }
                                }
                            }

                            // The delivery id is getPhone() of the first store picker entry whose
                            // title equals the chosen store name. It stays "" when none matches.
                            // selectAdapterData must already be built by the SHOPS reply.
                            if (!mStoreName.equals("") && !mStoreAdress.equals("")) {
                                for (int c = 0; c < selectAdapterData.size(); c++) {
                                    SelectRecyclerViewAdapterData selectAdapter = selectAdapterData.get(c);
                                    if (selectAdapter.getTitle().equals(mStoreName)) {
                                        receiverID = selectAdapter.getPhone();
                                        break;
                                    }
                                }
                            }

                            try {   //出貨店家存在JSON裡
                                deliveryObj.put("name", mStoreName);
                                deliveryObj.put("address", mStoreAdress);
                                deliveryObj.put("id", receiverID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                                return;
                            }
                        } else if (datapay.title.equals("取貨時間")) {
                            // The picker writes year-month-day without zero padding, and midnight
                            // is appended. A pick of the third month, fifth day gives "<year>-3-5
                            // 00:00:00".
                            if (datapay.subTitle.equals("")) {
                                RaiAlertDialog.showMessage(mContext, "付款失敗", "資料尚未填寫完成");
                                return;
                            }
                            mArrivetime = datapay.subTitle;
                            mArrivetime += " 00:00:00";
                        }
                        else if(datapay.select && datapay.title.equals("宅配到府"))  //勾選宅配到府
                        {
                            // Home option chosen. Row offsets from 收件人資訊 follow
                            // addShipToHomeAdapterData: +1 is the recipient picker and is skipped,
                            // +2 name, +3 mobile, +4 region, +5 address. Empty name, mobile or
                            // address stops the order.
                            receiverAddress = false;

                            for (int d = 0; d < mArrayList.size(); d++) {      //掃描到收件人的位置
                                CheckPayAdapterData receiver1 = mArrayList.get(d);
                                if (receiver1.title.equals("收件人資訊")) {                      //以下為收件人資訊
                                    CheckPayAdapterData receiver2 = mArrayList.get(d + 2);
                                    if (receiver2.subTitle.equals("")) {
                                        RaiAlertDialog.showMessage(mContext, "付款失敗", "資料尚未填寫完成");
                                        return;
                                    }
                                    mreceivername = receiver2.subTitle;

                                    CheckPayAdapterData receiver3 = mArrayList.get(d + 3);
                                    if (receiver3.subTitle.equals("")) {
                                        RaiAlertDialog.showMessage(mContext, "付款失敗", "資料尚未填寫完成");
                                        return;
                                    }
                                    mreceiverphone = receiver3.subTitle;

                                    CheckPayAdapterData receiver4 = mArrayList.get(d + 4);
                                    if (receiver4.spinner1Str.equals("") && !receiver4.spinner2Str.equals("")) {
                                        RaiAlertDialog.showMessage(mContext, "付款失敗", "資料尚未填寫完成");
                                        return;
                                    }
                                    mreceivercity = receiver4.spinner2Str;
                                    mrecivertown = receiver4.spinner1Str;

                                    CheckPayAdapterData receiver6 = mArrayList.get(d + 5);
                                    if (receiver6.subTitle.equals("")) {
                                        RaiAlertDialog.showMessage(mContext, "付款失敗", "資料尚未填寫完成");
                                        return;
                                    }
                                    mreceiveradress = receiver6.subTitle;
                                }
                            }
                            try {
                                receiverObj.put("name", mreceivername);
                                receiverObj.put("phone", mreceiverphone);
                                // home_phone carries the mobile number, since the recipient block
                                // has no separate home phone row.
                                receiverObj.put("home_phone", mreceiverphone);
                                receiverObj.put("city", mreceivercity);
                                receiverObj.put("town", mrecivertown);
                                receiverObj.put("address", mreceiveradress);
                                if (mreceivername.equals("") || mreceiverphone.equals("") || mreceivercity.equals("") || mrecivertown.equals("") || mreceiveradress.equals("")) {
                                    RaiAlertDialog.showMessage(mContext, "收貨人資訊", "資訊不可為空白");
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                                return;
                            }
                        }
                        else if (datapay.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_COUPON_ITEM_TYPE) {
                            //統計每張優惠卷的使用張數
                            int couponId = datapay.couponData.getId();
                            // Each coupon row adds one use of its id to couponArr. Rows with ids
                            // 5, 5 and 8 give [{count 2, id 5}, {count 1, id 8}].
                            JSONObject couponObj = null;
                            int couponIndex = -1;
                            for (int c = 0; c < couponArr.length(); c++) {
                                try {
                                    JSONObject tmpCoupon = couponArr.getJSONObject(c);
                                    if (tmpCoupon.getInt("id") == couponId) {
                                        couponObj = tmpCoupon;
                                        couponIndex = c;
                                        break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // An id already seen has its count raised in place. A new id is
                            // appended with count 1.
                            if (couponIndex != -1) {
                                int couponCount = couponObj.optInt("count") + 1;
                                try {
                                    couponObj.put("count", couponCount);
                                    couponArr.put(couponIndex, couponObj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                JSONObject newCoupon = new JSONObject();
                                try {
                                    newCoupon.put("count", 1);
                                    newCoupon.put("id", couponId);
                                    couponArr.put(newCoupon);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                        }
                    }

                    //到店只要輸出店名跟取貨時間，宅配輸出收件人
                    if(receiverAddress){
                        // Store order. If a day limit is set and today plus that many days falls
                        // after takeStopTime, the activity ends with "取貨時間錯誤". With a 3-day limit
                        // and a stop time two days away, the order is refused. If takeStopTime
                        // fails to parse, the check is skipped.
                        Date date = new Date();
                        Calendar now = Calendar.getInstance();
                        now.setTime(date);
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date sDate = df.parse(takeStopTime);
                            if(!mLimitBuyAfterTakeDay.equals("") ){
                                now.add(Calendar.DATE, Integer.parseInt(mLimitBuyAfterTakeDay));
                                if( now.getTime().getTime() > sDate.getTime()){
                                    RaiAlertDialog.showMessageAndFinish(mContext, "取貨時間錯誤", "", (Activity) mContext);
                                    return;
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject objData1 = new JSONObject(mProducts);
                            // "7" is the delivery_method_id that addShipAdapterData treats as
                            // store pickup.
                            objData1.put("delivery_method", "7");
                            productsArr.put(objData1);
                            deliveryObj.put("pickup_at", mArrivetime);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                            return;
                        }
                        // The code is rewritten before sending so reloadPayOverData shows the
                        // store summary for this order.
                        mDeliveryMethod = "15";
                        if (data.title.equals("LINE Pay")) {
                            mApiService.ordersv3(productsArr, "Line Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, mArrivetime, null, deliveryObj, couponArr);
                        } else if (data.title.equals("Google Pay")) {
                            mApiService.ordersv3(productsArr, "Google Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, mArrivetime, null, deliveryObj, couponArr);
                        } else if (data.title.equals("街口支付")) {
                            mApiService.ordersv3(productsArr, "Jkoon Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, mArrivetime, null, deliveryObj, couponArr);
                        } else if (data.title.equals("信用卡支付")) {
                            mApiService.ordersv3(productsArr, "TSPG Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, mArrivetime, null, deliveryObj, couponArr);
                        }
                    }
                    else{
                        // Home order. The product takes the delivery_method_id of the first
                        // deliveryData entry whose type_name contains "宅配". If none matches, no
                        // delivery_method is set on it.
                        try{
                            JSONObject objData1 = new JSONObject(mProducts);
                            for(int i = 0 ; i < deliveryData.length() ; i++){
                                JSONObject tmp_obj = deliveryData.getJSONObject(i);
                                String tmp_str = tmp_obj.getString("type_name");
                                if(tmp_str.contains("宅配")){
                                    objData1.put("delivery_method", tmp_obj.getString("delivery_method_id"));
                                    break;
                                }
                            }
                            productsArr.put(objData1);
                        }catch(JSONException e) {
                            e.printStackTrace();
                            RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                            return;
                        }
                        // The time slot is sent as mTakeStartTime, because home orders have no
                        // picked pickup date.
                        mDeliveryMethod = "16";
                        if (data.title.equals("LINE Pay")) {
                            mApiService.ordersv3(productsArr, "Line Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, mTakeStartTime, receiverObj, null, couponArr);
                        } else if (data.title.equals("Google Pay")) {
                            mApiService.ordersv3(productsArr, "Google Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, mTakeStartTime, receiverObj, null, couponArr);
                        } else if (data.title.equals("街口支付")) {
                            mApiService.ordersv3(productsArr, "Jkoon Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, mTakeStartTime, receiverObj, null, couponArr);
                        } else if (data.title.equals("信用卡支付")) {
                            mApiService.ordersv3(productsArr, "TSPG Pay", mElectronicInvoice, mTaxInvoice, mDeliveryMethod, receiverUserObj, mTakeStartTime, receiverObj, null, couponArr);
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds the 配送方式 section for code 15 from deliveryData. Id 7 offers store pickup,
     * preselected; ids 1 to 3 offer home delivery, not selected. With home only, the nine-row fare
     * and recipient block is added directly. When store pickup exists, the five-row store block is
     * added instead. These row counts are what the add and remove helpers later assume.
     */
    public void addShipAdapterData(MeUserData data, ArrayList<CheckPayAdapterData> array){
        array.add(new CheckPayAdapterData("配送方式"));

        // A bad entry is skipped through its caught exception, so a partly malformed list still
        // yields the options it can read.
        Boolean hasStore = false;
        Boolean hasHome = false;
        for(int i = 0 ; i < deliveryData.length() ; i++){
            try {
                JSONObject tmp_obj = deliveryData.getJSONObject(i);
                int tmp_int = tmp_obj.getInt("delivery_method_id");
                if (tmp_int == 7) {
                    hasStore = true;
                }
                else if(tmp_int == 1 || tmp_int == 2 || tmp_int == 3){
                    hasHome = true;
                }
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }
        if(hasStore){
            array.add(new CheckPayAdapterData("到店取貨", true,
                    CheckPayAdapterData.ShipMethod.store));
        }
        if(hasHome){
            array.add(new CheckPayAdapterData("宅配到府", false, CheckPayAdapterData.ShipMethod.home));
        }
        // With neither option, only the section title is added before returning.
        if(!hasStore){
            if(hasHome){
                array.add(new CheckPayAdapterData("運費"));
                CheckPayAdapterData fareData = new CheckPayAdapterData("宅配", getShipFee()+"元","");
                fareData.setSelectNoneAction();
                array.add(fareData);
                array.add(new CheckPayAdapterData("收件人資訊"));
                CheckPayAdapterData shipData = new CheckPayAdapterData("選擇收件人");
                shipData.setSelectReceiver();
                array.add(shipData);
                array.add(new CheckPayAdapterData("姓名", data.getName(), "請輸入"));
                array.add(new CheckPayAdapterData("手機", data.getPhone(), "請輸入"));

                // Saved cart city and town take priority over the profile. The town list comes
                // from RaiAddress for that city, and the city list is the key set of its JSON
                // object.
                String cityName = raiCartData.getCartUserData(RaiCartData.CITY);
                String townName = raiCartData.getCartUserData(RaiCartData.TOWN);
                RaiAddress raiAddress = new RaiAddress();
                JSONObject objJson;
                objJson = raiAddress.getJsonObj();
                JSONArray subarrList = raiAddress.getSubArray(data.city);
                if(!cityName.equals("")){
                    subarrList = raiAddress.getSubArray(cityName);
                }
                ArrayList<String> list = new ArrayList<String>();
                ArrayList<String> item = new ArrayList<String>();
                Iterator<String> iterators = objJson.keys();
                while(iterators.hasNext()){
                    list.add(iterators.next());
                }
                for(int j = 0 ; j < subarrList.length() ; j++){
                    try {
                        item.add((String) subarrList.get(j));
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }
                }

                CheckPayAdapterData spinData;
                if(cityName.equals("")){
                    spinData = new CheckPayAdapterData("郵寄區域", "", item, list,
                            data.town, data.city, false);
                }
                else{
                    spinData = new CheckPayAdapterData("郵寄區域", "", item, list,
                            townName, cityName, false);
                }
                array.add(spinData);
                array.add(new CheckPayAdapterData("郵寄地址", data.getAddress(), "請輸入"));
                CheckPayAdapterData shiptData = new CheckPayAdapterData("儲存收件人資料");
                shiptData.setSaveContacter();
                array.add(shiptData);
            }
            return;
        }
        else if((hasStore && !hasHome) || (hasStore && hasHome)){
            // Store block in the order later code depends on: 取貨店址 title, 取貨店名, 店家地址, the
            // day-limit notice, and the 取貨時間 date row.
            array.add(new CheckPayAdapterData("取貨店址"));

            CheckPayAdapterData storeData = new CheckPayAdapterData("取貨店名", "", "請選擇");
            storeData.setSelectStore();
            array.add(storeData);

            CheckPayAdapterData stData = new CheckPayAdapterData("店家地址", "", "請選擇");
            stData.setSelectStore();
            array.add(stData);

            // The notice reads the limitTakeDay text as-is, so an empty value leaves a gap in the
            // sentence.
            String string = "請於取貨時間起" + limitTakeDay + "天內取貨";
            array.add(new CheckPayAdapterData(string));

            CheckPayAdapterData shiptsData = new CheckPayAdapterData("取貨時間", "", "請選擇");
            shiptsData.type = CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_PICKUP_DATE_TYPE;
            array.add(shiptsData);
        }
    }

    //選擇到店取貨時加入取貨店家欄位，position 為 -1 時移除
    public void addShipToStoreAdapterData(int position){
        // With -1, this removes the five-row store block found by its 取貨店址 title and first drops
        // the invoice pickup notice if one exists. Otherwise it inserts the block right after
        // position unless one is already present. It then adds the notice when paper invoice is
        // selected and no notice exists, and removes the fee detail row, since pickup has no fee.
        try {
            new MeUserData(new JSONObject(mUserData.getUserData()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<CheckPayAdapterData> array = adapter.mArrayList;

        if(position == -1){
            int tmp_int_1 = -1; //發票提示位置
            int tmp_int_2 = -1; //取貨店址位置
            boolean hasPerson = false;
            for(int i = 0 ; i < array.size() ; i++){
                CheckPayAdapterData tmp = array.get(i);
                if(tmp.title.equals("取貨店址")){
                    tmp_int_2 = i;
                }
                if(tmp.title.equals("發票領取，請到實體店列印發票")){
                    hasPerson = true;
                }
                if(tmp.title.equals("發票開立")){
                    // The notice belongs three rows below 發票開立, right after the 電子發票 and 紙本發票 rows
                    // that addReceiptAdapterData adds.
                    tmp_int_1 = i+3;
                }
            }
            if(tmp_int_2 != -1){
                if(hasPerson){
                    array.remove(tmp_int_1);
                }
                // Removal goes from the highest index down, so each remaining index still points
                // at its intended row.
                array.remove(tmp_int_2 + 4);
                array.remove(tmp_int_2 + 3);
                array.remove(tmp_int_2 + 2);
                array.remove(tmp_int_2 + 1);
                array.remove(tmp_int_2);
            }
        }else{
            boolean tmp_bool = false;
            boolean mRecyStatus = false;
            boolean hasNotice = false;
            int pay = -1;
            for(int i = 0 ; i < array.size() ; i++){
                CheckPayAdapterData tmp = array.get(i);
                if (tmp.title.equals("取貨店址")) {
                    tmp_bool = true;
                }
                if(tmp.title.equals("紙本發票") && tmp.select){
                    mRecyStatus = true;
                }
                if(tmp.title.equals("發票領取，請到實體店列印發票")){
                    hasNotice = true;
                }
                if(tmp.title.equals("發票開立")){
                    pay = i+3;
                }
            }
            // The block is added only once. Offsets +1 to +5 keep the order that
            // selectViewListener and menuOrder read.
            if (!tmp_bool) {
                array.add(position + 1, new CheckPayAdapterData("取貨店址"));
                CheckPayAdapterData storeData = new CheckPayAdapterData("取貨店名", "", "請選擇");
                storeData.setSelectStore();
                array.add(position + 2, storeData);
                CheckPayAdapterData stData = new CheckPayAdapterData("店家地址", "", "請選擇");
                stData.setSelectStore();
                array.add(position + 3, stData);
                array.add(position + 4, new CheckPayAdapterData("請於取貨時間起" + limitTakeDay + "天內取貨"));
                CheckPayAdapterData shiptsData = new CheckPayAdapterData("取貨時間", "", "請選擇");
                shiptsData.type = CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_PICKUP_DATE_TYPE;
                array.add(position + 5, shiptsData);
                // pay was computed before the five new rows went in, so it moves by 5 when it lies
                // past position. With 發票開立 at 20 and position 10, pay is 23 and the notice goes in
                // at 28.
                if(mRecyStatus && !hasNotice){
                    array.add(pay > position ? pay + 5 : pay, new CheckPayAdapterData("發票領取，請到實體店列印發票"));
                }
            }

            // Drops the no-action fee row from the order details, since store pickup carries no
            // shipping fee.
            for(int i = 0 ; i < array.size() ; i++) {
                CheckPayAdapterData tmp = array.get(i);
                if (tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_NONE_TYPE && tmp.title == "運費") {
                    array.remove(i);
                }
            }

        }
    }

    //選擇宅配到府時加入收件人欄位，position 為 -1 時移除
    public void addShipToHomeAdapterData(int position){
        // With -1, this removes the nine-row home block that starts at the 運費 title. Otherwise it
        // inserts the block after position unless it exists. The block holds the fare title, fee,
        // 收件人資訊, recipient picker, name, mobile, region, address and the save button, and the
        // order details then get a fresh fee row. The profile must parse, since name, mobile and
        // address are read from it.
        MeUserData userdata = null;
        try {
            userdata = new MeUserData(new JSONObject(mUserData.getUserData()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<CheckPayAdapterData> array = adapter.mArrayList;
        if(position == -1){
            int a = -1;
            for(int i = 0 ; i < array.size() ; i++){
                CheckPayAdapterData tmp = array.get(i);
                if (tmp.title.equals("運費") && tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE) {
                    a = i;
                    break;
                }
            }

            if(a != -1){
                // Deletes from the block's last row back to its first: with the title at 12, rows
                // 20 down to 12 go.
                int num = 9;
                for(int i = 0 ; i < num ; i++){
                    array.remove(a+num-1-i);
                }
            }
            return;
        }

        // A 運費 title already present means the block exists, so nothing is added twice.
        for(int i = 0 ; i < array.size() ; i++){
            CheckPayAdapterData tmp = array.get(i);
            if (tmp.title.equals("運費") && tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE) {
                return;
            }
        }

        array.add(position + 1, new CheckPayAdapterData("運費"));
        CheckPayAdapterData feeData = new CheckPayAdapterData("宅配", getShipFee()+"元","");
        feeData.setSelectNoneAction();
        array.add(position + 2, feeData);
        array.add(position + 3, new CheckPayAdapterData("收件人資訊"));
        CheckPayAdapterData shipData = new CheckPayAdapterData("選擇收件人");
        shipData.setSelectReceiver();
        array.add(position + 4, shipData);
        array.add(position + 5, new CheckPayAdapterData("姓名", userdata.getName(), "請輸入"));
        array.add(position + 6, new CheckPayAdapterData("手機", userdata.getPhone(), "請輸入"));


        // Region prefill works as in the other builders: saved cart city and town first, else the
        // profile's.
        String cityName = raiCartData.getCartUserData(RaiCartData.CITY);
        String townName = raiCartData.getCartUserData(RaiCartData.TOWN);
        RaiAddress raiAddress = new RaiAddress();
        JSONObject objJson;
        objJson = raiAddress.getJsonObj();
        JSONArray subarrList = raiAddress.getSubArray(userdata.city);
        if(!cityName.equals("")){
            subarrList = raiAddress.getSubArray(cityName);
        }
        ArrayList<String> list = new ArrayList<String>();
        ArrayList<String> item = new ArrayList<String>();
        Iterator<String> iterators = objJson.keys();
        while(iterators.hasNext()){
            list.add(iterators.next());
        }
        for(int j = 0 ; j < subarrList.length() ; j++){
            try {
                item.add((String) subarrList.get(j));
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }
        CheckPayAdapterData tmp;
        if(cityName.equals("")){
            tmp = new CheckPayAdapterData("郵寄區域", "", item, list,
                    userdata.town, userdata.city, false);
        }
        else{
            tmp = new CheckPayAdapterData("郵寄區域", "", item, list,
                    townName, cityName, false);
        }
        array.add(position + 7, tmp);

        array.add(position + 8, new CheckPayAdapterData("郵寄地址", userdata.getAddress(), "請輸入"));
        CheckPayAdapterData shiptData = new CheckPayAdapterData("儲存收件人資料");
        shiptData.setSaveContacter();
        array.add(position + 9, shiptData);
        // The fee row goes two rows below 結帳明細 (title, then item line), or one further when a 優惠
        // line exists. With 結帳明細 at 30, the row goes in at 32, or at 33 with a discount line.
        int c = -1;
        for(int i = 0 ; i < array.size() ; i++){
            CheckPayAdapterData tmp1 = array.get(i);
            if(tmp1.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_NONE_TYPE && tmp1.title == "運費"){
                array.remove(i);
            }
            if(tmp1.type == CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE&&tmp1.title=="結帳明細"){
                c = i+2;
            }
            if(tmp1.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_NONE_TYPE&&tmp1.title=="優惠"){
                c = c+1;
            }
        }

        CheckPayAdapterData fareData = new CheckPayAdapterData("運費", ""+getShipFee(),"");
        fareData.setSelectNoneAction();
        array.add(c, fareData);
    }

    //選擇紙本發票且到店取貨時加入發票領取提示，position 為 -1 時移除
    public void addReceiptShipAdapterData(int position){
        // With -1, this removes the first pickup invoice notice. Otherwise position is only
        // compared with -1. The notice goes three rows below 發票開立 when the 到店取貨 option is selected
        // and no notice exists yet, and an existing notice is removed when that option is not
        // selected.
        try {
            new MeUserData(new JSONObject(mUserData.getUserData()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<CheckPayAdapterData> array = adapter.mArrayList;
        if(position == -1){
            int a = -1;
            for(int i = 0 ; i < array.size() ; i++){
                CheckPayAdapterData tmp = array.get(i);
                if(tmp.title.equals("發票領取，請到實體店列印發票")){
                    a = i;
                    break;
                }
            }
            if(a != -1){
                array.remove(a);
            }
        }
        else{
            // check tracks the store option, hasNotice and noticeLine track an existing notice,
            // and a is the insertion index under the invoice rows.
            boolean check = false;
            boolean hasNotice = false;
            int noticeLine = -1;
            int a = -1;
            for(int i = 0 ; i < array.size() ; i++){
                CheckPayAdapterData tmp = array.get(i);
                if(tmp.title.equals("到店取貨") && tmp.select){
                    check = true;
                }
                if(tmp.title.equals("發票領取，請到實體店列印發票")){
                    noticeLine = i;
                    hasNotice = true;
                }

                if(tmp.title.equals("發票開立")){
                    a = i+3;
                }
            }

            if(check){
                if(hasNotice){
                    return;
                }
                array.add(a, new CheckPayAdapterData("發票領取，請到實體店列印發票"));
            }
            else if(hasNotice){
                array.remove(noticeLine);
            }
        }
    }

    private void addPayUserInfo(MeUserData data, ArrayList<CheckPayAdapterData> array){
    }

    /**
     * Clears the row list and rebuilds it for mDeliveryMethod, then sets the bottom total.
     * Sections are appended in a fixed order that the validators and listeners read by title and
     * offset. Codes 11, 15 and 17 notify the adapter on the UI thread; 12, 13 and 14 do not notify
     * here. setData, or setModelData for code 17, must run first.
     */
    public void reloadData(){
        MeUserData data = null;
        try {
            data = new MeUserData(new JSONObject(mUserData.getUserData()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<CheckPayAdapterData> array = adapter.mArrayList;
        array.clear();
        if(mDeliveryMethod.equals("11")){
            mUserData.saveOrder(count, itemId, itemName, itemSn, price, itemUrl);
            // Integer division sets the group count: 7 units at mPMoq 3 show 2 groups. The item
            // row carries the group price, price*mPMoq.
            array.add(new CheckPayAdapterData("選購商品(共"+count/mPMoq+"組)"));
            array.add(new CheckPayAdapterData( 1, itemUrl,
                    itemId, itemName, itemSn,
                    count/mPMoq, price*mPMoq+""));

            addPaymentMethodAdapterData(data, array);   //付款方式
            addReceiptAdapterData(data, array);     //發票

            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    mRefreshLayout.setRefreshing(false);    //結束轉圈圈
                }
            });
            // The total comes from the adapter's rows after they are rebuilt, so it reflects
            // exactly the items listed above.
            mTotalPriceInt = adapter.getTotalPrice();
            mTotalPrice.setText("$ "+adapter.getTotalPrice());
        }
        else if(mDeliveryMethod.equals("12")){
            addPaymentMethodAdapterData(data, array);   //付款方式
            addReceiptAdapterData(data, array);     //發票
            addPayUserInfo(data, array);
            CheckPayAdapterData title = new CheckPayAdapterData("到店取貨");
            array.add(title);
            // The store is found by its saved code. If the name is missing, "未知店家" is shown and
            // the address stays empty.
            String toShopStr = raiCartData.getStore();
            JSONObject tmp_obj = RaiFuncomJsonParse.getStoreJsonByCode(mShopsData, toShopStr);
            String cabinet_name;
            String cabinet_address = "";
            try{
                cabinet_name = tmp_obj.getString("name");
                cabinet_address = tmp_obj.getString("address");
            }
            catch (JSONException e) {
                e.printStackTrace();
                cabinet_name = "未知店家";
            }
            CheckPayAdapterData storeName = new CheckPayAdapterData("取貨店名", cabinet_name);
            storeName.type = CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE;
            array.add(storeName);
            CheckPayAdapterData storeAddress = new CheckPayAdapterData("店家地址",cabinet_address );
            storeAddress.type = CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE;
            array.add(storeAddress);
            // "請稍候" stays until the TIME reply changes it to "請選擇". The submit paths treat both as
            // no time chosen.
            CheckPayAdapterData storeTime = new CheckPayAdapterData("取貨時間", "請稍候");
            storeTime.type = CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE;
            array.add(storeTime);
            CheckPayAdapterData storeText = new CheckPayAdapterData("到店取貨須知", "1.訂單與取貨時間成立後，恕無法再變更。\n" +
                    "2.超過預定取貨時間60分鐘以上提領者，訂購人需自付鮮度、品質下降之責與本超市無關。恕無法接受退換貨。\n3" +
                    ".到店取貨訂購人之商品、發票請當場核對清楚。離開賣場後金額、數量、商品不符合之客訴，恕不受理。\n4" +
                    ".貨品完成備貨將以APP通知訂購人。");
            storeText.type = CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_DESCRIPTION;
            array.add(storeText);
            // The cabinet price text must be an integer, or parseInt throws. The same value is
            // stored, shown, and placed at the top as the first row.
            mTotalPriceInt = Integer.parseInt(raiCartData.getToCabinetPrice());
            mTotalPrice.setText("$ " + raiCartData.getToCabinetPrice());
            CheckPayAdapterData toCabTotal = new CheckPayAdapterData("消費金額", "$" + raiCartData.getToCabinetPrice() );
            toCabTotal.type = CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE;
            // Insert at index 0 so the amount row sits above everything built before it.
            array.add(0, toCabTotal);
        }
        else if(mDeliveryMethod.equals("13")){
            addPaymentMethodAdapterData(data, array);   //付款方式
            addReceiptAdapterData(data, array);     //發票
            addPayUserInfo(data, array);
            // The 收貨人 block added here is the one homeDelivery reads at offsets +1 to +5.
            addPeopleInfo(data, array);     //收貨人資料
            mTotalPriceInt = Integer.parseInt(raiCartData.getToCabinetPrice());
            mTotalPrice.setText("$ " + raiCartData.getToCabinetPrice());
            CheckPayAdapterData toCabTotal = new CheckPayAdapterData("消費金額", "$" + raiCartData.getToCabinetPrice() );
            toCabTotal.type = CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE;
            array.add(0, toCabTotal);
        }
        else if(mDeliveryMethod.equals("14")){
            addPaymentMethodAdapterData(data, array);   //付款方式
            addReceiptAdapterData(data, array);     //發票
            addPayUserInfo(data, array);
            CheckPayAdapterData title = new CheckPayAdapterData("到櫃取貨");
            array.add(title);
            String tmp_str = raiCartData.getCabinet();

            // The cabinet name and address come from CabinetView using the saved cabinet code. The
            // 櫃位地址 row is the one cabinet() matches against shop addresses.
            CabinetView cv = new CabinetView();
            String cabinet_name = cv.getNameByCode(tmp_str);
            String cabinet_address = cv.getAddressByCode(tmp_str);
            CheckPayAdapterData storeName = new CheckPayAdapterData("智取櫃櫃位", cabinet_name);
            storeName.type = CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE;
            array.add(storeName);
            CheckPayAdapterData storeAddress = new CheckPayAdapterData("櫃位地址", cabinet_address);
            storeAddress.type = CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE;
            array.add(storeAddress);
            CheckPayAdapterData storeTime = new CheckPayAdapterData("取貨時間", "請稍候");
            storeTime.type = CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE;
            array.add(storeTime);
            CheckPayAdapterData storeText = new CheckPayAdapterData("到櫃取貨須知", "1.訂單與取貨時間成立後，恕無法再變更。\n" +
                    "2.超過預定取貨時間60分鐘以上提領者，訂購人需自付鮮度、品質下降之責與本超市無關。恕無法接受退換貨。\n3" +
                    ".到店取貨訂購人之商品、發票請當場核對清楚。離開賣場後金額、數量、商品不符合之客訴，恕不受理。\n4" +
                    ".貨品完成備貨將以APP通知訂購人。");
            storeText.type = CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_DESCRIPTION;
            array.add(storeText);
            CheckPayAdapterData toCabTotal = new CheckPayAdapterData("消費金額", "$" + raiCartData.getToCabinetPrice() );
            toCabTotal.type = CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE;
            array.add(0, toCabTotal);

            mTotalPriceInt = Integer.parseInt(""+raiCartData.getToCabinetPrice());
            mTotalPrice.setText("$ "+raiCartData.getToCabinetPrice());
        }

        else if(mDeliveryMethod.equals("15")){
            // Code 15 section order: item, coupons, payment, shipping, invoice, then order
            // details. setCouponItemData and addShipToHomeAdapterData rely on this order.
            mUserData.saveOrder(count, itemId, itemName, itemSn, price, itemUrl);
            array.add(new CheckPayAdapterData("選購商品(共"+count/mPMoq+"組)"));
            array.add(new CheckPayAdapterData( 1, itemUrl,
                    itemId, itemName, itemSn,
                    count/mPMoq, price*mPMoq +""));
            addCouponItemAdapterData(data, array);      //優惠卷
            addPaymentMethodAdapterData(data, array);   //付款方式
            addPayUserInfo(data, array);
            addShipAdapterData(data, array);    //配送方式
            addReceiptAdapterData(data, array);     //發票
            addOrderDetailAdapterData(array);   //結帳明細

            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    mRefreshLayout.setRefreshing(false);    //結束轉圈圈
                }
            });

            // Same option scan as addShipAdapterData, used to decide whether the shown total
            // includes a fee.
            Boolean hasStore = false;
            Boolean hasHome = false;
            for(int i = 0 ; i < deliveryData.length() ; i++){
                try {
                    JSONObject tmp_obj = deliveryData.getJSONObject(i);
                    int tmp_int = tmp_obj.getInt("delivery_method_id");
                    if (tmp_int == 7) {
                        hasStore = true;
                    }

                    if(tmp_int == 1 || tmp_int == 2 || tmp_int == 3){
                        hasHome = true;
                    }
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }
            }
            // Only with home delivery alone is the fee added to the shown total, and
            // mTotalPriceInt keeps the item sum. Items of 500 with a fee of 80 show "$ 580" while
            // 500 is stored.
            if(!hasStore && hasHome){
                mTotalPriceInt = adapter.getTotalPrice();
                int mTotalPriceStr = adapter.getTotalPrice()+getShipFee();
                mTotalPrice.setText("$ "+mTotalPriceStr);
            }
            else{
                mTotalPriceInt = adapter.getTotalPrice();
                mTotalPrice.setText("$ "+adapter.getTotalPrice());
            }
        }
        // 購物車的下訂
        else if (mDeliveryMethod.equals("17")) {

            // getItemCount is called before getCount is read, and getTotalPrice before getPrice,
            // matching how the view model is used here.
            mViewModel.getItemCount();
            array.add(new CheckPayAdapterData("選購商品(共" + mViewModel.getCount() + "組)"));

            // Only selected entries with a non-null object become item rows. Their price comes
            // from the cart data controller.
            for (int i = 0 ; i < mViewModel.getMData().size() ; ++i) {
                CartItemData cartItem = mViewModel.getMData().get(i);
                if(cartItem.getObj() != null) {
                    if (cartItem.getSelect()) {
                        String coverURL = CartNewDataController.Companion.getShared().getCover(cartItem.getObj());
                        String title = cartItem.getTitle();
                        String funNumber = cartItem.getFunNumber();
                        String id = CartNewDataController.Companion.getShared().getId(cartItem.getObj());
                        int count = cartItem.getCount();
                        int price = CartNewDataController.Companion.getShared().getItemPrice(cartItem.getObj());

                        array.add(new CheckPayAdapterData( 1, coverURL,
                                id, title, funNumber,
                                count, price+""));
                    }
                }
            }

            addPaymentMethodAdapterData(data, array);   //付款方式
            addReceiptAdapterData(data, array);     //發票
            // Each detail line reads "x<count>" and then count times unit price: 3 at 40 shows
            // "x3" followed by 120.
            array.add(new CheckPayAdapterData("結帳明細"));
            for(int i = 0 ; i < mViewModel.getMData().size() ; i++) {
                CartItemData cartItem = mViewModel.getMData().get(i);
                if (cartItem.getObj() != null) {
                    if(cartItem.getSelect()) {
                        String cartTitile = cartItem.getTitle();
                        int cartCount = cartItem.getCount();
                        int price = CartNewDataController.Companion.getShared().getItemPrice(cartItem.getObj());
                        CheckPayAdapterData orderData = new CheckPayAdapterData(cartTitile, "x" + String.valueOf(cartCount) + "     " + String.valueOf(price * cartCount), "");
                        orderData.setSelectNoneAction();
                        array.add(orderData);
                    }
                }
            }

            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    mRefreshLayout.setRefreshing(false);    //結束轉圈圈
                }
            });


            //最下方的顯示總價
            mViewModel.getTotalPrice();
            // The view model's price text must be an integer, or parseInt throws.
            mTotalPriceInt = Integer.parseInt(mViewModel.getPrice());
            mTotalPrice.setText("$ " + mTotalPriceInt);
        }
    }

    /**
     * The first payment row starts selected, so a freshly built list always has a payment choice
     * that the submit paths accept.
     */
    public void addPaymentMethodAdapterData(MeUserData data, ArrayList<CheckPayAdapterData> array){
        array.add(new CheckPayAdapterData("付款方式"));
        array.add(new CheckPayAdapterData("LINE Pay", true, CheckPayAdapterData.PaymentMethod.linepay));
        array.add(new CheckPayAdapterData("Google Pay", false, CheckPayAdapterData.PaymentMethod.googlepay));
        array.add(new CheckPayAdapterData("街口支付", false, CheckPayAdapterData.PaymentMethod.jkoonpay));
        array.add(new CheckPayAdapterData("信用卡支付", false, CheckPayAdapterData.PaymentMethod.tspgpay));
    }

    /**
     * The e-invoice row starts selected and is prefilled with the profile barcode when there is
     * one. A null profile or an empty barcode leaves it "". The paper row starts empty and
     * unselected.
     */
    public void addReceiptAdapterData(MeUserData data, ArrayList<CheckPayAdapterData> array){
        array.add(new CheckPayAdapterData("發票開立"));
        CheckPayAdapterData cellphone;
        if(data == null || data.getCellphoneBarcode().equals("")){
            cellphone = new CheckPayAdapterData("電子發票", "", true, CheckPayAdapterData.ReceiptType.digit);
        }
        else{
            cellphone = new CheckPayAdapterData("電子發票", data.getCellphoneBarcode(), true, CheckPayAdapterData.ReceiptType.digit);
        }
        cellphone.subTitleHint = "/xxxxxxxx";
        array.add(cellphone);
        CheckPayAdapterData paper = new CheckPayAdapterData("紙本發票", "", false, CheckPayAdapterData.ReceiptType.paper);
        paper.subTitleHint = "請填寫統一編號";
        array.add(paper);
    }

    /**
     * The item line shows groups (count/mPMoq) but the amount is price*count. With count 6, mPMoq
     * 3 and price 50 it reads "x2" and 300. A fee line follows only when home delivery is the sole
     * option.
     */
    public void addOrderDetailAdapterData(ArrayList<CheckPayAdapterData> array){
        array.add(new CheckPayAdapterData("結帳明細"));
        CheckPayAdapterData orderData = new CheckPayAdapterData(itemName, "x"+String.valueOf(count/mPMoq)+"     "+String.valueOf(price*count), "");
        orderData.setSelectNoneAction();
        array.add(orderData);
        Boolean hasStore = false;
        Boolean hasHome = false;
        for(int i = 0 ; i < deliveryData.length() ; i++) {
            try {
                JSONObject tmp_obj = deliveryData.getJSONObject(i);
                if (tmp_obj.getInt("delivery_method_id") == 7) {
                    hasStore = true;
                }

                if(tmp_obj.getInt("delivery_method_id") == 1 || tmp_obj.getInt("delivery_method_id") == 2 || tmp_obj.getInt("delivery_method_id") == 3){
                    hasHome = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(!hasStore){
            if(hasHome){
                CheckPayAdapterData shipData2 = new CheckPayAdapterData("運費", getShipFee()+"", "");
                shipData2.setSelectNoneAction();
                array.add(shipData2);
            }
        }
    }

    /**
     * The title and an icon row. Tapping the icon opens the coupon list, and setCouponItemData
     * later inserts chosen coupons at the icon's index.
     */
    public void addCouponItemAdapterData(MeUserData data, ArrayList<CheckPayAdapterData> array){
        array.add(new CheckPayAdapterData("優惠卷"));
        CheckPayAdapterData mCoupon = new CheckPayAdapterData("");
        mCoupon.setCouponIcon();
        array.add(mCoupon);
    }

    /**
     * Builds six rows in the order homeDelivery reads: title, name, mobile, optional home phone,
     * the 收貨地址 region row, then an untitled address row. With no saved city, the region comes from
     * the profile and the address row starts empty.
     */
    private void addPeopleInfo(MeUserData data, ArrayList<CheckPayAdapterData> array){
        array.add(new CheckPayAdapterData("收貨人"));
        array.add(new CheckPayAdapterData("姓名", data.getName(), "請輸入姓名"));
        array.add(new CheckPayAdapterData("手機", mUserData.getUserPhoneNumber(), "請輸入手機"));
        CheckPayAdapterData temp = new CheckPayAdapterData("市話(可不填)", "", "請輸入市話");
        // Home phone is prefilled from cart data saved by an earlier submit.
        temp.subTitle = raiCartData.getCartUserData(RaiCartData.HOMEPHONE);
        array.add(temp);
        String cityName = raiCartData.getCartUserData(RaiCartData.CITY);                                   //城市
        String townName = raiCartData.getCartUserData(RaiCartData.TOWN);                                   //市區
        String cAddress = raiCartData.getCartUserData(RaiCartData.ADDRESS);
        RaiAddress raiAddress = new RaiAddress();
        JSONObject objJson;
        objJson = raiAddress.getJsonObj();
        JSONArray subarrList = raiAddress.getSubArray(data.city);
        if(!cityName.equals("")){
            subarrList = raiAddress.getSubArray(cityName);
        }
        ArrayList<String> list = new ArrayList<String>();                   //城市清單
        ArrayList<String> item = new ArrayList<String>();                   //市區清單
        Iterator<String> iterators = objJson.keys();
        while(iterators.hasNext()){
            list.add(iterators.next());
        }
        for(int j = 0 ; j < subarrList.length() ; j++){
            try {
                item.add((String) subarrList.get(j));
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }
        // The untitled row after the region row holds the street address, and homeDelivery reads
        // it at offset +5.
        CheckPayAdapterData spinData;
        if(cityName.equals("")){
            spinData = new CheckPayAdapterData("收貨地址", "", item, list,
                    data.town, data.city, false);
            array.add(spinData);
            array.add(new CheckPayAdapterData("", "", ""));
        }
        else{
            spinData = new CheckPayAdapterData("收貨地址", "", item, list,
                    townName, cityName, false);
            array.add(spinData);
            array.add(new CheckPayAdapterData("", cAddress, "請輸入地址"));
        }
    }

    private void addCreditCardInfo(int pos){
        MeUserData data = null;
        try {
            data = new MeUserData(new JSONObject(mUserData.getUserData()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<CheckPayAdapterData> array = adapter.mArrayList;
        if(pos == -1){
            int a = -1;
            for(int i = 0 ; i < array.size() ; i++){
                CheckPayAdapterData tmp = array.get(i);
                if(tmp.title.equals("信用卡資料")){
                    a = i;
                    break;
                }
            }
            if(a != -1){
                array.remove(a+3);
                array.remove(a+2);
                array.remove(a+1);
                array.remove(a);
            }
            return;
        }
        else{
            for(int i = 0 ; i < array.size() ; i++){
                CheckPayAdapterData tmp = array.get(i);
                if(tmp.title.equals("信用卡資料")){
                    return;
                }
            }
        }
        array.add(pos+1, new CheckPayAdapterData("信用卡資料"));

        array.add(pos+2, new CheckPayAdapterData("信用卡卡號", data.getCardCardNumber(), "請輸入"));
        CheckPayAdapterData shipData = new CheckPayAdapterData("卡片有效期", data.getCardCardMonth(), "請選擇");
        array.add(pos+3, shipData);
        CheckPayAdapterData spinData = new CheckPayAdapterData("卡片背面3碼", data.getCardCardCode(), "請輸入");
        array.add(pos+4, spinData);

    }

    /**
     * Stores everything the code 11, 15 and 16 builders need. limitTmp becomes takeStopTime,
     * limTake becomes limitTakeDay, and startTmp and EndTmp become the order window fields. Call
     * it before reloadData; deliveryData and delivery are used without null checks.
     */
    public void setData(int mCount, String mItemId, String mItemName, String mItemSn, int mPrice, String mItemUrl, String products, String pOrdersId,
                        String takStartTime, String itlimitBuyAfterTakeDay, JSONArray deliveryData, JSONArray delivery ,String limitTmp, String limTake,
                        String startTmp, String EndTmp){
        count = mCount;
        itemId = mItemId;
        itemName = mItemName;
        itemSn = mItemSn;
        price = mPrice;
        itemUrl = mItemUrl;
        mProducts = products;
        mPOrdersId = pOrdersId;
        mTakeStartTime = takStartTime;
        mLimitBuyAfterTakeDay = itlimitBuyAfterTakeDay;

        this.deliveryData = deliveryData;
        orderDelivery = delivery;

        takeStopTime = limitTmp;
        limitTakeDay = limTake;
        canOrderStartTime = startTmp;
        canOrderStopTime = EndTmp;
    }

    /**
     * Supplies the cart view model used by code "17" building, submit and summary.
     */
    public void setModelData(CartlistItemViewModel viewModel) {
        mViewModel = viewModel;
    }

    /**
     * Replaces the rows with the completion summary and hides the pay bar, starting with an empty
     * row. Codes 11, 15 and 16 show the single item, the pickup method and the amount. Codes 12 to
     * 14 go through showOver once per view. Code 17 lists the selected cart items. Recommendations
     * follow in each case.
     */
    public void reloadPayOverData(){
        //顯示付款完成資料
        ((Activity) mContext).setTitle("付款成功");
        mPayBtnView.setVisibility(GONE);
        ArrayList<CheckPayAdapterData> array = adapter.mArrayList;
        array.clear();
        // The first summary row is built with the no-argument constructor.
        array.add(new CheckPayAdapterData());
        if(mDeliveryMethod.equals("11")){
            array.add(new CheckPayAdapterData("選購商品(共"+count/mPMoq+"組)"));
            array.add(new CheckPayAdapterData(1, itemUrl, itemId,
                    itemName, itemSn, count/mPMoq, price*mPMoq+""));
            array.add(new CheckPayAdapterData("取貨方式","到店取貨"));
            // The second 取貨方式 row is built with an int, the adapter total taken at this point of
            // rebuilding.
            array.add(new CheckPayAdapterData("取貨方式", adapter.getTotalPrice()));    //總金額
            CheckPayAdapterData recommendTitle = new CheckPayAdapterData("推薦商品");
            recommendTitle.setCenter();
            array.add(recommendTitle);
            for(int a = 0 ; a < mIsPreBuyList.size() ; a++){
                CommodityAdapterData data = mIsPreBuyList.get(a);
                array.add(new CheckPayAdapterData(data));
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    mRefreshLayout.setRefreshing(false);    //結束轉圈圈
                }
            });
        }
        else if (mDeliveryMethod.equals("12")) {
            // Shared guard: once any of codes 12, 13 or 14 has shown its summary, repeat success
            // replies do nothing here.
            if (misok) return;
            misok = true;
            JSONArray pArray = raiCartData.ToShopData();
            showOver(array, pArray);
        }
        else if (mDeliveryMethod.equals("13")) {
            if (misok) return;
            misok = true;
            JSONArray pArray = raiCartData.HomeDeliveryData();
            showOver(array, pArray);
        }
        else if (mDeliveryMethod.equals("14")){
            if (misok) return;
            misok = true;
            JSONArray pArray = raiCartData.ToCabinetData();
            showOver(array, pArray);
        }
        else if(mDeliveryMethod.equals("15")){
            array.add(new CheckPayAdapterData("選購商品(共"+count/mPMoq+"組)"));
            array.add(new CheckPayAdapterData(1, itemUrl, itemId,
                    itemName, itemSn, count/mPMoq, price*mPMoq+""));
            array.add(new CheckPayAdapterData("取貨方式","到店取貨"));
            array.add(new CheckPayAdapterData("取貨方式", adapter.getTotalPrice()));    //總金額
            CheckPayAdapterData recommendTitle = new CheckPayAdapterData("推薦商品");
            recommendTitle.setCenter();
            array.add(recommendTitle);
            for(int a = 0 ; a < mIsPreBuyList.size() ; a++){
                CommodityAdapterData data = mIsPreBuyList.get(a);
                array.add(new CheckPayAdapterData(data));
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    mRefreshLayout.setRefreshing(false);    //結束轉圈圈
                }
            });
        }
        else if(mDeliveryMethod.equals("16")){
            array.add(new CheckPayAdapterData("選購商品(共"+count/mPMoq+"組)"));
            array.add(new CheckPayAdapterData(1, itemUrl, itemId,
                    itemName, itemSn, count/mPMoq, price*mPMoq+""));
            array.add(new CheckPayAdapterData("取貨方式","宅配到府"));
            array.add(new CheckPayAdapterData("取貨方式", adapter.getTotalPrice()));    //總金額
            CheckPayAdapterData recommendTitle = new CheckPayAdapterData("推薦商品");
            recommendTitle.setCenter();
            array.add(recommendTitle);
            for(int a = 0 ; a < mIsPreBuyList.size() ; a++){
                CommodityAdapterData data = mIsPreBuyList.get(a);
                array.add(new CheckPayAdapterData(data));
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    mRefreshLayout.setRefreshing(false);    //結束轉圈圈
                }
            });
        } else if (mDeliveryMethod.equals("17")) {

            // updateData is called before the selected items are read, so the summary reflects the
            // view model's current data.
            mViewModel.updateData();
            for (int i = 0; i < mViewModel.getMData().size(); i++) {
                CartItemData cartItem = mViewModel.getMData().get(i);
                if (cartItem.getObj() != null) {
                    if (cartItem.getSelect()) {
                        String coverURL = CartNewDataController.Companion.getShared().getCover(cartItem.getObj());
                        String title = cartItem.getTitle();
                        String funNumber = cartItem.getFunNumber();
                        String id = CartNewDataController.Companion.getShared().getId(cartItem.getObj());
                        int count = cartItem.getCount();
                        int price = CartNewDataController.Companion.getShared().getItemPrice(cartItem.getObj());

                        array.add(new CheckPayAdapterData(1, coverURL,
                                id, title, funNumber,
                                count, price + ""));
                    }
                }
            }

            // Code 17 shows store pickup as the method and, unlike the other codes, no amount row.
            array.add(new CheckPayAdapterData("取貨方式","到店取貨"));
            CheckPayAdapterData recommendTitle = new CheckPayAdapterData("推薦商品");
            recommendTitle.setCenter();
            array.add(recommendTitle);
            for(int a = 0 ; a < mIsPreBuyList.size() ; a++){
                CommodityAdapterData data = mIsPreBuyList.get(a);
                array.add(new CheckPayAdapterData(data));
            }

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    mRefreshLayout.setRefreshing(false);    //結束轉圈圈
                }
            });
        }
    }

    /**
     * Builds the summary for codes 12 to 14 from saved cart entries shaped {count, objData}. Each
     * unit price is priceDeal times getMoq, and counts and amounts are summed. An entry with two
     * at 100 and one with one at 50 give 3 groups and 250; with mTotalPriceInt 310, the 運費 row
     * shows 60. Malformed entries are skipped.
     */
    private void showOver(ArrayList<CheckPayAdapterData> array, JSONArray pArray) {
        CheckPayAdapterData orderData = new CheckPayAdapterData("選購商品(共 組)");
        array.add(orderData);
        int totalCount = 0;
        int totalPrice = 0;
        for (int j = 0; j < pArray.length(); j++) {                                          //訂單商品資訊
            try {
                JSONObject pobj = pArray.getJSONObject(j);
                int count = pobj.getInt("count");
                JSONObject orderObj = pobj.getJSONObject("objData");
                // priceDeal must return integer text, or parseInt throws NumberFormatException,
                // which the JSONException catch does not handle.
                int price = Integer.parseInt(RaiFuncomJsonParse.priceDeal(orderObj)) * RaiFuncomJsonParse.getMoq(orderObj);
                CheckPayAdapterData itemAdapterData = new CheckPayAdapterData(1, RaiFuncomJsonParse.geImageUrl(orderObj),
                        itemId, RaiFuncomJsonParse.getTitle(orderObj), itemSn, count, price + "");
                totalCount +=count;
                totalPrice += price*count;
                array.add(itemAdapterData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The header was added first with a placeholder so it stays at the top. Its title is
        // completed once the count is known.
        orderData.title = "選購商品(共" + totalCount + "組)";
        if(mDeliveryMethod.equals("14")){
            CheckPayAdapterData methodData = new CheckPayAdapterData("取貨方式", "到櫃取貨");
            array.add(methodData);
        }
        else if(mDeliveryMethod.equals("13")){
            CheckPayAdapterData methodData = new CheckPayAdapterData("取貨方式", "宅配運送");
            array.add(methodData);
        }
        else if(mDeliveryMethod.equals("12")){
            CheckPayAdapterData methodData = new CheckPayAdapterData("取貨方式", "到店取貨");
            array.add(methodData);
        }

        // The fee is what is left of the recorded total after item prices.
        CheckPayAdapterData totalData = new CheckPayAdapterData("運費", mTotalPriceInt-totalPrice);
        array.add(totalData);
        totalData = new CheckPayAdapterData("總計", mTotalPriceInt);
        array.add(totalData);

        CheckPayAdapterData recommendTitle = new CheckPayAdapterData("推薦商品");
        recommendTitle.setCenter();
        array.add(recommendTitle);
        for(int a = 0 ; a < mIsPreBuyList.size() ; a++){
            CommodityAdapterData data = mIsPreBuyList.get(a);
            array.add(new CheckPayAdapterData(data));
        }

        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                mRefreshLayout.setRefreshing(false);    //結束轉圈圈

                setListViewPos(0);
            }
        });
        // The cart is cleared only after its saved entries have been read into the summary.
        clearCart();
    }

    /**
     * Clears saved cart data by the label for each delivery code. Code 11 clears nothing. Codes 12
     * to 14 clear only when mShopsData is set.
     */
    private void clearCart() {
        //依取貨方式清除購物車
        if (mDeliveryMethod.equals("11")){
        }else if(mDeliveryMethod.equals("14") && mShopsData != null){
            raiCartData.clearCart("智取櫃");
        }else if (mDeliveryMethod.equals("13") && mShopsData != null){
            raiCartData.clearCart("宅配運送");
        }else if (mDeliveryMethod.equals("12") && mShopsData != null) {
            raiCartData.clearCart("到店取貨");
        }

    }

    /**
     * Adds a vertical gap below rows and above the first row, with no side insets.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mSpace;
        public SpaceItemDecoration(int space) {
            this.mSpace = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = 0;
            outRect.right = 0;
            int position = parent.getChildAdapterPosition(view);
            // No-action rows get no bottom gap, so consecutive detail lines sit together.
            if(parent.getAdapter().getItemViewType(position) == CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_NONE_TYPE){
                outRect.bottom = 0;
            }
            else{
                outRect.bottom = mSpace;
            }
            // Only the first adapter position gets the top gap.
            if(parent.getChildAdapterPosition(view) == 0){
                outRect.top = mSpace;
            }
        }
    }

    /**
     * Copies the chosen store's title and subtitle into the two rows after the 取貨店址 title, 取貨店名
     * and 店家地址, then hides the overlay. The index i is into selectAdapterData, which includes
     * group title entries. menuOrder later matches the stored name back to this list.
     */
    AdapterView.OnItemClickListener selectViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            SelectRecyclerViewAdapterData data = selectAdapterData.get(i);
            ArrayList<CheckPayAdapterData> array = adapter.mArrayList;
            int insertIndex = -1;
            for(int j = 0 ; j < array.size() ; j++){
                CheckPayAdapterData tmp = array.get(j);
                if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE && tmp.title.equals("取貨店址")){
                    insertIndex = j+1;
                    break;
                }
            }
            if(insertIndex != -1){
                CheckPayAdapterData tmp = array.get(insertIndex);
                tmp.subTitle = data.getTitle();
                array.set(insertIndex, tmp);

                CheckPayAdapterData tmp1 = array.get(insertIndex+1);
                tmp1.subTitle = data.getSubtitle();
                array.set(insertIndex+1, tmp1);


                adapter.notifyDataSetChanged();
            }
            mSelectRecyclerView.setVisibility(View.GONE);
        }
    };
    /**
     * Fills four consecutive rows, starting two below 收件人資訊, with the saved recipient. The
     * region row also gets a town list rebuilt for the saved city so that both spinners agree.
     */
    AdapterView.OnItemClickListener receiverViewListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The saved list is read again here. It must be in the same order as the list given to
            // the picker's adapter, so that i points at the tapped entry.
            SelectRecyclerViewAdapterData data = ReceiverInfoData.Companion.getShared().
                    getArrayListFromLocalData().get(i);
            ArrayList<CheckPayAdapterData> array = adapter.mArrayList;
            int insertIndex = -1;
            for(int j = 0 ; j < array.size() ; j++){
                CheckPayAdapterData tmp = array.get(j);
                if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE && tmp.title.equals("收件人資訊")){
                    insertIndex = j+2;
                    break;
                }
            }
            if(insertIndex != -1){
                CheckPayAdapterData tmp = array.get(insertIndex);
                tmp.subTitle = data.getTitle();
                array.set(insertIndex, tmp);

                CheckPayAdapterData tmp1 = array.get(insertIndex+1);
                tmp1.subTitle = data.getPhone();
                array.set(insertIndex+1, tmp1);

                String cityName = data.getCity();
                String townName = data.getZone();
                RaiAddress raiAddress = new RaiAddress();
                JSONObject objJson;
                objJson = raiAddress.getJsonObj();
                JSONArray subarrList = raiAddress.getSubArray(cityName);
                ArrayList<String> list = new ArrayList<String>();
                ArrayList<String> item = new ArrayList<String>();
                Iterator<String> iterators = objJson.keys();
                while(iterators.hasNext()){
                    list.add(iterators.next());
                }
                for(int j = 0 ; j < subarrList.length() ; j++){
                    try {
                        item.add((String) subarrList.get(j));
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The region row gets its city, a town list rebuilt for that city, and the town,
                // so both spinners show a consistent pair.
                CheckPayAdapterData spinData = array.get(insertIndex+2);
                spinData.spinner2Str = cityName;
                spinData.spinner1arr = item;
                spinData.spinner1Str = townName;
                array.set(insertIndex+2, spinData);

                CheckPayAdapterData tmp2 = array.get(insertIndex+3);
                tmp2.subTitle = data.getSubtitle();
                array.set(insertIndex+3, tmp2);

                adapter.notifyDataSetChanged();
            }
            mSelectRecyclerView.setVisibility(View.GONE);
        }
    };
    /**
     * Responds only to a tap on the panel's own mView: it hides the panel and writes the selected
     * title into every 取貨時間 TITLE_SUBTITLE row.
     */
    View.OnClickListener timeSelectviewEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == mTimeSelectview.mView){
                mTimeSelectview.setVisibility(GONE);
                ArrayList<CheckPayAdapterData> array = adapter.mArrayList;
                for (int i = 0 ; i < array.size() ; i++){
                    CheckPayAdapterData tmp = array.get(i);
                    if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE && tmp.title.equals("取貨時間")){
                        tmp.subTitle = mTimeSelectview.getSelectTitle();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Handles taps on list rows by row type and ends with a notify so selection changes are drawn.
     * A second tap that comes too quickly is dropped before any row is read.
     */
    AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (RaiUtils.isFastDoubleClick()) {   // 快速連點時忽略第二次點擊
                return;
            }
            CheckPayAdapterData tmp = adapter.mArrayList.get(i);
            // Any row of this type opens the time panel, not only 取貨時間; the panel writes back only
            // to 取貨時間 rows.
            if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE){     //select store call out date
                mTimeSelectview.setVisibility(VISIBLE);
            }
            else if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_INVOICE_TYPE){
                // Invoice rows are single-select. Choosing e-invoice removes the pickup notice,
                // while choosing paper asks addReceiptShipAdapterData to add it if store pickup is
                // selected.
                for(int a = 0 ; a < adapter.mArrayList.size() ; a++){
                    CheckPayAdapterData temp = adapter.mArrayList.get(a);
                    if(temp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_INVOICE_TYPE){
                        temp.select = false;
                    }
                }
                tmp.select = true;
                if(tmp.receiptType == CheckPayAdapterData.ReceiptType.digit){
                    addReceiptShipAdapterData(-1);
                }
                else{
                    addReceiptShipAdapterData(i);
                }
            }
            else if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_PAY_TYPE){
                // Payment rows are single-select. The submit paths act only on the one row left
                // selected.
                for(int a = 0 ; a < adapter.mArrayList.size() ; a++){
                    CheckPayAdapterData temp = adapter.mArrayList.get(a);
                    if(temp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_PAY_TYPE){
                        temp.select = false;
                    }
                }
                tmp.select = true;
            }

            else if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_PREBUY){
                // Opens the product page with the item's JSON text and finishes this screen.
                CommodityAdapterData data = tmp.mCommodityAdapterData;
                Intent intent = new Intent(mContext, CommodityViewItemsActivity.class);
                intent.putExtra("obj", data.getObjStr());
                mContext.startActivity(intent);
                ((Activity)mContext).finish();
            }
            else if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHIP_METHOD_TYPE){
                // Shipping options are single-select. Store removes the home block, then inserts
                // the store block after i+1, the home option row that addShipAdapterData places
                // after store. Home inserts its block after i and then removes the store block by
                // title.
                for(int a = 0 ; a < adapter.mArrayList.size() ; a++){
                    CheckPayAdapterData temp = adapter.mArrayList.get(a);
                    if(temp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHIP_METHOD_TYPE){
                        temp.select = false;
                    }
                }
                tmp.select = true;

                int mCouponTotal = 0;
                if(tmp.shipMethod == CheckPayAdapterData.ShipMethod.store){
                    addShipToHomeAdapterData(-1);
                    addShipToStoreAdapterData(i+1);
                }
                else{
                    addShipToHomeAdapterData(i);
                    addShipToStoreAdapterData(-1);
                }
                for (int j = 0; j < adapter.mArrayList.size(); j++) {
                    CheckPayAdapterData data = adapter.mArrayList.get(j);
                    if (data.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_COUPON_ITEM_TYPE)
                        mCouponTotal += data.couponData.getAmt();
                }
                // Shown total is the adapter total minus every coupon row's amount, plus the fee
                // for home delivery: 500 with a 50 coupon and an 80 fee shows "$ 530".
                int totalTemp;
                totalTemp = adapter.getTotalPrice()-mCouponTotal;
                String resultData;
                if(tmp.shipMethod == CheckPayAdapterData.ShipMethod.home){
                    resultData = "" + (totalTemp + getShipFee());
                }
                else{
                    resultData = "" + totalTemp;
                }
                mTotalPrice.setText("$ " + resultData);
            }

            else if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SINGLE_SELECT_TYPE){
                // A toggle row. When turned on, it copies the region from 收件人資訊 +4 into row i+1
                // and the address from +5 into row i+2.
                tmp.select = !tmp.select;
                MeUserData data = null;
                try {
                    data = new MeUserData(new JSONObject(mUserData.getUserData()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayList<CheckPayAdapterData> array = adapter.mArrayList;
                if(tmp.select){
                    int pos = -1;
                    for(int k = 0 ; k < array.size() ; k++){
                        CheckPayAdapterData tmp1 = array.get(k);
                        if(tmp1.title.equals("收件人資訊")){
                            pos = k;
                            break;
                        }
                    }
                    // Nothing is copied when no 收件人資訊 row exists.
                    if(pos != -1){
                        CheckPayAdapterData d1 = array.get(i+1);
                        CheckPayAdapterData d2 = array.get(pos+4);
                        d1.spinner2arr = d2.spinner2arr;
                        d1.spinner1arr = d2.spinner1arr;
                        d1.spinner2Str = d2.spinner2Str;
                        d1.spinner1Str = d2.spinner1Str;
                        data.receiptCity = d1.spinner2Str;
                        data.receiptTown = d1.spinner1Str;

                        CheckPayAdapterData dAddress1 = array.get(pos+5);
                        CheckPayAdapterData dAddress2 = array.get(i + 2);
                        dAddress2.subTitle = dAddress1.subTitle;
                        data.receiptAddress = dAddress2.subTitle;
                    }
                }
            }
            else if (tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SELECT_RECEIVER_TYPE){
                // The context is set before the saved recipients are read, then the overlay opens
                // with those entries and a slide-up animation.
                ReceiverInfoData.Companion.getShared().setContext(mContext);
                ArrayList<SelectRecyclerViewAdapterData> adapterDatas = ReceiverInfoData.Companion.getShared().getArrayListFromLocalData();

                ReceiverAdapter myRecyclerViewAdapter = new ReceiverAdapter((Activity)mContext, false);
                myRecyclerViewAdapter.setMData(adapterDatas);
                myRecyclerViewAdapter.setOnItemClickListener(receiverViewListener);
                mSelectRecyclerView.setReceiverData(myRecyclerViewAdapter);
                mSelectRecyclerView.setVisibility(View.VISIBLE);
                mSelectRecyclerView.startAnimation(AnimationUtils.loadAnimation(((Activity)mContext), R.anim.slid_up));
            }
            else if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SELECT_STORE_TYPE){
                // Store picker overlay backed by selectAdapterData, which is null until the SHOPS
                // reply has been handled.
                SelectRecyclerViewAdapter myRecyclerViewAdapter = new SelectRecyclerViewAdapter((Activity)mContext);
                myRecyclerViewAdapter.setMData(selectAdapterData);
                myRecyclerViewAdapter.setOnItemClickListener(selectViewListener);
                mSelectRecyclerView.setAdapter(myRecyclerViewAdapter);
                mSelectRecyclerView.setVisibility(View.VISIBLE);
                mSelectRecyclerView.startAnimation(AnimationUtils.loadAnimation(((Activity)mContext), R.anim.slid_up));
            }
            else if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_COUPON_ICON_TYPE){
                // Passes the current item total so the coupon list can judge coupons against it.
                mInterface.showCouponList(adapter.getTotalPrice());
            }
            else if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_COUPON_ITEM_TYPE){
                // Removing a coupon informs the interface, drops the row, re-sums the remaining
                // coupons and rebuilds the 優惠 line two rows below 結帳明細. Remaining coupons of 30
                // and 20 give "-50", and none leaves no line.
                ArrayList<CheckPayAdapterData> array = adapter.mArrayList;
                CheckPayAdapterData temp = array.get(i);
                mInterface.cancelSelectCouponData(temp);
                array.remove(i);

                int mCouponTotal = 0;
                int postionTemp = -1;
                for (int j = 0; j < array.size(); j++) {
                    CheckPayAdapterData data_coupon = array.get(j);
                    if (data_coupon.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_COUPON_ITEM_TYPE)
                        mCouponTotal += data_coupon.couponData.getAmt();
                    if(data_coupon.type == CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE&&data_coupon.title=="結帳明細"){
                        postionTemp = j+2;
                    }
                    if(data_coupon.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_NONE_TYPE&&data_coupon.title=="優惠"){
                        array.remove(j);
                    }
                }

                if(mCouponTotal != 0){
                    CheckPayAdapterData data_coupon = new CheckPayAdapterData("優惠","-"+mCouponTotal,"");
                    data_coupon.setSelectNoneAction();
                    array.add(postionTemp, data_coupon);
                }
            }
            else if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SAME_AS_PAYER_TYPE){
                // A toggle row. Turning it on removes the six rows after it (picker, name, mobile,
                // region, address, save), highest index first. Turning it off puts them back with
                // empty name and mobile and the saved region and address.
                tmp.select = !tmp.select;
                ArrayList<CheckPayAdapterData> array = adapter.mArrayList;
                if(tmp.select){
                    array.remove(i+6);
                    array.remove(i+5);
                    array.remove(i+4);
                    array.remove(i+3);
                    array.remove(i+2);

                    array.remove(i+1);
                }
                else{
                    // The profile supplies the city only when cart data has no saved city.
                    MeUserData data = null;
                    try {
                        data = new MeUserData(new JSONObject(mUserData.getUserData()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CheckPayAdapterData tmp1 = new CheckPayAdapterData("選擇收件人");
                    tmp1.setSelectReceiver();
                    array.add(i+1, tmp1);
                    array.add(i+2, new CheckPayAdapterData("姓名", "", "請輸入"));
                    array.add(i+3, new CheckPayAdapterData("手機", "", "請輸入"));

                    String cityName = raiCartData.getCartUserData(RaiCartData.CITY);
                    String townName = raiCartData.getCartUserData(RaiCartData.TOWN);
                    RaiAddress raiAddress = new RaiAddress();
                    JSONObject objJson;
                    objJson = raiAddress.getJsonObj();
                    JSONArray subarrList = raiAddress.getSubArray(data.city);
                    if(!cityName.equals("")){
                        subarrList = raiAddress.getSubArray(cityName);
                    }
                    ArrayList<String> list = new ArrayList<String>();
                    ArrayList<String> item = new ArrayList<String>();
                    Iterator<String> iterators = objJson.keys();
                    while(iterators.hasNext()){
                        list.add(iterators.next());
                    }
                    for(int j = 0 ; j < subarrList.length() ; j++){
                        try {
                            item.add((String) subarrList.get(j));
                        }
                        catch(JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    CheckPayAdapterData tmp2;
                    if(cityName.equals("")){
                        tmp2 = new CheckPayAdapterData("郵寄區域", "", item, list,
                                data.town, data.city, false);
                    }
                    else{
                        tmp2 = new CheckPayAdapterData("郵寄區域", "",item, list,
                                townName, cityName, false);
                    }
                    array.add(i+4, tmp2);
                    String address = raiCartData.getCartUserData(RaiCartData.ADDRESS);
                    if(address.equals("")){
                        array.add(i+5, new CheckPayAdapterData("郵寄地址", "", "請輸入"));
                    }
                    else{
                        array.add(i+5, new CheckPayAdapterData("郵寄地址", address, "請輸入"));
                    }

                    CheckPayAdapterData shiptData = new CheckPayAdapterData("儲存收件人資料");
                    shiptData.setSaveContacter();
                    array.add(i+6, shiptData);
                }
            }
            else if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_PICKUP_DATE_TYPE){
                // Opens a date picker starting today. The latest date is takeStopTime. With a day
                // limit, the earliest date is today plus the limit when that lies between the
                // start and stop times, otherwise the start time. Start in 2 days, stop in 10,
                // limit 3 gives today+3; limit 1 gives the start. With no limit, no minimum is
                // set.
                final CheckPayAdapterData selectData = tmp;

                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int m, int day) {
                        // DatePicker months count from zero, hence m+1. The stored text is
                        // unpadded, which menuOrder then extends with " 00:00:00".
                        int month = m+1;
                        selectData.subTitle = year+"-"+month+"-"+day;
                        adapter.notifyDataSetChanged();
                    }
                }, gregorianCalendar.get(Calendar.YEAR), gregorianCalendar.get(Calendar.MONTH), gregorianCalendar.get(Calendar.DAY_OF_MONTH));
                Date date = new Date();
                Calendar now = Calendar.getInstance();
                now.setTime(date);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date sDate = df.parse(mTakeStartTime);
                    Date sDate1 = df.parse(takeStopTime);
                    if(!mLimitBuyAfterTakeDay.equals("") ){
                        now.add(Calendar.DATE, Integer.parseInt(mLimitBuyAfterTakeDay)); //按天值加

                        if( now.getTime().getTime() > sDate.getTime()){
                            if(sDate1.getTime() > now.getTime().getTime()){
                                datePickerDialog.getDatePicker().setMinDate(now.getTimeInMillis());
                            }
                            else{
                                datePickerDialog.getDatePicker().setMinDate(sDate.getTime());
                            }
                        }
                        else{
                            datePickerDialog.getDatePicker().setMinDate(sDate.getTime());
                        }
                    }
                    // Either date failing to parse skips every bound, and the picker then allows
                    // any date.
                    datePickerDialog.getDatePicker().setMaxDate(sDate1.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                datePickerDialog.show();
            }
            else if (tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_SAVE_CONTENTER_TYPE) {
                // Uses the last 收件人資訊 title found and reads name, mobile, region and address from
                // +2 to +5. The saved entry keys are name, phone, city, zone and address.
                int pos = -1;
                for (int j = 0; j < adapter.mArrayList.size(); j++) {
                    if (adapter.mArrayList.get(j).title.equals("收件人資訊")) {
                        pos = j+2;
                    }
                }
                final String name = adapter.mArrayList.get(pos).subTitle;

                final String cellphone = adapter.mArrayList.get(pos+1).subTitle;  //手機
                final CheckPayAdapterData temp = adapter.mArrayList.get(pos+2);
                final String city = temp.spinner2Str;               //選擇城市     //郵寄區域
                final String zone = temp.spinner1Str;               //選擇市區     //郵寄區域
                final String add = adapter.mArrayList.get(pos+3).subTitle;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The entry is stored only if checkDataIsAvailable accepts it. Each
                        // outcome is reported with a short toast.
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("name", name);
                            obj.put("phone", cellphone);
                            obj.put("city", city);          //郵寄區域
                            obj.put("zone", zone);             //郵寄區域
                            obj.put("address", add);
                            ReceiverInfoData.Companion.getShared().setContext(mContext);
                            if(ReceiverInfoData.Companion.getShared().checkDataIsAvailable(obj)){
                                ReceiverInfoData.Companion.getShared().setUserData(obj);
                                Toast.makeText(mContext, "儲存成功", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                Toast.makeText(mContext, "資料尚未填寫完成", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Runs after every branch, so selection flags and inserted or removed rows are drawn.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Single entry point for ApiService replies, switched on APIName. A JSONException from any
     * branch propagates out of this method, and UI work is posted to the UI thread.
     */
    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject data) throws JSONException {
            String api = data.getString("APIName");
            switch (api){
                // The shop list chains to the product and time requests and tells the host to show
                // data. It also builds the store picker list. The context must be a
                // CheckPayActivity here.
                case "SHOPS":
                    mShopsData = data.getJSONArray("data");
                    mApiService.getProducts();
                    mApiService.getTime();
                    ((CheckPayActivity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((CheckPayActivity)mContext).showData();
                        }
                    });
                    handleStoreData(mShopsData);
                    break;
                // Keeps only items whose isPreBuy is true; the completion summaries show them as
                // recommendations.
                case "PRODUCTS":
                    mIsPreBuyList.clear();
                    JSONArray array = data.getJSONArray("data");
                    for(int i = 0 ; i < array.length() ; i++){
                        JSONObject obj = array.getJSONObject(i);
                        CommodityAdapterData olData = new CommodityAdapterData(obj);
                        if(olData.isPreBuy()){
                            mIsPreBuyList.add(olData);
                        }
                    }
                    break;
                // Server time arrived, so every 取貨時間 placeholder becomes "請選擇", allowing the
                // submit checks to pass once a time is picked.
                case "TIME":
                    mSystemTime = data.getString("data");
                    ArrayList<CheckPayAdapterData> array1 = adapter.mArrayList;
                    for (int i = 0 ; i < array1.size() ; i++){
                        CheckPayAdapterData tmp = array1.get(i);
                        if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE_SUBTITLE && tmp.title.equals("取貨時間")){
                            tmp.subTitle = "請選擇";
                        }
                    }
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hour is taken from "date hour:min:sec". From hour 14 on, t1 and t2
                            // are disabled: at "15:20:00" the hour is 15, while at 13:59 it is 13
                            // and stays enabled.
                            String tmp1 = mSystemTime.split(" ")[1];
                            tmp1 = tmp1.split(":")[0];
                            if(Integer.parseInt(tmp1) > 13){
                                mTimeSelectview.setEnable(mTimeSelectview.t1, false);
                                mTimeSelectview.setEnable(mTimeSelectview.t2, false);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                // Saves the new order id and starts payment for the selected row. The first wallet
                // row calls payLineReserve, the next two call MyPay with different fixed codes,
                // and the card row calls TspgPay. paymentType is set and pay-loading shows a
                // status line. Retries reset to 3.
                case "ORDERS":
                    JSONObject tmp = data.getJSONObject("data");
                    mOrdersId = tmp.getString("id");
                    ArrayList<CheckPayAdapterData> array2 = adapter.mArrayList;
                    String orderStr = "";
                    for (int i = 0 ; i < array2.size() ; i++){
                        CheckPayAdapterData temp = array2.get(i);
                        if(temp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_PAY_TYPE && temp.select && temp.title.equals("LINE Pay")){
                            mApiService.payLineReserve(mOrdersId);
                            paymentType = PaymentType.line;
                            orderStr = "使用LINE Pay，交易中...";
                        }
                        else if(temp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_PAY_TYPE && temp.select && temp.title.equals("Google Pay")){
                            mApiService.MyPay("21", mOrdersId);
                            paymentType = PaymentType.google;
                            orderStr = "使用Google Pay，交易中...";
                        }
                        else if(temp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_PAY_TYPE && temp.select && temp.title.equals("街口支付")){
                            mApiService.MyPay("31", mOrdersId);
                            paymentType = PaymentType.jkoon;
                            orderStr = "使用街口支付，交易中...";
                        }
                        else if(temp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_PAY_TYPE && temp.select && temp.title.equals("信用卡支付")){
                            mApiService.TspgPay(mOrdersId);
                            paymentType = PaymentType.tspg;
                            orderStr = "使用信用卡支付，交易中...";
                        }
                    }
                    String finalOrderStr = orderStr;
                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            payloadingView.mTitle.setText(finalOrderStr);
                            payloadingView.setVisibility(VISIBLE);
                            loadingView.setVisibility(GONE);
                        }
                    });

                    // Non-card payments start polling at once. Card polling is started separately
                    // through callCheckOrder.
                    payLineConfirmReCheck = 3;
                    if (paymentType != PaymentType.tspg) {
                        mApiService.ordersdetail(mOrdersId);
                    }
                    break;
                // On "Success.", the web and app URLs and transactionId are read from info. A test
                // server opens the web URL in a viewer, while otherwise runLinePay receives the
                // app URL. A missing key throws out of the delegate.
                case "PAYLINERESERVE":
                    if(data.has("data")) {
                        JSONObject status = data.getJSONObject("data");
                        if (status.has("returnMessage")) {  //相當於狀態
                            JSONObject statusTmp = data.getJSONObject("data");
                            if (statusTmp.getString("returnMessage").equals("Success.")) {
                                String webStr = statusTmp.getJSONObject("info").getJSONObject("paymentUrl").getString("web");
                                String appStr = statusTmp.getJSONObject("info").getJSONObject("paymentUrl").getString("app");
                                transactionId = statusTmp.getJSONObject("info").getString("transactionId");
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //測試伺服器時改用網頁開啟 LINE Pay 連結
                                        if (mApiService.isTestServer()) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            Uri url = Uri.parse(webStr);
                                            intent.setData(url);
                                            callTime = new Date();
                                            ((Activity) mContext).startActivity(intent);
                                        } else {
                                            mApiService.runLinePay(appStr);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;
                // Status "success" opens the returned url. Any other reply ends the activity with
                // an alert.
                case "MYPAY":
                    if(data.has("status") && data.getString("status").equals("success")){
                        JSONObject statusTmp = data.getJSONObject("data");
                        final String url = statusTmp.getString("url");
                        openUrl(url);
                    }
                    else{
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity)mContext);
                            }
                        });
                    }
                    break;
                // Polling loop for the order status. A status of "2" counts as paid and goes to
                // showPayOk. For any other status, card payments hand over to tspgPayAppCheck.
                // Other methods ask again after two seconds, at most payLineConfirmReCheck times
                // and while mOrdersId is non-empty (either pay-loading button clears it).
                case "ORDERSDETAIL":
                    if (data.has("data")) {
                        JSONObject statusTmp = data.getJSONObject("data");
                        if (statusTmp.has("status")) {  //相當於狀態
                            if (statusTmp.getString("status").equals("2")) {
                                showPayOk();
                            } else {
                                if (paymentType == PaymentType.tspg) {
                                    mApiService.tspgPayAppCheck(mOrdersId);
                                } else {
                                    // With the counter at 3, the post-decrement test passes at 3,
                                    // 2 and 1, so an unpaid order is re-checked three times, about
                                    // two seconds apart. The sleep runs on the thread delivering
                                    // this reply.
                                    if (payLineConfirmReCheck-- > 0) {
                                        try {
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        if (!mOrdersId.equals("")) {
                                            mApiService.ordersdetail(mOrdersId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Both replies go straight to the success summary without checking order status.
                case "ORDERSDEBUGOVER":
                    showPayOk();
                    break;
                case "PAYLINECONFIRM":
                    showPayOk();
                    break;

                // Any status other than "error" counts as paid. A reply without a status fails.
                case "POSTAPPCHECKTSPG":
                    Log.d("POSTAPPCHECKTSPG", data.toString());
                    if (data.has("status")) {
                        if (data.getString("status").equals("error")) {
                            showPayFailed();
                        } else {
                            showPayOk();
                        }
                    } else {
                        showPayFailed();
                    }
                    break;
                // Requires code, data and data.params, otherwise the activity ends with an alert.
                // Payment proceeds only when code is "200" and ret_code is "00"; then hpp_url is
                // opened.
                case "TSPGPAY":
                    Log.d("tspg pay", data.toString());
                    if (!(data.has("code")) ||
                            !data.has("data") ||
                            !data.getJSONObject("data").has("params")) {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                            }
                        });
                        break;
                    }

                    String responseCode = data.getString("code");
                    JSONObject responseData = data.getJSONObject("data").getJSONObject("params");

                    String status;
                    status = responseData.getString("ret_code");
                    if (responseCode.equals("200") && status.equals("00")) {
                        openUrl(responseData.getString("hpp_url"));
                    } else {
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                            }
                        });
                    }
                    break;
            }
        }

        // Every failure finishes the activity. An ORDERS failure shows the server message, and any
        // other API shows the generic retry text.
        @Override
        public void ServiceDelegateSendDataFail(String msg, ServiceDelegate.APIName api){
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(api == ServiceDelegate.APIName.ORDERS) {
                        RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", msg, (Activity) mContext);
                    }
                    else{
                        RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
                    }
                }
            });
        }

        // Hands the url to any app that handles ACTION_VIEW and records callTime, on the UI
        // thread.
        public void openUrl(String url) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri urlf = Uri.parse(url);
                    intent.setData(urlf);
                    callTime = new Date();
                    ((Activity) mContext).startActivity(intent);
                }
            });
        }
    };

    /**
     * On the UI thread, hides both loading views and builds the completion summary for the current
     * delivery code.
     */
    public void showPayOk() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(GONE);
                payloadingView.setVisibility(GONE);
                reloadPayOverData();
            }
        });
    }

    /**
     * Shows the failure alert and finishes the activity.
     */
    void showPayFailed() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RaiAlertDialog.showMessageAndFinish(mContext, "付款失敗", "請重新購買", (Activity) mContext);
            }
        });
    }

    //依分類排序店家，並在每個分類前加入標題
    private void handleStoreData(JSONArray array) throws JSONException {
        // Sorts stores by their first category's sort and puts a title entry, holding the store's
        // zone, before each new sort value. Stores with sorts 2, 1 and 2 yield a title, the sort-1
        // store, a title, then both sort-2 stores. Collections.sort is stable, so stores in one
        // group keep their input order.
        ArrayList<SelectRecyclerViewAdapterData> dataArrayList = new ArrayList<SelectRecyclerViewAdapterData>();
        selectAdapterData = new ArrayList<SelectRecyclerViewAdapterData>();
        for(int i = 0 ; i < array.length() ; i++){
            JSONObject tmp = array.getJSONObject(i);
            JSONArray category = tmp.getJSONObject("category").getJSONArray("data");
            JSONObject currentCategory = category.getJSONObject(0);
            SelectRecyclerViewAdapterData rData = new SelectRecyclerViewAdapterData(tmp.getString("name"),
                    tmp.getString("address"),
                    false, SelectRecyclerViewAdapterData.DataType.SelectRecyclerAdapterContent, "",
                    currentCategory.getString("name"),
                    tmp.getString("id"),
                    currentCategory.getInt("sort"));
            dataArrayList.add(rData);
        }

        Collections.sort(dataArrayList, new Comparator<SelectRecyclerViewAdapterData>() {
            @Override
            public int compare(SelectRecyclerViewAdapterData data, SelectRecyclerViewAdapterData data1) {
                return data.getSort() - data1.getSort();
            }
        });
        // Sentinel -1 starts a new group for the first store; it assumes no category uses sort -1.
        int tmp = -1;
        for(int i = 0 ; i < dataArrayList.size() ; i++){
            SelectRecyclerViewAdapterData tmpData = dataArrayList.get(i);
            if(tmp != tmpData.getSort()){
                tmp = tmpData.getSort();
                SelectRecyclerViewAdapterData rData = new SelectRecyclerViewAdapterData(tmpData.getZone(), "",
                        false, SelectRecyclerViewAdapterData.DataType.SelectRecyclerAdapterTitle, "",
                        "", "", 0);
                selectAdapterData.add(rData);
            }
            selectAdapterData.add(tmpData);
        }
    }

    /**
     * Shown total is the adapter total minus the amounts of selected coupons. The fee is added
     * when a 運費 row exists: 500 - 50 + 80 gives "$ 530".
     */
    public void calculateTotalPriceWithCouponListData(ArrayList<SelectRecyclerViewAdapterData> selectAdapterData) {
        int mCouponTotal = 0;
        for(int i = 0 ; i < selectAdapterData.size() ; i++){
            SelectRecyclerViewAdapterData data = selectAdapterData.get(i);
            if(data.getSelect()){
                mCouponTotal += data.getAmt();
            }
        }
        String resultData;
        String reT;
        int totalTemp = adapter.getTotalPrice() - mCouponTotal;
        reT = "" + totalTemp;
        resultData = "$ " + reT;
        mTotalPrice.setText(resultData);

        ArrayList<CheckPayAdapterData> array = adapter.mArrayList;
        boolean hasShip = false;
        for(int k = 0 ; k < array.size() ; k++){
            CheckPayAdapterData tmp2 = array.get(k);
            if(tmp2.title == "運費"){
                hasShip = true;
                break;
            }
        }
        if(hasShip){
            int totalTemp1 = totalTemp + getShipFee();
            String reT1;
            reT1 = "" + totalTemp1;
            resultData = "$ " + reT1;
            mTotalPrice.setText(resultData);
        }
    }

    //宅配運費取得
    public int getShipFee(){
        // For each orderDelivery entry, finds the deliveryData method whose delivery_method_id
        // equals its id. An empty free_fee_amount means the fare applies. A total strictly above
        // the threshold means 0. Otherwise the fare applies. The first entry giving a non-zero fee
        // wins, and if none does the result is 0.
        int fee = 0;
        for(int i = 0 ; i < orderDelivery.length() ; i++) {
            try {
                for(int j = 0 ; j < deliveryData.length() ; j++) {
                    JSONObject tmpObj = deliveryData.getJSONObject(j);
                    String tmp_id = tmpObj.getString("delivery_method_id");
                    JSONObject tmp_obj = orderDelivery.getJSONObject(i);
                    if(tmp_obj.getString("id").equals(tmp_id)){
                        String sum = tmp_obj.getString("free_fee_amount");
                        // Example with a threshold of 1000: a total of 1200 pays 0, while 1000 or
                        // 800 pays the fare, since equality is not above.
                        if(sum.equals("")){
                            fee = tmpObj.getInt("fare");
                        } else if(adapter.getTotalPrice() > Integer.valueOf(sum)){
                            fee = 0;
                        } else{
                            fee = tmpObj.getInt("fare");
                        }
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            // A match giving 0 does not stop the outer loop; a later entry with a fare can still
            // supply the fee.
            if(fee != 0){
                break;
            }
        }
        return fee;
    }

    /**
     * Replaces the coupon rows with the currently selected coupons, updates the shown total and
     * rebuilds the 優惠 line. Each coupon is inserted at the icon's index, which pushes earlier ones
     * down: picking A then B lists B, A, then the icon.
     */
    public void setCouponItemData(ArrayList<SelectRecyclerViewAdapterData> selectAdapterData){
        Iterator<CheckPayAdapterData> iterator = adapter.mArrayList.iterator();
        while (iterator.hasNext()) {
            CheckPayAdapterData mine = iterator.next();
            if (mine.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_COUPON_ITEM_TYPE) {
                iterator.remove();
                adapter.notifyDataSetChanged();
            }
        }

        // postionTitle is the coupon icon row, and hasShip tells whether the total should include
        // the fee.
        ArrayList<CheckPayAdapterData> array = adapter.mArrayList;
        int postionTitle = -1;
        int postionTemp2 = -1;
        boolean hasShip = false;
        for(int j = 0 ; j < array.size() ; j++) {
            CheckPayAdapterData tmp = array.get(j);
            if (tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_COUPON_ICON_TYPE)
                postionTitle = j;
            if (tmp.title == "運費")
                hasShip = true;
        }
        int mCouponTotal = 0;
        // Without an icon row, no coupon rows are added and the total is left as it was.
        if(postionTitle != -1){
            for(int i = 0 ; i < selectAdapterData.size() ; i++){
                SelectRecyclerViewAdapterData data = selectAdapterData.get(i);
                if(data.getSelect()){
                    CheckPayAdapterData data2 = new CheckPayAdapterData("");
                    CouponListData coupon = new CouponListData(data.getIndex(), data.getDate(),
                            data.getDiscount(), data.getDescribe(), data.getAmt(), true);
                    data2.setCouponItem(coupon);
                    array.add(postionTitle, data2);
                    mCouponTotal += data.getAmt();
                }
            }
            int totalTemp = adapter.getTotalPrice()-mCouponTotal;
            String mm = ""+totalTemp;
            String resultData1 = "$ " + mm;
            mTotalPrice.setText(resultData1);
            if(hasShip){
                int totalShip = totalTemp+getShipFee();
                String mm2 = ""+totalShip;
                String resultShip = "$ " + mm2;
                mTotalPrice.setText(resultShip);
            }
            adapter.notifyDataSetChanged();
        }

        // 先移除優惠元件
        for (int j = 0; j < array.size(); j++) {
            CheckPayAdapterData tmp = array.get(j);
            if (tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_TITLE && tmp.title == "結帳明細") {
                postionTemp2 = j + 2;
            }

            if(tmp.type == CheckPayAdapter.ITEM_TYPE_CONTENT_SHOW_NONE_TYPE && tmp.title == "優惠"){
                array.remove(j);
            }
        }
        // The 優惠 line goes two rows below 結帳明細 and shows the negative coupon sum, for example
        // "-50". With no coupons, no line is added.
        if(mCouponTotal != 0){
            CheckPayAdapterData data_coupon = new CheckPayAdapterData("優惠","-"+mCouponTotal,"");
            data_coupon.setSelectNoneAction();
            array.add(postionTemp2, data_coupon);
        }
        adapter.notifyDataSetChanged();
    }

    public void onResume() {
    }
}
