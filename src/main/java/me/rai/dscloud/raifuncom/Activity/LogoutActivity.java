/*
 * Confirms a logout. The button calls ApiService.LogOut, and when the delegate gets a LOGOUT
 * response it clears the user data, both cart stores and Glide's disk cache, then returns
 * RESULT_OK with "reload" = "setting" and closes. A failed logout leaves every local state as it
 * was.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiCartData;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;
import me.rai.dscloud.raifuncom.data.CartNewDataController;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutActivity extends AppCompatActivity {

    RaiUserData mRaiUserData;
    ApiService mApiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The up arrow is handled by onOptionsItemSelected below, which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Set title
        setTitle("登出");

        setContentView(R.layout.activity_logout);

        Button logoutBtn = findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(logoutBtnEvt);

        mApiService = new ApiService(this);
        mRaiUserData = new RaiUserData(this);
        mApiService.delegate = apiServiceDelegate;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, including the up arrow, just closes the screen without a result.
        this.finish();
        return true;
    }

    View.OnClickListener logoutBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing local is cleared here; all cleanup waits for the server's LOGOUT response in
            // the delegate.
            mApiService.LogOut();
        }
    };

    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject result) throws JSONException {
            String apiName = result.getString("APIName");
            switch (apiName) {
                case "LOGOUT":
                    mRaiUserData.logOut();
                    RaiCartData raiCartData = new RaiCartData(LogoutActivity.this);
                    // Both the cart contents and the cart's user data are removed, and the shared
                    // cart controller is cleared below, so that no cart state outlives the
                    // session.
                    raiCartData.clearCart();
                    raiCartData.removeCartUserData();
                    Glide.get(LogoutActivity.this).clearDiskCache();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("reload", "setting");
                    intent.putExtras(bundle);
                    // The result is set before finish() so that the caller sees the reload
                    // request.
                    setResult(RESULT_OK, intent);
                    CartNewDataController.Companion.getShared().clearShoppingCart();
                    finish();
                    break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String error, ServiceDelegate.APIName apiName) {

        }
    };
}
