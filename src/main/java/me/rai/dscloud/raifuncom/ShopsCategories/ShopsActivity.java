/*
 * Runs the shop-branch screen. It inflates the layout, turns on the up arrow and finds the
 * ShopsificationView. It then tries to read the device's last known GPS fix and pass its longitude
 * and latitude to that view through setGps. When neither location permission is granted, it only
 * asks for them with request code 1, and no fix is read while the screen is being created.
 */
package me.rai.dscloud.raifuncom.ShopsCategories;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import me.rai.dscloud.raifuncom.R;

public class ShopsActivity extends AppCompatActivity {
    ShopsificationView mShopsificationView;
    private LocationManager lms;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops);
        this.setTitle("分店資訊");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mShopsificationView = findViewById(R.id.menu1);
        // This call must come after findViewById, because getLocation writes into
        // mShopsificationView.
        locationServiceInitial();
    }
    private void locationServiceInitial() {
        lms = (LocationManager) getSystemService(LOCATION_SERVICE); //取得系統定位服務
        // Permissions are requested only when both fine and coarse are missing. If either one is
        // granted, the else branch reads the GPS provider's cached fix.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) { // 檢查是否有定位權限

            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        } else {
            // getLastKnownLocation returns a cached fix with no new request, and gives null when
            // the GPS provider has none yet.
            Location location = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            getLocation(location);
        }
    }
    private void getLocation(Location location)  //將定位資訊顯示在畫面中
    {
        // A null fix shows a toast and leaves the view's coordinates unchanged.
        if(location != null)
        {   Double longitude = location.getLongitude();   //取得經度
            Double latitude = location.getLatitude();     //取得緯度
            mShopsificationView.setGps(longitude,latitude);
        }
        else{ Toast.makeText(this,"無法定位座標",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every menu item, the up arrow included, simply closes this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
