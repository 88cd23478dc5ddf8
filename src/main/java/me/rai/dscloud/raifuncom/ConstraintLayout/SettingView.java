/*
 * Builds the account panel inside MainActivity. init inflates setting_view, wires each row to
 * start an activity (many rows check login and a fast-double-click guard first) and shows the
 * cached points. reloadData reads the stored token: with a token it fires the Me, CheckHealth,
 * ticket and warehouse-count requests and totals unread messages for the push badge; without one
 * it clears local login and cart and redraws the logged-out UI. Replies come back through
 * apiServiceDelegate, where the ME reply feeds showUI and then requests FuncomMe, whose reply
 * stores point data. Several paths cast mContext to MainActivity, so the view works only when
 * hosted there.
 */
package me.rai.dscloud.raifuncom.ConstraintLayout;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.carlos.notificatoinbutton.library.NotificationButton;

import me.rai.dscloud.raifuncom.Activity.ContacterActivity;
import me.rai.dscloud.raifuncom.Activity.ElectronicInvoice;
import me.rai.dscloud.raifuncom.Activity.ForceSettingActivity;
import me.rai.dscloud.raifuncom.Activity.ImageCropperActivity;
import me.rai.dscloud.raifuncom.Activity.LinkActivity;
import me.rai.dscloud.raifuncom.Activity.LoginActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.MessageCenterActivity;
import me.rai.dscloud.raifuncom.Activity.MyLikeActivity;
import me.rai.dscloud.raifuncom.Activity.MyOrderRecordActivity;
import me.rai.dscloud.raifuncom.Activity.PreOrderActivity;
import me.rai.dscloud.raifuncom.Activity.QrcodeActivity;
import me.rai.dscloud.raifuncom.Activity.RaiView;
import me.rai.dscloud.raifuncom.Activity.RightToPrivacy;
import me.rai.dscloud.raifuncom.Activity.TransferPointActivity;
import me.rai.dscloud.raifuncom.Activity.UserInfoActivity;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.MeUserData;
import me.rai.dscloud.raifuncom.MessageServiceController;
import me.rai.dscloud.raifuncom.MessageTypeCallbacks;
import me.rai.dscloud.raifuncom.NotificationMessageCallbacks;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.RaiTools.RaiAlertDialog;
import me.rai.dscloud.raifuncom.RaiTools.RaiTools;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;
import me.rai.dscloud.raifuncom.ShopsCategories.ShopsActivity;
import me.rai.dscloud.raifuncom.data.CartNewDataController;
import me.rai.dscloud.raifuncom.data.MessageType;
import me.rai.dscloud.raifuncom.data.NotificationMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account and settings panel. Its layout is inflated in init, and API replies return through
 * apiServiceDelegate.
 */
public class SettingView extends RaiView {

    /**
     * The hosting context. Handlers cast it to Activity to start activities and post to the UI
     * thread, and to MainActivity for badge, point and barcode calls.
     */
    Context mContext;
    NotificationButton mPushBtn;
    TextView mDisplayName;
    TextView mPhone;
    Button mLoginBtn;
    /**
     * Local store of token, login state, user data, phone and points. Both the UI and the delegate
     * read and write it.
     */
    RaiUserData mRaiUserData;
    /**
     * Its delegate is set to apiServiceDelegate in init, so every request fired here reports back
     * there.
     */
    ApiService mApiService;
    TextView mMyPoint;
    ConstraintLayout mMypointLayout;
    ConstraintLayout mBarcodeView;
    TextView barcodeStr;
    ImageView mBarCodeImage , mUserImage;
    /**
     * Null until an ME or FUNCOMME reply builds it. The logged-out branch of showUI never reads
     * it, so null is harmless there.
     */
    MeUserData mMeUserData;
    /**
     * Refreshed on each reloadData. The message callbacks reuse it for their per-type content
     * requests.
     */
    String mToken;
    /**
     * Counts how often the ME reply has shown the loading view. It is capped at 2 and reset to 0
     * by a successful LOGOUT reply, so the view can show again after the next login.
     */
    int railoadingviewcount = 0;
    MessageServiceController messageServiceController = new MessageServiceController();

