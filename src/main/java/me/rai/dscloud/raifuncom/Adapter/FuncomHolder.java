/*
 * Creates and binds the row holders for a RecyclerView list of shop content: a header, dynamic
 * items, mall items, links, invoices and a footer. onCreateViewHolder maps each view-type constant
 * to a layout and holder class. Callers then fill each holder through its updateData or SetData
 * method or its public fields. The header holder wires feature buttons that pass a debounce check
 * and then, for most of them, a camera-permission check and a login check before they start an
 * activity with request code 0. It also shows a horizontal strip of limited-time items. That
 * strip, and each mall row, owns a Timer that ticks every 500 ms and posts countdown text to the
 * UI thread. mContext is cast to Activity throughout, and the header casts it to MainActivity, so
 * the context passed in must be that screen.
 */
package me.rai.dscloud.raifuncom.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyut.fruit.ClassifierActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.rai.dscloud.raifuncom.Activity.FarmActivity;
import me.rai.dscloud.raifuncom.Activity.LoginActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.PreOrderActivity;
import me.rai.dscloud.raifuncom.Activity.ZxingActivity;
import me.rai.dscloud.raifuncom.AdapterData.CommodityAdapterData;
import me.rai.dscloud.raifuncom.AdapterData.ElectronicInvoiceAdapterData;
import me.rai.dscloud.raifuncom.AdapterData.LinkAdapterData;
import me.rai.dscloud.raifuncom.AdapterData.MallViewAdapterData;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiAdBanner;
import me.rai.dscloud.raifuncom.RaiBanner.RaiAdBannerData;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.RaiTools.RaiFuncomJsonParse;
import me.rai.dscloud.raifuncom.RaiTools.RaiLogData;
import me.rai.dscloud.raifuncom.RaiUserData;

public class FuncomHolder {

    /**
     * Static and overwritten by every onCreateViewHolder call, so the header's click handlers log
     * through the RaiLogData passed most recently. The handlers skip logging while it is null.
     */
    static RaiLogData mLogData;
    /**
     * Each value picks one branch of onCreateViewHolder's switch, so the values must stay
     * distinct. A value outside this set makes onCreateViewHolder return null.
     */
    public static final int ITEM_COMMODITY_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT_DYNAMIC = 3;
    public static final int ITEM_MALL_TYPE_CONTENT = 4;
    public static final int ITEM_COMMODITY_TYPE_BOTTOM = 2;
    public static final int ITEM_LINK_TYPE_CONTENT = 5;
    public static final int ITEM_INVOICE_TYPE_CONTENT = 6;
    public static final int ITEM_INVOICE_DESCRIPTION_TYPE_CONTENT = 7;
    public static final int ITEM_INVOICE_DETAIL_TYPE_CONTENT = 8;


