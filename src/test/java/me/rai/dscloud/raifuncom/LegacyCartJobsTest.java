package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.Activity.CartActivity;
import me.rai.dscloud.raifuncom.Activity.CheckPayActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Adapter.CartAdapter;
import me.rai.dscloud.raifuncom.AdapterData.CartAdapterData;
import me.rai.dscloud.raifuncom.AdapterData.CheckPayAdapterData;

/** The older cart (CartActivity over RaiCartData) from the main header's cart button, through CheckPayActivity to an unpaid order. */
public class LegacyCartJobsTest extends StubServerTest {
    static final String PHONE = "0970700711";

    @Test
    public void headerCartStorePickupTabChecksOutToAnUnpaidStoreOrder() throws Exception {
        signIn(PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // empties RaiCartData
        CartJobsTest.addToCart(7, 2); // pudding, 2 sets, delivery 7 only: lands in 到店取貨

        tap(main.findViewById(R.id.searchBarView).findViewById(R.id.right_btn));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, started(main, CartActivity.class)).setup().get();
        TextView storeTab = cart.findViewById(R.id.btn2);
        waitFor(() -> storeTab.getText().toString().equals("到店取貨(1)")); // ORDERSDELIVERY reply fills the tabs
        tap(storeTab);
        ArrayList<CartAdapterData> rows = ((CartAdapter) ((RecyclerView) cart.findViewById(R.id.rv_list)).getAdapter()).mArrayList;
        assertEquals(2, rows.size()); // group title + the pudding row
        assertEquals("到店取貨", rows.get(0).title);
        assertEquals("7", rows.get(1).id);
        assertEquals(2, rows.get(1).count);
        assertEquals("$240", ((TextView) cart.findViewById(R.id.total)).getText().toString());
        HomeFeedJobsTest.settled(cart); // the shops the store picker lists
        tap(CartJobsTest.row(cart.findViewById(R.id.rv_list), 1).findViewById(R.id.selectbtn2));
        TextView store = (TextView) ((ViewGroup) cart.findViewById(R.id.mtcl)).getChildAt(2); // under 請選擇店別: 晨光信義店
        tap(store);

        tap(cart.findViewById(R.id.sendBtn));
        assertTrue(cart.isFinishing());
        // No extras: the cart leaves its total (items + freight) and tab in RaiCartData; the tab picks delivery 12.
        CheckPayActivity pay = CheckoutJobsTest.open(started(cart, CheckPayActivity.class)).get();
        assertEquals("$240", CheckoutJobsTest.findRow(pay, "消費金額").subTitle);
        assertEquals("$ 240", CheckoutJobsTest.text(pay, R.id.totalPriceText));
        assertEquals("晨光信義店", CheckoutJobsTest.findRow(pay, "取貨店名").subTitle);
        pickTime(pay);
        JSONObject order = pay(pay, "12");
        assertEquals(240, order.getInt("amt"));
        JSONArray lines = order.getJSONObject("detail").getJSONArray("data");
        assertEquals(1, lines.length());
        assertEquals(701, lines.getJSONObject(0).getInt("spec_id"));
        assertEquals(2, lines.getJSONObject(0).getInt("quantity"));
        assertEquals("晨光信義店", order.getJSONObject("information").getJSONArray("data").getJSONObject(0)
                .getJSONObject("delivery_info").getJSONObject("shop").getString("name"));
    }