    /**
     * Every constructor passes its context to init, so each way of creating the view builds the
     * same layout and handlers.
     */
    public SettingView(Context context) {
        super(context);
        init(context);
    }

    ;

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout with this view as root, looks up the child views, attaches click
     * listeners and fills in the version label and cached points. It must run before reloadData,
     * which uses mPushBtn and mApiService.
     */
    void init(Context context) {
        View mSettingView = View.inflate(context, R.layout.setting_view, this);
        mContext = context;
        mRaiUserData = new RaiUserData(context);
        mApiService = new ApiService(context);
        mApiService.delegate = apiServiceDelegate;

        mDisplayName = mSettingView.findViewById(R.id.display_name);
        mBarcodeView = mSettingView.findViewById(R.id.barcodeView);
        mPhone = mSettingView.findViewById(R.id.phone);
        mMyPoint = mSettingView.findViewById(R.id.myPoint);
        mMypointLayout = mSettingView.findViewById(R.id.mypointLayout);
        // The points row stays hidden until showUI sees a logged-in user.
        mMypointLayout.setVisibility(View.GONE);
        mLoginBtn = mSettingView.findViewById(R.id.loginbtn);
        mUserImage = mSettingView.findViewById(R.id.userImage);
        mPushBtn = mSettingView.findViewById(R.id.push_btn);

        TextView version = mSettingView.findViewById(R.id.version);

        version.setText(RaiTools.getVersionName(context));

        mSettingView.findViewById(R.id.showBarCode).setOnClickListener(showBarCodeViewEvt);

        // Opens the message center whether or not the user is logged in.
        mPushBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MessageCenterActivity.class);
                mContext.startActivity(intent);
            }
        });

        TextView setUserDataView = mSettingView.findViewById(R.id.setUserData);
        ImageButton qrReadBtn = mSettingView.findViewById(R.id.qrcodeBtn);
        // Checks run in order: double-click guard, camera permission, then login. A missing camera
        // permission only triggers the request, so the user has to tap again after granting it.
        qrReadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( RaiUtils.isFastDoubleClick()){
                    return;
                }

                if(getPermissionsCamera() == false){
                    return;
                }

                if(mRaiUserData.isLogin()) {
                    Intent intent = new Intent(mContext, QrcodeActivity.class);
                    // The "type" extra tells QrcodeActivity this scan was started from the account
                    // panel as "login".
                    intent.putExtra("type", "login");
                    ((Activity)mContext).startActivityForResult(intent,0);
                }else{
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    ((Activity)mContext).startActivityForResult(intent,0);
                }

            }
        });

        setUserDataView.setOnClickListener(setUserDataEvt);
        mUserImage.setOnClickListener(setUserPicDataEvt);

        mLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( RaiUtils.isFastDoubleClick()){
                    return;
                }
                Intent intent = new Intent(mContext, LoginActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 0);
            }
        });

        ConstraintLayout mypreorder = mSettingView.findViewById(R.id.mypreorder);
        ConstraintLayout myOrder = mSettingView.findViewById(R.id.myorder);
        ConstraintLayout righttoprivacy = mSettingView.findViewById(R.id.righttoprivacy);
        ConstraintLayout link = mSettingView.findViewById(R.id.link);
        ConstraintLayout mystoreBtn = mSettingView.findViewById(R.id.mystore);
        ConstraintLayout righttoprivacyBtn = mSettingView.findViewById(R.id.righttoprivacy);
        ConstraintLayout mylikeBtn = mSettingView.findViewById(R.id.mylike);
        ConstraintLayout mycontacterBtn = mSettingView.findViewById(R.id.mycontacter);

        mypreorder.setOnClickListener(mypreorderClickEvt);
        righttoprivacy.setOnClickListener(mysettingClickEvt);
        mystoreBtn.setOnClickListener(mystoreClickEvt);
        righttoprivacyBtn.setOnClickListener(righttoprivacyEvt);
        mylikeBtn.setOnClickListener(mylikeClickEvt);
        myOrder.setOnClickListener(myorderClickEvt);
        mSettingView.findViewById(R.id.myinvoice).setOnClickListener(myinvoiceClickEvt);
        mycontacterBtn.setOnClickListener(mycontacterClickEvt);
        link.setOnClickListener(linkEvt);
        mSettingView.findViewById(R.id.transferpoint).setOnClickListener(transferPointBtnEvt);

        // Shows whatever point data is already stored, before any network reply arrives.
        UpdateMyPoint();
    }

    /**
     * Opens point transfer with no login check.
     */
    OnClickListener transferPointBtnEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext,TransferPointActivity.class);
            ((Activity) mContext).startActivity(intent);
        }
    };

    OnClickListener closeBarCodeViewEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            mBarcodeView.setVisibility(GONE);
        }
    };

    /**
     * The barcode overlay is owned by MainActivity, so this only forwards the request.
     */
    OnClickListener showBarCodeViewEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) mContext).showBarcodeView();
        }
    };

    /**
     * Does nothing when logged out: there is no login prompt on this path.
     */
    OnClickListener setUserDataEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mRaiUserData.isLogin()){
                Intent intent = new Intent(mContext, UserInfoActivity.class);
                ((Activity) mContext).startActivityForResult(intent,0);
            }
        }
    };

    OnClickListener setUserPicDataEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mRaiUserData.isLogin()){
                Intent intent = new Intent(mContext, ImageCropperActivity.class);
                ((Activity) mContext).startActivityForResult(intent,0);
            }
        }
    };

    /**
     * Acts only when logged out, by sending the user to login. A logged-in tap has no effect.
     */
    OnClickListener mysettingClickEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if( RaiUtils.isFastDoubleClick()){
                return;
            }

            if(!mRaiUserData.isLogin()){
                showLogin();
            }
        }
    };


    OnClickListener linkEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext,LinkActivity.class);
            mContext.startActivity(intent);
        }
    };

    /**
     * Opens order records without checking login.
     */
    OnClickListener myorderClickEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext,MyOrderRecordActivity.class);
            ((Activity) mContext).startActivityForResult(intent,0);
        }
    };

    OnClickListener myinvoiceClickEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext,ElectronicInvoice.class);
            mContext.startActivity(intent);
        }
    };

    /**
     * Login-gated: a logged-in user gets the liked-items screen, anyone else the login screen.
     */
    OnClickListener mylikeClickEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if( RaiUtils.isFastDoubleClick()){
                return;
            }

            if(mRaiUserData.isLogin()) {
                Intent intent = new Intent(mContext, MyLikeActivity.class);
                ((Activity) mContext).startActivityForResult(intent,0);
            }else{
                showLogin();
            }
        }
    };

    OnClickListener righttoprivacyEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext,RightToPrivacy.class);
            mContext.startActivity(intent);
        }
    };

    OnClickListener mycontacterClickEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if( RaiUtils.isFastDoubleClick()){
                return;
            }

            if(mRaiUserData.isLogin()) {
                Intent intent = new Intent(mContext, ContacterActivity.class);
                ((Activity) mContext).startActivityForResult(intent,0);
            }else{
                showLogin();
            }
        }
    };

    /**
     * Login-gated. The location request fires only when neither fine nor coarse location is
     * granted, so either one is enough to open ShopsActivity. After a request, this listener
     * stops, and the user must tap again.
     */
    OnClickListener mystoreClickEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {

            if( RaiUtils.isFastDoubleClick()){
                return;
            }

            if(mRaiUserData.isLogin()) {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    ActivityCompat.requestPermissions((Activity)mContext,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                } else {
                    Intent intent = new Intent(mContext, ShopsActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 0);
                }
            }else{
                showLogin();
            }
        }
    };

    /**
     * Has no guard of its own. showLogin still applies the double-click check before opening
     * login.
     */
    OnClickListener mypreorderClickEvt = new OnClickListener() {
        @Override
        public void onClick(View view) {

            if(mRaiUserData.isLogin()) {
                Intent intent = new Intent(mContext, PreOrderActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 0);
            }else {
                showLogin();
            }

        }
    };

    /**
     * Empty token means logged out. The stored push count is shown first and then replaced once
     * the message counts arrive.
     */
    public void reloadData(){

        mToken = mRaiUserData.getToken();
        mPushBtn.setNotificationNumber(mRaiUserData.getPushCount());

        if (!mToken.equals("")) {
            mApiService.Me();
            mApiService.CheckHealth();
            mApiService.ticket();
            mApiService.getWarehouseCount();
            // Fetches each message type's contents in turn. unreadCount lives in this one callback
            // object and is shared by every per-type reply, so the badge grows as replies arrive:
            // types with 2 and 3 unread show 2, then 5. Each reloadData starts a new object at 0.
            messageServiceController.getMessageType(getContext(),
                    mToken, new MessageTypeCallbacks() {
                        int unreadCount = 0;

                        @Override
                        public void onTypeResponse(MessageType typeResponse) {
                            if (typeResponse != null) {
                                for (int index = 0; index < typeResponse.getData().size(); index++) {
                                    String type = typeResponse.getData().get(index).getType();
                                    messageServiceController.getMessageContent(getContext(),
                                            type, mToken, new NotificationMessageCallbacks() {
                                                @Override
                                                public void onMessageResponse(NotificationMessage messageResponse) {
                                                    Log.d("message:", messageResponse.toString());
                                                    for (int index = 0; index < messageResponse.getData().size(); index++) {
                                                        if (messageResponse.getData().get(index).is_read() == 0) {
                                                            unreadCount++;
                                                        }
                                                    }
                                                    ((Activity)mContext).runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            mPushBtn.setNotificationNumber(unreadCount);
                                                        }
                                                    });
                                                }
                                            }
                                    );
                                }
                            }
                        }
                    });
        } else {
            // Logged-out path: clears stored login and the shared cart, then redraws. mMeUserData
            // is passed along but not read in that branch.
            mRaiUserData.logOut();
            CartNewDataController.Companion.getShared().clearShoppingCart();
            showUI(mMeUserData);
        }

    }

    /**
     * Turns each reply's APIName into a numeric case in the first switch, then handles it in the
     * second. HEALTH maps to 3 and any unknown name stays -1; neither has a case, so those replies
     * do nothing on success.
     */
    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {

        @Override
        public void ServiceDelegateSendData(JSONObject json) throws JSONException {
            String key = json.getString("APIName");
            int rely = -1 ;

            switch (key) {
                case "TICKET": { rely = 0 ; break; }
                case "FUNCOMME": {  rely = 1 ; break; }
                case "ME": {  rely = 2 ; break; }
                case "HEALTH": {  rely = 3 ; break; }
                case "LOGOUT": {  rely = 4 ; break; }
                case "WAREHOUSECOUNT": {  rely = 5 ; break; }
            }

            switch (rely){

                // Passes the warehouse product count to MainActivity's item total.
                case 5 : {

                    JSONObject data = json.getJSONObject("data");
                    int products_count = data.getInt("products_count");
                    ((MainActivity)mContext).ItemTotal(products_count);

                    break;
                }
                // After a successful logout, reload the panel and let the loading view show again.
                case 4 : {

                    reloadData();
                    railoadingviewcount = 0;

                    break;
                }
                // Only entries whose status is 0 are sent to warehouseTicketRecover; other
                // statuses are skipped. A missing or non-array "data" does nothing.
                case 0 : {

                    if(json.has("data") && json.get("data") instanceof JSONArray) {

                        JSONArray dataAry = json.getJSONArray("data");

                        for (int i =0 ; i <dataAry.length(); i++){

                            JSONObject tmpJson = dataAry.getJSONObject(i);

                            int status = tmpJson.getInt("status");

                            if(status == 0 ){
                                String ticket = tmpJson.getString("ticket");
                                mApiService.warehouseTicketRecover(ticket);
                            }
                        }

                    }

                    break;
                }
                // On success there are two outcomes. A matching MSGCODE opens
                // ForceSettingActivity. Otherwise mMeUserData is rebuilt from the stored user data
                // and str_no is saved from data.data.
                case 1: {
                    if (json.has("status") && json.getString("status").equals("success")) {
                        JSONObject dataObj = json.getJSONObject("data");
                        if (json.has("status") && json.getString("status").equals("success")) {
                            // The MSGCODE is compared against one fixed text value; only an exact
                            // match takes the forced-settings route.
                            if (json.getJSONObject("data").has("MSGCODE") && json.getJSONObject("data").getString("MSGCODE").equals("5000 \u7121\u6b64\u6703\u54e1\u5361\u865f")) {
                                goToForceSettingActivity();
                            } else {
                                String userDataStr = mRaiUserData.getUserData();
                                JSONObject userData = new JSONObject(userDataStr);
                                mMeUserData = new MeUserData(userData);
                                String str = String.valueOf(dataObj.getJSONObject("data").getString("str_no"));
                                mRaiUserData.setStrNo(dataObj.getJSONObject("data").getString("str_no"));
                            }
                        }

                        // Stores the whole reply data, so UpdateMyPoint later finds points at
                        // data.cpts: {"data":{"cpts":"120"}} shows 120. This runs for both
                        // outcomes above.
                        mRaiUserData.setFuncomMe(dataObj.toString());
                        ((MainActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) mContext).PointUpdate();
                            }
                        });
                    }

                    break;
                }

                // Stores the profile, display name and phone, then redraws. The phone is saved
                // with a leading "0", so phone "912345678" with code "886" is stored as "886" and
                // "0912345678".
                case 2: {
                    mMeUserData = new MeUserData(json.getJSONObject("data"));
                    mRaiUserData.setDisplayName(mMeUserData.display_name);
                    mRaiUserData.setUserData(json.getJSONObject("data"));
                    String Str_Phone = json.getJSONObject("data").getString("phone");
                    String Str_code = json.getJSONObject("data").getString("phone_code");
                    mRaiUserData.setPhone(Str_code,"0" + Str_Phone);
                    showUI(mMeUserData);

                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The loading view is made visible on at most two ME replies until the
                            // counter is reset.
                            if(railoadingviewcount < 2 ){
                                railoadingviewcount++;
                                View view = ((MainActivity) mContext).findViewById(R.id.railoadingview);
                                view.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // Chains the point-data request, so FUNCOMME always follows a successful ME
                    // reply.
                    mApiService.FuncomMe();
                    break;
                }
            }
        }

        // Failure handling per API. HEALTH and ME failures can force a logout, a FUNCOMME failure
        // still refreshes points, and a LOGOUT failure clears the session locally anyway.
        @Override
        public void ServiceDelegateSendDataFail(String error, ServiceDelegate.APIName key) {

            switch (key) {

                // Three HEALTH outcomes. An exact host-resolution error message shows a network
                // toast. A connect failure is ignored. Any other failure logs out and shows a
                // warning dialog.
                case HEALTH:
                    if(error.equals("java.net.UnknownHostException: Unable to resolve host \"service.example\": No address associated with hostname")){
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext,"\u8acb\u78ba\u8a8d\u7db2\u8def\u72c0\u614b",Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }

                    if(error.contains("java.net.ConnectException: Failed to connect")){

                        break;
                    }

                    mApiService.LogOut();

                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RaiAlertDialog.showMessage(mContext, "\u8b66\u544a", "\u5176\u4ed6\u88dd\u7f6e\u767b\u5165\u6b64\u5e33\u865f\uff0c\u8acb\u91cd\u65b0\u767b\u5165\u3002");
                        }
                    });
                    break;
                case ME: {
                    // Only an error containing "Unauthenticated" logs out and alerts; other ME
                    // failures are ignored.
                    if (error.contains("Unauthenticated")) {
                        mApiService.LogOut();

                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RaiAlertDialog.showMessage(mContext, "\u7cfb\u7d71\u63d0\u9192", "\u53d6\u5f97\u6668\u5149\u6703\u54e1\u8cc7\u6599\u5931\u6557\uff0c\u8acb\u91cd\u65b0\u767b\u5165");
                            }
                        });
                    }
                    break;
                }
                // Even without fresh data, MainActivity is asked to redraw points from what it
                // already has.
                case FUNCOMME: {

                    ((MainActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) mContext).PointUpdate();
                        }
                    });

                    break;
                }
                // The server logout failed, so local login, cart and Glide's disk cache are
                // cleared here before reloading into the logged-out state.
                case LOGOUT: {
                    mRaiUserData.logOut();
                    CartNewDataController.Companion.getShared().clearShoppingCart();
                    Glide.get(mContext).clearDiskCache();
                    reloadData();
                    break;
                }
            }
        }

    };

    /**
     * Runs on the UI thread. An empty stored value shows "0". Otherwise it shows data.cpts, and a
     * parse failure shows a fixed error text instead of a number.
     */
    public void UpdateMyPoint() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String funcomMeStr = mRaiUserData.getFuncomMe();
                if (funcomMeStr.equals("")) {
                    mMyPoint.setText("0");
                }else {
                    try {
                        JSONObject funcomMe = new JSONObject(funcomMeStr);
                        funcomMe = funcomMe.getJSONObject("data");
                        mMyPoint.setText(funcomMe.getString("cpts"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mMyPoint.setText("\u767c\u751f\u932f\u8aa4");
                    }
                }
            }
        });
    }

    /**
     * Has its own double-click guard, because some callers, such as the preorder listener, check
     * nothing before calling it.
     */
    private void showLogin() {
        if( RaiUtils.isFastDoubleClick()){
            return;
        }

        Intent intent = new Intent(mContext, LoginActivity.class);
        ((Activity) mContext).startActivityForResult(intent, 0);
    }

    /**
     * Redraws the header on the UI thread and calls RequestFcm each time. The logged-out branch
     * resets MainActivity's item total and points and shows the login button. The logged-in branch
     * needs a non-null value.
     */
    private void showUI(MeUserData value) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mApiService.RequestFcm();

                if (mRaiUserData == null || !mRaiUserData.isLogin()) {
                    ((MainActivity) mContext).ItemTotal(0);
                    ((MainActivity) mContext).PointUpdate();
                    mMypointLayout.setVisibility(View.GONE);
                    mUserImage.setImageResource(R.drawable.user_icon);
                    mLoginBtn.setVisibility(VISIBLE);
                    mPhone.setVisibility(GONE);
                    mDisplayName.setVisibility(GONE);
                }else {
                    mMypointLayout.setVisibility(View.VISIBLE);
                    mLoginBtn.setVisibility(GONE);
                    mPhone.setVisibility(VISIBLE);
                    mDisplayName.setVisibility(VISIBLE);
                    StringBuilder tmpPhone = new StringBuilder();
                    String city = value.city;
                    String town = value.town;
                    String address = city + " " + town;
                    // Mask the 4th to 7th characters of the phone number
                    for (int index = 0; index < value.phone.length(); index++) {
                        if (index >= 3 && index < 7) {
                            tmpPhone.append("*");
                        } else {
                            tmpPhone.append((char) (value.phone.getBytes())[index]);
                        }
                    }
                    String phone = null;
                    // A lone space means city and town were both empty, so only the phone line is
                    // shown. Otherwise city and town go on a line above the phone.
                    if (address.equals(" ")) {
                        phone = "+" + value.phone_code + tmpPhone.toString();
                    } else {
                        phone = address + "\n" + "+" + value.phone_code + tmpPhone.toString();
                    }
                    mPhone.setText(phone);
                    mDisplayName.setText(value.display_name);
                    if (!value.getAvatar().equals("")) {
                        try {
                            // Both caches are skipped, so each redraw fetches the avatar again. An
                            // IllegalArgumentException from the load is only logged, and the
                            // previous image stays.
                            Glide.with(mContext)
                                    .load(value.getAvatar())
                                    .centerCrop()
                                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(8)))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)           //禁用磁碟快取
                                    .skipMemoryCache(true)                  //禁用記憶體快取
                                    .into(mUserImage);
                        } catch (IllegalArgumentException e) {
                            Log.d("error", e.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Posted to the UI thread because the FUNCOMME reply calls it from the delegate.
     */
    private void goToForceSettingActivity(){
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, ForceSettingActivity.class);
                ((Activity) mContext).startActivity(intent);
            }
        });
    }

    /**
     * Adds nothing beyond RaiView's showView.
     */
    @Override
    public void showView() {
        super.showView();
    }

    /**
     * Returns true only when the camera is already granted. Otherwise it sends the request with
     * code 1 and returns false without waiting for the answer.
     */
    private boolean getPermissionsCamera(){

        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{android.Manifest.permission.CAMERA},
                    1);

            return false;
        }

        return true;
    }

}
