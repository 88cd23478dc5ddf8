package me.rai.dscloud.raifuncom.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import me.rai.dscloud.raifuncom.AesCbcHmacEncryptDecrypt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login QR scanner opened from SettingView (extra type "login", for a result). The scan is
 * decrypted as ZxingActivity does it, and the decrypted JSON goes back to the caller as
 * serverLogin, id and code, which MainActivity sends with Notify.
 */
public class QrcodeActivity extends AppCompatActivity {

    /**
     * Set on the first scan result, so a later result is ignored.
     */
    boolean mSending = false;
    private IntentIntegrator scanIntegrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startQRCode();
    }

    /*
    開啟Qrcode掃描
     */
    private void startQRCode() {
        scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.setDesiredBarcodeFormats("QR_CODE");
        scanIntegrator.setPrompt("請掃描二維條碼");
        scanIntegrator.setCameraId(0);
        scanIntegrator.setBeepEnabled(false);
        scanIntegrator.setBarcodeImageEnabled(true);
        scanIntegrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mSending)
            return;
        mSending = true;

        //擷取掃描結果
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanningResult != null) {
            String scanContent = scanningResult.getContents();
            if (scanContent != null && !scanContent.equals("")) {
                String aes = AesCbcHmacEncryptDecrypt.DecryptAES(scanContent);
                if (aes != null && !aes.equals("")) {
                    try {
                        JSONObject serverLoginObj = new JSONObject(aes);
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
            }
            // Cancelled, or not a login QR code: closes without a result.
            finish();
        } else {
            // The result did not come from the scanner. The guard is cleared so a later scan
            // result is still handled.
            mSending = false;
            super.onActivityResult(requestCode, resultCode, intent);
            Toast toast = Toast.makeText(getApplicationContext(),
                    "發生錯誤", Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
