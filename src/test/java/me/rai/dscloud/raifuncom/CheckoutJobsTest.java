/*
 * Exercises the checkout screen CheckPayActivity, reached through buying directly on a product
 * page. buyNow returns the Intent the page starts, open builds the checkout from it and waits for
 * its rows, and tap, findRow and text find rows and labels by title or id. The tests pick a pickup
 * store, date and coupons and check the totals. They also check the validation alerts, and follow
 * payment out to the external app or web page and back through a return link delivered with
 * newIntent. Orders are read back with CartJobsTest.latestOrder, which returns the signed-in
 * member's newest order.
 */
package me.rai.dscloud.raifuncom;

import static me.rai.dscloud.raifuncom.CartJobsTest.latestOrder;
import static me.rai.dscloud.raifuncom.CartJobsTest.product;
import static me.rai.dscloud.raifuncom.CartJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import me.rai.dscloud.raifuncom.Activity.CheckPayActivity;
import me.rai.dscloud.raifuncom.Activity.CommodityViewItemsActivity;
import me.rai.dscloud.raifuncom.Adapter.CheckPayAdapter;
import me.rai.dscloud.raifuncom.AdapterData.CheckPayAdapterData;

/** Buy now from the product page, checkout (pickup store, time, coupon), payment and its return link. */
public class CheckoutJobsTest extends StubServerTest {
    static final String PHONE = "0970700702";

    /** Product page: 立即購買, n sets, then the panel's button; returns the Intent startPay builds. */
    static Intent buyNow(int productId, int sets) throws Exception {
        Intent i = new Intent(context(), CommodityViewItemsActivity.class).putExtra("obj", product(productId));
        CommodityViewItemsActivity page = Robolectric.buildActivity(CommodityViewItemsActivity.class, i).setup().get();
        // Some products hide now_buy_btn. In that case the helper clicks showCartMenu1 instead, so
        // it works for either page layout.
        int buy = page.findViewById(R.id.now_buy_btn).getVisibility() == android.view.View.VISIBLE ? R.id.now_buy_btn : R.id.showCartMenu1;
        page.findViewById(buy).performClick();
        for (int n = 0; n < sets; n++) page.findViewById(R.id.additembtn).performClick();
        // The panel's button waits for the delivery list (ORDERSDELIVERY) the page asks for on open.
        waitFor(() -> {
            // The click is repeated inside the condition because early clicks can land before the
            // delivery list arrives. peekNextStartedActivity leaves the Intent queued so that
            // getNextStartedActivity below can return it.
            page.findViewById(R.id.addCartBtn).performClick();
            return shadowOf(page).peekNextStartedActivity() != null;
        });
        return shadowOf(page).getNextStartedActivity();
    }

    static ActivityController<CheckPayActivity> open(Intent intent) {
        // setup runs create, start and resume. Rows load asynchronously, so callers get the
        // controller only once the list has at least one row. Tests that later deliver a return
        // link keep the controller for newIntent.
        ActivityController<CheckPayActivity> c = Robolectric.buildActivity(CheckPayActivity.class, intent).setup();
        RecyclerView list = c.get().findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return c;
    }

    static CheckPayAdapter rows(CheckPayActivity pay) {
        return (CheckPayAdapter) ((RecyclerView) pay.findViewById(R.id.rv_list)).getAdapter();
    }

