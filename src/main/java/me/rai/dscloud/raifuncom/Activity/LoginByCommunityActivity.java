/*
 * Runs a phone-plus-SMS-code step for a sign-in that starts with a provider name and token handed
 * in through the intent extras. The OTP button asks ApiService to text a code to a Taiwan (+886)
 * number, at most once per 30 seconds, measured from the send time stored in RaiUserData. The send
 * button submits the token, the phone number, the code and the provider through
 * SignLineOrFacebook. A handler loop ticks once a second to show the cooldown on the OTP button
 * and to tint the send button. The API results come back through apiServiceDelegate, which stores
 * the returned tokens and phone and ends the screen with a result, or shows an error dialog.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;

import java.util.Date;

import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByCommunityActivity extends AppCompatActivity{
    private static final int REQUEST_CODE = 1;

    /**
     * Both values are read from the "provider" and "token" extras and are passed unchanged to
     * SignLineOrFacebook.
     */
    String mProvider, mToken;
    Button mOtpBtn, mSendBtn;
    EditText mPhoneNumberText, mSmsCodeText;
    ApiService mApiService;
    RaiUserData mRaiUserData;
    CountryCodePicker mCountryCodePicker;

    private Handler handler = new Handler();
    /**
     * The period of the refresh loop in milliseconds; the runnable keeps rescheduling itself only
     * while this is above zero.
     */
    int mDelayTime = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

        // getExtras() returns null for an intent with no extras, and the next line would then
        // throw, so callers must supply them.
        Bundle extras = getIntent().getExtras();
        mProvider = extras.getString("provider");
        mToken = extras.getString("token");


        setContentView(R.layout.activity_login_by_community);

        getSupportActionBar().hide();
        mPhoneNumberText = findViewById(R.id.phonenumber_text);
        mSmsCodeText = findViewById(R.id.codeText);
        mCountryCodePicker = findViewById(R.id.country_code_picker);

        mRaiUserData = new RaiUserData(this);
        mApiService = new ApiService(this);
        // The results of both LogInOtp and SignLineOrFacebook arrive through this one delegate.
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
        mSendBtn = findViewById(R.id.sendBtn);
        mSendBtn.setOnClickListener(sendBtnEvt);

        // Starts the refresh loop with a first tick after one second; from then on the runnable
        // reposts itself.
        handler.postDelayed(runnable, 1000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the loop would keep reposting and touching the views after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
    }
    View.OnClickListener sendBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (RaiUtils.isFastDoubleClick()) {
                return;
            }

            String phoneNumber = mPhoneNumberText.getText().toString();
            String smsCode = mSmsCodeText.getText().toString();
            // Drops one leading zero, so "0912345678" becomes "912345678" and is checked as
            // "+886912345678"; a one-character input is left as typed.
            if(phoneNumber.length() > 1) {
                if (phoneNumber.charAt(0) == '0') {
                    phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                }
            }
            if (isPhoneNumberValid("+886" + phoneNumber, "886")) {
                // The API gets the number without the zero and with the calling code as a separate
                // argument.
                mApiService.SignLineOrFacebook(mToken, phoneNumber, "886", smsCode, mProvider);
            } else {
                showPhoneCodeErrorAlertDialog();
            }

        }
    };
    /**
     * Reposts itself every mDelayTime ms for as long as mDelayTime stays above zero, until onDestroy
     * removes it.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if(mDelayTime > 0) {
                handler.postDelayed(this, mDelayTime);
                Date nowTime = new Date();
                // This is how long the cooldown still has to run. If the last send was at T and
                // now is T+12,500 ms, then timeover is 17,500, and the button reads 17 seconds
                // because the long division truncates; at zero or below, the button returns to its
                // send state.
                Long timeover = mRaiUserData.getSMSTime() + 30000 - nowTime.getTime();
                if(timeover > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOtpBtn.setText("請於" + timeover / 1000+"秒後重新發送");
                            mOtpBtn.setBackgroundColor(getResources().getColor(R.color.whiteThree));
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOtpBtn.setText("發送驗證碼");
                            mOtpBtn.setBackgroundColor(getResources().getColor(R.color.darkGrassGreen));
                        }
                    });
                }
                String smsCode = mSmsCodeText.getText().toString();
                String phoneNumber = mPhoneNumberText.getText().toString();
                // This only changes the colour as a hint, using at least 6 code digits and 9 phone
                // characters; the send listener itself does not check these lengths.
                if(smsCode.length() < 6 || phoneNumber.length() < 9){
                    mSendBtn.setBackgroundColor(getResources().getColor(R.color.warmGrey));
                }else{
                    mSendBtn.setBackgroundColor(getResources().getColor(R.color.classItem));
                }

            }
        }
    };

    View.OnClickListener otpBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (RaiUtils.isFastDoubleClick()) {
                return;
            }

            Date nowTime = new Date();
            // A new code is allowed only once more than 30,000 ms have passed since the stored
            // send time; otherwise a short "try later" toast is shown.
            if(mRaiUserData.getSMSTime() + 30000 < nowTime.getTime()) {
                // The time is stored before the number is validated, so an invalid number also
                // starts the 30-second wait and the countdown.
                mRaiUserData.setSMSTime(nowTime.getTime());
                String phoneNumber = mPhoneNumberText.getText().toString();
                if (phoneNumber.length() > 1) {
                    if (phoneNumber.charAt(0) == '0') {
                        phoneNumber = phoneNumber.substring(1, phoneNumber.length());
                    }
                }

                if (isPhoneNumberValid("+886" + phoneNumber, "886")) {

                    mApiService.LogInOtp("886", phoneNumber);
                } else {
                    showPhoneCodeErrorAlertDialog();
                }

            }else{
                Toast.makeText(LoginByCommunityActivity.this, "請稍後再試", Toast.LENGTH_SHORT).show();
            }
        }
    };
    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject result) throws JSONException {
            // Each response names its endpoint in "APIName"; only a successful SIGNLINEORFACEBOOK
            // is acted on here.
            String apiName = result.getString("APIName");
            switch (apiName) {
                case "SIGNLINEORFACEBOOK":
                    mRaiUserData.setToken(result.getString("access_token"));
                    mRaiUserData.setRefreshToken(result.getString("refresh_token"));

                    String phone = mPhoneNumberText.getText().toString();
                    // The stored phone is the raw field text plus 886, the code that was sent.
                    String prefix = "886";
                    mRaiUserData.setPhone(prefix, phone);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("reload", "setting");
                    intent.putExtras(bundle);
                    // The result is set before finish() so that the caller receives "reload" =
                    // "setting" together with RESULT_OK.
                    setResult(RESULT_OK, intent);

                    finish();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String error, ServiceDelegate.APIName apiName) {
            switch (apiName) {
                // Only a failed sign-in shows the code-error dialog; OTP send failures are
                // ignored.
                case SIGNLINEORFACEBOOK:
                    showSMSCodeErrorAlertDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private void showPhoneCodeErrorAlertDialog() {//alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("");

        // 設定Dialog 的內容
        alertDialogBuilder.setMessage("輸入格式錯誤");

        // 設定Negative按鈕資料
        alertDialogBuilder.setNegativeButton("確定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the format error clears the phone field so that the number
                        // can be typed again.
                        mPhoneNumberText.setText("");
                    }
                })
        ;

        // 顯示dialog
        alertDialogBuilder.show();
    }
    private void showSMSCodeErrorAlertDialog() {//alert dialog

        // The dialog is built on the UI thread. It is skipped if the activity is already
        // finishing, since a dialog cannot be shown for a window that is going away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginByCommunityActivity.this);
                alertDialogBuilder.setTitle("");

                // 設定Dialog 的內容
                alertDialogBuilder.setMessage("驗證碼錯誤");

                // 設定Negative按鈕資料
                alertDialogBuilder.setNegativeButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                ;

                // 顯示dialog
                if(!LoginByCommunityActivity.this.isFinishing()){
                    alertDialogBuilder.show();
                }
            }
        });
    }

    /**
     * The string must carry a leading "+", so libphonenumber reads the country calling code from
     * the string itself. Any parse failure is logged and turned into false, so callers see only
     * valid or invalid.
     */
    public static boolean isPhoneNumberValid(String phoneNumberStr, String defaultRegion){
        System.out.println("isPhoneNumberValid: "+phoneNumberStr + "/" + defaultRegion);
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumberStr, defaultRegion);
            return phoneUtil.isValidNumber(number) ;
        } catch (NumberParseException e) {
            System.err.println("isPhoneNumberValid NumberParseException was thrown: " + e.toString());
        }

        return false;
    }

}
