/*
 * Shows one stored item passed in as JSON, lets the user pick a quantity up to its stock, and then
 * either transfers that quantity to a phone number or starts a pick-up that displays barcodes. A
 * pick-up saves the screen brightness, raises it to full, shows the barcode overlay and starts a
 * one-second countdown runnable. The API delegate's TICKET_PICK_UP or TICKET_RENEW reply fills
 * mTicket, refreshTime and fun_number, and setBarCode then restarts that countdown. Items of type
 * 6 are coupons whose ticket comes from the item data and is shown in a separate overlay. Leaving
 * by back, close or the up button restores the saved brightness and, if a ticket is held, sends
 * warehouseTicketRecover.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import java.util.Date;

import me.rai.dscloud.raifuncom.AdapterData.PreOrderAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.RaiTools.RaiAlertDialog;
import me.rai.dscloud.raifuncom.RaiTools.RaiBarCode;
import me.rai.dscloud.raifuncom.RaiTools.RaiCheckData;
import me.rai.dscloud.raifuncom.RaiTools.RaiFuncomJsonParse;
import me.rai.dscloud.raifuncom.RaiTools.RaiSystemSetting;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveItemActivity extends AppCompatActivity{
    ApiService                  mApiService;
    PreOrderAdapterData         mData;
    RaiUserData                 mUserData;
    ImageView                   itemImage,itemCodeImage,giftCodeImage;
    ImageView                   couponCodeImage,couponViewCloseBtn;

    TextView                    title, priceText, itemCountText, phoneText, countText;
    TextView                    barcodeTimerText, giftCodeText, itemCodeText,
                                couponCodeText, couponTimerText;
    WebView descriptionWebView;
    ConstraintLayout            mBarcodeView,mCouponView;

    /**
     * Replaced on each pick-up tap and set to null on close and destroy; the runnable reposts
     * itself only while this is non-null.
     */
    private Handler handler=new Handler();
    /**
     * Fixed tick of one second; the runnable reschedules only while this is above zero.
     */
    int mDelayTime=1000;
    String fun_number="";
    /**
     * Time in milliseconds when the codes were last drawn. At 0 no code has been drawn yet, so the
     * runnable neither shows a countdown nor renews.
     */
    Long timeTmp=0L;
    /**
     * Default lifetime of 90 s, replaced by expire_seconds times 1000 from each pick-up or renew
     * reply.
     */
    Long refreshTime=1000L*90;
    /**
     * Empty means no ticket is held. Any other value makes every exit path send
     * warehouseTicketRecover for it.
     */
    String mTicket="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserData=new RaiUserData(this);
        setContentView(R.layout.activity_receive_item);
        itemImage           = findViewById(R.id.item_image);
        title               = findViewById(R.id.title);
        priceText           = findViewById(R.id.price_text);
        itemCountText       = findViewById(R.id.item_count_text);
        phoneText           = findViewById(R.id.phone);
        countText           = findViewById(R.id.count);
        //barcodeview
        mBarcodeView        = findViewById(R.id.barcodeView);
        barcodeTimerText    = findViewById(R.id.barcodeTimer);
        giftCodeImage       = findViewById(R.id.giftCodeImage);
        giftCodeText        = findViewById(R.id.giftCodeText);
        itemCodeImage       = findViewById(R.id.itemCode);
        itemCodeText        = findViewById(R.id.itemCodeText);
        //couponview
        mCouponView         = findViewById(R.id.couponView);
        couponViewCloseBtn  = findViewById(R.id.couponViewCloseBtn);
        couponCodeImage     = findViewById(R.id.couponCode);
        couponTimerText     = findViewById(R.id.couponTimer);
        couponCodeText      = findViewById(R.id.couponCodeText);
        descriptionWebView= findViewById(R.id.descriptionWebView);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("提領");

        Intent intent=getIntent();
        String temp=intent.getStringExtra("obj");

        JSONObject obj=null;
        try {
            // If parsing fails, a dialog is shown and onCreate returns before the buttons are
            // wired and before mApiService exists.
            obj = new JSONObject(temp);
        } catch (JSONException e) {
            e.printStackTrace();
            RaiAlertDialog.showMessage(this,"發生錯誤","資料格式錯誤");
            return;
        }
        this.mData          =new PreOrderAdapterData(obj);
        int itemType=intent.getIntExtra("type",0);
         // Type 6 switches to coupon mode. The price is hidden, the ticket is taken from the
         // coupon data at once, and its HTML description is loaded with JavaScript enabled.
         if(itemType==6){
            mData.itemType=itemType;
            priceText.setVisibility(View.GONE);
            mTicket=mData.getCoupon();
            descriptionWebView.setVisibility(View.VISIBLE);
            descriptionWebView.getSettings().setJavaScriptEnabled(true);
            descriptionWebView.loadDataWithBaseURL("", mData.getCouponDescribe(), "text/html", "UTF-8", "");
        }
        String picUrl=mData.getPicList();
        // An empty picture URL skips Glide, leaving whatever image the layout supplies.
        if(!picUrl.equals("")) {
            Glide.with(this)
                    .load(picUrl)
                    .centerCrop()
                    .into(itemImage);
        }
        title.setText(mData.getTitle());
        priceText.setText("$"+mData.priceDeal());
        // addBtnEvt caps the chosen quantity at this same getStockReal value.
        itemCountText.setText("目前數量:"+mData.getStockReal());

        findViewById(R.id.add).setOnClickListener(addBtnEvt);
        findViewById(R.id.sub).setOnClickListener(subBtnEvt);
        findViewById(R.id.gift_btn).setOnClickListener(giftBtnEvt);
        findViewById(R.id.take_btn).setOnClickListener(takeBtnEvt);
        findViewById(R.id.barcodeViewCloseBtn).setOnClickListener(goneBarcodeViewCloseBtnEvt);
        findViewById(R.id.barcodeViewBg).setOnClickListener(goneBarcodeViewCloseBtnEvt);
        findViewById(R.id.couponViewCloseBtn).setOnClickListener(goneCouponViewCloseBtnEvt);
        findViewById(R.id.couponViewBg).setOnClickListener(goneCouponViewCloseBtnEvt);

        this.mApiService=new ApiService(this);
        this.mApiService.delegate=apiServiceDelegate;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 攔截返回
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Brightness is restored only when an overlay is showing, because the value is saved
            // only when the pick-up button raises it.
            if(mBarcodeView.getVisibility()==View.VISIBLE || mCouponView.getVisibility()==View.VISIBLE) {
                RaiSystemSetting.setBrightness(ReceiveItemActivity.this, mUserData.loadBrightness());
            }
            // The ticket is returned before super.onKeyDown runs the normal back handling.
            if(!mTicket.equals("")) {
                mApiService.warehouseTicketRecover(mTicket);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    View.OnClickListener takeBtnEvt=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If this check returns false, the permission request is started and nothing else
            // happens; the user has to tap again.
            if(!RaiSystemSetting.isAutoBrightness((ReceiveItemActivity.this))){
                RaiSystemSetting.getPermissions((ReceiveItemActivity.this));
                return;
            }
            if(RaiUtils.isFastDoubleClick())return;
            // A quantity of 0 is rejected before any brightness change or request.
            if(countText.getText().toString().equals("0")){RaiAlertDialog.showMessage(ReceiveItemActivity.this,"提示訊息","請選擇轉贈數量");return;}
            // The current brightness is saved first so that every close path can restore it after
            // it is forced to 255.
            int screenBrightness=RaiSystemSetting.getScreenBrightness(ReceiveItemActivity.this);
            //記住原本的亮度
            mUserData.saveBrightness(screenBrightness);
            //調整亮度到最高
            RaiSystemSetting.setBrightness(ReceiveItemActivity.this,255);
            // The barcode overlay must be visible before the runnable is posted, because the
            // runnable stops as soon as it finds the overlay GONE.
            mBarcodeView.setVisibility(View.VISIBLE);
            handler=new Handler();
            handler.postDelayed(runnable,0);
            // For coupons the barcode overlay is hidden again within this same click. The runnable
            // posted with delay 0 runs only after this click returns, sees the overlay GONE and
            // stops, so a coupon shows no countdown.
            if(mData.itemType==6){
                setCouponCode();
                mBarcodeView.setVisibility(View.GONE);
                mCouponView.setVisibility(View.VISIBLE);
            }else {
                // The reply comes back through apiServiceDelegate as TICKET_PICK_UP, which draws
                // the codes.
                mApiService.ticketPickUp(mData.getId(), countText.getText().toString());
            }
        }
    };
    View.OnClickListener giftBtnEvt=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(RaiUtils.isFastDoubleClick())return;
            String phone=phoneText.getText().toString();
            if(countText.getText().toString().equals("0")){RaiAlertDialog.showMessage(ReceiveItemActivity.this,"提示訊息","請選擇轉贈數量");return;}
            // A leading 0 is dropped before the country code is added. For example, "0912345678"
            // becomes "912345678" and is checked as "+886912345678". A lone "0" is kept.
            if(phone.length()>1 && phone.charAt(0)=='0'){
                phone=phone.substring(1,phone.length());
            }
            if(RaiCheckData.isPhoneNumberValid("+886"+phone,"886")) {
                // The transfer uses getItemId, while the pick-up uses getId.
                mApiService.transferWarehouse(mData.getItemId(),"886",phone,countText.getText().toString());
            }else{
                RaiAlertDialog.showMessage(ReceiveItemActivity.this,"提示訊息","號碼格式錯誤");
            }
        }
    };
    View.OnClickListener goneCouponViewCloseBtnEvt=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This only hides the coupon overlay and restores brightness; the activity stays open.
            mCouponView.setVisibility(View.GONE);
            RaiSystemSetting.setBrightness(ReceiveItemActivity.this, mUserData.loadBrightness());
        }
    };
    /**
     * Also attached to the barcode overlay's background, so tapping outside the codes closes the
     * whole activity.
     */
    View.OnClickListener goneBarcodeViewCloseBtnEvt=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int screenBrightness=mUserData.loadBrightness();
            //調整亮度到原本的
            RaiSystemSetting.setBrightness(ReceiveItemActivity.this,screenBrightness);
            // With the handler null, the next tick runs once more but does not repost itself.
            handler=null;
            if(!mTicket.equals("")) {
                mApiService.warehouseTicketRecover(mTicket);
                // After the recover request is sent, the current thread waits one second before
                // finish.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            finish();
        }
    };
    View.OnClickListener addBtnEvt=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int count=Integer.parseInt(countText.getText().toString());
            // The quantity rises only while it is below stock. For example, with a stock of 3, a
            // count of 3 stays at 3.
            if(count<mData.getStockReal()){
                countText.setText(""+(count+1));
            }
        }
    };
    View.OnClickListener subBtnEvt=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int count=Integer.parseInt(countText.getText().toString());
            // Keeps the quantity from going below 0.
            if(count>0) {
                countText.setText("" + (count - 1));
            }
        }
    };
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends here without reposting once the barcode overlay is hidden.
            if(mBarcodeView.getVisibility()==View.GONE)return;
            if (mDelayTime > 0){
                //handler自帶方法實現定時器
                if(handler!=null) {
                    // It reschedules itself before doing this tick's work, so ticks continue every
                    // second until the overlay is hidden or the handler is null.
                    handler.postDelayed(this,mDelayTime);
                }
                Date d0=new Date();
                // Remaining time is draw time plus lifetime minus now. Drawn at T with 90000 ms,
                // at T+30000 this is 60000, so the label shows 60000/1000+2 = 62 seconds. While
                // timeTmp is 0 the result is negative and the renew branch is skipped.
                Long timeover=(timeTmp+refreshTime)-d0.getTime();
                if(timeover>0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.red));
                            String showString="取貨條碼將在"+((timeover/1000)+2)+"秒後刷新";
                            SpannableStringBuilder spanText = new SpannableStringBuilder(showString);
                            // The span covers only the seconds number, found between the character
                            // before it and the character after it.
                            int start=showString.indexOf("在")+1;
                            int end=showString.indexOf("秒");
                            spanText.setSpan(redSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            barcodeTimerText.setText(spanText);
                        }
                    });
                }else if(timeTmp!=0){
                    // The countdown of a drawn ticket ended: the ticket is renewed once (timeTmp
                    // restarts until the TICKET_RENEW reply redraws the barcodes).
                    timeTmp=d0.getTime();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mBarcodeView.getVisibility()==View.VISIBLE){
                                mApiService.ticketRenew(mTicket);
                            }
                        }
                    });
                }
            }
        }
    };
    ServiceDelegate apiServiceDelegate =new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject data) throws JSONException {
            // Replies are routed by their APIName; any other name is ignored. A missing key throws
            // JSONException from getString.
            String apiName=data.getString("APIName");
            switch (apiName){
                case "TRANSFERWAREHOUSE":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RaiAlertDialog.showMessageAndFinish(ReceiveItemActivity.this,"提示訊息","轉贈成功",ReceiveItemActivity.this);
                        }
                    });
                    break;
                case "TICKET_PICK_UP":
                case "TICKET_RENEW":
                    JSONObject json=data.getJSONObject("data");
                    // These three values feed setBarCode. The lifetime is converted from seconds
                    // to milliseconds in long arithmetic; for example, 60 becomes 60000.
                    mTicket=json.getString("ticket");
                    refreshTime= Long.parseLong(""+json.getInt("expire_seconds"))*1000;
                    fun_number= RaiFuncomJsonParse.getId(json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setBarCode();
                        }
                    });
                    break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String apiName, ServiceDelegate.APIName api) {  //Server error or other reason
            // Any failed call closes the screen, restoring the brightness if a code was shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mBarcodeView.getVisibility()==View.VISIBLE || mCouponView.getVisibility()==View.VISIBLE) {
                        RaiSystemSetting.setBrightness(ReceiveItemActivity.this, mUserData.loadBrightness());
                    }
                }
            });
            finish();
        }
    };
    /**
     * Draws two barcodes, the ticket and fun_number, each with its text beneath it. Stamping
     * timeTmp with now restarts the runnable's countdown from the full refreshTime.
     */
    private void setBarCode(){
        Date d0=new Date();
        timeTmp=d0.getTime();
        String giftContext=mTicket;
        RaiBarCode        barCode=new RaiBarCode();
        barCode.CreateBarCode(giftCodeImage,giftContext);
        giftCodeText.setText(giftContext);

        String itemContext=fun_number;
        barCode.CreateBarCode(itemCodeImage,itemContext);
        itemCodeText.setText(itemContext);

    }
    /**
     * Draws the coupon ticket as a single barcode with its text. It also stamps timeTmp, although
     * the countdown has already stopped for coupons.
     */
    private void setCouponCode(){
        Date d0=new Date();
        timeTmp=d0.getTime();
        String couponCode=mTicket;
        RaiBarCode        barCode=new RaiBarCode();
        barCode.CreateBarCode(couponCodeImage,couponCode);
        couponCodeText.setText(couponCode);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A tick that is already pending still runs once but cannot repost itself.
        handler=null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, follows the same exit path as the barcode close
        // button: restore brightness, return the ticket, wait one second, then finish.
        if(mBarcodeView.getVisibility()==View.VISIBLE || mCouponView.getVisibility()==View.VISIBLE) {
            RaiSystemSetting.setBrightness(ReceiveItemActivity.this, mUserData.loadBrightness());
        }
        if(!mTicket.equals("")) {
            mApiService.warehouseTicketRecover(mTicket);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        finish();
        return true;
    }
}
