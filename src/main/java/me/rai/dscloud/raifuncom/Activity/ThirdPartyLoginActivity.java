/*
 * Lets the user bind or unbind LINE and Facebook accounts and shows the current binding for each
 * provider. loadData draws both rows from the user JSON kept in RaiUserData. A row's button either
 * unbinds through ApiService, when a provider uid is present, or starts that provider's login. The
 * LINE login result comes back through onActivityResult, and the Facebook result through the
 * callback registered in loginFB; both paths end in tokenBind. apiServiceDelegate refetches the
 * profile after each bind or unbind, stores it, rebuilds meUserData and calls loadData again.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.MeUserData;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiTools.RaiAlertDialog;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginActivity extends AppCompatActivity {
    /**
     * Parsed view of the stored user data; loadData and the ME response replace it, and both click
     * handlers read it to choose between bind and unbind.
     */
    MeUserData meUserData;
    RaiUserData mRaiUserData;
    /**
     * Tags the LINE login intent so onActivityResult can tell its result apart from other results.
     */
    private static final int REQUEST_CODE = 1;
    TextView mFacebookBtn,mLineBtn,mFacebookText, mLineText;
    ImageView mFacebookIcon, mLineIcon;
    /**
     * mProvider and mToken record the provider and access token of the latest successful LINE
     * login.
     */
    String mProvider = "";
    String mToken = "";
    private LoginManager loginManager = LoginManager.getInstance();
    /**
     * Receives every activity result in onActivityResult, so the Facebook callback registered in
     * loginFB can fire.
     */
    CallbackManager callbackManager = CallbackManager.Factory.create();
    ApiService mApiService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("第三方登入");
        mFacebookIcon = findViewById(R.id.facebookIncon);
        mFacebookText = findViewById(R.id.facebookText);
        mFacebookBtn = findViewById(R.id.facbookBtn);
        mLineIcon = findViewById(R.id.lineIcon);
        mLineText = findViewById(R.id.lineText);
        mLineBtn = findViewById(R.id.lineBtn);
        mApiService = new ApiService(this);
        // The delegate is set before any click listener is attached, so every ApiService reply
        // reaches apiServiceDelegate.
        mApiService.delegate = apiServiceDelegate;
        mLineBtn.setOnClickListener(lineBtnEvt);
        mFacebookBtn.setOnClickListener(fbBtnEvt);
        mRaiUserData = new RaiUserData(this);
        loadData();
    }

    /**
     * Rebuilds both provider rows from storage. If the stored string fails to parse, the exception
     * is printed and MeUserData is built from null. A non-empty uid marks the provider as bound:
     * the row shows the name, the "解除綁定" label and the avatar. Otherwise the row shows placeholder
     * text, the "綁定" label and the default icon. The click handlers use the same uid test, so the
     * label always matches the action taken.
     */
    private void loadData()
    {
        String jsonstring = mRaiUserData.getUserData();
        JSONObject mUserData=null;
        try {
            mUserData = new JSONObject( jsonstring);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        meUserData = new MeUserData(mUserData);
        if(!meUserData.getlineProviderUid().equals(""))
        {
            // A bound provider with an empty avatar URL leaves the ImageView showing whatever it
            // already had.
            if(!meUserData.getlineProviderAvatar().equals(""))
            {
                Glide.with(this).load(meUserData.getlineProviderAvatar())
                                .centerCrop()
                                .into(mLineIcon);
            }
            mLineText.setText(meUserData.getlineProviderName());
            mLineBtn.setText("解除綁定");
        }
        else
        {

            mLineText.setText("尚未登入");
            mLineBtn.setText("綁定");
            Bitmap default_icon = BitmapFactory.decodeResource(this.getResources(),R.drawable.icon_user);
            mLineIcon.setImageBitmap(default_icon);
        }

        if(!meUserData.getfbProviderUid().equals(""))
        {
            if(!meUserData.getfbProviderAvatar().equals(""))
            {
                Glide.with(this).load(meUserData.getfbProviderAvatar())
                        .centerCrop()
                        .into(mFacebookIcon);
            }
            mFacebookText.setText(meUserData.getfbProviderName());
            mFacebookBtn.setText("解除綁定");
        }
        else
        {
            mFacebookText.setText("尚未登入");
            mFacebookBtn.setText("綁定");
            Bitmap default_icon = BitmapFactory.decodeResource(this.getResources(),R.drawable.icon_user);
            mFacebookIcon.setImageBitmap(default_icon);
        }
    }
    /**
     * Applies the uid test again: it unbinds with the stored LINE uid when bound, and otherwise
     * starts LINE login.
     */
    View.OnClickListener lineBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String lineProviderId = meUserData.getlineProviderUid();
            if(!lineProviderId.equals("")){
                mApiService.tokenUnbind(lineProviderId, "line");
            }
            else
                lineLogin();
        }
    };

    /**
     * Same choice for Facebook, passing "facebook" as the provider name to tokenUnbind.
     */
    View.OnClickListener fbBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String fbProviderid = meUserData.getfbProviderUid();
            if(!fbProviderid.equals("")){
                mApiService.tokenUnbind(fbProviderid, "facebook");
            }
            else
                loginFB();
        }
    };

    /**
     * All UI work here is wrapped in runOnUiThread, so it runs on the main thread whichever thread
     * delivers the callback.
     */
    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(final JSONObject obj) throws JSONException {
            switch (obj.getString("APIName")){
                // A successful bind or unbind does not edit local state; it refetches the profile,
                // and the ME response then redraws the screen.
                case "UNBIND":
                case "BIND":
                    mApiService.Me();
                    break;

                case "ME":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The display name and raw data are written to RaiUserData because
                                // loadData reads from storage, not from meUserData. loadData still
                                // runs if parsing fails, redrawing from whatever was stored last.
                                meUserData = new MeUserData(obj.getJSONObject("data"));
                                mRaiUserData.setDisplayName(meUserData.display_name);
                                mRaiUserData.setUserData(obj.getJSONObject("data"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            loadData();
                        }
                    });
                    break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String msg, APIName name) {

            // Only bind and unbind failures are reported, each with its own message, and other
            // API failures are ignored here.
            switch (name){
                case UNBIND:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RaiAlertDialog.showMessage( ThirdPartyLoginActivity.this,
                                    "解除綁定失敗", "請稍後再試");
                        }
                    });

                    break;
                case BIND:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RaiAlertDialog.showMessage( ThirdPartyLoginActivity.this,
                                    "綁定失敗", "已綁定其他裝置");
                        }
                    });

                    break;
            }
        }
    };




    /**
     * Requests only the PROFILE scope, and the result returns to onActivityResult under
     * REQUEST_CODE.
     */
    private void lineLogin() {
        Intent loginIntent = LineLoginApi.getLoginIntent(
                this, "YOUR_LINE_CHANNEL_ID",
                new LineAuthenticationParams.Builder()
                        .scopes(Arrays.asList(Scope.PROFILE))
                        .build());
        startActivityForResult(loginIntent, REQUEST_CODE);
    }

    /**
     * Any menu item, including the home arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before the request-code check, so Facebook results, which carry a different
        // request code, reach the Facebook callback before the early return.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUEST_CODE) {
            Log.e("ERROR", "Unsupported Request");
            return;
        }

        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

        switch (result.getResponseCode()) {
            case SUCCESS:
                // Login successful
                String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                mProvider = "line";
                mToken = accessToken;
                result.getLineProfile();
                result.getLineCredential();
                mApiService.tokenBind(accessToken, "line");
                break;

            case CANCEL:
                // Login canceled by user
                Log.e("ERROR", "LINE Login Canceled by user.");
                break;

            default:
                // Login failed due to other error
                Log.e("ERROR", "Login FAILED!");
                Log.e("ERROR", result.getErrorData().toString());
        }
    }

    /**
     * Tries the native Facebook app first, falling back otherwise, and asks for the email
     * permission. On success it issues a Graph "me" request and binds with the Facebook access
     * token only when the HTTP status is 200. If the response lacks an email, getString throws,
     * the exception is printed and no bind happens. Cancel and error do nothing.
     */
    private void loginFB(){
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        List<String> permissionNeeds = new ArrayList<>();
        permissionNeeds.add("email");
        loginManager.logInWithReadPermissions(this, permissionNeeds);
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    int state = response.getConnection().getResponseCode();
                                    switch (state){
                                        case 200:
                                            long FBID = object.getLong("id");
                                            String fbUserName = object.getString("name");
                                            String fbUserEmail = object.getString("email");
                                            String fbUserAccessToken = loginResult.getAccessToken().getToken();
                                            mApiService.tokenBind(fbUserAccessToken, "facebook");

                                            break;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // Requests exactly the three fields that onCompleted reads.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }
        });
    }
}
