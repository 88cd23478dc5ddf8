package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import me.rai.dscloud.raifuncom.Activity.DynamicViewItemActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Adapter.FuncomHolder;
import me.rai.dscloud.raifuncom.ConstraintLayout.CommodityView;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;

/** Issue 6, job 1: the home feed (banners, limited-time cards, stories); a story liked and unliked on its page. */
public class HomeFeedJobsTest extends StubServerTest {

    static RecyclerView laidOut(View root) {
        RecyclerView rv = root.findViewById(R.id.rv_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** Waits until the view's ApiService has run all it has queued (e.g. the home feed, which loads on create and again on resume). */
    static void settled(Object view) throws Exception {
        Field api = view.getClass().getDeclaredField("mApiService"), service = ApiService.class.getDeclaredField("service");
        api.setAccessible(true);
        service.setAccessible(true);
        Future<?> done = ((ExecutorService) service.get(api.get(view))).submit(() -> { });
        waitFor(done::isDone);
    }

    /** A tap a second or more after the last: RaiUtils.isFastDoubleClick drops taps closer than that. */
    static void tap(View v) throws Exception {
        Field last = RaiUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        v.performClick();
    }

    static boolean liked(int type, String id) throws Exception {
        JSONArray data = call(api -> api.getCollection()).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getInt("type") == type && data.getJSONObject(i).getString("item_id").equals(id)) return true;
        }
        return false;
    }

    /** Stories come newest first (the sort now reaches the server). */
    @Test
    public void homeFeedStoryLikedAndUnliked() throws Exception {
        signIn("0966000601");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommodityView home = main.findViewById(R.id.menu1);
        waitFor(() -> home.adapter.mDataList.size() == 4);
        settled(home);
        FuncomHolder.HeaderViewHolder header = (FuncomHolder.HeaderViewHolder) laidOut(home).findViewHolderForAdapterPosition(0);
        assertEquals(3, header.mBannen.mAdapter.getListSize());
        assertEquals(1, header.mTitleDataList.size());
        assertEquals("信義店 24 小時營業", home.adapter.mDataList.get(0).title);

        laidOut(home).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DynamicViewItemActivity.class.getName(), open.getComponent().getClassName());
        DynamicViewItemActivity story = Robolectric.buildActivity(DynamicViewItemActivity.class, open).setup().get();
        RaiUserData user = new RaiUserData(story);
        story.findViewById(R.id.livebtn).performClick();
        waitFor(() -> user.getCollectionId(3, "4") != -1);
        assertTrue(liked(3, "4"));
        story.findViewById(R.id.livebtn).performClick();
        waitFor(() -> user.getCollectionId(3, "4") == -1);
        assertFalse(liked(3, "4"));
    }
}
