package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import me.rai.dscloud.raifuncom.Activity.CheckPayActivity;
import me.rai.dscloud.raifuncom.Activity.CommodityViewItemsActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.ConstraintLayout.CommodityView;
import me.rai.dscloud.raifuncom.data.CartNewDataController;

/** Issue 6, job 4: the product page (price, quantity within moq and buy limit, add to cart, buy now). */
public class ProductPageJobsTest extends StubServerTest {

    static String text(CommodityViewItemsActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** A type-1 product from the mall: two sets go to the cart. */
    @Test
    public void productFromMallAddedToCart() throws Exception {
        signIn("0966000641");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = MallJobsTest.openProduct(main, MallJobsTest.mallTab(main), "型錄預購", "米糧禮盒", "池上米 3kg");
        CommodityViewItemsActivity page = Robolectric.buildActivity(CommodityViewItemsActivity.class, open).setup().get();
        assertEquals("$ 399", text(page, R.id.itemPrice));

        JSONObject item = new JSONObject().put("objData", new JSONObject(open.getStringExtra("obj")));
        int before = CartNewDataController.Companion.getShared().getCartItemCurrentCountWithObj(item);
        page.findViewById(R.id.showCartMenu).performClick();
        page.findViewById(R.id.additembtn).performClick();
        page.findViewById(R.id.additembtn).performClick();
        page.findViewById(R.id.addCartBtn).performClick();
        assertEquals("已加入購物車", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 2, CartNewDataController.Companion.getShared().getCartItemCurrentCountWithObj(item));
    }

    /** The home feed's limited-time card: its buy limit of 2 stops the counter; buy now starts checkout. */
    @Test
    public void limitedTimeCardBuyNowWithinBuyLimit() throws Exception {
        signIn("0966000642");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommodityView home = main.findViewById(R.id.menu1);
        waitFor(() -> home.adapter.mDataList.size() == 4);
        HomeFeedJobsTest.settled(home);
        ViewGroup cards = HomeFeedJobsTest.laidOut(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mylinear);
        cards.getChildAt(0).performClick();
        CommodityViewItemsActivity page = Robolectric.buildActivity(CommodityViewItemsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("$ 299", text(page, R.id.itemPrice));
        HomeFeedJobsTest.settled(page);

        page.findViewById(R.id.now_buy_btn).performClick();
        for (int i = 0; i < 3; i++) page.findViewById(R.id.additembtn).performClick();
        assertEquals("已達限購數量", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(page, R.id.itemcount));
        page.findViewById(R.id.addCartBtn).performClick();
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(CheckPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, pay.getIntExtra("count", 0));
        assertEquals("{\"id\":6,\"spec_id\":602,\"quantity\":2,\"remark\":\"\"}", pay.getStringExtra("products"));
    }
}
