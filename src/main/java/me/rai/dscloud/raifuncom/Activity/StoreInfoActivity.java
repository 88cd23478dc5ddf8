/*
 * Shows one shop's details from a categories API response: a banner, name, business hours with an
 * open or closed badge, phone, address, parking, notes, and a second tab with a list of story
 * items the user can add to or remove from a collection. onCreate wires the views and requests
 * data for the "id" intent extra. The ServiceDelegate callback stores the response in mShopData
 * and calls reloadUI, which fills the views on the UI thread. Location runs on its own path: a
 * last-known GPS fix is stored by getLocation, which calls reloadUI again so the distance appears.
 * reloadUI returns early until shop data exists, so the two paths may finish in either order.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.util.ArrayList;

import me.rai.dscloud.raifuncom.Adapter.DynamicAdapter;
import me.rai.dscloud.raifuncom.AdapterData.DynamicAdapterData;
import me.rai.dscloud.raifuncom.ApiService;
import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiBanner.RaiAdBanner;
import me.rai.dscloud.raifuncom.RaiBanner.RaiAdBannerData;
import me.rai.dscloud.raifuncom.RaiBanner.bannerItem;
import me.rai.dscloud.raifuncom.RaiTools.RaiTools;
import me.rai.dscloud.raifuncom.RaiUserData;
import me.rai.dscloud.raifuncom.ServiceDelegate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreInfoActivity extends AppCompatActivity {

    /**
     * Stays null until a CATEGORIESDATA response arrives; reloadUI does nothing while it is null.
     */
    JSONObject mShopData;
    TextView mPhone;
    TextView mAddress;
    TextView mTime;
    TextView mCar;
    TextView mAddressBtn;
    public RaiAdBanner mBanner;
    ApiService mApiService;
    RaiUserData mUserData;
    GridLayoutManager gridLayoutManager;
    private DynamicAdapter adapter;
    TextView mKMText;
    TextView title,open,close,mNotes;
    Button mTable1Btn;
    Button mTable2Btn;
    ImageView mTable1Img;
    ImageView mTable2Img;
    ImageView note_icon;
    ConstraintLayout mDataLayout;
    private RecyclerView mRecyclerView;
    /**
     * -1.0 marks that no fix has been read yet; reloadUI tests only longitude against it before
     * showing the distance.
     */
    Double latitude=-1.0,longitude=-1.0;
    private LocationManager lms;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("分店資訊");
        mBanner= findViewById(R.id.mainView);
        mBanner.init(this);
        mBanner.setOnUpdateListener(bannerdelegate);
        mKMText= findViewById(R.id.kmtext);
        title= findViewById(R.id.title);
        open= findViewById(R.id.open);
        close= findViewById(R.id.close);
        mTable1Btn= findViewById(R.id.table1);
        mTable2Btn= findViewById(R.id.table2);
        mTable1Img= findViewById(R.id.table1_line);
        mTable2Img= findViewById(R.id.table2_line);
        mRecyclerView= findViewById(R.id.rv_list);
        mDataLayout= findViewById(R.id.dataLayout);
        mPhone= findViewById(R.id.phone_text);
        mAddress= findViewById(R.id.address_text);
        mTime= findViewById(R.id.time_text);
        mCar= findViewById(R.id.car_text);
        mAddressBtn= findViewById(R.id.addresss_text_btn);
        note_icon= findViewById(R.id.note_icon);
        mNotes= findViewById(R.id.notes);
        mTable1Btn.setOnClickListener(tableBtnEvt);
        mTable2Btn.setOnClickListener(tableBtnEvt);
        mAddressBtn.setOnClickListener(showMapBtnEvt);

        mUserData=new RaiUserData(this);
        gridLayoutManager = new GridLayoutManager(this,1);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new DynamicAdapter(this);
        mRecyclerView.setAdapter(adapter);
        // Header and bottom rows take the full span count. The grid has one column, so every row
        // is full width; the lookup only matters if the span count is raised.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeaderView(position)||adapter.isBottomView(position)? gridLayoutManager.getSpanCount():1;
            }
        });
        adapter.setOnItemClickListener(listClick);

        Intent intent=getIntent();
        // A missing extra gives 0. The id is sent as a string, so 12 becomes "12".
        int id=intent.getIntExtra("id",0);
        mApiService = new ApiService(this);
        mApiService.delegate=apiServiceDelegate;
        mApiService.getCategoriesData(id+"");


        LocationManager status = (LocationManager) (this.getSystemService(Context.LOCATION_SERVICE));
        // If neither the GPS nor the network provider is on, the system location settings open
        // instead and no fix is read, so the distance text stays as the layout set it.
        if (status.isProviderEnabled(LocationManager.GPS_PROVIDER) || status.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationServiceInitial();
        } else {
            Intent intent_status = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent_status);
        }

    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    ServiceDelegate apiServiceDelegate = new ServiceDelegate() {
        @Override
        public void ServiceDelegateSendData(JSONObject obj) throws JSONException {
            String APIName=obj.getString("APIName");
            switch (APIName) {
                case "CATEGORIESDATA":
                    mShopData=obj.getJSONObject("data");
                    // The banner list is read from data.banner.data. Each entry keeps its id as a
                    // string plus cover and cover_type, and the other four bannerItem fields are
                    // passed as empty strings.
                    JSONArray bannerArray = obj.getJSONObject("data").getJSONObject("banner").getJSONArray("data");
                    final ArrayList<bannerItem> bannerList = new ArrayList<>();
                    for (int i = 0; i < bannerArray.length(); i++) {
                        JSONObject data = bannerArray.getJSONObject(i);
                        bannerList.add(new bannerItem(data.getInt("id") + "", "", "", "", "", data.getString("cover"), data.getInt("cover_type")));
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBanner.setData(bannerList);
                        }
                    });
                    // Called directly because reloadUI posts its own work to the UI thread.
                    reloadUI();
                    break;
                // Both add and delete responses fall through to fetching the collection again, so
                // the stored copy follows the server after each change.
                case "ADDCOLLECTION":
                case "DELCOLLECTION":
                    mApiService.getCollection();
                    break;
                case "GETCOLLECTION":
                    // The whole response is stored as a string; haveCollection later parses its
                    // "data" array.
                    mUserData.setCollection(obj.toString());
                    break;
            }
        }

        @Override
        public void ServiceDelegateSendDataFail(String errorText, ServiceDelegate.APIName APIName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDown();
                    Toast.makeText(StoreInfoActivity.this, "資料取得失敗請重試", Toast.LENGTH_LONG).show();
                }
            });
        }
    };
    View.OnClickListener showMapBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The geo URI uses 0,0 with the shown address text as the query, so map apps search
            // for that address. Before data arrives, the text is whatever the layout holds.
            Uri gmmIntentUri = Uri.parse("geo:0,0?q="+mAddress.getText().toString());
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            startActivity(mapIntent);
        }
    };
    /**
     * The first button shows the info layout and hides the list. Any other registered view, which
     * here is only the second button, does the reverse. The text colour and the underline image
     * move with the selection.
     */
    View.OnClickListener tableBtnEvt = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view==mTable1Btn) {
                mTable1Btn.setTextColor(getResources().getColor(R.color.classItem));
                mTable2Btn.setTextColor(getResources().getColor(R.color.greyishBrown));
                mTable1Img.setVisibility(View.VISIBLE);
                mTable2Img.setVisibility(View.GONE);
                mDataLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                mTable1Btn.setTextColor(getResources().getColor(R.color.greyishBrown));
                mTable2Btn.setTextColor(getResources().getColor(R.color.classItem));
                mTable1Img.setVisibility(View.GONE);
                mTable2Img.setVisibility(View.VISIBLE);
                mDataLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Can run twice, once when data arrives and once after a location fix. Each run rebuilds the
     * story list from mShopData.
     */
    void reloadUI() {
        if(mShopData==null)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(longitude!=-1)
                    {
                        // The gpsAdd result for the shop address is divided by 1000 before "km" is
                        // appended.
                        mKMText.setText((RaiTools.gpsAdd(latitude,longitude,StoreInfoActivity.this,mShopData.getString("address")))/1000+"km");
                    }
                    title.setText(mShopData.getString("name"));
                    JSONArray hourArray=mShopData.getJSONObject("business_hour").getJSONArray("data");
                    boolean isOpen=false;
                    String openTimeStr="";
                    // openTimeStr ends up as the last entry's business_hour1. isOpen becomes true
                    // if any entry covers today and the current time.
                    for(int i=0;i<hourArray.length();i++){
                        JSONObject hourData=hourArray.getJSONObject(i);
                        openTimeStr=hourData.getString("business_hour1");
                        if(checkInDay(hourData))
                            isOpen=true;
                    }
                    // "00:00 - 00:00" is shown as open 24 hours.
                    if(openTimeStr.equals("00:00 - 00:00"))
                        mTime.setText("24小時營業");
                    else
                        mTime.setText("營業時間:"+openTimeStr);
                    // Only the badge that does not apply is hidden, by setting its alpha to 0.
                    if(isOpen)
                        close.setAlpha(0);
                    else
                        open.setAlpha(0);

                    mPhone.setText(mShopData.getString("phone"));
                    mAddress.setText(mShopData.getString("address"));
                    JSONObject story=mShopData.getJSONObject("story");
                    ArrayList<DynamicAdapterData> tempArray=new ArrayList<DynamicAdapterData>();
                    JSONArray storyArray=story.getJSONArray("data");

                    // The collection string is read once, and each story item's live flag is set
                    // from it.
                    String collection=mUserData.getCollection();
                    for(int j=0; j<storyArray.length(); j++) {
                        DynamicAdapterData  data= new DynamicAdapterData(storyArray.getJSONObject(j));
                        tempArray.add(data);
                        data.live=haveCollection(data.id,collection);
                    }
                    // Replaces the adapter's list; the notifyDataSetChanged call further down
                    // makes it visible.
                    adapter.mArrayList=tempArray;

                    String parkText="";
                    // A missing has_park, or any value other than "1", gives the no-parking text.
                    if(mShopData.has("has_park")) {
                        if(mShopData.getString("has_park").equals("1"))
                            parkText="附設停車場";
                        else
                            parkText="無設停車場";
                    } else
                        parkText="無設停車場";

                    // The note icon is hidden only when notes is present and empty. A missing
                    // notes key leaves both the icon and the text as the layout set them.
                    if(mShopData.has("notes")) {
                        mNotes.setText(mShopData.getString("notes"));
                        if(mShopData.getString("notes").equals(""))
                            note_icon.setVisibility(View.GONE);
                    }
                    mCar.setText(parkText);
                    adapter.notifyDataSetChanged();
                }
                catch (JSONException j) {
                    j.printStackTrace();
                }
                loadingDown();
            }
        });
    }

    /**
     * Returns false for an empty collection string or unparsable JSON. Only entries of type 3 with
     * a matching item_id count.
     */
    public boolean haveCollection(String item_id,String collection)
    {
        // Returns on the first match. A JSON error part way through the array gives false, even if
        // a later entry would have matched.
        if(!collection.equals(""))
            try {
                JSONArray collectionArray=new JSONObject(collection).getJSONArray("data");
                for(int j=0; j<collectionArray.length(); j++){
                    JSONObject data=collectionArray.getJSONObject(j);
                    // item_id is compared as a string with the story item's id. Type 3 is the same
                    // type used when adding and when looking up a collection id.
                    if(data.getInt("type")==3&&data.getString("item_id").equals(item_id))
                        return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return false;

    }

    /**
     * Banner clicks and updates are ignored.
     */
    RaiAdBanner.OnUpdateListener bannerdelegate = new RaiAdBanner.OnUpdateListener() {
        @Override
        public void onClick(RaiAdBannerData data) {

        }

        @Override
        public void onUpdate(String data) {

        }
    };
    AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener (){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            // The adapter uses the id argument to mark the kind of click: 0 opens the item's
            // detail screen, and 1 toggles its collection state.
            if(id==0)
            {
                DynamicAdapterData data = adapter.mArrayList.get(position);
                Intent intent = new Intent(StoreInfoActivity.this,DynamicViewItemActivity.class);
                intent.putExtra("id",data.id);
                intent.putExtra("title",data.title);
                intent.putExtra("subtitle",data.publish_At);
                intent.putExtra("content",data.content);
                intent.putExtra("cover",data.cover);
                startActivity(intent);
            }else if(id==1)
            {
                // A user who is not logged in is sent to LoginActivity with request code 0, and
                // nothing is toggled.
                if(mUserData.isLogin()) {
                    DynamicAdapterData d = adapter.mArrayList.get(position);
                    // getCollectionId returns -1 when no entry is found. In that case no delete is
                    // sent and the flag is left as it is.
                    if(d.live) {
                        int collection_id=mUserData.getCollectionId(3,d.id);
                        if(collection_id==-1)
                            return;
                        mApiService.DelCollection(collection_id+"");
                    } else {
                        mApiService.AddCollection("3",d.id);
                    }
                    // The flag flips before the server answers. The stored collection is refreshed
                    // later through the ADD/DEL to GETCOLLECTION chain.
                    d.live=!d.live;
                    adapter.notifyDataSetChanged();
                } else {
                    Intent intent_to_login = new Intent(StoreInfoActivity.this, LoginActivity.class);
                    startActivityForResult(intent_to_login,0);
                }
            }
        }
    };

    /**
     * True when today is in the comma-separated "weeks" list and the current time falls in
     * business_hour1 or business_hour2. For example, with weeks "6,7", a weekday of 0 becomes 7
     * and matches, and then "09:00 - 18:00" is split on " - " into a start and an end. JSON and
     * parse errors give false.
     */
    boolean checkInDay(JSONObject d) {
        try {
            boolean inWeek = false;
            String[] dayList = d.getString("weeks").split(",");
            int weekDay = RaiTools.getWeekToday();
            // Sunday is listed as 7 in "weeks"
            if (weekDay == 0) {
                weekDay = 7;
            }
            for (int j = 0; j < dayList.length; j++) {
                if (Integer.parseInt(dayList[j]) == weekDay) {
                    inWeek = true;
                    break;
                }
            }
            if (inWeek) {
                String[] openTimeStr = d.getString("business_hour1").split(" - ");
                // On a listed day, "00:00 - 00:00" counts as open all day without comparing times.
                if(openTimeStr[0].equals("00:00")&&openTimeStr[1].equals("00:00"))
                    return true;
                String todayTime=RaiTools.getTimeToday();
                // Open when compare(start, now) and compare(now, end) are both true. If not, the
                // second hour range is tried the same way.
                if(RaiTools.compare(openTimeStr[0], todayTime)&&RaiTools.compare(todayTime,openTimeStr[1])) {
                    return true;
                }
                else {
                    String[] openTimeStr2 = d.getString("business_hour2").split(" - ");
                    todayTime=RaiTools.getTimeToday();
                    if(RaiTools.compare(openTimeStr2[0], todayTime)&&RaiTools.compare(todayTime,openTimeStr2[1]))
                        return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Reads only the last known GPS fix once; no location updates are requested.
     */
    private void locationServiceInitial() {
        lms = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  //取得系統定位服務
        // Either fine or coarse permission is enough. Without both, a request is made and no fix
        // is read until the permission result arrives.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
            return;
        }
        Location location = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);  //使用GPS定位座標
        getLocation(location);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1 is the request code used in locationServiceInitial. If any one of the two permissions
        // was granted, the location read is retried.
        if (requestCode != 1)
            return;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                locationServiceInitial();
                return;
            }
        }
    }
    /**
     * With a null fix, the coordinates stay at -1.0, so no distance is shown, and a toast reports
     * that the position could not be found.
     */
    private void getLocation(Location location) {  //將定位資訊顯示在畫面中
        if(location != null) {
            longitude = location.getLongitude();   //取得經度
            latitude = location.getLatitude();     //取得緯度
            reloadUI();
        }
        else {
            Toast.makeText(this, "無法定位座標", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Hides the loading overlay. It is called after each reloadUI pass and on API failure.
     */
    private void loadingDown() {
        findViewById(R.id.loading_scope).setVisibility(View.GONE);
    }
}
