/*
 * Shows the LinkView layout under a titled action bar with an up arrow. Any options item,
 * including that arrow, simply finishes the activity.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import me.rai.dscloud.raifuncom.ConstraintLayout.LinkView;
import me.rai.dscloud.raifuncom.R;

public class LinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("相關連結");
        LinkView linkView = findViewById(R.id.linkview);
    }

    /**
     * Returns true for every item, so no further handling runs after finish.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
