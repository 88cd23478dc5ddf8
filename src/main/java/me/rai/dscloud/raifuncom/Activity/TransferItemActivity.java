/*
 * Shows one held item, read from a JSON extra, and lets the user pick a quantity and gift it to
 * another phone number, sending the transfer through ApiService and reporting the result in
 * dialogs. onCreate parses the extra into mData and wires the buttons. The text in countText is
 * the only quantity state: the add and sub listeners keep it in range, and it is read back as text
 * when the gift is sent. A separate path shows two random barcodes with a countdown; the runnable
 * drives it through the Handler and stops when the overlay is hidden or the handler is cleared.
 * Server replies come back through apiServiceDelegate, keyed by API name.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.Random;

import me.rai.dscloud.raifuncom.AdapterData.PreOrderAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.RaiTools.RaiAlertDialog;
import me.rai.dscloud.raifuncom.RaiTools.RaiBarCode;
import me.rai.dscloud.raifuncom.RaiTools.RaiCheckData;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferItemActivity extends AppCompatActivity {

    /**
     * Replaced each time the barcodes are shown and set to null on close or destroy; the runnable
     * re-posts itself only while this is non-null.
     */
    private Handler handler = new Handler();
    /**
     * Interval in ms between countdown ticks; the runnable reschedules only while it is above
     * zero.
     */
    int mDelayTime = 1000;
    /**
     * Time in ms when the barcodes were last generated; the countdown is measured from it.
     */
    Long timeTmp = 0L;
    /**
     * Countdown length: 1000 * 90 = 90000 ms.
     */
    Long refreshTime = 1000L * 90;

    ApiService mApiService;
    ImageView itemImage;
    TextView title, priceText, itemCountText, phoneText,countText,barcodeTimerText,giftCodeText,itemCodeText;
    PreOrderAdapterData mData;
    ConstraintLayout mBarcodeView;
    ImageView giftCodeImage,itemCodeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_item);

        itemImage = findViewById(R.id.item_image);
        title = findViewById(R.id.title);
        priceText = findViewById(R.id.price_text);
        itemCountText = findViewById(R.id.item_count_text);
        phoneText = findViewById(R.id.giftPhone);
        countText = findViewById(R.id.count);
        mBarcodeView = findViewById(R.id.barcodeView);
        barcodeTimerText = findViewById(R.id.barcodeTimer);
        giftCodeImage = findViewById(R.id.giftCodeImage);
        giftCodeText = findViewById(R.id.giftCodeText);
        itemCodeImage = findViewById(R.id.itemCode);
        itemCodeText = findViewById(R.id.itemCodeText);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("轉贈");

        // If the extra does not parse, an error dialog is shown and setup stops before any button
        // listener or ApiService is created.
        String obj = getIntent().getStringExtra("obj");
        JSONObject objjson = null;
        try {
            objjson = new JSONObject(obj);
        } catch (JSONException e) {
            e.printStackTrace();
            RaiAlertDialog.showMessage(this,"發生錯誤","資料格式錯誤");
            return;
        }
        mData = new PreOrderAdapterData(objjson);

        String imageUrl = mData.getPicList();
        // An empty picture string skips Glide, so the image view keeps its layout default.
        if (!imageUrl.equals("")){
            Glide.with(this).load(imageUrl).centerCrop().into(itemImage);
        }

        title.setText(mData.getTitle());
        priceText.setText("$"+mData.priceDeal());
        itemCountText.setText("目前數量:"+mData.getStockReal());

        findViewById(R.id.add).setOnClickListener(addBtnEvt);
        findViewById(R.id.sub).setOnClickListener(subBtnEvt);
        findViewById(R.id.gift_btn).setOnClickListener(giftBtnEvt);

        TextView msg = findViewById(R.id.msg);
        msg.setMovementMethod(ScrollingMovementMethod.getInstance());
        findViewById(R.id.barcodeViewCloseBtn).setOnClickListener(goneBarcodeViewCloseBtnEvt);
        findViewById(R.id.barcodeViewBg).setOnClickListener(goneBarcodeViewCloseBtnEvt);

        mApiService = new ApiService(this);
        mApiService.delegate = apiServiceDelegate;
    }

    /**
     * Refuses a zero count. Otherwise it stamps timeTmp, shows the overlay with fresh codes and
     * starts the countdown at once with a zero delay.
     */
    View.OnClickListener takeBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (RaiUtils.isFastDoubleClick()) {
                return;
            }

            if (countText.getText().toString().equals("0")){
                RaiAlertDialog.showMessage(TransferItemActivity.this,"提示訊息","請選擇轉贈數量");
            }else{

                timeTmp = new Date().getTime();
                mBarcodeView.setVisibility(View.VISIBLE);
                setBarCode();

                // A new Handler replaces one cleared by closing the overlay, so the runnable can
                // re-post again.
                handler = new Handler();
                handler.postDelayed(runnable,0);
            }
        }
    };

    View.OnClickListener giftBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (RaiUtils.isFastDoubleClick()) {
                return;
            }

            String sPhone = phoneText.getText().toString();


            if (countText.getText().toString().equals("0")){
                RaiAlertDialog.showMessage(TransferItemActivity.this,"提示訊息","請選擇轉贈數量");
            }else {
                // Drops one leading 0 before the country code is added. For example, 0912345678
                // becomes 912345678 and is checked as +886912345678; a one-character entry is left
                // as is.
                if(sPhone.length() > 1 && sPhone.charAt(0)=='0'){
                    sPhone = sPhone.substring( 1, sPhone.length() );
                }

                RaiUserData raiUserData = new RaiUserData(TransferItemActivity.this);
                String sUserPhone = raiUserData.getUserPhoneNumber();

                boolean isPhoneValid = RaiCheckData.isPhoneNumberValid( "+886" + sPhone, "886");
                if(isPhoneValid){

                    // Gifting to oneself is refused by comparing the full +886 form with the
                    // stored user phone, so the stored number only matches when it is in that same
                    // form.
                    if (sUserPhone.equals("+886"+sPhone)){
                        RaiAlertDialog.showMessage(TransferItemActivity.this,"提示訊息","不可贈予本人");
                    }else{
                        // Sends the count as the on-screen text; the reply arrives in
                        // apiServiceDelegate.
                        mApiService.transferWarehouse(mData.getItemId(),"886",sPhone,countText.getText().toString());
                    }

                }else{
                    RaiAlertDialog.showMessage(TransferItemActivity.this,"提示訊息","號碼格式錯誤");
                }
            }

        }
    };

    /**
     * Shared by the close button and the overlay background.
     */
    View.OnClickListener goneBarcodeViewCloseBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBarcodeView.setVisibility(View.GONE);
            // Clearing the handler keeps the runnable from re-posting; the runnable also returns
            // at once when it sees the view GONE.
            handler =null;
        }
    };

    View.OnClickListener addBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // countText must hold a plain integer. The listeners keep it between 0 and
            // getStockReal(); for example, with stock 3, a press at 3 leaves it at 3.
            int count = Integer.parseInt(countText.getText().toString());
            if (count < mData.getStockReal()){
                count++;
                countText.setText(""+count);
            }
        }
    };
    View.OnClickListener subBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int count = Integer.parseInt(countText.getText().toString());
            if (count > 0){
                count--;
                countText.setText(""+count);
            }
        }
    };

    /**
     * Fills the gift and item barcodes with two separate 10-digit strings, each digit drawn from 0
     * to 9, so a code can start with 0; neither is derived from the item.
     */
    private void setBarCode(){
        String msg = "";
        Random rand = new Random();
        for(int i=0; i<10; i++)
        {
            msg += rand.nextInt(10);
        }

        RaiBarCode raiBarCode = new RaiBarCode();
        raiBarCode.CreateBarCode(giftCodeImage,msg);
        giftCodeText.setText(msg);

        msg = "";
        for(int i=0; i<10; i++)
        {
            msg += rand.nextInt(10);
        }

        raiBarCode.CreateBarCode(itemCodeImage,msg);
        itemCodeText.setText(msg);
    }

    // Updates the barcode refresh countdown every mDelayTime ms while the barcode view is shown
    private Runnable runnable = new Runnable(){
        public void run()
        {
            // Ends the loop without rescheduling once the overlay has been hidden.
            int barcode = mBarcodeView.getVisibility();

            if (barcode == View.GONE){
                return;
            }


            if (mDelayTime > 0){
                if(handler!=null){
                    // Rescheduling happens before the time check, so ticks go on every mDelayTime
                    // ms even after the countdown reaches zero, until the view is GONE or the
                    // handler is null.
                    handler.postDelayed(this, mDelayTime);
                }

                Date date=new Date();
                Long timeNow = date.getTime();

                // Remaining ms of the window, computed as timeTmp + 90000 - now; for example,
                // 10500 ms after the press it gives 79500.
                final Long timeover = timeTmp+refreshTime-timeNow;
                if (timeover > 0){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                                    getResources().getColor(R.color.red));
                            // Integer division, then +2: 79500 gives 79 + 2 = 81 seconds shown.
                            String barcodeTimerTextStr = "取貨條碼將在"+ (timeover/1000 + 2)+"秒後刷新";
                            SpannableStringBuilder spannableString = new SpannableStringBuilder(barcodeTimerTextStr);
                            // Colours only the number, from the character after 在 up to 秒;
                            // EXCLUSIVE_EXCLUSIVE keeps the span from spreading to text inserted
                            // at its ends.
                            spannableString.setSpan(foregroundColorSpan, barcodeTimerTextStr.indexOf("在")+1, barcodeTimerTextStr.indexOf("秒"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            barcodeTimerText.setText(spannableString);
                        }
                    });


                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int barcode = mBarcodeView.getVisibility();

                            if (barcode == View.GONE){
                                return;
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Clearing the handler means a tick still in the queue will not re-post after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler = null;
    }

    /**
     * Every menu selection, including the up arrow enabled in onCreate, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        finish();
        return true;
    }

    /**
     * Replies arrive here keyed by their APIName field; only the warehouse transfer is acted on,
     * and other names fall to the empty default.
     */
    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override public void ServiceDelegateSendData(JSONObject resp_obj) throws JSONException {
            String APIName = resp_obj.getString("APIName");
            int i = -1;
            switch (APIName){
                case "TRANSFERWAREHOUSE":
                    i = 0;
                    break;
                default:
                    i = -1;
                    break;
            }

            switch (i){
                case 0://TRANSFERWAREHOUSE
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success, the dialog helper receives a share text with download
                            // links for the recipient, along with this activity.
                            RaiAlertDialog.showMessageAndShareFinish(TransferItemActivity.this,"提示訊息","轉贈成功",TransferItemActivity.this,"你好，我買了晨光購物App的禮物要送你！\n" +
                                    "快快下載「晨光購物App」領取你的禮物吧！\n" +
                                    "Android下載點：\n" +
                                    "https://shop.example/download/android\n"+
                                    "\n" +
                                    "iOS下載點：\n" +
                                    "https://shop.example/download/ios");
                        }
                    });

                    break;
                default:
                    break;
            }
        }

        // Only a failed TRANSFERWAREHOUSE call shows a failure dialog; other API ids are ignored.
        @Override public void ServiceDelegateSendDataFail(String error, ServiceDelegate.APIName inputId) {
            switch (inputId){
                case TRANSFERWAREHOUSE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RaiAlertDialog.showMessage(TransferItemActivity.this,"提示訊息","轉贈失敗");
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    };
}
