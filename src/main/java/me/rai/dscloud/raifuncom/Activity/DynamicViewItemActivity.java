/*
 * Shows one news item taken from intent extras: cover image, title, subtitle and an HTML body. A
 * star button lets a logged-in user add the item to or remove it from their collection through
 * ApiService. After each add or delete, the delegate refetches the collection and stores it in
 * RaiUserData, which haveCollection reads to set the star. A user who is not logged in is sent to
 * LoginActivity instead.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicViewItemActivity extends AppCompatActivity {
    RaiUserData mUserData;
    ImageView mainImageView;
    ImageView liveBtn;
    /**
     * Whether the star is on; reloaded from the stored collection on every resume and flipped on
     * each tap before any request is sent.
     */
    boolean liveBtnStatus = true;
    ApiService mApiService;
    /**
     * Id of the shown item, read from the "id" extra in onResume and matched against collection
     * entries of type 3.
     */
    String mId = "";
    ConstraintLayout mBuyView;

    View.OnClickListener liveBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The star flips at once. Removal needs the collection entry id; if the stored
            // collection has none yet (-1), as right after an add whose refetch hasn't returned,
            // no delete is sent here. The GETCOLLECTION handler sends it once the new collection
            // arrives.
            if(mUserData.isLogin()) {
                liveBtnStatus = !liveBtnStatus;
                if(liveBtnStatus) {
                    mApiService.AddCollection("3",mId);
                    liveBtn.setImageResource(R.drawable.star_icon_on);
                } else {
                    int id = mUserData.getCollectionId(3,mId);
                    if(id != -1) {
                        mApiService.DelCollection(""+id);
                    }
                    liveBtn.setImageResource(R.drawable.star_icon);
                }
            } else {
                Intent intent = new Intent(DynamicViewItemActivity.this,LoginActivity.class);
                // When the user comes back, onResume runs again and rereads the star state from
                // the stored collection.
                startActivityForResult(intent,0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_view_item);

        mUserData = new RaiUserData(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle("最新動態");
        mainImageView = findViewById(R.id.mainView);
        liveBtn = findViewById(R.id.livebtn);

        mApiService = new ApiService(this);
        mApiService.delegate = apiServiceDelegate;
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView title = findViewById(R.id.title);
        TextView gpsText = findViewById(R.id.gpstext);

        WebView webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true); // enable Zoom
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        Bundle bundle = getIntent().getExtras();
        mId = bundle.getString("id");
        String infoString = bundle.getString("content");
        String tTitle = bundle.getString("title");
        String tSubTitle = bundle.getString("subtitle");
        String tImg =  bundle.getString("cover");

        Glide.with(this)
                .load(tImg)
                .fitCenter()
                .into(mainImageView);

        title.setText(tTitle);
        gpsText.setText(tSubTitle);

        // The star state comes from the locally stored collection, not from a fresh server
        // request.
        liveBtnStatus = haveCollection(mId);
        if(liveBtnStatus) {
            liveBtn.setImageResource(R.drawable.star_icon_on);
        } else {
            liveBtn.setImageResource(R.drawable.star_icon);
        }
        liveBtn.setOnClickListener(liveBtnEvt);

        // The "content" extra is rendered as UTF-8 HTML with no base URL.
        webView.loadDataWithBaseURL(null,infoString,"text/html","UTF-8",null);
    }

    /**
     * Failures are ignored, so a failed add or delete leaves the star in its tapped state.
     */
    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendDataFail(String errmessage, ServiceDelegate.APIName APIName) {

        }

        @Override
        public void ServiceDelegateSendData(JSONObject jsonObject) throws JSONException {
            String apiName = jsonObject.getString("APIName");
            switch (apiName) {
                case "GETCOLLECTION":
                    mUserData.setCollection(jsonObject.toString());
                    // If the star was turned off before the entry id was known, the pending delete
                    // is sent now with the fresh id.
                    if(!liveBtnStatus) {
                        int id = mUserData.getCollectionId(3,mId);
                        if(id != -1) {
                            mApiService.DelCollection(""+id);
                        }
                    }
                    break;
                case "ADDCOLLECTION":
                case "DELCOLLECTION":
                    // Add and delete both refetch the collection, so haveCollection and
                    // getCollectionId read an updated copy.
                    mApiService.getCollection();
                    break;
            }
        }
    };



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Scans the stored collection's "data" array for an entry with type 3 and item_id equal to
     * itemId. An empty stored string or a JSON parse error gives false.
     */
    public boolean haveCollection(String itemId) {
        String collection = mUserData.getCollection();

        if(!collection.equals("")) {
            JSONObject object = null;
            try {
                object = new JSONObject(collection);
                JSONArray dataArray = object.getJSONArray("data");
                for(int i=0;i<dataArray.length();i++) {
                    JSONObject item = dataArray.getJSONObject(i);
                    if(item.getInt("type") == 3 && item.getString("item_id").equals(itemId)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
