package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import me.rai.dscloud.raifuncom.Activity.DynamicViewItemActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Adapter.FuncomHolder;
import me.rai.dscloud.raifuncom.ConstraintLayout.CommodityView;

/** Issue 6, job 1: the home feed (banners, limited-time cards, stories) and liking a story from its page. */
public class HomeFeedJobsTest extends StubServerTest {

    static RecyclerView laidOut(View root) {
        RecyclerView rv = root.findViewById(R.id.rv_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** Waits until the view's ApiService has run every request queued so far (the home feed loads twice: create and resume). */
    static void settled(View view) {
        try {
            java.lang.reflect.Field api = view.getClass().getDeclaredField("mApiService");
            java.lang.reflect.Field service = ApiService.class.getDeclaredField("service");
            api.setAccessible(true);
            service.setAccessible(true);
            java.util.concurrent.Future<?> done = ((java.util.concurrent.ExecutorService) service.get(api.get(view))).submit(() -> { });
            waitFor(done::isDone);
        } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }

    /** Stories come newest first (the sort reaches the server); a story opens, is liked and unliked. */
    @Test
    public void homeFeedStoryLikedAndUnliked() throws Exception {
        signIn("0966000601");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommodityView home = main.findViewById(R.id.menu1);
        RecyclerView rv = laidOut(home);
        waitFor(() -> home.adapter.mDataList.size() == 4
                && ((FuncomHolder.HeaderViewHolder) rv.findViewHolderForAdapterPosition(0)).mBannen.mAdapter != null
                && ((FuncomHolder.HeaderViewHolder) rv.findViewHolderForAdapterPosition(0)).mTitleDataList.size() == 1);
        settled(home);
        FuncomHolder.HeaderViewHolder header = (FuncomHolder.HeaderViewHolder) rv.findViewHolderForAdapterPosition(0);
        assertEquals(3, header.mBannen.mAdapter.getListSize());
        assertEquals("信義店 24 小時營業", home.adapter.mDataList.get(0).title);

        laidOut(home).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DynamicViewItemActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("4", open.getStringExtra("id"));

        DynamicViewItemActivity story = Robolectric.buildActivity(DynamicViewItemActivity.class, open).setup().get();
        RaiUserData user = new RaiUserData(story);
        story.findViewById(R.id.livebtn).performClick();
        waitFor(() -> user.getCollectionId(3, "4") != -1);
        assertTrue(liked(3, "4"));
        story.findViewById(R.id.livebtn).performClick();
        waitFor(() -> user.getCollectionId(3, "4") == -1);
        assertTrue(!liked(3, "4"));
    }

    static boolean liked(int type, String id) throws Exception {
        JSONArray data = call(api -> api.getCollection()).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getInt("type") == type && data.getJSONObject(i).getString("item_id").equals(id)) return true;
        }
        return false;
    }
}
