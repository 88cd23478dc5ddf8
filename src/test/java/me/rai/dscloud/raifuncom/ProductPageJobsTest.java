package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import me.rai.dscloud.raifuncom.Activity.CheckPayActivity;
import me.rai.dscloud.raifuncom.Activity.CommodityViewItemsActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Adapter.FuncomHolder;
import me.rai.dscloud.raifuncom.ConstraintLayout.CommodityView;
import me.rai.dscloud.raifuncom.data.CartNewDataController;

/** Issue 6, job 4: the product page (price, quantity within moq and buy limit, add to cart, buy now). */
public class ProductPageJobsTest extends StubServerTest {

    static void waitForDelivery(CommodityViewItemsActivity page) {
        waitFor(() -> {
            try {
                java.lang.reflect.Field f = CommodityViewItemsActivity.class.getDeclaredField("orderdelivery");
                f.setAccessible(true);
                return f.get(page) != null;
            } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
        });
    }

    /** A type-1 product from the mall: two sets of moq units go to the cart. */
    @Test
    public void productFromMallAddedToCart() throws Exception {
        signIn("0966000641");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = MallJobsTest.openMallProduct(main, "型錄預購", "米糧禮盒", "池上米 3kg");
        CommodityViewItemsActivity page = Robolectric.buildActivity(CommodityViewItemsActivity.class, open).setup().get();
        assertEquals("$ 399", ((TextView) page.findViewById(R.id.itemPrice)).getText().toString());

        JSONObject item = new JSONObject().put("objData", new JSONObject(open.getStringExtra("obj")));
        int before = CartNewDataController.Companion.getShared().getCartItemCurrentCountWithObj(item);
        page.findViewById(R.id.showCartMenu).performClick();
        page.findViewById(R.id.additembtn).performClick();
        page.findViewById(R.id.additembtn).performClick();
        page.findViewById(R.id.addCartBtn).performClick();
        assertEquals("已加入購物車", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 2, CartNewDataController.Companion.getShared().getCartItemCurrentCountWithObj(item));
    }

    /** The limited-time card on the home feed: its limit of 2 stops the counter, buy now starts checkout. */
    @Test
    public void limitedTimeCardBuyNowWithinBuyLimit() throws Exception {
        signIn("0966000642");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommodityView home = main.findViewById(R.id.menu1);
        waitFor(() -> {
            RecyclerView rv = HomeFeedJobsTest.laidOut(home);
            FuncomHolder.HeaderViewHolder h = (FuncomHolder.HeaderViewHolder) rv.findViewHolderForAdapterPosition(0);
            return h != null && ((android.view.ViewGroup) h.itemView.findViewById(R.id.mylinear)).getChildCount() == 1;
        });
        RecyclerView rv = HomeFeedJobsTest.laidOut(home);
        ((android.view.ViewGroup) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mylinear)).getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        CommodityViewItemsActivity page = Robolectric.buildActivity(CommodityViewItemsActivity.class, open).setup().get();
        assertEquals("$ 299", ((TextView) page.findViewById(R.id.itemPrice)).getText().toString());
        waitForDelivery(page);

        page.findViewById(R.id.now_buy_btn).performClick();
        for (int i = 0; i < 3; i++) page.findViewById(R.id.additembtn).performClick();
        assertEquals("已達限購數量", ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((TextView) page.findViewById(R.id.itemcount)).getText().toString());
        page.findViewById(R.id.addCartBtn).performClick();
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(CheckPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, pay.getIntExtra("count", 0));
        JSONObject products = new JSONObject(pay.getStringExtra("products"));
        assertEquals(602, products.getInt("spec_id"));
        assertEquals(2, products.getInt("quantity"));
    }
}
