/*
 * Runs the app's main screen, which swaps between product, mall and settings views under a row of
 * five bottom buttons, and can also open login, the cart or an external page. On create it resets
 * the cart, asks for a messaging token, loads the user's collection when logged in, and copies id,
 * count and order link parameters into the product view. A barcode overlay shows the member number
 * at full brightness. The brightness it replaces is stored in mUserData and put back by
 * closeBarcodeView or onBackPressed. A barcode returned by another activity is kept in mBarcode;
 * the EXTERNAL reply in apiServiceDelegate and the collection dialogs then read it to add or
 * remove that product. Resume handles the debug warning, a pending switch to the mall view and the
 * cart badge.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.BuildConfig;
import me.rai.dscloud.raifuncom.ConstraintLayout.CommodityView;
import me.rai.dscloud.raifuncom.ConstraintLayout.MallView;
import me.rai.dscloud.raifuncom.ConstraintLayout.SettingView;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiCartData;
import me.rai.dscloud.raifuncom.RaiTools.GoShoppingController;
import me.rai.dscloud.raifuncom.RaiTools.RaiBarCode;
import me.rai.dscloud.raifuncom.RaiTools.RaiLogData;
import me.rai.dscloud.raifuncom.RaiTools.RaiLogDataInterface;
import me.rai.dscloud.raifuncom.RaiTools.RaiSystemSetting;
import me.rai.dscloud.raifuncom.RaiTools.ScreenShot;
import me.rai.dscloud.raifuncom.RaiTools.UpdateData;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;
import me.rai.dscloud.raifuncom.data.CartNewDataController;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    ApiService mApiService;

    RaiUserData mUserData;

    /**
     * The five bottom buttons, in the order setMainBtn finds them; each index also selects the
     * icon in mainBtnImg and mainSelectBtnImg.
     */
    ArrayList<ImageButton> mMainBtn;

    /**
     * Icons for buttons that are not selected, indexed the same way as mMainBtn.
     */
    int[] mainBtnImg = {R.drawable.main_icon_1, R.drawable.main_icon_2, R.drawable.main_icon_3,
            R.drawable.main_icon_4, R.drawable.main_icon_5};

    /**
     * Icons for the selected button, also indexed like mMainBtn, so position 1 is the mall button
     * in both arrays.
     */
    int[] mainSelectBtnImg = {R.drawable.main_icon_1_select, R.drawable.main_icon_2_select, R.drawable.main_icon_3_select,
            R.drawable.main_icon_4_select, R.drawable.main_icon_5_select, };

    CommodityView mCommodityView;

    MallView mMallView;

    SettingView mSettingView;

    /**
     * Barcode from the last "barcode" result in onActivityResult; the EXTERNAL reply and both
     * collection dialogs read it later, so a newer scan replaces the product they act on.
     */
    String mBarcode = "";

    Location lastKnownLocation;

    ConstraintLayout mBarcodeView;
    ConstraintLayout mMypointview;
    ImageView barcodeImg;
    TextView barcodeStr;

    ImageView badgeIcon;
    TextView badgeNumber;

    /**
     * Screenshot watcher, registered in onCreate with a callback that shows a toast.
     */
    private ScreenShot mScreenShot = ScreenShot.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Firebase is started before FirebaseMessaging.getInstance is used below.
        FirebaseApp.initializeApp(this);

        //Clear cart before
        RaiCartData cartData = new RaiCartData(this);
        // The stored cart is cleared before the shared cart controller reloads its current data,
        // so each launch begins from an empty cart.
        cartData.clearCart();

        // The shared controller gets this activity as its context before getCurrentData is called.
        CartNewDataController.Companion.getShared().mContext = this;

        CartNewDataController.Companion.getShared().getCurrentData();

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "me.rai.dscloud.raifuncom",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {

        }

        // The layout must be set before any findViewById call, or every lookup below would return
        // null.
        setContentView(R.layout.activity_main);
        mBarcodeView = findViewById(R.id.mainbarcodeView);
        mMypointview = findViewById(R.id.mypointview);
        mApiService = new ApiService(this);

        mUserData = new RaiUserData(this);
        // The delegate is set before getCollection or RequestFcm can send anything, so every
        // response is routed to apiServiceDelegate.
        mApiService.delegate = apiServiceDelegate;


        // The token arrives on a later callback. If it fails, nothing is stored and RequestFcm is
        // never called.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed token request only logs a warning; the stored token stays as it
                        // was.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        String token = task.getResult();

                        mUserData.setFCMToken(token);
                        mApiService.RequestFcm();
                    }
                });

        // The collection is only fetched for a logged-in user; its reply is stored through
        // apiServiceDelegate.
        if(mUserData.isLogin()) {
            mApiService.getCollection();
        }

        barcodeImg = findViewById(R.id.mainBarCodeImage);
        barcodeStr = findViewById(R.id.barcodeStr);

        // These fields must be filled before setMainBtn, which tags buttons with them, and before
        // the link parsing below writes into mCommodityView.
        mCommodityView = findViewById(R.id.menu1);
        mSettingView = findViewById(R.id.menu4);
        mMallView = findViewById(R.id.menu5);

        badgeIcon = findViewById(R.id.badgeIcon);
        badgeNumber = findViewById(R.id.badgeNumber);

        getSupportActionBar().hide();

        // Each bottom button is wired to mainBtnEvt and tagged with its view, or with null for
        // buttons that open activities.
        setMainBtn();

        findViewById(R.id.mainCloseBarCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBarcodeView();
            }
        });

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        // Link parameters come from the text after the first '?'. For example "?id=12&count=3"
        // sets mCommodityView.id to "12" and selectcount to "3".
        if (data != null) {
            String item = data.toString();

            String[] querys = item.split("\\?");

            if (querys.length > 1) {
                String ids = querys[1];
                // Parameters are only read when the query has an '&', so a link with a single pair
                // such as "?id=12" sets nothing.
                if (ids.contains("&")) {
                    String[] secondSplit = ids.split("&");

                    for (int i = 0; i < secondSplit.length; i++) {
                        String[] nextSplit = secondSplit[i].split("=");
                        // A pair without '=' is skipped; for "a=b=c" only "b" is used as the
                        // value.
                        if (nextSplit.length < 2) {
                            continue;
                        }

                        switch (nextSplit[0]){
                            case "id":
                                mCommodityView.id = nextSplit[1];
                                break;

                            case "count":
                                mCommodityView.selectcount = nextSplit[1];
                                break;

                            case "order":
                                mCommodityView.orders = nextSplit[1];
                                break;
                        }

                        switch (nextSplit[0]){
                            case "transactionId":
                                break;
                        }
                    }

                }
            }
        }

        RaiLogData logData = new RaiLogData(this);
        // RaiLogData reports the latest version through mRaiLogDataInterface, which may show an
        // update dialog.
        logData.versionUpdate(mRaiLogDataInterface);

        // The toast goes through runOnUiThread, so it is shown on the UI thread whichever thread
        // calls onShot.
        mScreenShot.register(this, new ScreenShot.CallbackListener() {
            @Override
            public void onShot(String path) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this,
                                "偵測到螢幕截圖動作", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        findViewById(R.id.closeShowPointBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mypointviewStatus(false);
            }
        });

        // With a listener set, the panel background is clickable, so taps on it are used up and do
        // not reach views beneath it.
        findViewById(R.id.showpointbg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Permission is only requested when neither fine nor coarse location is granted, with
        // request code 1; if either one is granted, nothing is asked.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            }, 1);
        }
    }

    public void showBarcodeView() {

        // All the work is posted to the UI thread, so callers on any thread can use this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A user who is not logged in is sent to LoginActivity with request code 0, and
                // its result comes back through onActivityResult.
                if(!mUserData.isLogin()) {
                    //Show login page
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 0);
                    return;
                }

                // When isAutoBrightness returns false, RaiSystemSetting.getPermissions is called
                // and no barcode is shown; the barcode only appears when it returns true.
                if(!RaiSystemSetting.isAutoBrightness(MainActivity.this)) {
                    RaiSystemSetting.getPermissions(MainActivity.this);
                } else {
                    int brightness = RaiSystemSetting.getScreenBrightness(MainActivity.this);

                    RaiBarCode barCode = new RaiBarCode();

                    String strCode = mUserData.getFuncomMeVipNo();

                    // An empty member number shows a "try again later" toast and leaves the
                    // brightness and overlay unchanged.
                    if (strCode.equals(""))
                        Toast.makeText(MainActivity.this, "尚未取得卡號請稍候重試", Toast.LENGTH_SHORT).show();
                    else {
                        //Remember the current brightness, then switch to full brightness.
                        // The current brightness is saved before it is raised to 255, the top of the
                        // system range of 0 to 255, so closeBarcodeView can restore it.
                        mUserData.saveBrightness(brightness);

                        RaiSystemSetting.setBrightness(MainActivity.this, 255);

                        barcodeStr.setText(strCode);
                        barCode.CreateBarCode(barcodeImg, strCode);
                        mBarcodeView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Leaving with the member barcode shown restores the brightness that it raised.
        if (mBarcodeView.getVisibility() == View.VISIBLE)
            RaiSystemSetting.setBrightness(this, mUserData.loadBrightness());
        super.onBackPressed();
    }

    public void closeBarcodeView() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restores whatever showBarcodeView saved, then hides the overlay.
                int brightness = mUserData.loadBrightness();
                RaiSystemSetting.setBrightness(MainActivity.this, brightness);

                mBarcodeView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, and each extra is tested on its own, so one result can
        // trigger several of these actions.
        if (data != null) {
            if (data.hasExtra("show")) {
                showViewByCount(data.getIntExtra("show", 0));
            }
        }

        if (data != null) {
            if (data.hasExtra("reload")) {
                String reloadKey = data.getStringExtra("reload");

                if (reloadKey.equals("setting")) {
                }
            }
        }

        if (data != null) {
            if (data.hasExtra("search")) {
                String searchKey = data.getStringExtra("search");

                Intent intent = new Intent(this, ShowSearchitemActivity.class);
                intent.putExtra("search", searchKey);
                startActivity(intent);
            }
        }


        if (data != null) {
            // The barcode is kept in mBarcode before the lookup starts, because the EXTERNAL reply
            // and the dialogs it opens use that field.
            if(data.hasExtra("barcode")) {
                mBarcode = data.getStringExtra("barcode");
                mApiService.getExternal(mBarcode);
            }
        }

        if (data != null) {
            // A "serverLogin" result passes its "id" and "code" extras to mApiService.Notify.
            if(data.hasExtra("serverLogin")) {
                String loginID = data.getStringExtra("id");
                String loginCode = data.getStringExtra("code");

                mApiService.Notify(loginID, loginCode);

            }
        }
    }

    public void ItemTotal(int total) {
        mCommodityView.setItemTotal(total);
    }

    /**
     * Hides the product list's loading indicator, refreshes the point display in settings, and
     * redraws the product list.
     */
    public void PointUpdate() {
        findViewById(R.id.commodityviewLoading).setVisibility(View.GONE);
        mSettingView.UpdateMyPoint();
        mCommodityView.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Date nowDate = new Date();

        // Settings data is reloaded on every resume, even when that view is hidden.
        mSettingView.reloadData();

        if (mCommodityView.getVisibility() == View.VISIBLE) {
            mCommodityView.showView();
        }

        // When debugging is on and BuildConfig.ADB is false, showOverMsg shows a dialog that
        // cannot be cancelled and whose only button closes the activity.
        if ((Settings.Secure.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1)
            && !BuildConfig.ADB) {
            showOverMsg("警告","偵測到您開啟USB DEBUGGING模式，可能增加資料外洩風險。請關閉後再執行APP");
        }

        // The flag is cleared before the switch, so the jump to the mall view happens only once
        // for each request.
        if (GoShoppingController.Companion.getShared().getShouldGoShopping()) {
            GoShoppingController.Companion.getShared().setShouldGoShopping(false);

            mCommodityView.setVisibility(View.GONE);
            mSettingView.setVisibility(View.GONE);

            // main_btn1 is index 1 in mMainBtn, whose tag is mMallView; the loop below repeats the
            // selection logic of mainBtnEvt for it.
            ImageButton btn = findViewById(R.id.main_btn1);
            for (int i = 0; i < mMainBtn.size(); i++) {

                ImageButton imgBtn = (ImageButton) mMainBtn.get(i);

                if (btn == imgBtn) {
                    imgBtn.setImageResource(mainSelectBtnImg[i]);

                    if (imgBtn.getTag() != null) {
                        ((View) imgBtn.getTag()).setVisibility(View.VISIBLE);

                        if ((View) imgBtn.getTag() == mSettingView)
                            mSettingView.reloadData();

                        ((RaiView) imgBtn.getTag()).showView();
                    }
                } else {
                    imgBtn.setImageResource(mainBtnImg[i]);
                    if (imgBtn.getTag() != null) {
                        ((View) imgBtn.getTag()).setVisibility(View.GONE);
                    }
                }
            }
        }

        // The badge is refreshed on every resume from the shared cart controller's item count.
        setBadgeNumber(CartNewDataController.Companion.getShared().getCartItemCount());
    }


    /**
     * Must run after the menu views are looked up, since each button's tag holds the view it
     * shows.
     */
    private void setMainBtn() {

        mMainBtn = new ArrayList<ImageButton>();

        int[] mMainBtnRes = {R.id.main_btn, R.id.main_btn1, R.id.main_btn2, R.id.main_btn3, R.id.main_btn4};

        // Tags by index: 0 product, 1 mall, 2 settings; indexes 3 and 4 are null, and mainBtnEvt
        // treats null as "open another screen".
        Object[] views = {mCommodityView, mMallView, mSettingView, null, null};

        // i and j always stay equal, so button i is tagged with views[i].
        for (int i = 0, j=0; i < mMainBtnRes.length; i++, j++) {
            ImageButton btn = findViewById(mMainBtnRes[i]);
            btn.setOnClickListener(mainBtnEvt);
            btn.setTag(views[j]);
            mMainBtn.add(btn);
        }
    }

    /**
     * Shared click handler for all five bottom buttons, which works out the action from the tapped
     * button's tag and its position in mMainBtn.
     */
    View.OnClickListener mainBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageButton btn = (ImageButton) v;

                    // A null tag means index 3 or 4: index 4 opens an external page in a browser,
                    // and index 3 opens the cart, or login first for a user who is not logged in.
                    if (btn.getTag() == null) {

                        if (btn == mMainBtn.get(4)) {
                            //openSupermarket
                            Intent browserIntent = new Intent(
                                    Intent.ACTION_VIEW, Uri.parse("https://www.store.example/"));
                            startActivity(browserIntent);
                        } else {
                            if(!mUserData.isLogin()) {
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivityForResult(intent, 0);
                            } else {
                                Intent intent = new Intent(MainActivity.this, CartNewActivity.class);
                                startActivityForResult(intent, 0);
                            }
                        }

                        return;
                    }

                    // The settings button (index 2) needs a login; without one, LoginActivity
                    // opens and the current view stays as it is.
                    if(btn == mMainBtn.get(2)) {
                        if (!mUserData.isLogin()) {
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivityForResult(intent, 0);

                            return;
                        }
                    }

                    // The product and settings views are hidden first; the loop then shows the
                    // tapped view, reloads settings when needed, and hides every other tagged
                    // view.
                    mCommodityView.setVisibility(View.GONE);
                    mSettingView.setVisibility(View.GONE);

                    for (int i = 0; i < mMainBtn.size(); i++) {

                        ImageButton imgBtn = (ImageButton) mMainBtn.get(i);

                        if (btn == imgBtn) {
                            imgBtn.setImageResource(mainSelectBtnImg[i]);

                            if (imgBtn.getTag() != null) {
                                ((View) imgBtn.getTag()).setVisibility(View.VISIBLE);

                                if ((View) imgBtn.getTag() == mSettingView)
                                    mSettingView.reloadData();

                                ((RaiView) imgBtn.getTag()).showView();
                            }

                        } else {
                            imgBtn.setImageResource(mainBtnImg[i]);

                            if (imgBtn.getTag() != null) {
                                ((View) imgBtn.getTag()).setVisibility(View.GONE);
                            }
                        }
                    }

                }
            });
        }
    };

    /**
     * A count of "0" hides both the badge icon and its number; any other string, such as "3", is
     * shown as given.
     */
    void setBadgeNumber(String num) {

        if (num.equals("0")) {
            badgeNumber.setVisibility(View.GONE);
            badgeIcon.setVisibility(View.GONE);
        } else {
            //Show Badge number icon
            badgeNumber.setVisibility(View.VISIBLE);
            badgeIcon.setVisibility(View.VISIBLE);
            badgeNumber.setText(num);
        }

    }

    /**
     * Selects the button at index count, which comes from the "show" extra and defaults to 0.
     * Index 3 or 4 only changes icons because their tags are null, and a count outside 0 to 4
     * leaves every button unselected and every tagged view hidden.
     */
    public void showViewByCount(int count) {
        mCommodityView.setVisibility(View.GONE);
        mSettingView.setVisibility(View.GONE);

        for (int i = 0; i < mMainBtn.size(); i++) {

            ImageButton imgBtn = (ImageButton) mMainBtn.get(i);

            if (i == count) {
                imgBtn.setImageResource(mainSelectBtnImg[i]);

                if (imgBtn.getTag() != null) {
                    ((View) imgBtn.getTag()).setVisibility(View.VISIBLE);

                    ((RaiView) imgBtn.getTag()).showView();
                }

            } else {
                imgBtn.setImageResource(mainBtnImg[i]);

                if (imgBtn.getTag() != null) {
                    ((View) imgBtn.getTag()).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opening fills the points panel from the cached member JSON; closing only hides it.
     */
    public void mypointviewStatus(boolean isOpen) {


        if (isOpen) {
            String jsonText = mUserData.getFuncomMe();
            try {
                JSONObject jsonObj = new JSONObject(jsonText);
                JSONObject dataObj = jsonObj.getJSONObject("data");
                // The panel only opens when data.vps_cdate is present and not empty; otherwise
                // nothing changes.
                if(dataObj.has(("vps_cdate"))) {
                    if(!dataObj.getString("vps_cdate").equals("")) {

                        // The stored date is eight digits, yyyyMMdd, and is shown as yyyy/MM/dd.
                        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy/MM/dd");
                        SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
                        Date tw_date = date.parse(dataObj.getString("vps_cdate"));

                        TextView showmypointtime = findViewById(R.id.showmypointtime);
                        showmypointtime.setText(yyyyMMdd.format(tw_date));

                        TextView showmypoint = findViewById(R.id.showmypoint);
                        showmypoint.setText(dataObj.getString("point_this") + " 點");

                        TextView showolodmypoint = findViewById(R.id.showolodmypoint);
                        showolodmypoint.setText(dataObj.getString("point_up") + " 點");

                        mMypointview.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // A JSON or date parse error above only prints a stack trace, and the panel keeps its
            // current visibility.
            mMypointview.setVisibility(View.GONE);
        }

    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. "Yes" adds mBarcode with
     * type "2", the same type that showDelCollectionMsg uses to find the id.
     */
    private void showAddCollectionMsg(String title , String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mApiService.AddCollection("2", mBarcode);
                    }
                });

        builder.setNegativeButton("否",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.show();
    }

    /**
     * Confirming looks up the collection id stored for type 2 and mBarcode, then sends it as a
     * string, so id 15 is sent as "15".
     */
    private void showDelCollectionMsg(String title , String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int id = mUserData.getCollectionId(2, mBarcode);
                        mApiService.DelCollection("" + id);
                    }
                });

        builder.setNegativeButton("否",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    /**
     * Information dialog whose single button only dismisses it.
     */
    private void showErrorMsg(String title , String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    /**
     * Its single button closes this activity, and the dialog cannot be cancelled, so the user can
     * only leave by closing the activity.
     */
    private void showOverMsg(String title , String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();

                    }
                });
        builder.show();
    }

    /**
     * Receives every ApiService reply for this activity, since mApiService.delegate is set to it
     * in onCreate.
     */
    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject jsonObj) throws JSONException {

            int case_num;

            String apiname = jsonObj.getString("APIName");

            // The APIName string becomes a case number; any other name gives -1, which matches no
            // case, so the reply is ignored.
            switch (apiname) {
                case "EXTERNAL":
                    case_num = 0;
                    break;

                case "GETCOLLECTION":
                    case_num = 1;
                    break;

                case "DELCOLLECTION":
                    case_num = 2;
                    break;

                case "ADDCOLLECTION":
                    case_num = 3;
                    break;

                default:
                    case_num = -1;
                    break;
            }


            switch (case_num) {
                case 0:
                    // This reply shows dialogs, so it is handled on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject tmpObj = null;
                            try {
                                tmpObj = jsonObj.getJSONObject("data");
                                if(tmpObj.getBoolean("STATUS")) {
                                    // When the lookup succeeds, a product that is not yet
                                    // collected offers to be added, and one already collected
                                    // offers to be removed; both dialogs show GOO_NA.
                                    if(!mUserData.haveCollection(mBarcode)) {
                                        showAddCollectionMsg("加入收藏", tmpObj.getString("GOO_NA"));
                                    } else {
                                        showDelCollectionMsg("取消收藏", tmpObj.getString("GOO_NA"));
                                    }
                                } else {
                                    showErrorMsg("錯誤", "查無此商品");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                                showErrorMsg("錯誤", "查無此商品");
                            }
                        }
                    });
                    break;

                // The whole reply is stored as text, which haveCollection and getCollectionId then
                // read.
                case 1:
                    mUserData.setCollection(jsonObj.toString());
                    break;

                // After a delete (case 2) or an add (case 3), the collection is fetched again so
                // the stored copy matches the server.
                case 2:
                    mApiService.getCollection();
                    break;

                case 3:
                    mApiService.getCollection();
                    break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String err, ServiceDelegate.APIName apiName) {
            // Only an EXTERNAL failure is logged; the other failures are ignored.
            switch (apiName) {
                case EXTERNAL:
                    Log.d("fail", err);
                    break;
            }
        }
    };

    /**
     * Gets the latest version data from RaiLogData.versionUpdate and compares it with the
     * installed app.
     */
    RaiLogDataInterface mRaiLogDataInterface = new RaiLogDataInterface() {
        @Override
        public void versionUpdate(UpdateData value) {

            // If the package lookup fails, appVersion stays 0, so any positive remote version
            // shows the update dialog.
            int appVersion = 0;

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                appVersion = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (value.version > appVersion) {
                // app 有新版了，跳出更新訊息視窗
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(value.title);
                    builder.setMessage(value.message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(value.button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(value.url));//設定打開網頁路徑
                                    startActivity(intent);//開始執行尋找路徑Action
                                    // The activity closes right after the update page is opened,
                                    // and the dialog cannot be cancelled, so the update button is
                                    // the only way out.
                                    finish();

                                }
                            });
                    builder.show();
                }
            }
        }
    };
}
