/*
 * Shows a screen that only inflates the activity_shops_data layout, with no other setup or data
 * binding.
 */
package me.rai.dscloud.raifuncom.ShopsCategories;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import me.rai.dscloud.raifuncom.R;

public class ShopsDataActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops_data);
    }
}