    /**
     * Must be an Activity: openUrl, the timer tasks and the header's click handlers all cast it.
     */
    Context mContext;
    /**
     * Set by callers before holders are built. HeaderViewHolder keeps the reference it receives at
     * construction, while MallContentViewHolder reads this field each time SetData runs.
     */
    public AdapterView.OnItemClickListener mOnItemClickListener;
    public FuncomHolder(Context context){
        mContext = context;
    }
    Location lastKnownLocation;
    // 創建ViewHolder
    public RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType, RaiLogData logData) {
        // Stored before the switch, so header holders created from now on log through this
        // logData. Layouts are inflated with attachToRoot false because RecyclerView attaches row
        // views itself.
        mLogData = logData;
        switch (viewType) {


            case ITEM_COMMODITY_TYPE_HEADER:{

                View view = inflater.inflate(R.layout.rv_header, parent, false);
                HeaderViewHolder holder = new HeaderViewHolder(view, mContext, mOnItemClickListener);
                // The banner is initialised with the context and wired to bannerClick, so tapping
                // a banner opens that banner data's mQa through openUrl.
                holder.mBanner.init(mContext);
                holder.mBanner.setOnUpdateListener(bannerClick);
                return holder;
            }


            case ITEM_TYPE_CONTENT_DYNAMIC:
                return new DynamicViewHolder(inflater.inflate(R.layout.dynamic_item, parent, false));

            case ITEM_MALL_TYPE_CONTENT: {
                return new MallContentViewHolder(inflater.inflate(R.layout.rv_item, parent, false));
            }

            case ITEM_COMMODITY_TYPE_BOTTOM : {

                View view = inflater.inflate(R.layout.rv_footer, parent, false);
                return new BottomViewHolder(view);

            }

            case ITEM_LINK_TYPE_CONTENT: {
                return new LinkViewHolder(inflater.inflate(R.layout.link_item, parent, false));
            }

            case ITEM_INVOICE_TYPE_CONTENT : {
                return new Invoice(inflater.inflate(R.layout.invoice, parent, false));

            }
            case ITEM_INVOICE_DESCRIPTION_TYPE_CONTENT : {
                return new InvoiceDescription(inflater.inflate(R.layout.invoice_description, parent, false));
            }
            case ITEM_INVOICE_DETAIL_TYPE_CONTENT : {
                return new InvoiceDetail(inflater.inflate(R.layout.invoice_detail, parent, false));

            }

        }
        return null;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread, including a banner callback. It
     * builds an ACTION_VIEW intent for the parsed URI and leaves the choice of app to the system.
     */
    public void openUrl( String url){
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                ((Activity) mContext).startActivity(intent);
            }
        });
    }




    /**
     * Ignores update messages; a click is the only banner event with an effect.
     */
    RaiAdBanner.OnUpdateListener bannerClick = new RaiAdBanner.OnUpdateListener() {
        @Override
        public void onUpdate(String message) {

        }

        @Override
        public void onClick(RaiAdBannerData data) {
                openUrl(data.mQa);
        }
    };


    /**
     * Binds number, price and date from ElectronicInvoiceAdapterData. orderid stays "" until
     * updateData runs, and mdata keeps the bound record so callers can read it later.
     */
    public static class InvoiceDetail extends RecyclerView.ViewHolder {
        TextView number;
        TextView price;
        TextView date;
        public String orderid= "";
        ElectronicInvoiceAdapterData mdata;
        public InvoiceDetail(View v) {
            super(v);
            number = v.findViewById(R.id.invoice_number);
            price = v.findViewById(R.id.invoice_price);
            date = v.findViewById(R.id.invoice_date);
        }

        /**
         * Stores orderid and the record reference before the texts are set, so both are available
         * for callers reading the holder after binding.
         */
        public void updateData(ElectronicInvoiceAdapterData data){
            orderid = data.orderid;
            mdata = data;
            number.setText(data.number);
            price.setText(data.price);
            date.setText(data.date);
        }
    }



    /**
     * Same fields and binding as InvoiceDetail, but inflated from the invoice layout instead of
     * invoice_detail.
     */
    public static class Invoice extends RecyclerView.ViewHolder {
        TextView number;
        TextView price;
        TextView date;
        public String orderid= "";
        ElectronicInvoiceAdapterData mdata;
        public Invoice(View v) {
            super(v);
            number = v.findViewById(R.id.invoice_number);
            price = v.findViewById(R.id.invoice_price);
            date = v.findViewById(R.id.invoice_date);
        }

        public void updateData(ElectronicInvoiceAdapterData data){
            orderid = data.orderid;
            mdata = data;
            number.setText(data.number);
            price.setText(data.price);
            date.setText(data.date);
        }
    }



    /**
     * Shows a fixed layout; nothing is bound into it.
     */
    public static class InvoiceDescription extends RecyclerView.ViewHolder {
        public InvoiceDescription(View v) {
            super(v);
        }
    }

    /**
     * Non-static so that its click listener can reach the enclosing mContext.
     */
    public class LinkViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        LinkAdapterData mDic;
        public LinkViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            ConstraintLayout idTest = v.findViewById(R.id.myview);
            // Attached once at creation. The listener reads mDic when tapped, so it always opens
            // the link from the latest SetData, and SetData must run before the row can be tapped.
            idTest.setOnClickListener(click);
        }

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts an ACTION_VIEW intent for the link's url from the enclosing context.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(mDic.url));
                mContext.startActivity(intent);

            }
        };

        /**
         * Keeps the record for the click listener, then refreshes the title through reload.
         */
        public void SetData(LinkAdapterData dic) {
            mDic = dic;
            reload();
        }

        private void reload() {
            title.setText(mDic.title);
        }
    }

    /**
     * Only looks up its views; callers bind text and images through the public fields.
     */
    public static class DynamicViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public TextView datetextView;
        public ImageView imageview;
        public ImageView liveBtn;

        public DynamicViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.title);
            datetextView = v.findViewById(R.id.id);
            imageview = v.findViewById(R.id.itemimageview);
            liveBtn = v.findViewById(R.id.livebtn);
        }

    }

    /**
     * Non-static so that it can use the enclosing mContext and mOnItemClickListener. Each instance
     * starts its own Timer at construction, which keeps the limited-time countdown of the bound
     * item current.
     */
    public class MallContentViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public TextView subtitle;
        public TextView price;
        public ImageView imageview;
        public TextView priceOrigin;
        public TextView timer;
        Timer mTimer;
        MallViewAdapterData dic;
        /**
         * Runs on the Timer's background thread. setTime does the view work by posting to the UI
         * thread.
         */
        TimerTask timerEvt = new TimerTask() {
            @Override
            public void run() {
                // Once the screen is destroyed, the Timer and its thread end.
                if (((Activity)mContext).isDestroyed()){
                    mTimer.cancel();
                    return;
                }
                setTime();
            }
        };


        public MallContentViewHolder(View v) {
            super(v);
            timer = v.findViewById(R.id.timer);
            textView = v.findViewById(R.id.title);
            subtitle = v.findViewById(R.id.id);
            price = v.findViewById(R.id.subtitle);
            imageview = v.findViewById(R.id.itemimageview);
            priceOrigin = v.findViewById(R.id.price_origin);
            // Strikes through the original price so it reads as the pre-discount amount next to
            // the deal price.
            priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            mTimer = new Timer();
            // Starts at once with a 500 ms period, before any SetData call. setTime does nothing
            // while dic is null, so the early ticks are no-ops.
            mTimer.schedule(timerEvt,0,500);
        }

        /**
         * Each 500 ms tick refreshes the text, so the countdown updates about twice a second.
         * isLimitedTime on the item's obj decides whether the timer view is shown or removed from
         * layout with GONE.
         */
        private void setTime(){
            if (dic != null){
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // dic is read when the runnable executes on the UI thread, so a row
                        // rebound between the tick and the post shows the new item's countdown.
                        if (RaiFuncomJsonParse.isLimitedTime(dic.obj)){
                            MallContentViewHolder.this.timer.setVisibility(View.VISIBLE);
                            MallContentViewHolder.this.timer.setText(RaiFuncomJsonParse.getLimitedTimeCount(dic.obj));
                        } else{
                            MallContentViewHolder.this.timer.setVisibility(View.GONE);
                        }
                    }
                });

            }
        }

        /**
         * The Timer is cancelled here or by timerEvt once the screen is destroyed. A cancelled
         * Timer cannot be rescheduled, so the field is cleared.
         */
        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            if (mTimer != null){
                mTimer.cancel();
                mTimer = null;
            }
        }

        /**
         * Texts and image are written through the mallContentViewHolder argument, while dic is
         * stored on this instance and drives this instance's timer. The countdown therefore
         * follows the displayed row only when both are the same holder.
         */
        public void SetData(final MallViewAdapterData dic, MallContentViewHolder mallContentViewHolder, final int position) {
            this.dic = dic;
            String imgUrl = dic.geImageUrl();
            mallContentViewHolder.textView.setText(dic.getTitle());
            // Prices get a "$ " prefix; a deal value of 120 displays as "$ 120".
            mallContentViewHolder.price.setText("$ " + dic.priceDealMoq());
            mallContentViewHolder.priceOrigin.setText("$ " + dic.priceOriginMoq());
            mallContentViewHolder.subtitle.setText(dic.getSubtitle());



            // An empty URL skips loading and clears any image the recycled row showed before.
            if (!imgUrl.equals("")) {
                Glide.with(mContext).load(imgUrl).centerCrop().into(mallContentViewHolder.imageview);
            } else {
                Glide.with(mContext).clear(mallContentViewHolder.imageview);
            }

            // The listener is attached only when mOnItemClickListener is set. It reports a null
            // parent, the position captured at this bind and id 0. If rows shift without a rebind,
            // the reported position is the old one.
            if (mOnItemClickListener != null){
                mallContentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(null,mallContentViewHolder.itemView,position,0);
                    }
                });
            }
            // Fills the countdown at bind time instead of waiting up to 500 ms for the next tick.
            setTime();



        }
    }


    /**
     * Built by HeaderViewHolder.showTimeData for each limited-time item, not by
     * onCreateViewHolder. Its private fields are still reachable from the other classes nested in
     * FuncomHolder.
     */
    public static class TimeContentViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private TextView subtitle;
        private TextView price;
        private ImageView imageview;
        private TextView priceOrigin;
        private TextView timer;

        public TimeContentViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.title);
            subtitle = v.findViewById(R.id.date);
            price = v.findViewById(R.id.subtitle);
            priceOrigin = v.findViewById(R.id.price_origin);
            priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            imageview = v.findViewById(R.id.itemimageview);
            timer = v.findViewById(R.id.timer);
        }



    }


    /**
     * The header row: an ad banner, point and count texts, feature buttons, and a horizontal strip
     * of limited-time items with its own 500 ms countdown Timer.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public RaiAdBanner mBanner;
        public TextView myPoint;
        public TextView mTotalCount;
        public ImageView timebg;
        Context mContext;
        HorizontalScrollView mTimeView;
        private AdapterView.OnItemClickListener mOnItemClickListener;
        LinearLayout.LayoutParams param;
        LinearLayout linear;
        /**
         * Callers fill this list and then call showTimeData to rebuild the strip. The constructor
         * calls showTimeData while the list is empty, so the strip starts hidden.
         */
        public ArrayList<CommodityAdapterData> mTitleDataList = new ArrayList<CommodityAdapterData>();
        /**
         * Kept in step with the child views of linear: showTimeData clears and refills both
         * together, and setTimer walks this list.
         */
        ArrayList<TimeContentViewHolder> mTimeContentViewHolder = new ArrayList<TimeContentViewHolder>();
        private Timer mTimer;



        /**
         * Opens PreOrderActivity without checking login.
         */
        View.OnClickListener leftBtnEvt = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PreOrderActivity.class);
                mContext.startActivity(intent); // 開始aty
            }
        };

        /**
         * Asks MainActivity to show its points view, so mContext must be a MainActivity.
         */
        View.OnClickListener rightBtnEvt = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity)mContext).mypointviewStatus(true);
            }
        };


        /**
         * Ticks on the Timer thread and hops to the UI thread because setTimer touches views.
         */
        TimerTask taskEvt = new TimerTask() {
            @Override
            public void run() {
                // Once the screen is destroyed, the Timer and its thread end.
                if (((Activity)mContext).isDestroyed()){
                    mTimer.cancel();
                    return;
                }
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTimer();
                    }
                });
            }
        };




        /**
         * The checks run in this order: debounce, camera permission, login. When permission is
         * missing, only the request is shown and the tap ends, so the user taps again after
         * granting it. On success it opens ZxingActivity in barcode mode.
         */
        View.OnClickListener productTrackingEvt =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RaiUtils.isFastDoubleClick()){
                    return;
                }

                if (getPermissionsCamera()) {
                    if (checkLogin()){
                        Intent intent = new Intent(mContext, ZxingActivity.class);
                        intent.putExtra("title","商品追蹤");
                        intent.putExtra("type","barcode");
                        ((Activity)mContext).startActivityForResult(intent,0); // 開始aty
                    }

                }
            }
        };

        /**
         * Needs a login but no camera permission. The FarmGame event is logged only after the
         * login check passes.
         */
        View.OnClickListener farmGameEvt = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RaiUtils.isFastDoubleClick()){
                    return;
                }
                if (checkLogin()){
                    if (mLogData != null){
                        mLogData.addEvt("FarmGame","touch","");
                    }
                    Intent intent = new Intent(mContext, FarmActivity.class);
                    ((Activity)mContext).startActivityForResult(intent,0); // 開始aty
                }
            }
        };

        /**
         * Asks MainActivity to show view number 1.
         */
        View.OnClickListener menuEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (RaiUtils.isFastDoubleClick()){
                return;
            }
            ((MainActivity)mContext).showViewByCount(1);
        }
    };

        /**
         * Same gate as product tracking; opens ZxingActivity with type "ar" after logging an
         * ARCamera event.
         */
        View.OnClickListener unityEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (RaiUtils.isFastDoubleClick()){
                return;
            }
            if (getPermissionsCamera()) {
                if (checkLogin()){
                    if (mLogData != null){
                        mLogData.addEvt("ARCamera","touch","");
                    }
                    // 此處代表有CAMERA權限 做相應的事情
                    Intent intent = new Intent(mContext, ZxingActivity.class);
                    intent.putExtra("type","ar");
                    intent.putExtra("title","AR相機");
                    ((Activity)mContext).startActivityForResult(intent,0); // 開始aty
                }

            }

        }
    };


        /**
         * Has no permission or login gate. It uses plain startActivity, so no result comes back to
         * the activity.
         */
        View.OnClickListener showFruitSweetEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (RaiUtils.isFastDoubleClick()){
                return;
            }
                if (mLogData != null){
                    mLogData.addEvt("FruitSweetness","touch","");
                }
            Intent intent = new Intent(mContext, ClassifierActivity.class);
            ((Activity)mContext).startActivity(intent); // 開始aty



        }
    };


        /**
         * Same gate as product tracking. It opens ZxingActivity in webview mode and logs a
         * RecipeLink event.
         */
        View.OnClickListener openwebviewEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (RaiUtils.isFastDoubleClick()){
                return;
            }
            if (getPermissionsCamera()) {
                if (checkLogin()){
                    if (mLogData != null){
                        mLogData.addEvt("RecipeLink","touch","");
                    }
                    Intent intent = new Intent(mContext, ZxingActivity.class);
                    intent.putExtra("type","webview");
                    intent.putExtra("title","食譜連結");
                    ((Activity)mContext).startActivityForResult(intent,0); // 開始aty
                }

            }


        }
    };


        /**
         * Same launch as openwebviewEvt, differing only in the title extra and the logged event
         * name.
         */
        View.OnClickListener openwebviewEvt1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (RaiUtils.isFastDoubleClick()){
                return;
            }

            if (getPermissionsCamera()) {

                if (checkLogin()){
                        if (mLogData != null){
                            mLogData.addEvt("ProductionHistory","touch","");
                        }
                    Intent intent = new Intent(mContext, ZxingActivity.class);
                    intent.putExtra("type","webview");
                    intent.putExtra("title","生產履歷");
                    ((Activity)mContext).startActivityForResult(intent,0); // 開始aty
                }

            }


        }
    };

        /**
         * Looks up the views and wires each button to its handler. It then sizes the strip items,
         * starts the countdown Timer and builds the (initially empty) strip.
         */
        public HeaderViewHolder(View v, Context context, AdapterView.OnItemClickListener onItemClickListener) {
            super(v);
            mContext  = context;
            mBanner = v.findViewById(R.id.mainView);
            myPoint = v.findViewById(R.id.myPoint);
            mTimeView = v.findViewById(R.id.time_view);
            timebg = v.findViewById(R.id.timebg);
            mTotalCount = v.findViewById(R.id.totalcount);
            mOnItemClickListener = onItemClickListener;

            Button leftBtn = v.findViewById(R.id.bannerleftBtn);
            Button rightBtn = v.findViewById(R.id.bannerrightBtn);
            ImageButton fruitRecognition = v.findViewById(R.id.icon1);
            ImageButton recipelink = v.findViewById(R.id.icon2);
            ImageButton productionhistory = v.findViewById(R.id.icon3);
            ImageButton productTracking = v.findViewById(R.id.icon4);

            ImageButton farmGame = v.findViewById(R.id.icon5);

            ImageButton unity = v.findViewById(R.id.icon6);

            ImageView menu = v.findViewById(R.id.imageView73);

            fruitRecognition.setOnClickListener(showFruitSweetEvt);
            recipelink.setOnClickListener(openwebviewEvt);
            productionhistory.setOnClickListener(openwebviewEvt1);
            productTracking.setOnClickListener(productTrackingEvt);
            farmGame.setOnClickListener(farmGameEvt);
            unity.setOnClickListener(unityEvt);
            menu.setOnClickListener(menuEvt);

            // Each strip item gets half the screen width; on a 1080 px wide display an item is 540
            // px, so two fit on screen at once inside the horizontal scroll view.
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay()

                    .getMetrics(dm);
            linear = v.findViewById(R.id.mylinear);
            param = new LinearLayout.LayoutParams(dm.widthPixels/2,ViewGroup.LayoutParams.MATCH_PARENT);

            mTimer = new Timer();
            // Started before showTimeData. Each tick is posted to the UI thread, so it cannot run
            // in the middle of the strip rebuild on that thread.
            mTimer.schedule(taskEvt,0,500);
            showTimeData();


            leftBtn.setOnClickListener(leftBtnEvt);

            rightBtn.setOnClickListener(rightBtnEvt);

        }




        /**
         * Hides the strip's background when there are no items. Each item view's tag is the
         * CommodityAdapterData set in showTimeData, and it supplies that item's countdown text.
         */
        void setTimer(){
            if (mTimeContentViewHolder.size() == 0){
                timebg.setVisibility(View.GONE);
            }
            else{
                timebg.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i< mTimeContentViewHolder.size(); i++  ){
                CommodityAdapterData data = (CommodityAdapterData)mTimeContentViewHolder.get(i).itemView.getTag();
                mTimeContentViewHolder.get(i).timer.setText(data.getLimitedTimeCount());
            }

        }




        /**
         * Rebuilds the whole strip from mTitleDataList, so it must run on the UI thread. Removing
         * the child views and clearing the holder list together keeps setTimer from reading
         * holders whose views are gone.
         */
        public void showTimeData() {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (mTitleDataList.size() == 0){
                linear.setVisibility(View.GONE);
            } else{
                linear.setVisibility(View.VISIBLE);
            }
            linear.removeAllViews();
            mTimeContentViewHolder.clear();

                for (int i = 0; i < mTitleDataList.size(); i++) {
                    // Inflated without a parent, so the item's size comes from param when it is
                    // added to linear.
                    View timelinear = inflater.inflate(R.layout.rv_item_time, null, false);
                    TimeContentViewHolder mallContentViewHolder1 = new TimeContentViewHolder(timelinear);
                    mTimeContentViewHolder.add(mallContentViewHolder1);
                    linear.addView( timelinear, param);
                    CommodityAdapterData dic = mTitleDataList.get(i);
                    final TimeContentViewHolder mallContentViewHolder = mallContentViewHolder1;

                    String imgUrl = dic.geImageUrl();
                    // The tag is how setTimer finds each item's data on later ticks.
                    mallContentViewHolder.itemView.setTag(dic);
                    mallContentViewHolder.textView.setText(dic.getTitle());
                    mallContentViewHolder.price.setText("$ " + dic.priceDealMoq());
                    mallContentViewHolder.priceOrigin.setText("$ " + dic.priceOriginMoq());
                    mallContentViewHolder.subtitle.setText(dic.getSubtitle());
                    // Placeholder until setTimer, called at the end of this method, writes the
                    // real countdown.
                    mallContentViewHolder.timer.setText("00:00:00");
                    if (!imgUrl.equals("")) {
                        Glide.with(mContext).load(imgUrl).centerCrop().into(mallContentViewHolder.imageview);
                    } else {
                        Glide.with(mContext).clear(mallContentViewHolder.imageview);
                    }

                    if (mOnItemClickListener != null){
                        mallContentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Position -1 and id 2 set strip taps apart from ordinary mall
                                // rows, which report their position and id 0.
                                mOnItemClickListener.onItemClick(null,mallContentViewHolder.itemView,-1,2);
                            }
                        });
                    }

                }

            setTimer();
        }

        /**
         * Reads login state from a new RaiUserData on each call. When the user is not logged in,
         * it starts LoginActivity with request code 0 and returns false, so the calling handler
         * drops the action and the user taps again after logging in.
         */
        public boolean checkLogin() {
        RaiUserData user = new RaiUserData(mContext);
            if (!user.isLogin()) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                ((Activity)mContext).startActivityForResult(intent,0); // 開始aty
                return false;
            } else {
                return true;
            }

    }


    /**
     * Returns true only if the camera permission is already granted. Otherwise it requests the
     * permission with request code 1 and returns false; the answer goes to the activity's
     * permission callback, not back to this method.
     */
    private boolean getPermissionsCamera() {
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((Activity)mContext),
                    new String[]{
                            android.Manifest.permission.CAMERA
                    }, 1);

            return false;
        } else {
            return true;
        }
    }

    }



    /**
     * Footer row with a fixed layout and nothing to bind.
     */
    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(View v) {
            super(v);
        }
    }

}
