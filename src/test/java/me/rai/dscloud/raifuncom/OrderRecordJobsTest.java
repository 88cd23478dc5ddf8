/*
 * Covers the purchase records list with its online and in-store tabs, and the detail screen of one
 * order. member signs in and stores the profile. fromSettings builds MainActivity, discards
 * anything started during setup, clicks a settings button and returns only the Intent that click
 * started. row lays the list out with exact specs so every needed row binds. texts and rowTexts
 * collect the text of every TextView in the rows, so details can be checked without knowing their
 * view ids.
 */
package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.MyOrderRecordActivity;
import me.rai.dscloud.raifuncom.Activity.MyOrderRecordDetailActivity;
import me.rai.dscloud.raifuncom.Adapter.OrderRecordAdapter;

/** Purchase records (online and in-store tabs) and one order's detail, from SettingView's 我的購買紀錄. */
public class OrderRecordJobsTest extends StubServerTest {

    /** Signs the member in and stores the profile as SettingView does. */
    static RaiUserData member(String phone) throws Exception {
        RaiUserData user = signIn(phone);
        user.setUserData(call(api -> api.Me()).getJSONObject("data"));
        return user;
    }

    /** Clicks a SettingView button in MainActivity and returns the Intent it starts. */
    static Intent fromSettings(int buttonId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(buttonId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The laid-out row view at a RecyclerView position. */
    static View row(RecyclerView rv, int position) {
        // Exact specs of 1080 by 20000 give the list room for every row the tests read, so
        // findViewHolderForAdapterPosition returns a holder instead of null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first, appending in tree order. Views that are not TextViews add nothing, but their
     * children are still visited.
     */
    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static List<String> rowTexts(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Each row is fetched through row, which measures and lays out the list again before every
        // lookup.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) texts(row(rv, i), out);
        return out;
    }

    @Test
    public void onlineRecordOpensItsDetailWithTheInvoice() throws Exception {
        member("0908080011");
        // Places an order for two of one spec through the app's API. markPaid then sets it paid on
        // the server so that it shows as an online record.
        JSONObject order = call(api -> api.orders("{\"id\":1,\"spec_id\":101,\"quantity\":2}", "Line Pay")).getJSONObject("data");
        String id = order.getString("id");
        server.markPaid(id);

        Intent open = fromSettings(R.id.myorder);
        MyOrderRecordActivity records = Robolectric.buildActivity(MyOrderRecordActivity.class, open).setup().get();
        OrderRecordAdapter adapter = records.getAdapter();
        waitFor(() -> adapter.mData.size() == 1);
        RecyclerView list = records.findViewById(R.id.mRecyclerView);
        row(list, 0).performClick();

        Intent detail = shadowOf(records).getNextStartedActivity();
        assertEquals("online", detail.getStringExtra("type"));
        MyOrderRecordDetailActivity screen = Robolectric.buildActivity(MyOrderRecordDetailActivity.class, detail).setup().get();
        // The invoice number sits in the online-order check's reply at
        // data.data.ret_cont[0].inv_no. The detail screen must show it once redrawn.
        String invoice = call(api -> api.checkingOnlineOrder("1")).getJSONObject("data").getJSONObject("data")
                .getJSONArray("ret_cont").getJSONObject(0).getString("inv_no");
        // drawn from the order, then redrawn with the invoice number the purchase records hold
        waitFor(() -> screen.getAdapter() != null && rowTexts(screen.findViewById(R.id.mRecyclerView)).contains(invoice));
        List<String> shown = rowTexts(screen.findViewById(R.id.mRecyclerView));
        // The message argument prints every collected text if the check fails.
        assertTrue(shown.toString(), shown.contains(id) && shown.contains("預購票卷"));
    }

    @Test
    public void inStoreTabKeepsItsBillsWhenTheOnlineReplyComesLate() throws Exception {
        // the seeded counter member; a counter card is joined by the shop code, as the profile screen saves it
        RaiUserData user = member("0987654321");
        // The shop code is stored locally and then sent with the profile through SetMe.
        user.setStrNo("QH01");
        MeUserData me = new MeUserData(new JSONObject(user.getUserData()));
        call(api -> api.SetMe(me));

        MyOrderRecordActivity records = Robolectric.buildActivity(MyOrderRecordActivity.class, fromSettings(R.id.myorder)).setup().get();
        // rightBtn switches to the in-store tab, which must list two bills.
        records.findViewById(R.id.rightBtn).performClick();
        OrderRecordAdapter adapter = records.getAdapter();
        waitFor(() -> adapter.mData.size() == 2);
        // an online-orders reply arriving while the in-store tab shows
        records.ServiceDelegateSendData(call(api -> api.checkingOrder()));
        waitFor(() -> true);
        assertEquals(2, adapter.mData.size());
        assertEquals("S01202612050017", adapter.mData.get(0).getBillNO());

        RecyclerView list = records.findViewById(R.id.mRecyclerView);
        row(list, 0).performClick();
        Intent detail = shadowOf(records).getNextStartedActivity();
        // The detail Intent from the in-store tab carries physical, where the online tab's carries
        // online.
        assertEquals("physical", detail.getStringExtra("type"));
        MyOrderRecordDetailActivity screen = Robolectric.buildActivity(MyOrderRecordDetailActivity.class, detail).setup().get();
        waitFor(() -> screen.getAdapter() != null);
        List<String> shown = rowTexts(screen.findViewById(R.id.mRecyclerView));
        // The detail rows must include the product, the store and the amounts 190 and 570, where
        // 570 is three times 190.
        assertTrue(shown.toString(), shown.contains("晨光鮮乳 936ml") && shown.contains("190") && shown.contains("570")
                && shown.contains("2026-12-05") && shown.contains("晨光大安店"));
    }
}
