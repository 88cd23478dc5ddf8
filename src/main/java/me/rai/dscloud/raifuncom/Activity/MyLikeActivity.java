/*
 * Hosts a MyLikeDynamicView taken from its layout and asks it to reload every time the screen
 * resumes, so the view is refreshed both on first display and on return from another screen.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import me.rai.dscloud.raifuncom.ConstraintLayout.MyLikeDynamicView;
import me.rai.dscloud.raifuncom.R;

public class MyLikeActivity extends AppCompatActivity {
    MyLikeDynamicView mDynamicView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_like);
        mDynamicView = findViewById(R.id.MyLikeDynamicView);

        //設定返回上一頁
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDynamicView.reloadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, closes the activity.
        finish();
        return true;
    }
}
