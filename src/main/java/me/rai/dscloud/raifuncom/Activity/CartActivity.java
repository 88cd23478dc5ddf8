/*
 * Shows the shopping cart as three delivery tabs (home delivery, store pickup, cabinet pickup),
 * with per-tab subtotal, freight and checkout. onCreate binds the views, asks ApiService for the
 * shop list and the delivery rules, and sets apiServiceDelegate to receive them; the
 * delivery-rules reply hides the loading view and builds tab 0 through loadData. loadData rebuilds
 * the adapter's list from RaiCartData for one tab, using addItem to add rows and sum prices, and
 * adds freight below each free-shipping threshold. Row clicks either open the shipping-option
 * panel or the pickup-location picker, and choices there are written back to RaiCartData before
 * the tab is rebuilt. The buy button stores the final amount and tab, then opens CheckPayActivity.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.Adapter.CartAdapter;
import me.rai.dscloud.raifuncom.AdapterData.CartAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.ConstraintLayout.CabinetView;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiCartData;
import me.rai.dscloud.raifuncom.RaiTools.RaiFuncomJsonParse;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {
    /**
     * Panel listing the seven shipping options; shown when a product row is tapped and hidden
     * again once an option is chosen.
     */
    ConstraintLayout mSelectTypeView;
    /**
     * The seven shipping-option views. getShippingMethodType and getShippingMethod map them by
     * identity: 1–3 are cabinet pickup, 4 is store pickup, 5–7 are home delivery, each at its own
     * temperature.
     */
    ImageView selectbg1;
    ImageView selectbg2;
    ImageView selectbg3;
    ImageView selectbg4;
    ImageView selectbg5;
    ImageView selectbg6;
    ImageView selectbg7;
    TextView   mBuyButton;

    /**
     * Panel holding the pickup-location picker; mTcl is the layout that CabinetView.initCL fills
     * with the selectable stores or cabinets.
     */
    ConstraintLayout mSelectCabinetView;
    ConstraintLayout mTcl;


    TextView select1;
    TextView select2;
    TextView select3;
    TextView select4;

    /**
     * Tab labels for home delivery, store pickup and cabinet pickup; btnEvt recolours them and
     * loadData rewrites their text with item counts.
     */
    TextView btn1;
    TextView btn2;
    TextView btn3;

    /**
     * Underline markers under the tabs; exactly one is visible, matching the tab last chosen in
     * btnEvt.
     */
    ImageView btn1img;
    ImageView btn2img;
    ImageView btn3img;

    TextView mFreightTextView;
    TextView mTotalTextView;

    private RecyclerView mRecyclerView;
    private CartAdapter adapter;
    GridLayoutManager gridLayoutManager;

    // api
    ApiService mApiService;
    /**
     * Shop list from the SHOPS reply; null until that reply arrives, and read when building or
     * picking for the store-pickup tab.
     */
    JSONArray mShopsData;
    /**
     * ORDERSDELIVERY reply holding the delivery rules; passed to RaiCartData.getFreight and
     * getFreightFree to get freight and free-shipping amounts.
     */
    JSONObject mOrdersdeliveryObj;

    // 紀錄目前選到第幾個運送方法 比如冷凍配送要用到
    int selectType = 0;
    RaiCartData mRaiCartData;
    /**
     * Row whose pickup location is being changed. listClick sets it when the picker opens, and
     * mTclCleckEvt copies the chosen code and name into it.
     */
    CartAdapterData mSelectBtn2data;
    /**
     * Current tab: 0 home delivery, 1 store pickup, 2 cabinet pickup. Only loadData assigns it.
     */
    int tabType = 0;
    SwipeRefreshLayout mRefreshLayout;
    /**
     * Sum of price times count times moq over every row of the current tab, added up by addItem;
     * zero means the buy button does nothing.
     */
    int mTotal;
    /**
     * Freight added for the current tab: each group's freight counts only when that group's
     * subtotal is below its free-shipping amount.
     */
    int mFreight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);


        mSelectTypeView =findViewById(R.id.selectTypeView);
        mBuyButton    =findViewById(R.id.sendBtn);
        selectbg1 =findViewById(R.id.selectbg1);
        selectbg2 =findViewById(R.id.selectbg2);
        selectbg3 =findViewById(R.id.selectbg3);
        selectbg4 =findViewById(R.id.selectbg4);
        selectbg5 =findViewById(R.id.selectbg5);
        selectbg6 =findViewById(R.id.selectbg6);
        selectbg7 =findViewById(R.id.selectbg7);
        mSelectCabinetView = findViewById(R.id.selectCabinetView);
        mTcl          = findViewById(R.id.mtcl);

        select1 =findViewById(R.id.select1_);
        select2 =findViewById(R.id.select2);
        select3 =findViewById(R.id.select3);
        select4 =findViewById(R.id.select4);

        mTotalTextView = findViewById(R.id.total);
        mFreightTextView = findViewById(R.id.freight);

        selectbg1.setOnClickListener(selectbgEvt);
        selectbg2.setOnClickListener(selectbgEvt);
        selectbg3.setOnClickListener(selectbgEvt);
        selectbg4.setOnClickListener(selectbgEvt);
        selectbg5.setOnClickListener(selectbgEvt);
        selectbg6.setOnClickListener(selectbgEvt);
        selectbg7.setOnClickListener(selectbgEvt);


        mBuyButton.setOnClickListener(mBuyButtonEvt);

        // Starts with the first option highlighted and the option panel hidden; selectType also
        // hides the panel.
        selectType(selectbg1);


        btn1    = findViewById(R.id.btn1);
        btn2    = findViewById(R.id.btn2);
        btn3    = findViewById(R.id.btn3);

        btn1img    = findViewById(R.id.btn1img);
        btn2img    = findViewById(R.id.btn2img);
        btn3img    = findViewById(R.id.btn3img);

        btn1.setOnClickListener(btnEvt);
        btn2.setOnClickListener(btnEvt);
        btn3.setOnClickListener(btnEvt);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("購物車");

        // Cart store used for counts, per-tab item lists, the chosen store and cabinet, and the
        // values passed on to checkout.
        mRaiCartData = new RaiCartData(CartActivity.this);

        mRecyclerView = findViewById(R.id.rv_list);

        gridLayoutManager = new GridLayoutManager(this, 1);

        //显示的样式
        mRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new CartAdapter(this);
        mRecyclerView.setAdapter(adapter);

        /**
         * 头部和尾部占满整行
         */
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Header and bottom rows take the full span count; every other row takes one span.
                return  ( adapter.isHeaderView(position)||adapter.isBottomView(position) )?gridLayoutManager.getSpanCount():1;
            }
        });

        adapter.setOnItemClickListener(listClick);


        mRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull gesture only clears the refresh indicator; no data is fetched again
                // here.
                mRefreshLayout.setRefreshing(false);
            }
        });

        mApiService =new ApiService(CartActivity.this);
        mApiService.delegate =apiServiceDelegate;
        // The two requests answer through apiServiceDelegate. The cart list is first built only
        // when the ORDERSDELIVERY reply arrives, so freight rules exist before any row is shown.
        mApiService.getShops();

        mApiService.getOrdersDelivery();

        ArrayList<CartAdapterData> mArrayList = new ArrayList<>();

        // The adapter keeps this same list object; loadData clears and refills it in place rather
        // than replacing it.
        adapter.mArrayList = mArrayList;

        adapter.notifyDataSetChanged();


        CabinetView cabinetView = new CabinetView();
        // Fills the picker once with no location selected, so the panel has content before any row
        // asks for it.
        cabinetView.initCL(mTcl,CartActivity.this,mTclCleckEvt,"");

    }

    /**
     * 清除所有運送方式的選取底色
     */
    void unAllSelectType() {
        // The colour #00000000 has zero alpha, so each option loses its highlight.
        selectbg1.setBackgroundColor(Color.parseColor("#00000000"));
        selectbg2.setBackgroundColor(Color.parseColor("#00000000"));
        selectbg3.setBackgroundColor(Color.parseColor("#00000000"));
        selectbg4.setBackgroundColor(Color.parseColor("#00000000"));
        selectbg5.setBackgroundColor(Color.parseColor("#00000000"));
        selectbg6.setBackgroundColor(Color.parseColor("#00000000"));
        selectbg7.setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * Clears every highlight, marks only the given option, and closes the option panel. Always
     * returns an empty string.
     */
    String selectType(ImageView imageView) {
        unAllSelectType();
        imageView.setBackgroundColor(getResources().getColor(R.color.sunYellow));

        mSelectTypeView.setVisibility(View.GONE);

        return "";
    }

    /**
     * Category half of an option: cabinet, store pickup or home delivery. Any view that is not one
     * of the seven options gives an empty string.
     */
    String getShippingMethodType(ImageView imageView){
        if(imageView == selectbg1){
            return "智取櫃";
        }else if(imageView == selectbg2){
            return "智取櫃";
        }else if(imageView == selectbg3){
            return "智取櫃";
        }else if(imageView == selectbg4){
            return "到店取貨";
        }else if(imageView == selectbg5){
            return "宅配運送";
        }else if(imageView == selectbg6){
            return "宅配運送";
        }else if(imageView == selectbg7){
            return "宅配運送";
        }
        return "";
    }

    /**
     * Temperature half of an option (frozen, chilled or room temperature); option 4 gives the
     * store-pickup label itself. Unknown views give an empty string.
     */
    String getShippingMethod(ImageView imageView){
        if(imageView == selectbg1){
            return "冷凍配送";
        }else if(imageView == selectbg2){
            return "冷藏配送";
        }else if(imageView == selectbg3){
            return "常溫配送";
        }else if(imageView == selectbg4){
            return "到店取貨";
        }else if(imageView == selectbg5){
            return "冷凍配送";
        }else if(imageView == selectbg6){
            return "冷藏配送";
        }else if(imageView == selectbg7){
            return "常溫配送";
        }
        return "";
    }

    /**
     * An empty total means there is nothing to buy, so the click does nothing. Otherwise the
     * amount paid is items plus freight, and tabType is passed on as the pay type. The activity
     * finishes so that going back does not return to this cart.
     */
    View.OnClickListener mBuyButtonEvt = new View.OnClickListener(){
        @Override
        public void onClick(View view) {

            if(mTotal == 0){
                return;
            }

            // Example: mTotal 1500 and mFreight 100 store the string "1600"; tabType 2 is stored
            // as "2".
            mRaiCartData.setToCabinetPrice(""+(mTotal+mFreight));
            mRaiCartData.setPayType(""+tabType);
            Intent intent =new Intent(CartActivity.this,CheckPayActivity.class);
            startActivity(intent);
            finish();
        }
    };

    View.OnClickListener selectbgEvt = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Both labels are read before selectType runs; that call only changes highlighting and
            // panel visibility.
            String shippingMethodType =  getShippingMethodType((ImageView) view);
            String shippingMethod =  getShippingMethod((ImageView) view);

            selectType((ImageView) view);

            // selectType is the row index saved by listClick. If the list has since shrunk to that
            // size or below, the choice is dropped before any lookup out of range.
            if(adapter.mArrayList.size() <=selectType){
                return;
            }
            CartAdapterData selectData = adapter.mArrayList.get(selectType);

            // Saves the new method for the row's item id, which must parse as an integer. The
            // rebuild that follows regroups the items under their new method.
            mRaiCartData.UpdateShippingMethod(shippingMethodType,shippingMethod, Integer.parseInt(selectData.id));

            // Rebuilds the current tab, so the tapped item moves to the group for its new method
            // and totals are recalculated.
            loadData(tabType);
            selectData.shippingMethod = shippingMethodType;
        }
    };

    View.OnClickListener btnEvt =new View.OnClickListener(){
        @Override
        public void onClick(View view) {

            // Each branch highlights its own tab label and marker and greys the other two, then
            // loads that tab's rows; any view other than btn1 or btn2 counts as the third tab.
            if(btn1 ==view){
                btn1.setTextColor(CartActivity.this.getResources().getColor(R.color.classItem));
                btn2.setTextColor(CartActivity.this.getResources().getColor(R.color.greyishBrown));
                btn3.setTextColor(CartActivity.this.getResources().getColor(R.color.greyishBrown));

                btn1img.setVisibility(View.VISIBLE);
                btn2img.setVisibility(View.GONE);
                btn3img.setVisibility(View.GONE);
                loadData(0);

            }else if(btn2 ==view){
                btn1.setTextColor(CartActivity.this.getResources().getColor(R.color.greyishBrown));
                btn2.setTextColor(CartActivity.this.getResources().getColor(R.color.classItem));
                btn3.setTextColor(CartActivity.this.getResources().getColor(R.color.greyishBrown));

                btn1img.setVisibility(View.GONE);
                btn2img.setVisibility(View.VISIBLE);
                btn3img.setVisibility(View.GONE);

                loadData(1);
            }else{
                btn1.setTextColor(CartActivity.this.getResources().getColor(R.color.greyishBrown));
                btn2.setTextColor(CartActivity.this.getResources().getColor(R.color.greyishBrown));
                btn3.setTextColor(CartActivity.this.getResources().getColor(R.color.classItem));

                btn1img.setVisibility(View.GONE);
                btn2img.setVisibility(View.GONE);
                btn3img.setVisibility(View.VISIBLE);

                loadData(2);
            }
        }
    };

    //　商店櫃子切換
    View.OnClickListener mTclCleckEvt =new View.OnClickListener(){
        @Override
        public void onClick(View view) {

            // Tag of the tapped picker entry is the location code. Cabinet tab: the picker is
            // redrawn with that code selected, and the name comes from CabinetView.
            if(tabType ==2){

                CabinetView cabinetView = new CabinetView();
                cabinetView.initCL(mTcl,CartActivity.this,mTclCleckEvt,(String)view.getTag());

                // Each row of type 1 in the list, not just the tapped one, takes the new code and
                // name, since one location serves the whole tab.
                if(mSelectBtn2data != null ){
                    mSelectBtn2data.code =(String)view.getTag();
                    mSelectBtn2data.codeName = cabinetView.getNameByCode(mSelectBtn2data.code);
                }


                mSelectCabinetView.setVisibility(View.GONE);

                for(int i=0;i<adapter.mArrayList.size();i++){
                    CartAdapterData cd =adapter.mArrayList.get(i);
                    if(cd.type ==1){
                        cd.code     =mSelectBtn2data.code;
                        cd.codeName  =mSelectBtn2data.codeName;
                    }
                }
                // Saves the cabinet code so the next loadData(2) uses it instead of the default.
                mRaiCartData.setCabinet(mSelectBtn2data.code);

                adapter.notifyDataSetChanged();
            }else if(tabType ==1){
                CabinetView cabinetView = new CabinetView();
                cabinetView.initCL(mTcl,CartActivity.this,mTclCleckEvt,(String)view.getTag());

                if(mSelectBtn2data != null ){
                    // Store tab: the name comes from mShopsData. An empty name shows a toast,
                    // closes the picker, and returns without changing any row or the saved store.
                    String storeName = RaiFuncomJsonParse.getStoreNameByCode( mShopsData ,(String)view.getTag() );

                    if(storeName.equals("")){
                        Toast.makeText(CartActivity.this,"商店資訊錯誤",Toast.LENGTH_SHORT).show();
                        mSelectCabinetView.setVisibility(View.GONE);
                        return;
                    }
                    mSelectBtn2data.code =(String)view.getTag();
                    mSelectBtn2data.codeName = storeName;
                }

                mSelectCabinetView.setVisibility(View.GONE);

                for(int i=0;i<adapter.mArrayList.size();i++){
                    CartAdapterData cd =adapter.mArrayList.get(i);
                    if(cd.type ==1){
                        cd.code     =mSelectBtn2data.code;
                        cd.codeName  =mSelectBtn2data.codeName;
                    }
                }
                // Saves the store code so loadData(1) shows it again later.
                mRaiCartData.setStore(mSelectBtn2data.code);

                adapter.notifyDataSetChanged();
            }
        }
    };

    AdapterView.OnItemClickListener listClick =new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // Adapter item id 4 opens the location picker; id -1 only rebuilds the current tab.
            // Any other id is a product row and opens the shipping-option panel.
            if(l ==4){
                mSelectBtn2data =adapter.mArrayList.get(i);
                CabinetView cabinetView = new CabinetView();

                if(tabType ==2){
                    cabinetView.initCL(mTcl,CartActivity.this,mTclCleckEvt,mSelectBtn2data.code);
                }else if(tabType ==1){
                    // The store tab passes the shop list to initCL so it can offer stores; the
                    // cabinet tab uses CabinetView's own entries. On the home tab the picker does
                    // not open.
                    cabinetView.initCL(mShopsData,mTcl,CartActivity.this,mTclCleckEvt,mSelectBtn2data.code);
                }else{
                    return;
                }

                mSelectCabinetView.setVisibility(View.VISIBLE);
                return;
            }else if(l == -1){
                loadData(tabType);
                return;
            }

            CartAdapterData cadata =adapter.mArrayList.get(i);

            // Saves the tapped index so selectbgEvt knows which row to update when an option is
            // picked.
            selectType=i ;

            String shippingMethod = cadata.shippingMethod;

            // 所有選到的Layer 要設定為沒有選到
            unAllSelectType();

            // Matches the row's current method back to an option: home-delivery rows match by
            // subTitle, cabinet rows by mSaveType, and store pickup by method alone. A row
            // matching none leaves no option highlighted.
            if(shippingMethod.equals("宅配運送")&& cadata.subTitle.equals("冷凍宅配")){
                selectbg5.setBackgroundColor(getResources().getColor(R.color.sunYellow));
            }else if(shippingMethod.equals("宅配運送")&& cadata.subTitle.equals("冷藏宅配")){
                selectbg6.setBackgroundColor(getResources().getColor(R.color.sunYellow));
            }else if(shippingMethod.equals("宅配運送")&& cadata.subTitle.equals("常溫宅配")){
                selectbg7.setBackgroundColor(getResources().getColor(R.color.sunYellow));
            }else if(shippingMethod.equals("到店取貨")){
                selectbg4.setBackgroundColor(getResources().getColor(R.color.sunYellow));
            }else if(shippingMethod.equals("智取櫃")&& cadata.mSaveType.equals("冷凍配送")){
                selectbg1.setBackgroundColor(getResources().getColor(R.color.sunYellow));
            }else if(shippingMethod.equals("智取櫃")&& cadata.mSaveType.equals("冷藏配送")){
                selectbg2.setBackgroundColor(getResources().getColor(R.color.sunYellow));
            }else if(shippingMethod.equals("智取櫃")&& cadata.mSaveType.equals("常溫配送")){
                selectbg3.setBackgroundColor(getResources().getColor(R.color.sunYellow));
            }

            // 依商品可用的配送方式 設定各運送選項
            try {
                // Each product row carries its JSON under "objData"; if it is missing, the
                // JSONException skips the availability setup and the panel still opens.
                JSONObject orderObj = cadata.mData.getJSONObject("objData");

                // Home-delivery options are checked with tab type 0; each call dims and disables
                // the option when the product lacks that delivery id, and writes the freight text.
                setTypeItem(orderObj,0,"冷凍配送",selectbg5, (TextView)findViewById(R.id.select7),(TextView)findViewById(R.id.select10));
                setTypeItem(orderObj,0,"冷藏配送",selectbg6, (TextView)findViewById(R.id.select8) ,(TextView)findViewById(R.id.select11));
                setTypeItem(orderObj,0,"常溫配送",selectbg7, (TextView)findViewById(R.id.select9),(TextView)findViewById(R.id.select12));

                // Cabinet options are checked with tab type 2, and the store-pickup option below
                // with tab type 1, matching the type codes loadData passes to getFreight.
                setTypeItem(orderObj,2,"冷凍配送",selectbg1, (TextView)findViewById(R.id.select1_),(TextView)findViewById(R.id.select13));
                setTypeItem(orderObj,2,"冷藏配送",selectbg2, (TextView)findViewById(R.id.select2),(TextView)findViewById(R.id.select14));
                setTypeItem(orderObj,2,"常溫配送",selectbg3, (TextView)findViewById(R.id.select3),(TextView)findViewById(R.id.select15));

                setTypeItem(orderObj,1,"到店取貨",selectbg4, (TextView)findViewById(R.id.select4),(TextView)findViewById(R.id.select16));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Shown only after every option's enabled state and freight text are set.
            mSelectTypeView.setVisibility(View.VISIBLE);

        }
    };

    /**
     * Rebuilds the adapter rows for one tab: 0 is home delivery, 1 is pickup at a store, 2 is
     * pickup at a cabinet. It also records the tab in tabType, which the picker, row clicks and
     * checkout all read. mTotal and mFreight are reset here, so the displayed sum always covers
     * only the current tab.
     */
    public void loadData(int type){

        // Both sums restart on every call; mTotal is reset below, and addItem adds to it again.
        mFreight = 0;

        tabType = type;

        // Each tab label shows its item count in brackets, or just the plain label when the count
        // is 0.
        int homeDeliveryCount      =  mRaiCartData.HomeDeliveryCount();
        if(homeDeliveryCount !=0){
            btn1.setText("宅配("+homeDeliveryCount+")");
        }else{
            btn1.setText("宅配");
        }
        int toShopCount    =  mRaiCartData.ToShopCount();
        if(toShopCount !=0){
            btn2.setText("到店取貨("+toShopCount+")");
            Log.d("到店取貨","到店取貨("+toShopCount+")");
        }else{
            btn2.setText("到店取貨");
        }
        int toCabinetCount   =  mRaiCartData.ToCabinetCount();
        if(toCabinetCount !=0){
            btn3.setText("到櫃取貨("+toCabinetCount+")");
        }else{
            btn3.setText("到櫃取貨");
        }

        final ArrayList<CartAdapterData> mArrayList =adapter.mArrayList;

        // Clearing the adapter's own list drops every row of the previous tab before this tab's
        // rows are added.
        mArrayList.clear();

        mTotal =0;
        if(type==0){
            String [] type0Title = new String[]{"冷凍配送","冷藏配送","常溫配送"};
            String [] type0subTitle = new String[]{"冷凍宅配","冷藏宅配","常溫宅配"};
            int [] type0Color = new int[]{
                    getResources().getColor(R.color.darkSkyBlue),
                    getResources().getColor(R.color.squash),
                    getResources().getColor(R.color.sepia),
            };

            for(int i=0;i<type0Title.length;i++){
                JSONArray mArrayList2 =mRaiCartData.HomeDeliveryData(type0Title[i]);
                if(mArrayList2.length() >0){
                    // Freight and free-shipping amounts are looked up per tab type and temperature
                    // from the delivery rules. A temperature group with no items adds no rows and
                    // no freight.
                    int freightAmount       = mRaiCartData.getFreight(type,type0Title[i],mOrdersdeliveryObj );
                    int freightFreeAmount   = mRaiCartData.getFreightFree(type,type0Title[i],mOrdersdeliveryObj );

                    int freight = freightAmount;

                    // A freight of 0 shows a free-shipping header and adds nothing. Otherwise
                    // addItem's returned subtotal replaces freight and is compared with the
                    // free-shipping amount.
                    if(freight ==0){
                        freight = addItem(mArrayList, "", "", mArrayList2, type0Title[i], "運費：免運費",type0subTitle[i],type0Color[i]);
                    }else{
                        freight = addItem(mArrayList, "", "", mArrayList2, type0Title[i], "運費："+freight,type0subTitle[i],type0Color[i]);
                        // Example: freight 60, free-shipping amount 500, subtotal 450 adds 60 to
                        // mFreight; a subtotal of 600 adds nothing.
                        if(freight < freightFreeAmount){
                            mFreight += freightAmount;
                        }
                    }
                }
            }
        }else if(type ==1){
            String storeCode = mRaiCartData.getStore();
            String storeName = "";
            JSONObject store = RaiFuncomJsonParse.getStoreJsonByCode(mShopsData, storeCode);
            // With no store saved yet, if the lookup returns a store object its code is saved as
            // the chosen store. A missing "code" field only logs the exception.
            if(storeCode.equals("") &&store != null){
                try {
                    storeCode = store.getString("code");
                    mRaiCartData.setStore(storeCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            storeName = RaiFuncomJsonParse.getStoreNameByCode( mShopsData ,storeCode );

            // A code that matches no shop, or no shop list yet, shows a prompt to choose instead
            // of a name.
            if(storeName.equals("")){
                storeName = "請選擇";
            }

            int freightAmount =mRaiCartData.getFreight(type,"到店取貨",mOrdersdeliveryObj );
            int freightFreeAmount =mRaiCartData.getFreightFree(type,"到店取貨",mOrdersdeliveryObj );
            int freight = freightAmount;
            int [] type1Color = new int[]{
                    getResources().getColor(R.color.sepia),
                    getResources().getColor(R.color.squash),
                    getResources().getColor(R.color.darkSkyBlue),
            };

            JSONArray mArrayList2 =mRaiCartData.ToShopData();

            // The store tab has a single group: one header plus all store-pickup items, using the
            // same freight rule as the home-delivery groups.
            if( mArrayList2.length() >0){

                if( freight == 0 ){
                    freight = addItem(mArrayList, storeCode, storeName, mArrayList2, "到店取貨", "運費：免運費","到店取貨",type1Color[2]);
                }else{
                    freight = addItem(mArrayList, storeCode, storeName, mArrayList2, "到店取貨", "運費："+freight,"到店取貨",type1Color[2]);
                    if(freight < freightFreeAmount){
                        mFreight += freightAmount;
                    }
                }
            }
        }else if(type ==2){
            // Without a saved cabinet, a fixed default code is used and saved, so the tab always
            // shows a cabinet code.
            String selectCabinetCode =mRaiCartData.getCabinet() ;
            if(selectCabinetCode.equals("")){
                selectCabinetCode = "FC0101759";
                mRaiCartData.setCabinet(selectCabinetCode);
            }
            String selectCabinetName ;

            CabinetView cabinetView = new CabinetView();
            // An unknown code shows the choose prompt, the same as on the store tab.
            selectCabinetName = cabinetView.getNameByCode(selectCabinetCode);

            if(selectCabinetName.equals("")){
                selectCabinetName = "請選擇";
            }

            String [] type2Title = new String[]{"冷凍配送","冷藏配送","常溫配送"};
            int [] type2Color = new int[]{
                    getResources().getColor(R.color.darkSkyBlue),
                    getResources().getColor(R.color.squash),
                    getResources().getColor(R.color.sepia),
            };
            for(int i=0;i<type2Title.length;i++){
                JSONArray mArrayList2 = mRaiCartData.ToCabinetData(type2Title[i]);
                // Cabinet groups by temperature use the same header, subtotal and freight rule as
                // home delivery, with the cabinet code and name on each row.
                int freightFreeAmount =mRaiCartData.getFreightFree(type,type2Title[i],mOrdersdeliveryObj );
                if(mArrayList2.length() >0){


                    int freightAmount =mRaiCartData.getFreight(type,type2Title[i],mOrdersdeliveryObj );
                    int freight = freightAmount;

                    if( freight == 0 ){
                        freight = addItem(mArrayList, selectCabinetCode, selectCabinetName, mArrayList2, type2Title[i], "運費：免運費",type2Title[i],type2Color[i]);
                    }else{
                        freight = addItem(mArrayList, selectCabinetCode, selectCabinetName, mArrayList2, type2Title[i], "運費："+freight,type2Title[i],type2Color[i]);
                        if(freight < freightFreeAmount){
                            mFreight += freightAmount;
                        }
                    }
                }
            }
        }

        // List, freight and total are refreshed on the main thread; the total label shows items
        // plus freight.
        CartActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                mFreightTextView.setText(""+mFreight);
                mTotalTextView.setText("$"+(mTotal+mFreight));
            }
        });
    }



    /**
     * Adds one header row (type 3) with the group title and colour, then one type 1 row per JSON
     * item with the given location and method. Returns this group's subtotal and also adds it to
     * mTotal.
     */
    private int addItem(ArrayList<CartAdapterData> mArrayList ,String code ,String codeName , JSONArray typeList ,String type,String title,String shippingMethod,int titleColor){

        int total =0;

        mArrayList.add(new CartAdapterData(3,type,title,titleColor));
        for(int i=0;i<typeList.length();i++){
            try {
                JSONObject o =typeList.getJSONObject(i);
                CartAdapterData ad = new  CartAdapterData(o,1,code,codeName , shippingMethod,type);
                // Example: price "120", count 2, moq 3 adds 720. A price that is not an integer
                // string makes parseInt throw NumberFormatException, which this catch does not
                // handle; a JSONException only skips that item.
                mTotal        +=Integer.parseInt(ad.price)*ad.count*ad.moq;
                total        +=Integer.parseInt(ad.price)*ad.count*ad.moq;
                mArrayList.add(ad);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return total;
    }


    ServiceDelegate apiServiceDelegate = new ServiceDelegate(){

        @Override
        public void ServiceDelegateSendData(JSONObject result) throws JSONException {
            // Replies are routed by their "APIName" field; names other than the two handled here
            // are ignored.
            String ApiName = result.getString("APIName");

            switch (ApiName){
                case "ORDERSDELIVERY":

                    // Stored before loadData runs, since loadData and the option panel read
                    // freight from it.
                    mOrdersdeliveryObj = result;

                    // Hiding the loading view and the first build run on the main thread,
                    // whichever thread delivers the reply.
                    CartActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            findViewById(R.id.loading).setVisibility(View.GONE);
                            loadData(0);
                        }
                    });
                    break;

                case "SHOPS":
                    // Only the "data" array is kept; nothing is rebuilt here, so the store tab
                    // reads it the next time loadData(1) or the picker runs.
                    mShopsData = result.getJSONArray("data");
                    Log.d("",""+mShopsData.toString());
                    break;
            }
        }
        @Override
        public void ServiceDelegateSendDataFail(String error, ServiceDelegate.APIName apiName) {

            // Any failed request hides the loading view and shows a retry toast; the cart list
            // stays as it was, empty if delivery rules never arrived.
            CartActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    findViewById(R.id.loading).setVisibility(View.GONE);
                    Toast.makeText(CartActivity.this ,"資料取得失敗請重試",Toast.LENGTH_LONG).show();
                }

            });
        }
    };


    // 下面为 app header 上面的箭头，返回到上一界面
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the screen, not only the up arrow.
        finish();
        return true;
    }

    // 根據宅配區別 設定運送選項是否可選
    private boolean setTypeItem(JSONObject orderObj,int type,String shippingMeth , ImageView selectbg,TextView freightTitle ,TextView freight){
        // Maps tab type and method to a delivery id, then checks whether the product's order
        // object lists that id. The result drives the option's enabled state.
        int deliveryStr = mRaiCartData.getDeliveryId(type,shippingMeth);
        boolean deliveryRaw =RaiFuncomJsonParse.hasFreightType(orderObj,deliveryStr);

        setViewFreight(selectbg,freightTitle,freight,type, shippingMeth, deliveryRaw);

        return deliveryRaw;
    }

    private void setViewFreight(ImageView selectbg,TextView freightTitle ,TextView freight, int type,String shippingMeth, boolean deliveryRaw){
        // Unavailable options are shown at 0.1 alpha and disabled below, so a disabled option
        // cannot fire selectbgEvt.
        if(!deliveryRaw){

            freightTitle.setAlpha(0.1f);
            freight.setAlpha(0.1f);

        }else{
            freightTitle.setAlpha(1);
            freight.setAlpha(1);
        }
        selectbg.setEnabled(deliveryRaw);

        // The freight label is shown even for disabled options; a freight of 0 shows free
        // shipping.
        if( mRaiCartData.getFreight(type,shippingMeth,mOrdersdeliveryObj) ==0 ){
            freight.setText("免運費");
        }else{
            freight.setText("運費"+mRaiCartData.getFreight(type,shippingMeth,mOrdersdeliveryObj));
        }
    }

}
