/*
 * Walks a signed-in member from the settings tab into the shop list and on to one shop's page,
 * checking the distance label, the opening hours and the liking and unliking of a story there. The
 * test first fills the geocoder shadow with every shop address the server returns and simulates a
 * GPS fix, so that shop distances can be worked out before any screen is built. After that,
 * control passes through MainActivity, ShopsActivity, StoreInfoActivity and MyLikeActivity. Each
 * screen is built from the intent the one before it started.
 */
package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.MyLikeActivity;
import me.rai.dscloud.raifuncom.Activity.StoreInfoActivity;
import me.rai.dscloud.raifuncom.ShopsCategories.ShopsActivity;

/** Shop categories and shops from the settings tab, and a shop's page with its hours and stories. */
@Config(shadows = ShopsJobsTest.SeedGeocoder.class)
public class ShopsJobsTest extends StubServerTest {

    /** The platform geocoder has no backend under Robolectric: addresses resolve to the shops' own coordinates. */
    @Implements(Geocoder.class)
    public static class SeedGeocoder {
        /**
         * Keyed by the exact address text. It must be filled before a screen asks for an address,
         * or that lookup finds nothing.
         */
        static final Map<String, Address> PLACES = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // An unknown address gives an empty list, not null. A known one gives exactly one
            // match whatever max is.
            return PLACES.containsKey(name) ? Collections.singletonList(PLACES.get(name)) : new ArrayList<>();
        }
    }

    /** A story starred on the shop page is liked as a story (type 3), the type every reader of likes uses; My Likes lists it, and an unlike in the same visit reaches the server. */
    @Test
    public void shopListOpensShopPageWhoseStoryIsLiked() throws Exception {
        // The member's tokens are stored before the shop list is fetched and before any screen
        // opens.
        signIn("0966000651");
        // This reply is used only to seed the geocoder. The screen later fetches the same shops
        // itself.
        JSONArray known = call(api -> api.getShops()).getJSONArray("data");
        for (int i = 0; i < known.length(); i++) {
            Address place = new Address(Locale.TAIWAN);
            place.setLatitude(known.getJSONObject(i).getDouble("latitude"));
            place.setLongitude(known.getJSONObject(i).getDouble("longitude"));
            // The key is the address string exactly as the server sends it, so the screen's lookup
            // of that same string finds these coordinates.
            SeedGeocoder.PLACES.put(known.getJSONObject(i).getString("address"), place);
        }
        // Without these grants the screens may not read location. The simulated fix below then
        // serves as the current position.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.0330);
        fix.setLongitude(121.5654);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second main button opens the settings tab. tap clears the click debounce so the
        // store button is not dropped as a repeat.
        main.findViewById(R.id.main_btn2).performClick();
        tap(main.findViewById(R.id.mystore));
        ShopsActivity shops = Robolectric.buildActivity(ShopsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView left = shops.findViewById(R.id.left_list), right = shops.findViewById(R.id.rv_list);
        // Three categories on the left and two shops on the right are what the server's data
        // gives.
        waitFor(() -> left.getAdapter().getItemCount() == 3 && right.getAdapter().getItemCount() == 2);
        // Lays the screen out so that view holders exist for findViewHolderForAdapterPosition.
        HomeFeedJobsTest.laidOut(shops.findViewById(R.id.menu1));
        // 晨光信義店 lies about 0.28 km from the fix.
        String km = ((TextView) right.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gpstext)).getText().toString();
        // The pattern accepts 0.2 followed by any digits and then km, as in 0.28km. Passing km as
        // the message shows the actual text if the assertion fails.
        assertTrue(km, km.matches("0\\.2\\d*km"));
        right.findViewHolderForAdapterPosition(1).itemView.performClick();

        // The click on the shop row started the shop page, and that intent is used to build it.
        StoreInfoActivity page = Robolectric.buildActivity(StoreInfoActivity.class, shadowOf(shops).getNextStartedActivity()).setup().get();
        // The title only fills in once the shop's reply lands on the main looper.
        waitFor(() -> "晨光信義店".contentEquals(((TextView) page.findViewById(R.id.title)).getText()));
        assertEquals("24小時營業", ((TextView) page.findViewById(R.id.time_text)).getText().toString());
        // Switches to the stories tab. The measure and layout on a 1080x1920 frame then create the
        // story view holders.
        page.findViewById(R.id.table2).performClick();
        RecyclerView stories = page.findViewById(R.id.rv_list);
        stories.measure(0, 0);
        stories.layout(0, 0, 1080, 1920);
        stories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.livebtn).performClick();
        HomeFeedJobsTest.settled(page);
        // A like of type 3 with id 4 must be recorded on the server.
        assertTrue(HomeFeedJobsTest.liked(3, "4"));
        waitFor(() -> new RaiUserData(page).getCollectionId(3, "4") != -1); // the stored likes follow the server
        tap(main.findViewById(R.id.mylike));
        // My Likes is started for a result, so its intent comes from the for-result queue.
        MyLikeActivity likes = Robolectric.buildActivity(MyLikeActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> ((RecyclerView) likes.findViewById(R.id.rv_list)).getAdapter().getItemCount() == 2); // the story and the footer

        // The page is laid out again to reach the same story's star. tap is needed because a
        // second click within a second would be ignored.
        tap(HomeFeedJobsTest.laidOut(page.getWindow().getDecorView()).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.livebtn)); // unliked in the same visit
        HomeFeedJobsTest.settled(page);
        assertFalse(HomeFeedJobsTest.liked(3, "4"));
    }
}
