package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.StoreInfoActivity;
import me.rai.dscloud.raifuncom.ShopsCategories.ShopsActivity;

/** Issue 6, job 5: shop categories and shops from the settings tab, and a shop's page with its hours and stories. */
@Config(shadows = ShopsJobsTest.SeedGeocoder.class)
public class ShopsJobsTest extends StubServerTest {

    /** The platform geocoder has no backend under Robolectric: addresses resolve to the shops' own coordinates. */
    @Implements(Geocoder.class)
    public static class SeedGeocoder {
        static final Map<String, double[]> PLACES = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            if (PLACES.containsKey(name)) {
                Address a = new Address(Locale.TAIWAN);
                a.setLatitude(PLACES.get(name)[0]);
                a.setLongitude(PLACES.get(name)[1]);
                found.add(a);
            }
            return found;
        }
    }

    /** A story starred on a shop's page is liked as a story (type 3), the type every reader uses. */
    @Test
    public void shopListOpensShopPageWhoseStoryIsLiked() throws Exception {
        signIn("0966000651");
        JSONArray known = call(api -> api.getShops()).getJSONArray("data");
        for (int i = 0; i < known.length(); i++) {
            JSONObject shop = known.getJSONObject(i);
            SeedGeocoder.PLACES.put(shop.getString("address"), new double[]{shop.getDouble("latitude"), shop.getDouble("longitude")});
        }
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
        // 晨光信義店 lies about 0.3 km from the fix.
        String km = ((TextView) right.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gpstext)).getText().toString();
        assertTrue(km, km.matches("0\\.[23]\\d*km"));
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
