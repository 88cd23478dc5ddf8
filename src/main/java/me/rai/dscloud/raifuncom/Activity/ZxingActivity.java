/*
 * Scans a code with the ZXing IntentIntegrator as soon as it opens, then acts on the result
 * according to the "type" extra. For "ar", it fetches the coupon list through ApiService, keeps
 * the activities whose time window contains now, and opens FarmPrizeActivity when the scan equals
 * one of their activity numbers. For other types it first decrypts the scan. An object with route,
 * id and code triggers a fast login, and other decrypted JSON goes back to the caller as
 * server-login extras. Otherwise "webview" opens the scanned URL and "barcode" returns the raw
 * text. The scan fields and the coupon list are shared between onActivityResult and the API
 * callback.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.rai.dscloud.raifuncom.AdapterData.CouponData;
import me.rai.dscloud.raifuncom.AesCbcHmacEncryptDecrypt;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiTools.RaiAlertDialog;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZxingActivity extends AppCompatActivity {

    /**
     * Set by the first scan result and cleared only when a result is not from the scanner, so
     * later results are ignored while one is handled.
     */
    boolean mSending = false;
    private IntentIntegrator scanIntegrator;
    /**
     * From the "type" extra; chooses the scanner mode in onCreate and the result handling in
     * onActivityResult.
     */
    String type;
    /**
     * Passed on unchanged as WebViewActivity's "title" extra.
     */
    String title;
    /**
     * The last scanned text; the coupon callback compares it with activity numbers.
     */
    String scanContent;
    /**
     * Recreated for each "ar" scan and filled by the callback with only the activities running
     * now.
     */
    ArrayList<CouponData> couponDataArrayList;
    /**
     * Set by checkActivityExist when it finds a match; read only after that call returns true.
     */
    CouponData selectedCouponData;
    ApiService mApiService;


    /**
     * Receives the coupon-list response and posts all dialogs and navigation with runOnUiThread.
     */
    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        // Reads the "data" array; a missing key, or a missing field in any item, throws
        // JSONException out of this method. An empty array only shows a message and leaves the
        // scanner screen open.
        @Override
        public void ServiceDelegateSendData(JSONObject object) throws JSONException {
            FirebaseCrashlytics.getInstance().log("api回傳" + object.toString());
            FirebaseCrashlytics.getInstance().setCustomKey("log", "api回傳" + object.toString());
            JSONArray list = object.getJSONArray("data");
            if (list.length() == 0) {
                FirebaseCrashlytics.getInstance().log("api回傳無結果");
                FirebaseCrashlytics.getInstance().setCustomKey("log", "api回傳無結果");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RaiAlertDialog.showMessage(ZxingActivity.this, "系統提醒",
                                "目前尚無可參加的活動");
                    }
                });
            } else {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject json = list.getJSONObject(i);
                    CouponData couponData = new CouponData(
                            json.getInt("id"),
                            json.getString("name"),
                            json.getString("description"),
                            json.getString("movie_link"),
                            json.getInt("limit_money"),
                            json.getString("activity_number"),
                            json.getString("use_time"),
                            json.getString("pic"),
                            json.getString("start_time"),
                            json.getString("stop_time"),
                            json.getInt("status")
                    );
                    // Parsed in the device's default time zone; the times are compared in whole
                    // seconds.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Long start = sdf.parse(couponData.getStart_time()).getTime() / 1000;
                        Long stop = sdf.parse(couponData.getStop_time()).getTime() / 1000;
                        Long now = System.currentTimeMillis() / 1000;
                        // Both bounds are exclusive: with start 1000 and stop 2000, now 1500 is
                        // kept, but now 1000 or 2000 is dropped.
                        if (now > start && now < stop) {
                            FirebaseCrashlytics.getInstance().log("取得活動結果:" + i);
                            FirebaseCrashlytics.getInstance().setCustomKey("log", "取得活動結果:" + i);
                            couponDataArrayList.add(couponData);
                        }
                    } catch (ParseException e) {
                        FirebaseCrashlytics.getInstance().log("轉換時間錯誤" + e.getLocalizedMessage());
                        FirebaseCrashlytics.getInstance().setCustomKey("log", "轉換時間錯誤" + e.getLocalizedMessage());

                        // A bad date returns from the whole callback, so later items are skipped
                        // and no dialog appears.
                        return;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Empty here means items came back but none is running now; unlike an
                        // empty response, this case closes the screen after the message.
                        if (couponDataArrayList.isEmpty()) {
                            FirebaseCrashlytics.getInstance().log("活動資料為空");
                            FirebaseCrashlytics.getInstance().setCustomKey("log", "活動資料為空");
                            RaiAlertDialog.showMessageAndFinish(ZxingActivity.this, "系統提醒",
                                    "目前尚無可參加的活動", ZxingActivity.this);
                        } else if (!checkActivityExist(scanContent)) {
                            // Lists every running activity number, each followed by a comma, e.g.
                            // "A1,B2,". When the scan does match, its prize is claimed below.
                            String text = "";
                            for (int i = 0; i < couponDataArrayList.size(); i++) {
                                text += couponDataArrayList.get(i).getActivity_number() + ",";
                            }
                            RaiAlertDialog.showMessage(ZxingActivity.this, "系統提醒", "活動代碼錯誤:" + scanContent + "活動列表:" + text);
                            FirebaseCrashlytics.getInstance().log("活動內容:" + text);
                            FirebaseCrashlytics.getInstance().setCustomKey("log", "活動內容:" + text);

                        } else {
                            // Reached only after checkActivityExist returned true, which set
                            // selectedCouponData.
                            Intent intent = new Intent(ZxingActivity.this, FarmPrizeActivity.class);
                            intent.putExtra("activityNumber", selectedCouponData.getActivity_number());
                            intent.putExtra("name", selectedCouponData.getName());
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String API_TAG, APIName url) {
            FirebaseCrashlytics.getInstance().log("活動api取得失敗");
            FirebaseCrashlytics.getInstance().setCustomKey("log", "活動api取得失敗");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RaiAlertDialog.showMessage(ZxingActivity.this, "系統提醒", "取得活動失敗");
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing);
        // The "type" extra must be present; it is compared with equals without a null check.
        Bundle bundle = this.getIntent().getExtras();
        type = bundle.getString("type");
        title = bundle.getString("title");
        // "webview", "login" and "ar" scan QR codes. Any other type scans 1D barcodes.
        if (type.equals("webview") || type.equals("login")) {
            startQRCode();
        } else if (type.equals("ar")) {
            // Only the "ar" path records the camera opening in the Crashlytics log.
            FirebaseCrashlytics.getInstance().log("開啟相機");
            FirebaseCrashlytics.getInstance().setCustomKey("log", "開啟相機");

            startQRCode();
        } else {
            startBarCode();
        }
    }

    /*
    開啟條碼掃描
     */
    private void startBarCode() {
        scanIntegrator = new IntentIntegrator(this);
        // Accepts only one-dimensional formats and sets a scan timeout of 300000 ms, which is five
        // minutes.
        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        scanIntegrator.setPrompt("請掃描一維條碼");
        scanIntegrator.setTimeout(300000);
        scanIntegrator.initiateScan();
    }

    /*
    開啟Qrcode掃描
     */
    private void startQRCode() {
        scanIntegrator = new IntentIntegrator(this);
        // Scans QR codes only, on camera 0, without a beep, and asks the scanner to keep the
        // barcode image with the result.
        scanIntegrator.setDesiredBarcodeFormats("QR_CODE");
        scanIntegrator.setPrompt("請掃描二維條碼");
        scanIntegrator.setCameraId(0);
        scanIntegrator.setBeepEnabled(false);
        scanIntegrator.setBarcodeImageEnabled(true);
        scanIntegrator.initiateScan();
    }

    /**
     * 掃描回應, 依 type 處理:
     * ar 活動代碼, webview 網站連結, barcode 一維條碼
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Ignores any further result once one is being handled; see mSending.
        if (mSending)
            return;
        mSending = true;

        //擷取掃描結果
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        //if they scanned something

        if (scanningResult != null) {
            // getContents() is null when the user leaves the scanner without a code, and then the
            // screen closes.
            if (scanningResult.getContents() != null) {
                scanContent = scanningResult.getContents();
                //we have a result
                if (type.equals("ar")) {
                    FirebaseCrashlytics.getInstance().log("掃碼結果:" + scanContent);
                    FirebaseCrashlytics.getInstance().setCustomKey("log", "掃碼結果" + scanContent);

                    // A fresh list and the delegate are set before the request, so the callback
                    // fills only this scan's results.
                    couponDataArrayList = new ArrayList<>();
                    mApiService = new ApiService(this);
                    mApiService.delegate = apiServiceDelegate;

                    FirebaseCrashlytics.getInstance().log("取api");
                    FirebaseCrashlytics.getInstance().setCustomKey("log", "取api");

                    mApiService.getCouponList();

                } else {
                    // An empty scan does nothing more and leaves the screen open.
                    if (!scanContent.equals("")) {
                        String aes = AesCbcHmacEncryptDecrypt.DecryptAES(scanContent);
                        // These are substring tests on the decrypted text. Only if it also parses
                        // as JSON with route, id and code does the fast login run, and a parse
                        // failure returns without closing the screen.
                        if (aes.contains("route") && aes.contains("id") && aes.contains("code")) {
                            JSONObject serverLoginObj;
                            try {
                                serverLoginObj = new JSONObject(aes);
                                String route = serverLoginObj.getString("route");
                                String id = serverLoginObj.getString("id");
                                String code = serverLoginObj.getString("code");
                                mApiService = new ApiService(this);
                                mApiService.fastLogin(route, id, code);
                                finish();
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }

                        }
                        // Other decrypted text that is a JSON object with id and code goes back
                        // with the raw scan as "serverLogin". If parsing or a key lookup fails,
                        // handling falls through to the type checks.
                        if (aes != null && !aes.equals("")) {
                            JSONObject serverLoginObj;
                            try {
                                serverLoginObj = new JSONObject(aes);

                                Intent intent1 = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("serverLogin", scanContent);
                                bundle.putString("id", serverLoginObj.getString("id"));
                                bundle.putString("code", serverLoginObj.getString("code"));
                                intent1.putExtras(bundle);
                                setResult(RESULT_OK, intent1);
                                finish();
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Reached only when neither login branch above returned. WebViewActivity
                        // itself rejects URLs that are not http or https.
                        if (type.equals("webview")) {
                            // onActivityResult runs on the main thread, so this runnable runs
                            // immediately.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(ZxingActivity.this, WebViewActivity.class);
                                    //將資料放入Bundle中
                                    intent.putExtra("url", scanContent);
                                    intent.putExtra("title", title);
                                    //開啟WebView
                                    startActivity(intent);
                                    finish();
                                }
                            });

                        } else if (type.equals("barcode")) {
                            // Returns the raw scanned text under "barcode" with RESULT_OK.
                            Intent intent1 = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("barcode", scanContent);
                            intent1.putExtras(bundle);
                            setResult(RESULT_OK, intent1);
                            finish();
                        } else {
                            // Any other type, such as "login", whose JSON cases were handled
                            // above, closes without a result.
                            finish();
                        }
                    }
                }
            } else {
                finish();
            }
        } else {
            // parseActivityResult returns null for a result that did not come from the scanner.
            // The guard is reset, the result goes to super, and an error toast shows while the
            // screen stays open.
            mSending = false;
            //顯示錯誤提示
            super.onActivityResult(requestCode, resultCode, intent);
            Toast toast = Toast.makeText(getApplicationContext(),
                    "發生錯誤", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * A linear search with exact, case-sensitive equals. When numbers repeat, the first match
     * wins, and it is stored in selectedCouponData as a side effect.
     */
    private Boolean checkActivityExist(String scanContent) {
        for (int i = 0; i < couponDataArrayList.size(); i++) {
            CouponData couponData = couponDataArrayList.get(i);
            if (couponData.getActivity_number().equals(scanContent)) {
                selectedCouponData = couponData;
                return true;
            }
        }
        return false;
    }
}
