package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.StoreInfoActivity;
import me.rai.dscloud.raifuncom.ShopsCategories.ShopsActivity;

/** Issue 6, job 5: shop categories and shops from the settings tab, and a shop's page with its hours and stories. */
public class ShopsJobsTest extends StubServerTest {

    /** A story starred on a shop's page is liked as a story (type 3), the type every reader uses. */
    @Test
    public void shopListOpensShopPageWhoseStoryIsLiked() throws Exception {
        signIn("0966000651");
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0330);
        fix.setLongitude(121.5654);
        shadowOf(lm).simulateLocation(fix);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_btn2).performClick();
        main.findViewById(R.id.mystore).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopsActivity.class.getName(), open.getComponent().getClassName());
        ShopsActivity shops = Robolectric.buildActivity(ShopsActivity.class, open).setup().get();
        RecyclerView left = shops.findViewById(R.id.left_list);
        RecyclerView right = shops.findViewById(R.id.rv_list);
        waitFor(() -> left.getAdapter().getItemCount() >= 3 && right.getAdapter().getItemCount() >= 2);
        HomeFeedJobsTest.laidOut(shops.findViewById(R.id.menu1));
        TextView distance = right.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gpstext);
        assertTrue(distance.getText().toString().endsWith("km"));
        right.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent store = shadowOf(shops).getNextStartedActivity();
        assertEquals(2, store.getIntExtra("id", 0));
        StoreInfoActivity page = Robolectric.buildActivity(StoreInfoActivity.class, store).setup().get();
        waitFor(() -> "晨光信義店".contentEquals(((TextView) page.findViewById(R.id.title)).getText()));
        assertEquals("24小時營業", ((TextView) page.findViewById(R.id.time_text)).getText().toString());

        page.findViewById(R.id.table2).performClick();
        RecyclerView stories = page.findViewById(R.id.rv_list);
        stories.measure(0, 0);
        stories.layout(0, 0, 1080, 1920);
        stories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.livebtn).performClick();
        waitFor(() -> { try { return HomeFeedJobsTest.liked(3, "4"); } catch (Exception e) { throw new RuntimeException(e); } });
    }
}
