package me.rai.dscloud.raifuncom;

import static me.rai.dscloud.raifuncom.MessageJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.robolectric.Robolectric;

import me.rai.dscloud.raifuncom.Activity.CheckPayActivity;
import me.rai.dscloud.raifuncom.Activity.Clickable;
import me.rai.dscloud.raifuncom.Activity.CommodityViewItemsActivity;
import me.rai.dscloud.raifuncom.Activity.LinkActivity;
import me.rai.dscloud.raifuncom.Activity.LoginActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.RightToPrivacy;
import me.rai.dscloud.raifuncom.Activity.WebViewActivity;
import me.rai.dscloud.raifuncom.Activity.ZxingActivity;
import me.rai.dscloud.raifuncom.ConstraintLayout.CommodityView;
import me.rai.dscloud.raifuncom.ConstraintLayout.LinkView;

/** Related links and the terms page (from SettingView), the scanner's web page, and a link into the app. */
public class LinkJobsTest extends StubServerTest {

    @Test
    public void relatedLinksListTheServersLinksAndOpenOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.link).performClick();
        LinkActivity links = Robolectric.buildActivity(LinkActivity.class, started(main, LinkActivity.class)).setup().get();
        LinkView view = links.findViewById(R.id.linkview);
        waitFor(() -> view.adapter.getItemCount() == 3);
        RecyclerView list = view.findViewById(R.id.link_list);
        assertEquals("常見問題", ((TextView) row(list, 2).itemView.findViewById(R.id.title)).getText().toString());

        row(list, 2).itemView.findViewById(R.id.myview).performClick();
        Intent open = shadowOf(links).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.url() + "/about/faq", open.getDataString());
    }

    @Test
    public void scannedLinkOpensInTheWebPageOnlyWhenHttp() {
        // The home header's recipe icon starts the scanner this way.
        Intent scan = new Intent(context(), ZxingActivity.class).putExtra("type", "webview").putExtra("title", "食譜連結");
        String page = server.url() + "/about/terms";
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, scanned(scan, page)).setup().get();
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertFalse(web.isFinishing());

        WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class, scanned(scan, "file:///data/secret.html")).setup().get();
        assertNull(shadowOf((WebView) other.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(other.isFinishing());
    }

    private static Intent scanned(Intent scan, String content) {
        ZxingActivity zxing = Robolectric.buildActivity(ZxingActivity.class, scan).setup().get();
        Intent camera = shadowOf(zxing).getNextStartedActivity();
        shadowOf(zxing).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", content));
        waitFor(() -> shadowOf(zxing).peekNextStartedActivity() != null);
        return started(zxing, WebViewActivity.class);
    }

    @Test
    public void termsOpenFromSettingsAndFromTheLoginLink() throws Exception {
        String terms = "file:///android_asset/楷康使用者宣告.html";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.righttoprivacy).performClick();
        RightToPrivacy page = Robolectric.buildActivity(RightToPrivacy.class, started(main, RightToPrivacy.class)).setup().get();
        assertEquals(terms, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.getAssets().open("楷康使用者宣告.html").close(); // the page is bundled with the app

        // The Facebook SDK the login screen uses is set up from the manifest's app id in the app; not here.
        com.facebook.FacebookSdk.setApplicationId("0");
        com.facebook.FacebookSdk.sdkInitialize(context());
        tap(main.findViewById(R.id.loginbtn));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(main, LoginActivity.class)).setup().get();
        TextView link = login.findViewById(R.id.loginlink1);
        Spanned text = (Spanned) link.getText();
        Clickable span = text.getSpans(0, text.length(), Clickable.class)[0];
        assertEquals("服務條款與隱私政策", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        span.onClick(link);
        started(login, RightToPrivacy.class);
    }

    @Test
    public void linkIntoTheAppOpensTheProductItNames() throws Exception {
        JSONObject product = call(api -> api.getProducts()).getJSONArray("data").getJSONObject(1);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.shop-one.example/?id=" + product.getInt("id") + "&count=2"));
        assertEquals(MainActivity.class.getName(), context().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals(product.getInt("id"), new JSONObject(opened(main, CommodityViewItemsActivity.class).getStringExtra("obj")).getInt("id"));
        // Once opened, the link is spent: coming back to the home tab does not open it again.
        assertEquals("", ((CommodityView) main.findViewById(R.id.menu1)).id);

        // A link whose count was left empty still opens the app, and the product.
        opened(Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.shop-one.example/?id=" + product.getInt("id") + "&count="))).setup().get(), CommodityViewItemsActivity.class);

        // A link that names an order goes on from the product to checkout with its count, once the
        // delivery options have arrived: here, as on a slow network, only after the page is built.
        MainActivity ordered = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://app.shop-one.example/?id=" + product.getInt("id") + "&count=2&order=7"))).setup().get();
        Intent open = opened(ordered, CommodityViewItemsActivity.class);
        CommodityViewItemsActivity page;
        synchronized (server) { // the stub server answers each request holding its own lock
            page = Robolectric.buildActivity(CommodityViewItemsActivity.class, open).setup().get();
        }
        Intent pay = opened(page, CheckPayActivity.class);
        assertEquals(2, pay.getIntExtra("count", 0));
        assertEquals("7", pay.getStringExtra("orders"));
    }

    /** The screen that from opens once its replies are in (the app's own replies may start others meanwhile). */
    private static Intent opened(Activity from, Class<?> screen) {
        AtomicReference<Intent> item = new AtomicReference<>();
        waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) item.set(next);
            return item.get() != null;
        });
        return item.get();
    }
}
