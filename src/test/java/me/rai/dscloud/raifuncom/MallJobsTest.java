/*
 * Drives the mall tab, the search screen and the product page through Robolectric against
 * StubServerTest's stub server, and checks what each screen lists and what it starts next.
 * findText and field walk the view tree recursively to find widgets by their text or type, because
 * the category strips and the search bar build their children at run time. text reads one label of
 * a product page. search replays the whole hand-off by hand: MainActivity's button,
 * SearchActivity's result, and the list activity MainActivity starts in reply, since Robolectric
 * neither launches started activities nor delivers results on its own.
 */
package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import me.rai.dscloud.raifuncom.Activity.CheckPayActivity;
import me.rai.dscloud.raifuncom.Activity.CommodityViewItemsActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.SearchActivity;
import me.rai.dscloud.raifuncom.Activity.ShowSearchitemActivity;
import me.rai.dscloud.raifuncom.ConstraintLayout.CommodityView;
import me.rai.dscloud.raifuncom.ConstraintLayout.MallView;
import me.rai.dscloud.raifuncom.data.CartNewDataController;

/**
 * The mall tab's category strips and products, search with its history, and the product page
 * (price, quantity within moq and buy limit, add to cart, buy now).
 */
public class MallJobsTest extends StubServerTest {

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly, or null. contentEquals compares the CharSequence directly, so styled text matches
     * too. The instanceof check in the loop condition ends the recursion at leaf views.
     */
    static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = findText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Visible top categories, the first one's children and its first child's products; a product put in the cart. */
    @Test
    public void mallCategoryProductAddedToCart() throws Exception {
        signIn("0966000641");
        // Snapshot of the threads alive before the activity exists, so the check at the end can
        // tell timers this screen started from threads left over by earlier work.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        main.findViewById(R.id.main_btn1).performClick();
        MallView mall = main.findViewById(R.id.menu5);
        View top = mall.findViewById(R.id.magic_indicator), sub = mall.findViewById(R.id.sub_magic_indicator);
        // A child of the first top category appearing in the sub strip shows that both strips have
        // loaded. The adapter is read only after HomeFeedJobsTest.settled has run.
        waitFor(() -> findText(sub, "咖啡甜點") != null);
        HomeFeedJobsTest.settled(mall);
        // A top category that is not shown must be absent from the strip altogether.
        assertNull(findText(top, "會員專區"));
        assertEquals(1, mall.adapter.mDataList.size());
        assertEquals("晨光鮮乳 936ml 預購券", mall.adapter.mDataList.get(0).getTitle());

        // Picking another top category replaces the sub strip, so the wait makes sure its children
        // are drawn before one of them is clicked.
        findText(top, "型錄預購").performClick();
        waitFor(() -> findText(sub, "米糧禮盒") != null);
        findText(sub, "米糧禮盒").performClick();
        HomeFeedJobsTest.settled(mall);
        // Linear search for the row by its title; if no row has that title, get throws and the
        // test fails.
        int row = 0;
        while (!mall.adapter.mDataList.get(row).getTitle().equals("池上米 3kg")) row++;
        // The tapped row starts CommodityViewItemsActivity, but Robolectric does not launch it.
        // Its Intent is taken from the shadow and built by hand, so the page receives the product
        // extras the mall passed.
        tap(HomeFeedJobsTest.laidOut(mall).findViewHolderForAdapterPosition(row).itemView);
        Intent open = shadowOf(main).getNextStartedActivity();
        CommodityViewItemsActivity page = Robolectric.buildActivity(CommodityViewItemsActivity.class, open).setup().get();
        assertEquals("$ 399", text(page, R.id.itemPrice));
        assertEquals(View.VISIBLE, page.findViewById(R.id.item1).getVisibility());

        // The cart lookup takes the product as the page received it, wrapped under objData.
        // Counting before and after makes the check independent of whatever the cart already held.
        JSONObject item = new JSONObject().put("objData", new JSONObject(open.getStringExtra("obj")));
        int count = CartNewDataController.Companion.getShared().getCartItemCurrentCountWithObj(item);
        // After the cart menu opens, two taps on the plus button are expected to raise this
        // product's cart total by exactly 2.
        page.findViewById(R.id.showCartMenu).performClick();
        page.findViewById(R.id.additembtn).performClick();
        page.findViewById(R.id.additembtn).performClick();
        page.findViewById(R.id.addCartBtn).performClick();
        assertEquals("已加入購物車", ShadowToast.getTextOfLatestToast());
        assertEquals(count + 2, CartNewDataController.Companion.getShared().getCartItemCurrentCountWithObj(item));

        // The home header's and the mall rows' countdown timers end with the screen.
        List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).collect(Collectors.toList());
        // At least one new Timer thread must exist. Otherwise the later wait for every timer to
        // stop would pass without testing anything.
        assertFalse(timers.isEmpty());
        // Taking the controller through pause, stop and destroy runs the screen's teardown. The
        // wait fails by timeout if any timer thread is still alive afterwards.
        mc.pause().stop().destroy();
        waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
    }

    /**
     * The same depth-first walk as findText, but it returns the first EditText. searchBar is a
     * composite view, so its editable field has to be found inside it.
     */
    static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Confirms word in SearchActivity opened by the main screen's search button; returns the list MainActivity then opens. */
    static ShowSearchitemActivity search(MainActivity main, String word) {
        // The search button starts SearchActivity for a result. getNextStartedActivityForResult
        // gives the request Intent, which receiveResult needs later to route the reply back.
        main.findViewById(R.id.right2_btn).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        field(page.findViewById(R.id.searchBar)).setText(word);
        // The IME search action confirms the word as the keyboard would, after which
        // SearchActivity must have set RESULT_OK.
        field(page.findViewById(R.id.searchBar)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The result is handed to MainActivity, which reacts by starting ShowSearchitemActivity.
        // That started Intent is built into the activity this method returns.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        return Robolectric.buildActivity(ShowSearchitemActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** An empty word is sent as it is: the empty name filter lists every product. */
    @Test
    public void wordKeptInHistoryListsMatchingProducts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShowSearchitemActivity found = search(main, "鮮乳");
        // Results arrive asynchronously, so the test waits for them; exactly one product matches
        // the word.
        waitFor(() -> found.adapter.mDataList.size() == 1);
        assertEquals("晨光鮮乳 936ml 預購券", found.adapter.mDataList.get(0).getTitle());
        // After one search, the stored history is the bracketed list holding that word.
        assertEquals("[鮮乳]", new RaiUserData(main).getSearchHistory());

        ShowSearchitemActivity all = search(main, "");
        // The expected count is taken from the server's own getProducts reply, so the test follows
        // the stub catalogue instead of a fixed number.
        int catalogue = call(ApiService::getProducts).getJSONArray("data").length();
        waitFor(() -> all.adapter.mDataList.size() == catalogue);
    }

    static String text(CommodityViewItemsActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The home feed's limited-time card: its buy limit of 2 stops the counter; buy now starts checkout. */
    @Test
    public void limitedTimeCardBuyNowWithinBuyLimit() throws Exception {
        signIn("0966000642");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommodityView home = main.findViewById(R.id.menu1);
        // The home feed must show four rows. The limited-time cards are the children of mylinear
        // in row 0.
        waitFor(() -> home.adapter.mDataList.size() == 4);
        HomeFeedJobsTest.settled(home);
        ViewGroup cards = HomeFeedJobsTest.laidOut(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mylinear);
        cards.getChildAt(0).performClick();
        CommodityViewItemsActivity page = Robolectric.buildActivity(CommodityViewItemsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("$ 299", text(page, R.id.itemPrice));
        HomeFeedJobsTest.settled(page);

        // Buy now opens the purchase menu, so the later addCartBtn tap is expected to start
        // checkout instead of adding to the cart.
        page.findViewById(R.id.now_buy_btn).performClick();
        // Three taps on the plus button against a buy limit of 2. The counter stops at 2, and the
        // last refused tap leaves the limit toast as the latest one.
        for (int i = 0; i < 3; i++) page.findViewById(R.id.additembtn).performClick();
        assertEquals("已達限購數量", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(page, R.id.itemcount));
        page.findViewById(R.id.addCartBtn).performClick();
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(CheckPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, pay.getIntExtra("count", 0));
        // The products extra is the order line as a JSON string, and its quantity equals the count
        // extra of 2.
        assertEquals("{\"id\":6,\"spec_id\":602,\"quantity\":2,\"remark\":\"\"}", pay.getStringExtra("products"));
    }
}
