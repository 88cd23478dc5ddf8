/*
 * Shows one product's detail screen, built from a JSON string in the launching intent's "obj"
 * extra: prices, a title, a picture banner, up to nine spec buttons and an HTML description in a
 * WebView. A bottom panel (mBuyView) lets the user pick a quantity counted in groups of the
 * minimum order size. Its confirm button either adds the item to the cart stores or, in buy-now
 * mode, opens CheckPayActivity through startPay; isCartPurchase, set by whichever button opened
 * the panel, picks the path. Delivery options requested in onCreate arrive through serviceDelegate
 * into orderdelivery, and the checkout handlers refuse to proceed until that response has come
 * back.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.rai.dscloud.raifuncom.AdapterData.CommodityAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiAdBanner;
import me.rai.dscloud.raifuncom.RaiBanner.RaiAdBannerData;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.RaiBanner.bannerItem;
import me.rai.dscloud.raifuncom.RaiCartData;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;
import me.rai.dscloud.raifuncom.data.CartNewDataController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityViewItemsActivity extends AppCompatActivity {
    /**
     * mItemCountText holds the chosen number of groups, not units; every quantity handler parses
     * it back to an int and multiplies by mMoq when it needs units.
     */
    TextView mItemCountText,mStockReal,mMoqText,mItemPrice,mItemTitle,mItemPriceOrigin,mCartCount;
    CommodityAdapterData mObjData;
    ImageView mItemImageView;
    RaiAdBanner mBanner;
    ConstraintLayout mBuyView;
    ImageView cartBtn;
    Button addCartBtn;
    RaiUserData mUserData;
    RaiCartData mRaiCartData;
    /**
     * Stays null until the ORDERSDELIVERY response arrives; payBtnEvt and addCartBtnEvt check for
     * null before calling startPay, which serialises it unguarded.
     */
    JSONArray orderdelivery;
    /**
     * onCreate replaces this with the intent's "orders" extra, which may be null; startPay
     * forwards it only when it is non-null and non-empty.
     */
    String orders = "";
    /**
     * The count that the launching intent asks to check out with; null when it asks for none.
     */
    Integer payCount;
    ApiService mApiService;
    /**
     * These start as defaults and are overwritten by selectItem: mMaxCount is the selected spec's
     * real stock in units, mMoq the units per group and mBuyLimit the purchase cap in units.
     * Example: with mMoq 3, mMaxCount 10 and mBuyLimit 999, the plus button stops at 3 groups,
     * because 4 groups would be 12 units, over the stock of 10.
     */
    int mMaxCount = 0,mMoq = 1, mBuyLimit = 999;
    boolean isSelectItem = false;
    /**
     * Index i of this array is paired with entry i of the spec array, so spec entries beyond the
     * ninth never get a button.
     */
    int [] mItem = {R.id.item1,R.id.item2,R.id.item3,R.id.item4,R.id.item5,R.id.item6,R.id.item7,R.id.item8,R.id.item9} ;
    /**
     * True when the panel was opened by a cart button and false when opened by a buy-now button;
     * addCartBtnEvt branches on it.
     */
    boolean isCartPurchase = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden; back_btn in the layout finishes the screen instead.
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("預購專區");
        // The delegate is set before the request goes out, so the delivery response reaches
        // serviceDelegate.
        mApiService = new ApiService(this);
        mApiService.delegate = serviceDelegate;
        mApiService.getOrdersDelivery();
        mRaiCartData = new RaiCartData(this);
        setContentView(R.layout.activity_commodity_view_items);
        ImageView backBtn = findViewById(R.id.back_btn);
        mItemCountText = findViewById(R.id.itemcount);

        mStockReal = findViewById(R.id.stock_real);
        mMoqText = findViewById(R.id.moq);
        mItemPrice = findViewById(R.id.itemPrice);
        mItemTitle = findViewById(R.id.itemtitle);
        mItemPriceOrigin = findViewById(R.id.itemPriceOrigin);
        mItemImageView = findViewById(R.id.itemImage);
        mBanner = findViewById(R.id.mainView);
        mBanner.init(this);
        mBanner.setOnUpdateListener(bannerdelegate);
        mBuyView = findViewById(R.id.buyView);
        mCartCount = findViewById(R.id.cartCount);
        Button showCartMenuBtn = findViewById(R.id.showCartMenu);
        Button showCartMenuBtn1 = findViewById(R.id.showCartMenu1);

        Button payBtn = findViewById(R.id.payBtn);
        cartBtn = findViewById(R.id.cartBtn);
        addCartBtn = findViewById(R.id.addCartBtn);
        Button openCartBtn = findViewById(R.id.openCart);
        Button nowBuyBtn = findViewById(R.id.now_buy_btn);
        ImageView closeBuyViewBtn = findViewById(R.id.close_buy_view_btn);
        nowBuyBtn.setOnClickListener(nowBuyBtnEvt);
        cartBtn.setOnClickListener(cartBtnEvt);
        openCartBtn.setOnClickListener(openCartEvt);
        addCartBtn.setOnClickListener(addCartBtnEvt);
        showCartMenuBtn.setOnClickListener(cartBuyBtnEvt);
        showCartMenuBtn1.setOnClickListener(nowBuyBtnEvt);
        closeBuyViewBtn.setOnClickListener(closeBuyViewBtnEvt);
        JSONObject opObj;
        Bundle bundle = getIntent().getExtras();
        TextView Subtitle = findViewById(R.id.subtitle);
        TextView price_origin = findViewById(R.id.price_origin);
        mUserData = new RaiUserData(this);
        // The product comes in as a JSON string; if it fails to parse, CommodityAdapterData is
        // built from null.
        String itemObjStr = bundle.getString("obj");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        try {
            opObj = new JSONObject(itemObjStr);
        } catch (JSONException e) {
            opObj = null;
            e.printStackTrace();
        }
        mObjData = new CommodityAdapterData(opObj);
        // Both price pairs show the minimum-order variants of the deal and original prices.
        Subtitle.setText("$ " + mObjData.priceDealMoq());
        price_origin.setText("原價 $ " + mObjData.priceOriginMoq());
        mItemPrice.setText("$ " + mObjData.priceDealMoq());
        mItemPriceOrigin.setText("原價 $ " + mObjData.priceOriginMoq());
        mItemTitle.setText(mObjData.getTitle());


        TextView title = findViewById(R.id.title);
        TextView gpstext = findViewById(R.id.gpstext);
        // The title view shows the item's id, while gpstext repeats the item title.
        title.setText(mObjData.getId());
        gpstext.setText(mObjData.getTitle());


        JSONArray picList = mObjData.getPicList();
        // Only the first picture's cover is used for the header image; an empty cover string hides
        // that view instead of loading it.
        if(picList.length() > 0){
            try {
                String url = picList.getJSONObject(0).getString("cover");
                if(!url.equals(""))
                {


                    Glide.with(this).load(url).transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(20))).into(mItemImageView);
                }
                else
                {
                    mItemImageView.setVisibility(View.GONE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Each picture entry becomes one banner item with its id, cover URL and cover_type; an
        // entry that fails to parse is logged and skipped while the rest still load.
        ArrayList<bannerItem> dataList = new ArrayList<>();
        for(int i=0;i<picList.length();i++){
            try {
                JSONObject item = picList.getJSONObject(i);
                bannerItem mTempData = new bannerItem("" + item.getInt("id"), "", "", "", "", item.getString("cover") , item.getInt("cover_type"));
                dataList.add(mTempData);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }



        JSONArray spec = mObjData.getSpec();
        for(int i=0;i<mItem.length;i++){
            Button itemBtn = findViewById(mItem[i]);
            // A button whose spec entry exists keeps that entry's JSON as its tag, starts gray and
            // gets the selection listener; the first entry's name is also shown on itemtype.
            // Buttons with no matching entry are hidden.
            if(spec.length() > i){
                try {
                    JSONObject specItem = spec.getJSONObject(i);
                    if(i == 0){
                        Button itemType = findViewById(R.id.itemtype) ;
                        itemType.setText(specItem.getString("name"));
                    }
                    itemBtn.setText(specItem.getString("name"));
                    itemBtn.setTag(specItem);
                    itemBtn.setOnClickListener(selectItemBtnEvt);
                    itemBtn.setBackgroundColor(getResources().getColor(R.color.gray));
                } catch (JSONException e) {
                    e.printStackTrace();
                    itemBtn.setText("發生錯誤");
                }
                itemBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                itemBtn.setVisibility(View.GONE);
            }

        }


        mBanner.setData(dataList);








        WebView webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        //支援縮放
        webSettings.setBuiltInZoomControls(true);
        //自适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        final String mimeType = "text/html; charset=utf-8";
        final String encoding = "UTF-8";
        // The description HTML is loaded inline as UTF-8 text with no base URL.
        webView.loadDataWithBaseURL(null,mObjData.getHtml(),mimeType,encoding,null);


        findViewById(R.id.additembtn).setOnClickListener(addItemBtnEvt);
        findViewById(R.id.subitembtn).setOnClickListener(subItemBtnEvt);
        payBtn.setOnClickListener(payBtnEvt);
        // Preselecting the first spec button sets mMaxCount, mMoq and mBuyLimit before any
        // quantity button can be pressed.
        selectItem(findViewById(mItem[0]));


        // If the caller passes both "count" and "orders", the screen goes straight to checkout
        // with that count once orderdelivery has arrived. A non-numeric count throws here.
        String count = bundle.getString("count");
        orders = bundle.getString("orders");
        if(count != null && orders != null) {
            payCount = Integer.parseInt(count);
        }

        // Type 1 items get the two showCartMenu buttons (cart mode and buy-now mode) and hide
        // now_buy_btn; every other type shows only now_buy_btn. payBtn and openCart stay hidden in
        // both cases, so addCartBtn is the panel's confirm button.
        if(mObjData.getItemType() == 1)
        {
            payBtn.setVisibility(View.GONE);
            openCartBtn.setVisibility(View.GONE);
            addCartBtn.setVisibility(View.VISIBLE);
            nowBuyBtn.setVisibility(View.GONE);
            showCartMenuBtn.setVisibility(View.VISIBLE);
            showCartMenuBtn1.setVisibility(View.VISIBLE);

        }
        else
        {
            payBtn.setVisibility(View.GONE);
            openCartBtn.setVisibility(View.GONE);
            addCartBtn.setVisibility(View.VISIBLE);
            nowBuyBtn.setVisibility(View.VISIBLE);
            showCartMenuBtn.setVisibility(View.GONE);
            showCartMenuBtn1.setVisibility(View.GONE);


        }



    }

    @Override
    protected void onResume() {
        super.onResume();


        // The badge is refreshed on every return to this screen, so cart changes made in the cart
        // or checkout screens show up.
        setBadgeNumber(CartNewDataController.Companion.getShared().getCartItemCount()) ;
    }

    /**
     * Writes the count string to the badge as given, including "0".
     */
    void setBadgeNumber(String count) {
        if (count.equals("0")){
            mCartCount.setText("0");
        }
        else
        {
            mCartCount.setText(count);
        }
    }



    /**
     * count is in units: the click handlers pass groups times mMoq, while the auto-checkout path
     * passes the intent's count unchanged. Only PRE_ORDER_TYPE items build and start the checkout
     * intent; other types do nothing here.
     */
    private void startPay(int count){
        JSONObject products = mObjData.getProductsObj(count);
        Intent intent = new Intent(this, CheckPayActivity.class);
        String url = "";
        JSONArray picList = mObjData.getPicList();
        if(picList.length() > 0){
            try {
                 // If no picture is available, url stays the empty string and is still passed
                 // along.
                 url = picList.getJSONObject(0).getString("cover");

            } catch (JSONException e) {
            }
        }

        if( mObjData.CheckItemType() == CommodityAdapterData.PRE_ORDER_TYPE)
        {
            String itemId = mObjData.getItemId() ;
            String itemName = mObjData.getTitle();
            String itemSn = mObjData.getId();
            String price = mObjData.priceDeal();
            String takeStartTime = mObjData.takeStartTime() ;
            String limitBuyAfterTakeDay = mObjData.limitBuyAfterTakeDay() ;
            String deliverydata = mObjData.getdeliveryData() ;
            String takeStopTime = mObjData.takeStopTime() ;
            String limitTakeDay = mObjData.limitTakeDay() ;
            String canOrderStartTime =mObjData.canOrderStartTime() ;
            String canOrderStopTime =mObjData.canOrderStopTime() ;
            int type = mObjData.getItemType();
            int moq = mObjData.getMoq();
            intent.putExtra("count", count);
            intent.putExtra("moq", moq);
            intent.putExtra("itemId", itemId);
            intent.putExtra("itemName", itemName);
            intent.putExtra("itemSn",itemSn);
            intent.putExtra("price",price);
            intent.putExtra("url",url);
            intent.putExtra("products", products.toString());
            intent.putExtra("type", type);
            intent.putExtra("takeStartTime",takeStartTime);
            intent.putExtra("limitBuyAfterTakeDay",limitBuyAfterTakeDay);
            intent.putExtra("deliverydata",deliverydata);
            // This is where orderdelivery must be non-null, which the callers guarantee by
            // checking first or by running from the delivery callback.
            intent.putExtra("orderdelivery",orderdelivery.toString());
            intent.putExtra("takeStopTime",takeStopTime);
            intent.putExtra("limitTakeDay",limitTakeDay);
            intent.putExtra("canOrderStartTime",canOrderStartTime);
            intent.putExtra("canOrderStopTime",canOrderStopTime);

            if(orders != null && !orders.equals(""))
            {
                intent.putExtra("orders",orders);
            }
            // Type 1 goes to checkout at once; other types only open it inside the order window.
            if(type == 1)
            {
                startActivity(intent);
            }
            else {
                // Window times are parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time
                // zone, and both bounds are strict. Example: a window of 10:00 to 18:00 accepts
                // 12:00 but rejects exactly 10:00. An unparsable time logs the error and opens
                // nothing, with no toast.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date nowDate = new Date();
                try {
                    Date date1 = sdf.parse(canOrderStartTime);
                    Date date2 = sdf.parse(canOrderStopTime);
                    if(nowDate.getTime() > date1.getTime() && date2.getTime() > nowDate.getTime())
                    {

                        startActivity(intent);
                    }
                    else
                    {
                        Toast.makeText(this,"目前無法購買此商品",Toast.LENGTH_SHORT).show();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }





            }
        }

    }
    /**
     * Maps delivery codes "1" to "7" to labels; 1 and 4, 2 and 5, and 3 and 6 give the same
     * labels, and any other code yields an empty string.
     */
    String getShipMethod(String type){
        String result = "";
        switch (type)
        {
            case "1":
                result ="冷凍配送";
                break;
            case "2":
                result ="冷藏配送";
                break;
            case "3":
                result ="常溫配送";
                break;
            case "4":
                result = "冷凍配送";
                break;
            case "5":
                result = "冷藏配送";
                break;
            case "6":
                result = "常溫配送";
                break;
            case "7":
                result = "到店取貨";
                break;

        }

        return result;
    }
    @Override public boolean onKeyDown(int keyCode,KeyEvent event){
        // super handles the key first; the return value is decided afterwards.
        super.onKeyDown(keyCode, event);
        if((keyCode==KeyEvent.KEYCODE_BACK)) {
            // Back with the buy panel open closes only the panel and returns false; otherwise the
            // key is reported as handled.
            if(mBuyView.getVisibility() == View.VISIBLE)
            {
                mBuyView.setVisibility(View.GONE);
                return false;
            }
            else {
                return true;
            }
        }

        return true;
    }
    RaiAdBanner.OnUpdateListener bannerdelegate = new RaiAdBanner.OnUpdateListener()
    {

        @Override
        public void onUpdate(String message)
        {

        }

        @Override
        public void onClick(RaiAdBannerData data)
        {

            // Banner taps are only debounced here; no navigation follows.
            if (RaiUtils.isFastDoubleClick())
            {
                return;
            }
        }
    };

    /**
     * Finds the tapped button by identity among the nine; its index chooses the stock figures, and
     * every other button is reset to gray. The minimum order and buy limit come from item-level
     * getters, not per index.
     */
    private void selectItem(View view){
        for(int i=0;i<mItem.length;i++){
            Button itemBtn = findViewById(mItem[i]);
            if(view == itemBtn){
                isSelectItem = true;
                itemBtn.setBackgroundColor(getResources().getColor(R.color.classItem));
                mMaxCount  =  mObjData.getStockReal(i);
                mMoq  =  mObjData.getMoq(); //獲取規格的最低購買數量
                mBuyLimit = mObjData.getBuyLimit() ; //獲取最大購買數量
                mMoqText.setText("");
                // A shown stock of 999999 or more hides the label, though its text is still set
                // below.
                if(mObjData.getStockShow(i) >= 999999)
                {
                    mStockReal.setVisibility(View.GONE);
                }
                // The shown stock is capped at the real stock, and 0 falls back to the real stock,
                // then it is converted to whole groups by integer division. Example: shown 0, real
                // 10, mMoq 3 gives "尚餘3組".
                int  stockshow = mObjData.getStockShow(i);
                if(stockshow > mObjData.getStockReal(i) || stockshow == 0)
                {
                    stockshow = mObjData.getStockReal(i);
                }
                mStockReal.setText("尚餘"+stockshow/mMoq+"組");
                // Switching spec resets the chosen quantity to zero groups.
                mItemCountText.setText("0");
            }
            else {
                itemBtn.setBackgroundColor(getResources().getColor(R.color.gray));
            }
        }
    }
    View.OnClickListener selectItemBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectItem(v);
        }
    };


    private void showLogin() {
        // Debounced so a quick double tap doesn't open two login screens.
        if (RaiUtils.isFastDoubleClick())
        {
            return;
        }
        Intent intent = new Intent(this, LoginActivity.class);
        int result_code = 0;
        startActivityForResult(intent, result_code);
    }

    View.OnClickListener cartBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The cart screen requires login; logged-out users get the login screen instead.
            if (!mUserData.isLogin()) {
                showLogin();
                return;
            }


            Intent intent = new Intent(CommodityViewItemsActivity.this, CartNewActivity.class);

            int requestCode = 0;
            startActivityForResult(intent, requestCode);
        }
    };
    View.OnClickListener addItemBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(!isSelectItem){
                Toast.makeText(CommodityViewItemsActivity.this,"請選擇規格",Toast.LENGTH_LONG).show();
            }
            // The next group count is accepted only if its units fit both the stock and the buy
            // limit. Example: mMoq 2 and mMaxCount 5 let the count reach 2 groups (4 units); the
            // third would be 6 units and is refused.
            int itemcount = Integer.parseInt(mItemCountText.getText().toString()) + 1;
            if(itemcount * mMoq <= mMaxCount && (itemcount* mMoq <= mBuyLimit)){
                mItemCountText.setText(""+itemcount);
            }
            else {
                Toast.makeText(CommodityViewItemsActivity.this,"已達限購數量",Toast.LENGTH_LONG).show();
            }

        }
    };
    View.OnClickListener subItemBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int itemcount = Integer.parseInt(mItemCountText.getText().toString());
            // The count never goes below zero.
            if(itemcount > 0) {
                itemcount -= 1;
                mItemCountText.setText(""+itemcount);
            }

        }
    };


    //購物車展開事件
    View.OnClickListener openCartEvt = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The units are divided back by mMoq, so the cart entry stores the count in groups.
            int count = Integer.parseInt(mItemCountText.getText().toString()) * mMoq;
            if(count == 0)
            {
                Toast.makeText(CommodityViewItemsActivity.this,"請選擇數量",Toast.LENGTH_SHORT).show();
                return;
            }
            mBuyView.setVisibility(View.GONE);


            //前往購物車
            JSONObject obj = new JSONObject();
            try {
                obj.put("objData", mObjData.obj);
                obj.put("count", count / mMoq);
                mRaiCartData.AddItem(obj,mBuyLimit,mMoq) ;

                Intent intent = new Intent(CommodityViewItemsActivity.this, CartActivity.class);
                startActivity(intent);

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(CommodityViewItemsActivity.this,"新增失敗",Toast.LENGTH_SHORT).show();
            }

        }
    };
    View.OnClickListener showCartMenuEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            if (!mUserData.isLogin()) {
                showLogin();
                return;
            }
            // Adds exactly one group without using the panel's quantity.
            int count = 1 * mMoq;
            if(count == 0)
            {
                Toast.makeText(CommodityViewItemsActivity.this,"請選擇數量",Toast.LENGTH_SHORT).show();
                return;
            }
            mBuyView.setVisibility(View.GONE);

            JSONObject obj = new JSONObject();
            try {
                obj.put("objData", mObjData.obj);
                obj.put("count", count / mMoq);
                int itemcount = count + 1;
                // Because of short-circuiting, AddItem runs only after both bounds pass, so a
                // rejected add never touches the cart store.
                if(itemcount * mMoq < mMaxCount && (itemcount* mMoq < mBuyLimit) && mRaiCartData.AddItem(obj,mBuyLimit,mMoq)){
                    Toast.makeText(CommodityViewItemsActivity.this,"已加入購物車",Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(CommodityViewItemsActivity.this,"已超過限購數量，無法再加入購物車",Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(CommodityViewItemsActivity.this,"新增失敗",Toast.LENGTH_SHORT).show();
            }

        }
    };
    //添加購物車
    View.OnClickListener cartBuyBtnEvt = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Logged-in users get the panel in cart mode; others are sent to login and the panel
            // stays closed.
            if(mUserData.isLogin())
            {

                isCartPurchase = true;
                mBuyView.setVisibility(View.VISIBLE);
            }
            else {
                showLogin();

            }

        }
    };

    //添加購物車
    View.OnClickListener addCartBtnEvt = new View.OnClickListener(){
        @Override
        public void onClick(View v) {


            if(isCartPurchase) {
                // Cart mode: a zero quantity is refused before the panel closes, so the user can
                // still correct it.
                int count = Integer.parseInt(mItemCountText.getText().toString()) * mMoq;
                if (count == 0) {
                    Toast.makeText(CommodityViewItemsActivity.this, "請選擇數量", Toast.LENGTH_SHORT).show();
                    return;
                }
                mBuyView.setVisibility(View.GONE);


                JSONObject obj = new JSONObject();
                try {
                    obj.put("objData", mObjData.obj);
                    obj.put("count", count / mMoq);
                    // is_pre_buy is read from the raw product JSON; if that key is absent, getInt
                    // throws and the user sees the add-failed toast.
                    obj.put("is_pre_buy", mObjData.obj.getInt("is_pre_buy"));
                    // The entry goes into RaiCartData first, and only an accepted add is mirrored
                    // into CartNewDataController; a refusal means the buy limit was exceeded.
                    if (mRaiCartData.AddItem(obj, mBuyLimit, mMoq))
                    {
                        CartNewDataController.Companion.getShared().setItemJsonObject(obj);
                        Toast.makeText(CommodityViewItemsActivity.this,"已加入購物車",Toast.LENGTH_SHORT).show();

                    }
                    else
                    {
                        Toast.makeText(CommodityViewItemsActivity.this,"已超過限購數量，無法再加入購物車",Toast.LENGTH_SHORT).show();

                    }
                    // The badge is refreshed whether or not the add succeeded.
                    setBadgeNumber(CartNewDataController.Companion.getShared().getCartItemCount());

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CommodityViewItemsActivity.this,"新增失敗",Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // Buy-now mode runs the same checks as payBtnEvt: a non-zero quantity, then
                // delivery data loaded, before closing the panel and starting checkout.
                int count = Integer.parseInt(mItemCountText.getText().toString()) * mMoq;
                if (count == 0) {
                    Toast.makeText(CommodityViewItemsActivity.this, "請選擇數量", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(orderdelivery == null)
                {
                    Toast.makeText(CommodityViewItemsActivity.this, "資料取得失敗，請退出後再試一次", Toast.LENGTH_SHORT).show();
                    return;
                }
                mBuyView.setVisibility(View.GONE);
                startPay(count);

            }

        }
    };
    View.OnClickListener closeBuyViewBtnEvt = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            mBuyView.setVisibility(View.GONE);
        }
    };
    //立即購買
    View.OnClickListener nowBuyBtnEvt = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Opens the panel in buy-now mode, so its confirm button goes to checkout instead of
            // the cart.
            if(mUserData.isLogin())
            {
                isCartPurchase = false;
                mBuyView.setVisibility(View.VISIBLE);
            }
            else {
                showLogin();
            }

        }
    };



    View.OnClickListener payBtnEvt = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            int count = Integer.parseInt(mItemCountText.getText().toString()) * mMoq;
            if(count == 0)
            {
                Toast.makeText(CommodityViewItemsActivity.this,"請選擇數量",Toast.LENGTH_SHORT).show();
                return;
            }

            // Without the delivery list, checkout can't be built, so the user is asked to leave
            // and retry.
            if(orderdelivery == null)
            {
                Toast.makeText(CommodityViewItemsActivity.this, "資料取得失敗，請退出後再試一次", Toast.LENGTH_SHORT).show();
                return;
            }
            mBuyView.setVisibility(View.GONE);
            startPay(count);

        }
    };


    ServiceDelegate serviceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject ResJsonObj) throws JSONException {
            // Responses are told apart by their APIName field; only ORDERSDELIVERY is handled and
            // any other name is ignored.
            final String MethodName = ResJsonObj.getString("APIName");
            switch (MethodName) {
                case "ORDERSDELIVERY":
                    // Storing the array is what unlocks checkout for both payment handlers.
                    orderdelivery= ResJsonObj.getJSONArray("data");
                    // Posted, so it runs after onCreate has set payCount.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Auto-checkout happens only when onCreate received both "count" and
                            // "orders"; otherwise the response just waits for a tap.
                            if(payCount != null) {
                                startPay(payCount);
                            }
                        }
                    });
                    break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String errorMsg, ServiceDelegate.APIName apiName) {

        }
    };


    // ▶︎ 返回事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up button follows the back-key rule: an open buy panel is closed first, and the
        // screen finishes only when the panel is already hidden.
        if(mBuyView.getVisibility() == View.VISIBLE)
        {
            mBuyView.setVisibility(View.GONE);
            return false;
        }
        else {
            finish(); // 當前Activity銷毀，回到上一個的Activity()
            return true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The banner is closed whenever the screen stops, including when checkout or the cart
        // covers it.
        mBanner.close();
    }
}
