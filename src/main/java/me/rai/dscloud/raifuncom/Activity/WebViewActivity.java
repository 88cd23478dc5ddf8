/*
 * Opens an http or https URL from the intent's "url" extra in an in-app WebView and logs the visit
 * first. The "title" extra only chooses the log event name. Any other scheme closes the screen,
 * and links clicked in the page load in the same WebView only when they are http or https.
 */
package me.rai.dscloud.raifuncom.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import me.rai.dscloud.raifuncom.R;
import me.rai.dscloud.raifuncom.RaiTools.RaiLogData;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RaiLogData logData = new RaiLogData(this);
        setContentView(R.layout.activity_web_view);
        WebView webview = findViewById(R.id.webview);
        Bundle bundle = this.getIntent().getExtras();
        String url = bundle.getString("url");
        // Logging comes before the scheme check, so rejected URLs are logged too.
        if (bundle.getString("title").equals("食譜連結")) {
            logData.addEvt("RecipeLink", "link", url);
        } else {
            logData.addEvt("ProductionHistory", "link", url);
        }
        if (!isWebUrl(url)) {
            finish();
            return;
        }
        webview.getSettings().setAllowFileAccess(false);
        //允許 js 的執行
        webview.getSettings().setJavaScriptEnabled(true);
        //使用 WebView 的 LoadUrl 函式去要求加載網頁
        webview.loadUrl(url);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for a non-web scheme drops that navigation entirely.
                if (!isWebUrl(url)) {
                    return true;
                }
                view.loadUrl(url);  //根據傳入的參數再去加載新的網頁
                return true;
            }
        });

    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
