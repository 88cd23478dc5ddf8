/*
 * Sets its layout and calls finish() in onCreate, so it closes as soon as it is created.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import me.rai.dscloud.raifuncom.R;

public class DeepLinkAct extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
        finish();
    }

}