    /** Clicks the first checkout row with this title (a second apart: the screen drops double taps, timed by the wall clock). */
    static void tap(CheckPayActivity pay, String title) throws InterruptedException {
        Thread.sleep(1000);
        // The search walks the adapter's own list, so index i is the adapter position passed to
        // row. Only the first matching title is clicked; an empty title matches the untitled
        // coupon icon row.
        CheckPayAdapter a = rows(pay);
        for (int i = 0; i < a.mArrayList.size(); i++) {
            if (title.equals(a.mArrayList.get(i).title)) {
                row(pay.findViewById(R.id.rv_list), i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    static String text(CheckPayActivity pay, int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    @Test
    public void buyNowOpensCheckoutWithTheItem() throws Exception {
        signIn(PHONE);
        // Worked numbers: buyNow(1, 6) carries type 2, spec 101 and quantity 6. The checkout then
        // shows 共6組 and $ 570, which is 6 sets at $95.
        Intent intent = buyNow(1, 6);
        assertEquals(CheckPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("type", 0));
        JSONObject products = new JSONObject(intent.getStringExtra("products"));
        assertEquals(101, products.getInt("spec_id"));
        assertEquals(6, products.getInt("quantity"));

        CheckPayActivity pay = open(intent).get();
        assertEquals("選購商品(共6組)", rows(pay).mArrayList.get(0).title);
        assertEquals("$ 570", text(pay, R.id.totalPriceText));
    }

    @Test
    public void pickupCheckoutWithStoreTimeAndCouponCreatesOrder() throws Exception {
        signIn(PHONE);
        CheckPayActivity pay = open(buyNow(1, 6)).get();

        // The store list opens inside selectRecyclerView. Choosing a store writes its name into
        // the row's subTitle, which is later compared with the shop name stored on the order.
        tap(pay, "取貨店名");
        RecyclerView stores = pay.findViewById(R.id.selectRecyclerView).findViewById(R.id.recyclerView);
        row(stores, 1).performClick(); // first store under its category title
        String store = findRow(pay, "取貨店名").subTitle;
        assertTrue(store, store.length() > 0);

        tap(pay, "取貨時間");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is three days after the device's date. It is set with updateDate and committed
        // with the dialog's positive button, the same path a user's pick takes.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        tap(pay, ""); // the coupon icon row under 優惠卷
        RecyclerView coupons = pay.findViewById(R.id.selectCouponRecyclerView).findViewById(R.id.recyclerView);
        waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getItemCount() > 0);
        // Worked number: 570 meets the 500 threshold, so confirming this coupon gives 570 − 50 =
        // 520.
        row(coupons, 0).performClick();   // 滿500折50
        pay.findViewById(R.id.confirmBtn).performClick();
        assertEquals("$ 520", text(pay, R.id.totalPriceText));

        pay.findViewById(R.id.payBtn).performClick();
        JSONObject[] order = new JSONObject[1];
        // The product_amt check matters because every test in this class signs in with the same
        // phone. Without it, latestOrder could return an earlier test's order.
        waitFor(() -> (order[0] = latestOrder()) != null && order[0].optInt("product_amt") == 570);
        // Pickup gives delivery method "15", unlike "11" from the preorder cart. amt is the total
        // after the coupon, product_amt the total before it.
        assertEquals("15", order[0].getString("delivery_method"));
        assertEquals("1", order[0].getString("status"));
        assertEquals(520, order[0].getInt("amt"));
        assertEquals(store, order[0].getJSONObject("information").getJSONArray("data").getJSONObject(0)
                .getJSONObject("delivery_info").getJSONObject("shop").getString("name"));
    }

    /** A chosen coupon can be taken off again, even when the other chosen one leaves less than its limit. */
    @Test
    public void chosenCouponCanBeTakenOffAgain() throws Exception {
        signIn(PHONE);
        // Worked numbers: 11 sets at $95 make 1045. Choosing the 1000 coupon and then the 500 one,
        // then tapping the 1000 coupon again, leaves only 50 off: 1045 − 50 = 995. The assertion
        // fails if the third tap leaves the $150 coupon on.
        CheckPayActivity pay = open(buyNow(1, 11)).get();
        tap(pay, ""); // the coupon icon row under 優惠卷
        RecyclerView coupons = pay.findViewById(R.id.selectCouponRecyclerView).findViewById(R.id.recyclerView);
        // At least two coupons must be listed, since positions 0 and 1 are both tapped.
        waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getItemCount() > 1);
        row(coupons, 1).performClick(); // 滿1000折150
        row(coupons, 0).performClick(); // 滿500折50
        row(coupons, 1).performClick(); // taken off again
        pay.findViewById(R.id.confirmBtn).performClick();
        assertEquals("$ 995", text(pay, R.id.totalPriceText));
    }

    @Test
    public void badCarrierAndMissingStoreShowTheScreensMessages() throws Exception {
        signIn(PHONE);
        CheckPayActivity pay = open(buyNow(7, 1)).get();
        // Walks every row to find the type-10 row titled 電子發票 and types "/ABC" into its editable
        // subtitle. The pay button must then reject that carrier with the screen's alert.
        for (int i = 0; i < rows(pay).mArrayList.size(); i++) {
            CheckPayAdapterData d = rows(pay).mArrayList.get(i);
            if (d.type == 10 && d.title.equals("電子發票")) {
                ((EditText) row(pay.findViewById(R.id.rv_list), i).findViewById(R.id.subtitle)).setText("/ABC");
            }
        }
        pay.findViewById(R.id.payBtn).performClick();
        assertEquals("請確認電子發票格式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Product 1 goes to pickup checkout. Opening it without choosing a store makes payBtn stop
        // with the incomplete-data alert.
        CheckPayActivity pickup = open(buyNow(1, 6)).get();
        pickup.findViewById(R.id.payBtn).performClick(); // no store chosen
        assertEquals("資料尚未填寫完成", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void linePayReturnLinkConfirmsPaidOrder() throws Exception {
        signIn(PHONE);
        // Registering a package record under the LINE app's package name makes the package manager
        // report it installed. The pay flow then starts an activity whose data Uri carries orderId
        // and transactionId.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.versionCode = 300;
        shadowOf(context().getPackageManager()).installPackage(line);
        ActivityController<CheckPayActivity> c = open(buyNow(7, 2)); // type 1: preorder checkout "11"
        CheckPayActivity pay = c.get();
        pay.findViewById(R.id.payBtn).performClick(); // LINE Pay
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Uri lineApp = shadowOf(pay).getNextStartedActivity().getData();
        String orderId = lineApp.getQueryParameter("orderId");
        assertEquals("1", latestOrder().getString("status")); // the stand-in took no money
        pay.findViewById(R.id.loading_now_back_btn).performClick(); // 返回: the status poll stops, the return link must confirm

        // The order must be marked paid before the return link arrives, because the screen
        // confirms against the server when the link comes in.
        server.markPaid(orderId); // the member pays in LINE
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.shop-one.example/api/pay/line/confirm?transactionId="
                + lineApp.getQueryParameter("transactionId") + "&orderId=" + orderId)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the browsable link checks that the manifest routes it to CheckPayActivity.
        // newIntent then delivers it to the existing instance.
        assertEquals(CheckPayActivity.class.getName(), context().getPackageManager().resolveActivity(back, 0).activityInfo.name);
        c.newIntent(back);
        waitFor(() -> "付款成功".contentEquals(pay.getTitle()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the cart clean-up that follows
    }

    @Test
    public void cardReturnLinkOnUnpaidOrderShowsPaymentFailed() throws Exception {
        signIn(PHONE);
        ActivityController<CheckPayActivity> c = open(buyNow(7, 1));
        CheckPayActivity pay = c.get();
        // Switching from the preselected method to 信用卡支付 makes payBtn open a web address
        // containing /pay/tspg/.
        tap(pay, "信用卡支付");
        pay.findViewById(R.id.payBtn).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertTrue(shadowOf(pay).getNextStartedActivity().getDataString().contains("/pay/tspg/"));

        // The callback arrives while the order is still unpaid (no markPaid here). After 5 s of
        // looper time the screen shows the 付款失敗 alert with 請重新購買.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.shop-one.example/payment/funcom_call_back")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "請重新購買".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals("付款失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    static CheckPayAdapterData findRow(CheckPayActivity pay, String title) {
        // Same title search as tap, without the click; it returns the adapter's row data.
        for (CheckPayAdapterData d : rows(pay).mArrayList) if (title.equals(d.title)) return d;
        throw new AssertionError("no row " + title);
    }
}
