/*
 * Shows a bundled HTML statement from the app's assets in a WebView with JavaScript enabled, and
 * any menu item, including the up arrow, closes the screen.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import me.rai.dscloud.raifuncom.R;

public class RightToPrivacy extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_right_to_privacy);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView wv = findViewById(R.id.webview);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl("file:///android_asset/楷康使用者宣告.html");

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.finish();
        return true;
    }
}
