/*
 * Creates and pays an order through the API for a fresh member. It then opens the invoice list
 * from the main screen's second bottom-bar tab and its myinvoice entry, and checks that the list
 * holds exactly that order's invoice. Tapping the invoice row expands it in place: the adapter
 * grows from one entry to three, and the detail row repeats the invoice's number and price and
 * shows a date.
 */
package me.rai.dscloud.raifuncom;

import static me.rai.dscloud.raifuncom.CartJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import me.rai.dscloud.raifuncom.Activity.ElectronicInvoice;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Adapter.InvoiceAdapter;

/** The member's e-invoices of this period, opened from the settings tab, and one invoice's detail. */
public class ElectronicInvoiceJobsTest extends StubServerTest {
    @Test
    public void settingsOpenThisPeriodsInvoicesAndTheirDetail() throws Exception {
        signIn("0970700705");
        // The order is placed directly with ordersv2: product 7, spec 701, quantity 1, pay method
        // "Line Pay", delivery method "11". This skips the checkout screens; the returned id is
        // the one the invoice list must show.
        JSONArray products = new JSONArray().put(new JSONObject().put("id", 7).put("spec_id", 701).put("quantity", 1).put("remark", ""));
        String orderId = call(api -> api.ordersv2(products, "Line Pay", "", "", "11", null, null, null, null))
                .getJSONObject("data").getString("id");
        server.markPaid(orderId); // only paid orders carry an invoice

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_btn2).performClick();
        main.findViewById(R.id.myinvoice).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ElectronicInvoice.class.getName(), open.getComponent().getClassName());

        ElectronicInvoice invoices = Robolectric.buildActivity(ElectronicInvoice.class, open).setup().get();
        RecyclerView rv = invoices.findViewById(R.id.rv_list);
        InvoiceAdapter adapter = (InvoiceAdapter) rv.getAdapter();
        // The list loads asynchronously, so the test waits for exactly one entry. Any extra
        // invoice for this member would keep the wait from succeeding.
        waitFor(() -> adapter.mDataList.size() == 1);
        assertEquals(orderId, adapter.mDataList.get(0).orderid);

        row(rv, 0).performClick();
        waitFor(() -> adapter.mDataList.size() == 3); // the invoice, its detail and description rows
        assertEquals(8, adapter.mDataList.get(1).type);
        View detail = row(rv, 1); // shows the tapped invoice's number, amount and date
        assertEquals(adapter.mDataList.get(0).number, ((TextView) detail.findViewById(R.id.invoice_number)).getText().toString());
        assertEquals(adapter.mDataList.get(0).price, ((TextView) detail.findViewById(R.id.invoice_price)).getText().toString());
        // Only the date's shape is checked here, a four-digit year and two-digit month and day,
        // not its value.
        assertTrue(((TextView) detail.findViewById(R.id.invoice_date)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));
    }
}
