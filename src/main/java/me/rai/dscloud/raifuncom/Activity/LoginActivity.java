/*
 * Offers three ways to sign in: phone number with an SMS code, Facebook, and LINE. The phone path
 * sends an OTP request and then a register call carrying the code, both with country code 886. The
 * social paths obtain a provider token, keep it in mProvider and mToken, and ask the backend to
 * check it. All backend replies arrive through apiServiceDelegate, which either saves access and
 * refresh tokens and finishes with a reload result, or opens LoginByCommunityActivity when the
 * social account has no linked user. A repeating runnable refreshes the OTP countdown and the send
 * button colour until onDestroy clears the handler.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.hbb20.CountryCodePicker;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.RaiTools.RaiCheckData;
import me.rai.dscloud.raifuncom.RaiTools.RaiTools;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    EditText mPhoneNumberText, mSmsCodeText;
    Button mOtpBtn;
    Button mSendBtn;
    CountryCodePicker mCountryCodePicker;
    RaiUserData mRaiUserData;
    ApiService mApiService;
    private Handler handler = new Handler();
    /**
     * Repeat interval in milliseconds for runnable. At 0 or below, the runnable does nothing and
     * does not reschedule.
     */
    int mDelayTime = 1000;
    /**
     * Request code for the LINE login screen. onActivityResult reads only this code as a LINE
     * result.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Provider name and token of the latest social sign-in. They are kept so they can be forwarded
     * to LoginByCommunityActivity when the backend reports no linked account.
     */
    String mProvider = "";
    String mToken = "";
    private LoginManager loginManager;
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback manager must exist before facebookLogin registers with it, and
        // onActivityResult forwards every result to it.
        loginManager = LoginManager.getInstance();
        callbackManager = CallbackManager.Factory.create();
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        AppEventsLogger.activateApp(this);
        // A still-valid Facebook session from an earlier run is logged out, so each visit starts a
        // fresh Facebook login.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            LoginManager.getInstance().logOut();
        }
        setContentView(R.layout.activity_login);
        ImageButton fbLoginBtn = findViewById(R.id.facebookLoginBtn);
        fbLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                facebookLogin();
            }
        });
        getSupportActionBar().hide();
        mPhoneNumberText = findViewById(R.id.phonenumber_text);
        mSmsCodeText = findViewById(R.id.codeText);
        RaiTools.setEditTextInhibitInputSpeChat(mPhoneNumberText);
        RaiTools.setEditTextInhibitInputSpeChat(mSmsCodeText);
        mCountryCodePicker = findViewById(R.id.country_code_picker);
        mRaiUserData = new RaiUserData(this);
        mApiService = new ApiService(this);
        mApiService.delegate = apiServiceDelegate;
        ImageButton closeBtn = findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mOtpBtn = findViewById(R.id.otp_btn);

        mOtpBtn.setOnClickListener(otpBtnEvt);

        // lineLogin only wires the LINE button; the LINE flow starts on a tap.
        lineLogin();


        mSendBtn = findViewById(R.id.sendBtn);

        mSendBtn.setOnClickListener(sendBtnEvt);

        // Starts the refresh loop after one second. From then on, runnable reschedules itself
        // every mDelayTime ms.
        handler.postDelayed(runnable, 1000);

        TextView textView = findViewById(R.id.loginlink1);

        // LinkMovementMethod is needed for the span in this text to receive taps.
        textView.setText(getClickableSpan());

        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns the agreement text with one span that runs a listener opening RightToPrivacy.
     */
    private SpannableString getClickableSpan() {
        View.OnClickListener clickListener = new View.OnClickListener(){
            @Override
            public void onClick(View widget) {
                //Link onClick Event
                Intent intent = new Intent(LoginActivity.this, RightToPrivacy.class);
                startActivity(intent);
            }
        };
        SpannableString spannableString = new SpannableString("並同意服務條款與隱私政策");
        // Offsets 3 and 12 are character indices into the literal above; changing the text means
        // changing them too.
        spannableString.setSpan(new Clickable(clickListener),
                3,12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Register button: a tap is dropped whenever RaiUtils.isFastDoubleClick returns true;
     * otherwise login runs.
     */
    View.OnClickListener sendBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (RaiUtils.isFastDoubleClick()) {

                return;
            }
            login();

        }
    };

    View.OnClickListener otpBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (RaiUtils.isFastDoubleClick()) {

                return;
            }

            Date date = new Date();
            // An OTP may be requested only when more than 30000 ms have passed since the stored
            // SMS time. The time is saved before validation, so even a rejected number starts a
            // new wait. Example: with the last send at T, a tap at T+20 s shows the retry toast
            // and a tap at T+31 s proceeds.
            if(mRaiUserData.getSMSTime() + 30000 < date.getTime()){
                mRaiUserData.setSMSTime(date.getTime());
                String phoneNumber = mPhoneNumberText.getText().toString();
                // A leading 0 is removed only when the input has at least two characters. So
                // "0912345678" becomes "912345678" and is validated as "+886912345678", while a
                // lone "0" is kept.
                if (phoneNumber.length() > 1) {
                    if (phoneNumber.charAt(0) == '0') {
                        phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                    }
                }
                if (RaiCheckData.isPhoneNumberValid("+886" + phoneNumber, "886")) {

                    mApiService.LogInOtp("886", phoneNumber);

                }else{
                    showPhoneCodeErrorAlertDialog();
                }

            }else{
                Toast.makeText(LoginActivity.this, "請稍後再試", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the handler ends the refresh loop, because runnable checks for null before
        // posting itself again.
        handler = null;
    }

    private void login() {

        String phoneNumber = mPhoneNumberText.getText().toString();
        String smsCode = mSmsCodeText.getText().toString();
        // Uses the same leading-0 stripping as the OTP handler, so both requests send the number
        // in the same form.
        if (phoneNumber.length() > 1) {
            if (phoneNumber.charAt(0) == '0') {
                phoneNumber = phoneNumber.substring(1, phoneNumber.length());
            }
        }

        // Register sends the number with the SMS code. A failure reported for RGISTER shows the
        // wrong-code dialog.
        if (RaiCheckData.isPhoneNumberValid("+886" + phoneNumber, "886")) {
            mApiService.Register(phoneNumber, "886", smsCode);
        }else{
            showPhoneCodeErrorAlertDialog();
        }
    }

    /**
     * Starts a Facebook login for three read permissions and registers a callback for the outcome.
     * On success, the callback makes a Graph "me" request for id, name and email. Cancel and error
     * are only logged.
     */
    private void facebookLogin() {
        loginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        List<String> permissionNeeds = Arrays.asList("public_profile", "email", "user_friends");
        loginManager.logInWithReadPermissions(this, permissionNeeds);
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        try {
                                            // getResponseCode can throw IOException, which is
                                            // caught below. Only a 200 status stores the token and
                                            // calls CheckFacebook; any other status sends nothing
                                            // to the backend.
                                            if (response.getConnection().getResponseCode() == 200) {
                                                String fbToken = loginResult.getAccessToken().getToken();
                                                mProvider = "facebook";
                                                mToken = fbToken;
                                                mApiService.CheckFacebook(fbToken);

                                            }

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        Bundle parameter = new Bundle();
                        parameter.putString("fields", "id,name,email");
                        request.setParameters(parameter);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.e("fb login:", "user cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("fb login:", exception.toString());
                    }
                });
    }

    /**
     * Wires the LINE button to launch the LINE login screen with the profile scope. The result
     * arrives in onActivityResult under REQUEST_CODE. A failure to build the intent is only
     * logged.
     */
    private void lineLogin() {
        ImageButton lineButton = findViewById(R.id.lineLoginBtn);
        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent loginIntent = LineLoginApi.getLoginIntent(
                            view.getContext(),
                            "YOUR_LINE_CHANNEL_ID",
                            new LineAuthenticationParams.Builder()
                                    .scopes(Arrays.asList(Scope.PROFILE))
                                    .build());
                    startActivityForResult(loginIntent, REQUEST_CODE);
                } catch (Exception e) {
                    Log.e("ERROR", e.toString());
                }
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook callback manager first; this is how the callback
        // registered in facebookLogin receives its outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // A result carrying reload set to "setting" marks a finished sign-in, so it is passed up
        // unchanged and this screen closes.
        if (data != null && data.hasExtra("reload") && data.getStringExtra("reload").equals("setting")) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("reload", "setting");
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else {

            // Any other request code is logged and otherwise ignored here; the callback manager
            // above has already been given it.
            if (requestCode != REQUEST_CODE) {
                Log.e("ERROR", "Unsupported Request");
                return;
            }

            final LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

            switch (result.getResponseCode()) {

                // The LINE access token string becomes the current provider token and is sent to
                // CheckLine.
                case SUCCESS:

                    // Login successful

                    String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                    mProvider = "line";
                    mToken = accessToken;
                    mApiService.CheckLine(accessToken);
                    result.getLineProfile();
                    result.getLineCredential();
                    break;

                case CANCEL:

                    // Login canceled by user
                    Log.e("ERROR", "LINE Login Canceled by user.");
                    break;

                default:
                    // Login canceled due to other error
                    Log.e("ERROR", "Login FAILED!");
                    Log.e("ERROR", result.getErrorData().toString());
            }
        }
    }

    /**
     * Tells the user the phone number format is wrong. Pressing the button clears the number
     * field.
     */
    private void showPhoneCodeErrorAlertDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("");
        alert.setMessage("輸入格式錯誤");
        alert.setNegativeButton("確定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mPhoneNumberText.setText("");
            }
        });
        alert.show();
    }

    /**
     * Shown when registration fails, and skipped if the activity is finishing. The dialog is built
     * through runOnUiThread, so it works whichever thread delivers the failure.
     */
    private void showSMSCodeErrorAlertDialog() {
        if(isFinishing()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                alert.setTitle("");
                alert.setMessage("驗證碼錯誤");
                alert.setNegativeButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.show();
            }
        });
    }


    /**
     * Runs every mDelayTime ms. The OTP button shows the seconds left in a 60000 ms window from
     * the stored SMS time, or the send label once that window has passed. The register button
     * turns classItem once the code has at least 6 characters and the phone at least 9, and
     * warmGrey otherwise; only the colour changes, not clickability.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mDelayTime > 0) {

                // Rescheduling happens before the UI work, and stops once onDestroy has set
                // handler to null.
                if (handler != null) {
                    handler.postDelayed(this, mDelayTime);
                }

                Date date = new Date();
                // The remaining milliseconds use integer division for display. For example, 47500
                // ms left shows 47, and any value of 0 or less switches to the send label.
                final Long timeover = (mRaiUserData.getSMSTime() + 60000) - date.getTime();
                if (timeover > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOtpBtn.setText("請於" + timeover / 1000 + "秒後重新發送");
                            mOtpBtn.setBackgroundColor(getResources().getColor(R.color.whiteThree));
                        }
                    });
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOtpBtn.setText("發送驗證碼");
                            mOtpBtn.setBackgroundColor(getResources().getColor(R.color.darkGrassGreen));
                        }
                    });
                }

                String verification = mSmsCodeText.getText().toString();
                String phone = mPhoneNumberText.getText().toString();
                if (verification.length() >= 6 && phone.length() >= 9) {
                    mSendBtn.setBackgroundColor(getResources().getColor(R.color.classItem));
                } else {
                    mSendBtn.setBackgroundColor(getResources().getColor(R.color.warmGrey));
                }
            }
        }
    };



    /**
     * Routes backend replies by comparing their "APIName" string exactly against each case label.
     * A reply whose name matches no case is ignored.
     */
    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject response) throws JSONException {

            switch (response.getString("APIName")) {
                // Successful SMS registration: both tokens are stored, the phone is saved with
                // 886, and the screen finishes with reload set to "setting" so the caller
                // refreshes.
                case "RGISTER": {
                    mRaiUserData.setToken(response.getString("access_token"));
                    mRaiUserData.setRefreshToken(response.getString("refresh_token"));
                    String phoneNumber = mPhoneNumberText.getText().toString();
                    // The stored phone uses 886, as the requests did; the typed number keeps its
                    // leading 0, which getUserPhoneNumber drops.
                    String countryCode = "886";
                    mRaiUserData.setPhone(countryCode, phoneNumber);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("reload", "setting");
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
                case "CHECKLINE":
                case "CHECKFACEBOOK":
                    // A reply containing access_token means the social account is already linked,
                    // so it finishes like a phone login. Here the country code comes from the
                    // picker, not the fixed 886.
                    if(response.has("access_token")) {
                        mRaiUserData.setToken(response.getString("access_token"));
                        mRaiUserData.setRefreshToken(response.getString("refresh_token"));
                        String phoneNumber = mPhoneNumberText.getText().toString();
                        String countryCode = mCountryCodePicker.getSelectedCountryCode();
                        mRaiUserData.setPhone(countryCode, phoneNumber);
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("reload", "setting");
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        // no account linked yet: continue with the community login screen
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(LoginActivity.this, LoginByCommunityActivity.class);
                                intent.putExtra("provider", mProvider);
                                intent.putExtra("token", mToken);
                                // Started with request code 0. When it returns reload set to
                                // "setting", onActivityResult forwards that result and finishes.
                                startActivityForResult(intent, 0);
                            }
                        });

                    }
                    break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String reason, ServiceDelegate.APIName apiName) {
            // Only a RGISTER failure is shown to the user; other failures, such as an OTP request,
            // produce nothing here.
            switch (apiName) {
                case RGISTER:
                    showSMSCodeErrorAlertDialog();
                    break;
            }

        }

    };

}
