/*
 * Tests the scanner screens. Each test taps a button on MainActivity, builds the scanner activity
 * that tap started, and feeds it a scan as CaptureActivity would return one. Before each test a
 * member signs in, the camera permission is granted and MainActivity is built. Results meant for
 * MainActivity are delivered by hand with receiveResult. dialog waits for the matching alert, web
 * plays the browser's side of QR login over HTTP against the stub server, and confirmed polls that
 * login's status.
 */
package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.QrcodeActivity;
import me.rai.dscloud.raifuncom.Activity.WebViewActivity;
import me.rai.dscloud.raifuncom.Activity.ZxingActivity;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;

/** The scanners opened from the home header and from the settings QR button. */
public class ScannerJobsTest extends StubServerTest {
    private static final String PHONE = "0981800805";
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        signIn(PHONE);
        // The camera permission is granted before MainActivity is built, so any permission check
        // the scanners make already passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class)).setup().get();
    }

    /** Taps a button of MainActivity (a tap a second after the last, as RaiUtils.isFastDoubleClick wants) and returns the scanner it starts. */
    private Intent tap(int id, Class<?> scanner) throws Exception {
        tap(main.findViewById(id));
        return started(main, scanner);
    }

    /** Feeds a scan to the screen as the embedded scanner's CaptureActivity returns it. */
    private static <T extends Activity> T scan(T scanner, String contents, String format) {
        // started finds the Intent the scanner sent to CaptureActivity. The reply carries the
        // SCAN_RESULT and SCAN_RESULT_FORMAT extras the zxing integration reads.
        Intent capture = started(scanner, com.journeyapps.barcodescanner.CaptureActivity.class);
        shadowOf(scanner).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", format));
        return scanner;
    }

    /** The web page's side of the QR login on the stub server. */
    private static JSONObject web(String method, String path) throws Exception {
        // A plain HTTP call to the stub server, outside the app. getInputStream throws on an error
        // status, which fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        try (InputStream in = c.getInputStream()) {
            // The body is decoded as UTF-8, and only its data object is returned.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /** The latest dialog, once one whose title or message starts with text is showing (other replies may show their own). */
    private static AlertDialog dialog(String text) {
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a null title or message into the text null, so startsWith never
            // hits a null.
            return d != null && d.isShowing() && (String.valueOf(shadowOf(d).getTitle()).startsWith(text)
                    || String.valueOf(shadowOf(d).getMessage()).startsWith(text));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Wraps checked exceptions as unchecked, so that the method can serve as a waitFor condition.
     */
    private static boolean confirmed(String qrId) {
        try {
            return web("GET", "/web/qrcode/" + qrId).getString("status").equals("confirmed");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void recipeLinkScanOpensWebView() throws Exception {
        Intent start = tap(R.id.icon2, ZxingActivity.class);
        ZxingActivity z = scan(Robolectric.buildActivity(ZxingActivity.class, start).setup().get(),
                "https://example.com/recipe/1", "QR_CODE");
        // Runs the main looper's pending tasks so that the scanner's start of WebViewActivity has
        // happened before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent web = started(z, WebViewActivity.class);
        assertEquals("https://example.com/recipe/1", web.getStringExtra("url"));
        assertEquals("食譜連結", web.getStringExtra("title"));
        // After starting the web page, the scanner finishes itself.
        assertTrue(z.isFinishing());
    }

    @Test
    public void productBarcodeGoesBackToFavouritesDialog() throws Exception {
        Intent start = tap(R.id.icon4, ZxingActivity.class);
        ZxingActivity z = scan(Robolectric.buildActivity(ZxingActivity.class, start).setup().get(),
                "4710000000011", "EAN_13");
        // Product barcodes are not handled in the scanner. It returns RESULT_OK with the code, and
        // MainActivity shows the favourites dialog once it receives the result.
        assertEquals(Activity.RESULT_OK, shadowOf(z).getResultCode());
        shadowOf(main).receiveResult(start, shadowOf(z).getResultCode(), shadowOf(z).getResultIntent());

        AlertDialog dialog = dialog("加入收藏");
        assertEquals("晨光鮮乳 936ml 預購券", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button saves the barcode as a favourite, which is stored asynchronously.
        waitFor(() -> new RaiUserData(context()).haveCollection("4710000000011"));

        // A barcode the shop does not sell is refused with the code's own message.
        start = tap(R.id.icon4, ZxingActivity.class);
        z = scan(Robolectric.buildActivity(ZxingActivity.class, start).setup().get(), "4719999999999", "EAN_13");
        shadowOf(main).receiveResult(start, shadowOf(z).getResultCode(), shadowOf(z).getResultIntent());
        // An unknown barcode gives an error dialog whose title is 錯誤, after the wait has matched
        // its message.
        assertEquals("錯誤", shadowOf(dialog("查無此商品")).getTitle().toString());
    }

    @Test
    public void arScanIsMatchedAgainstRunningActivities() throws Exception {
        Intent start = tap(R.id.icon6, ZxingActivity.class);
        // The AR button opens the same scanner, marked with type ar.
        assertEquals("ar", start.getStringExtra("type"));
        scan(Robolectric.buildActivity(ZxingActivity.class, start).setup().get(), "NOSUCH", "QR_CODE");

        String msg = shadowOf(dialog("活動代碼錯誤:NOSUCH活動列表:")).getMessage().toString();
        // The refusal lists the codes of running activities, and one known code followed by a
        // comma must be among them.
        assertTrue(msg, msg.contains("AR0001,"));
    }

    /** ZxingActivity sends fastLogin and closes at once; nothing reads the reply, the web session is confirmed all the same. */
    @Test
    public void loginQrFromHeaderScannerDoesFastLogin() throws Exception {
        // Opens a QR login session on the server. Its id is used for polling, and its qrcode text
        // is what gets scanned.
        JSONObject qr = web("POST", "/web/qrcode");
        String qrId = qr.getString("id");
        Intent start = tap(R.id.icon3, ZxingActivity.class);
        ZxingActivity z = scan(Robolectric.buildActivity(ZxingActivity.class, start).setup().get(),
                qr.getString("qrcode"), "QR_CODE");
        assertTrue(z.isFinishing());
        // The scanner sets no result, so MainActivity has nothing to react to. Only the server's
        // status shows the login.
        assertNull(shadowOf(z).getResultIntent());
        waitFor(() -> confirmed(qrId));
    }

    @Test
    public void settingsQrButtonReturnsLoginToMainWhichNotifies() throws Exception {
        JSONObject qr = web("POST", "/web/qrcode");
        String qrId = qr.getString("id");
        // The settings QR button opens QrcodeActivity, which is fed the session's notify_qrcode
        // text instead.
        Intent start = tap(R.id.qrcodeBtn, QrcodeActivity.class);
        QrcodeActivity q = scan(Robolectric.buildActivity(QrcodeActivity.class, start).setup().get(),
                qr.getString("notify_qrcode"), "QR_CODE");
        assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
        // QrcodeActivity returns the session id, and MainActivity makes the server call once the
        // result reaches it.
        assertEquals(qrId, shadowOf(q).getResultIntent().getStringExtra("id"));

        shadowOf(main).receiveResult(start, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
        waitFor(() -> confirmed(qrId));
    }
}
