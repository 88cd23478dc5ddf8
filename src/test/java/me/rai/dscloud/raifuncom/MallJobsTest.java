package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Mall tab, top title, sub title, then the product: the Intent its row starts. */
    static Intent openMallProduct(MainActivity main, String top, String sub, String product) {
        main.findViewById(R.id.main_btn1).performClick();
        MallView mall = main.findViewById(R.id.menu5);
        waitFor(() -> mall.getVisibility() == View.VISIBLE && !mall.adapter.mDataList.isEmpty()
                && findText(mall.findViewById(R.id.magic_indicator), top) != null);
        findText(mall.findViewById(R.id.magic_indicator), top).performClick();
        waitFor(() -> findText(mall.findViewById(R.id.sub_magic_indicator), sub) != null);
        findText(mall.findViewById(R.id.sub_magic_indicator), sub).performClick();
        waitFor(() -> mall.adapter.mDataList.size() > 0 && mall.adapter.mDataList.stream().anyMatch(d -> d.getTitle().equals(product)));
        int row = 0;
        while (!mall.adapter.mDataList.get(row).getTitle().equals(product)) row++;
        RecyclerView rv = HomeFeedJobsTest.laidOut(mall);
        rv.findViewHolderForAdapterPosition(mall.adapter.mHeaderCount + row).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CommodityViewItemsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void mallTabListsCategoriesAndOpensAProduct() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_btn1).performClick();
        MallView mall = main.findViewById(R.id.menu5);
        // Visible layer-0 categories only; the first one's children, its products shown.
        waitFor(() -> mall.adapter.mDataList.size() == 1);
        assertNotNull(findText(mall.findViewById(R.id.magic_indicator), "型錄預購"));
        assertEquals(null, findText(mall.findViewById(R.id.magic_indicator), "會員專區"));
        assertNotNull(findText(mall.findViewById(R.id.sub_magic_indicator), "咖啡甜點"));
        assertEquals("晨光鮮乳 936ml 預購券", mall.adapter.mDataList.get(0).getTitle());

        Intent open = openMallProduct(main, "型錄預購", "生鮮冷凍", "手工高麗菜水餃 50入");
        assertEquals(4, new JSONObject(open.getStringExtra("obj")).getInt("id"));
    }
}
