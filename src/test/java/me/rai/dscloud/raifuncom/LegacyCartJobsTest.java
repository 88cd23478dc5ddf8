package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import me.rai.dscloud.raifuncom.Activity.CartActivity;
import me.rai.dscloud.raifuncom.Activity.CheckPayActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Adapter.CartAdapter;
import me.rai.dscloud.raifuncom.AdapterData.CartAdapterData;

/** Issue 7, job 1: the older cart (CartActivity over RaiCartData) from the main header's cart button to CheckPayActivity. */
public class LegacyCartJobsTest extends StubServerTest {
    static final String PHONE = "0970700711";

    @Test
    public void headerCartListsTheStorePickupTabAndChecksOutToCheckPay() throws Exception {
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

        tap(cart.findViewById(R.id.sendBtn));
        started(cart, CheckPayActivity.class);
        // No extras: the cart leaves its total (items + freight) and tab in RaiCartData, which CheckPayView's
        // delivery 12-14 screens read; nothing in CheckPayActivity selects those screens (see the issue note).
        RaiCartData saved = new RaiCartData(context());
        assertEquals("240", saved.getToCabinetPrice());
        assertEquals("1", saved.getPayType());
        assertTrue(cart.isFinishing());
    }
}
