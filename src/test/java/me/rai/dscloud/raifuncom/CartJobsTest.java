/*
 * Drives the cart flow through Robolectric screens against the stub server. A signed-in member
 * adds two products from their product pages, opens the cart from the main screen's bottom bar,
 * changes quantity and selection, checks out and pays. The test then reads the resulting order
 * back through the API. The @Before step empties the shared cart so counts start from nothing in
 * each test. The static helpers row, product and latestOrder are also imported by the checkout and
 * invoice tests, so changing their signatures affects those classes too.
 */
package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import me.rai.dscloud.raifuncom.Activity.CartNewActivity;
import me.rai.dscloud.raifuncom.Activity.CheckPayActivity;
import me.rai.dscloud.raifuncom.Activity.CommodityViewItemsActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Adapter.CheckPayAdapter;
import me.rai.dscloud.raifuncom.data.CartNewDataController;

/** The cart (CartNewActivity) from the bottom bar, through checkout to an unpaid order. */
public class CartJobsTest extends StubServerTest {
    static final String PHONE = "0970700701";

    @Before
    public void emptyCart() {
        // The cart controller is a process singleton; each test starts from an empty cart.
        CartNewDataController.Companion.getShared().getMData().clear();
    }

    /** Lays the list out around pos and returns that row's view. */
    static View row(RecyclerView rv, int pos) {
        // The explicit measure and layout pass, at a fixed 1080x1920 size, is what creates view
        // holders around pos. Without it the holder lookup can return null, and reading itemView
        // would then throw a NullPointerException.
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The product as the mall hands it to the product page (extra "obj"). */
    static String product(int id) throws Exception {
        // Fetches the whole product list and searches it linearly by id. The match is returned as
        // JSON text because the product page reads it from the "obj" string extra. An id that is
        // not in the list fails the test with an AssertionError rather than returning null.
        JSONArray data = call(api -> api.getProducts()).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) if (data.getJSONObject(i).getInt("id") == id) return data.getJSONObject(i).toString();
        throw new AssertionError("no product " + id);
    }

    /** Product page: 加入購物車 panel, n sets, add. */
    static CommodityViewItemsActivity addToCart(int productId, int sets) throws Exception {
        Intent i = new Intent(context(), CommodityViewItemsActivity.class).putExtra("obj", product(productId));
        CommodityViewItemsActivity page = Robolectric.buildActivity(CommodityViewItemsActivity.class, i).setup().get();
        // The panel must be open before the set clicks. sets is the number of additembtn clicks;
        // addToCart(7, 1) puts the product in the cart as 1 set, which the cart test's 1 -> 2 step
        // relies on.
        page.findViewById(R.id.showCartMenu).performClick();
        for (int n = 0; n < sets; n++) page.findViewById(R.id.additembtn).performClick();
        page.findViewById(R.id.addCartBtn).performClick();
        return page;
    }

    @Test
    public void cartSectionCheckoutCreatesUnpaidOrderOfSelectedItems() throws Exception {
        // Sign-in comes first, since the checkout later creates an order that latestOrder looks up
        // for this member.
        signIn(PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        addToCart(7, 1);
        CommodityViewItemsActivity page = addToCart(8, 1);
        assertEquals("2", ((TextView) page.findViewById(R.id.cartCount)).getText().toString());
        // Opened again from the launcher while the process lives: the saved cart is not added twice.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("2", ((TextView) reopened.findViewById(R.id.badgeNumber)).getText().toString());

        // Robolectric only records started activities, so the test checks the Intent and then
        // builds CartNewActivity from that same Intent.
        main.findViewById(R.id.main_btn3).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CartNewActivity.class.getName(), open.getComponent().getClassName());
        CartNewActivity cart = Robolectric.buildActivity(CartNewActivity.class, open).setup().get();

        RecyclerView sections = cart.findViewById(R.id.cartListRecyclerView);
        assertEquals(2, sections.getAdapter().getItemCount()); // title + 預購跨店取
        // Index 1 is the first section after the title row; tapping it fills the item list that is
        // read next.
        row(sections, 1).performClick();
        RecyclerView items = cart.findViewById(R.id.cartItemRecyclerView);
        assertEquals(3, items.getAdapter().getItemCount()); // 全選 + two items
        row(items, 1).findViewById(R.id.addBtn).performClick(); // pudding 1 -> 2 sets
        row(items, 2).performClick();                          // pannacotta unselected
        // Worked number: pudding at 2 sets with pannacotta unselected gives 合計 $240, so one
        // pudding set is $120 in the stub data.
        assertEquals("合計 $240", ((TextView) cart.findViewById(R.id.totalPriceTextView)).getText().toString());

        cart.findViewById(R.id.checkoutBtn).performClick();
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        assertEquals(1, checkout.getIntExtra("itemType", 0));
        CheckPayActivity pay = Robolectric.buildActivity(CheckPayActivity.class, checkout).setup().get();
        RecyclerView list = pay.findViewById(R.id.rv_list);
        // The pay screen fills its rows asynchronously, so the adapter must be non-empty before
        // reading. The first row says 共1組 even though the line has quantity 2: only the one
        // selected product line goes through.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        CheckPayAdapter adapter = (CheckPayAdapter) list.getAdapter();
        assertEquals("選購商品(共1組)", adapter.mArrayList.get(0).title);
        assertEquals("$ 240", ((TextView) pay.findViewById(R.id.totalPriceText)).getText().toString());

        pay.findViewById(R.id.payBtn).performClick(); // LINE Pay is preselected
        // The one-element array lets the lambda keep the order it found. latestOrder returns null
        // until the server holds one, so the wait ends only after payBtn's request created it.
        JSONObject[] order = new JSONObject[1];
        waitFor(() -> (order[0] = latestOrder()) != null);
        // Only the pudding line may appear, with the doubled quantity, and the amount equals the
        // cart total of 240.
        assertEquals("1", order[0].getString("status"));
        assertEquals("11", order[0].getString("delivery_method"));
        assertEquals(240, order[0].getInt("amt"));
        JSONArray lines = order[0].getJSONObject("detail").getJSONArray("data");
        assertEquals(1, lines.length());
        assertEquals(701, lines.getJSONObject(0).getInt("spec_id"));
        assertEquals(2, lines.getJSONObject(0).getInt("quantity"));
    }

    /** The member's newest order, or null when there is none yet. */
    static JSONObject latestOrder() {
        // Exceptions are rethrown unchecked so this can run inside a waitFor condition. Element 0
        // of the list is taken as the newest order.
        try {
            JSONArray data = call(api -> api.checkingOrder()).getJSONArray("data");
            return data.length() == 0 ? null : data.getJSONObject(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