    /** The other tabs take their own paths: 宅配 sends the recipient as delivery 13, 到櫃 the cabinet and its shop as 14. */
    @Test
    public void headerCartHomeAndCabinetTabsCheckOutAsDeliveries13And14() throws Exception {
        signIn("0970700712");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CartJobsTest.addToCart(4, 1); // dumplings, 2 sets, frozen: lands in 宅配

        CheckPayActivity pay = checkOut(main, R.id.btn1, false);
        assertEquals("$660", CheckoutJobsTest.findRow(pay, "消費金額").subTitle); // 500 + frozen fare 160
        ArrayList<CheckPayAdapterData> rows = CheckoutJobsTest.rows(pay).mArrayList;
        int to = rows.indexOf(CheckoutJobsTest.findRow(pay, "收貨人")); // the member types name, region and address
        rows.get(to + 1).subTitle = "王小明";
        pick(pay, to + 4, R.id.spinner2, "臺中市");
        pick(pay, to + 4, R.id.spinner1, "南區");
        rows.get(to + 5).subTitle = "和平東路1號";
        JSONObject home = pay(pay, "13");
        JSONObject recipient = home.getJSONObject("order_delivery").getJSONArray("data").getJSONObject(0);
        assertEquals("王小明", recipient.getString("name"));
        assertEquals("臺中市", recipient.getString("city"));
        assertEquals("南區", recipient.getString("town"));

        pay = checkOut(main, R.id.btn3, true); // the item moved to the frozen cabinet
        assertEquals("水里店", CheckoutJobsTest.findRow(pay, "智取櫃櫃位").subTitle);
        pickTime(pay);
        CheckoutJobsTest.tap(pay, "信用卡支付");
        JSONObject cabinet = pay(pay, "14");
        assertEquals("TSPG Pay", cabinet.getString("method"));
        assertEquals(590, cabinet.getInt("amt")); // 500 + cabinet fare 90
        assertEquals("QC01", cabinet.getJSONObject("information").getJSONArray("data").getJSONObject(0)
                .getJSONObject("delivery_info").getJSONObject("smart_container").getString("shop_id"));
    }

    /** Header cart button, optionally the item's shipping moved to the frozen cabinet, the tab, checkout. */
    static CheckPayActivity checkOut(MainActivity main, int tab, boolean toCabinet) {
        tap(main.findViewById(R.id.searchBarView).findViewById(R.id.right_btn));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, started(main, CartActivity.class)).setup().get();
        waitFor(() -> ((TextView) cart.findViewById(R.id.btn1)).getText().toString().equals("宅配(1)")); // ORDERSDELIVERY reply fills the tabs
        if (toCabinet) {
            tap(cart.findViewById(R.id.btn1));
            tap(CartJobsTest.row(cart.findViewById(R.id.rv_list), 1).findViewById(R.id.select1));
            tap(cart.findViewById(R.id.selectbg1));
        }
        tap(cart.findViewById(tab));
        tap(cart.findViewById(R.id.sendBtn));
        return CheckoutJobsTest.open(started(cart, CheckPayActivity.class)).get();
    }

    /** Picks the entry on the row's spinner, as the member does, and lets its listener run. */
    static void pick(CheckPayActivity pay, int row, int spinner, String entry) {
        Spinner s = CartJobsTest.row(pay.findViewById(R.id.rv_list), row).findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) if (entry.equals(s.getItemAtPosition(i))) s.setSelection(i);
        CartJobsTest.row(pay.findViewById(R.id.rv_list), row);
        waitFor(() -> entry.equals(s.getSelectedItem()));
    }

    static void pickTime(CheckPayActivity pay) throws Exception {
        HomeFeedJobsTest.settled(pay.findViewById(R.id.CheckPayView)); // after the server time, which would reset the row
        CheckoutJobsTest.tap(pay, "取貨時間");
        pay.findViewById(R.id.c3).performClick(); // tomorrow 10:00~12:00
    }

    /** Pays with the preselected LINE Pay and returns the unpaid order the server made, of this delivery. */
    static JSONObject pay(CheckPayActivity pay, String delivery) throws Exception {
        pay.findViewById(R.id.payBtn).performClick();
        JSONObject[] order = new JSONObject[1];
        waitFor(() -> (order[0] = CartJobsTest.latestOrder()) != null && order[0].optString("delivery_method").equals(delivery));
        assertEquals("1", order[0].getString("status"));
        return order[0];
    }
}
