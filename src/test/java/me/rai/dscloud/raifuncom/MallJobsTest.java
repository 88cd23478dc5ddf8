package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import me.rai.dscloud.raifuncom.Activity.CommodityViewItemsActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.ConstraintLayout.MallView;

/** Issue 6, job 2: the mall tab's category strips and the products of the chosen category. */
public class MallJobsTest extends StubServerTest {

    static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = findText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The mall tab shown with its first load done. */
    static MallView mallTab(MainActivity main) throws Exception {
        main.findViewById(R.id.main_btn1).performClick();
        MallView mall = main.findViewById(R.id.menu5);
        waitFor(() -> findText(mall.findViewById(R.id.sub_magic_indicator), "咖啡甜點") != null);
        HomeFeedJobsTest.settled(mall);
        return mall;
    }

    /** Taps a top title, a sub title and then the product's row: the Intent the row starts. */
    static Intent openProduct(MainActivity main, MallView mall, String top, String sub, String product) throws Exception {
        findText(mall.findViewById(R.id.magic_indicator), top).performClick();
        waitFor(() -> findText(mall.findViewById(R.id.sub_magic_indicator), sub) != null);
        findText(mall.findViewById(R.id.sub_magic_indicator), sub).performClick();
        HomeFeedJobsTest.settled(mall);
        int row = 0;
        while (!mall.adapter.mDataList.get(row).getTitle().equals(product)) row++;
        HomeFeedJobsTest.tap(HomeFeedJobsTest.laidOut(mall).findViewHolderForAdapterPosition(mall.adapter.mHeaderCount + row).itemView);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CommodityViewItemsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void mallTabListsCategoriesAndOpensAProduct() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MallView mall = mallTab(main);
        // Visible top categories only; the first one's children and its first child's products.
        assertNotNull(findText(mall.findViewById(R.id.magic_indicator), "型錄預購"));
        assertNull(findText(mall.findViewById(R.id.magic_indicator), "會員專區"));
        assertEquals(1, mall.adapter.mDataList.size());
        assertEquals("晨光鮮乳 936ml 預購券", mall.adapter.mDataList.get(0).getTitle());

        Intent open = openProduct(main, mall, "型錄預購", "生鮮冷凍", "手工高麗菜水餃 50入");
        assertEquals(4, new JSONObject(open.getStringExtra("obj")).getInt("id"));
    }
}
