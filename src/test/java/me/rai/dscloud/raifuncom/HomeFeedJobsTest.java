/*
 * Robolectric tests of MainActivity's home tab run against the stub server from StubServerTest.
 * Each test waits for the feed, lays the list out by hand so its view holders exist, taps through
 * the screens and then checks both the local RaiUserData record and the server's own collection
 * list. The static helpers laidOut, settled and liked are shared: LegacyCartJobsTest calls
 * settled. The update-prompt test writes the config/Android node in Firebase Realtime Database
 * through publish, and the @After method writes version 1 back after every test.
 */
package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import me.rai.dscloud.raifuncom.Activity.DynamicViewItemActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.MyLikeActivity;
import me.rai.dscloud.raifuncom.Adapter.FuncomHolder;
import me.rai.dscloud.raifuncom.ConstraintLayout.CommodityView;

/**
 * The main screen: the home feed (banners, limited-time cards, stories), liked stories and
 * My Likes, a scanned barcode in favourites, and the update prompt.
 */
public class HomeFeedJobsTest extends StubServerTest {

    /**
     * Measures and lays out the list in an exact 1080 by 1920 box so its adapter binds the holders
     * that fit, which lets findViewHolderForAdapterPosition return them; positions outside that
     * box still give null.
     */
    static RecyclerView laidOut(View root) {
        RecyclerView rv = root.findViewById(R.id.rv_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** Waits until the view's ApiService has run all it has queued (e.g. the home feed, which loads on create and again on resume). */
    static void settled(Object view) throws Exception {
        // Both fields are private and are read by reflection; getDeclaredField sees only the
        // class's own fields, so the view's class must declare mApiService itself rather than
        // inherit it.
        Field api = view.getClass().getDeclaredField("mApiService"), service = ApiService.class.getDeclaredField("service");
        api.setAccessible(true);
        service.setAccessible(true);
        // An empty task is queued behind whatever the view has already submitted, and waitFor
        // polls until that task reports done.
        Future<?> done = ((ExecutorService) service.get(api.get(view))).submit(() -> { });
        waitFor(done::isDone);
    }

    /**
     * Fetches the member's collection from the server and looks for an entry matching both type
     * and item_id; an empty list gives false. The story test uses type 3 and the barcode test type
     * 2.
     */
    static boolean liked(int type, String id) throws Exception {
        JSONArray data = call(api -> api.getCollection()).getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getInt("type") == type && data.getJSONObject(i).getString("item_id").equals(id)) return true;
        }
        return false;
    }

    /** Stories come newest first (the sort now reaches the server); one liked on its page is listed in My Likes. */
    @Test
    public void storyLikedOnItsPageListedInMyLikesAndUnliked() throws Exception {
        signIn("0966000601");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommodityView home = main.findViewById(R.id.menu1);
        // Four entries means the first feed reply has been bound; settled then lets the later load
        // finish so the header is not rebuilt during the asserts below.
        waitFor(() -> home.adapter.mDataList.size() == 4);
        settled(home);
        // Position 0 is the header holder, which holds the banner's adapter and the title list.
        FuncomHolder.HeaderViewHolder header = (FuncomHolder.HeaderViewHolder) laidOut(home).findViewHolderForAdapterPosition(0);
        assertEquals(3, header.mBanner.mAdapter.getListSize());
        assertEquals(1, header.mTitleDataList.size());
        assertEquals("信義店 24 小時營業", home.adapter.mDataList.get(0).title);

        // Position 1 is the first story; its click starts DynamicViewItemActivity, which is built
        // here from that intent so its livebtn can be tapped.
        laidOut(home).findViewHolderForAdapterPosition(1).itemView.performClick();
        Robolectric.buildActivity(DynamicViewItemActivity.class, shadowOf(main).getNextStartedActivity()).setup().get()
                .findViewById(R.id.livebtn).performClick();
        RaiUserData user = new RaiUserData(main);
        // The local record changes only after the server replies; getCollectionId gives -1 while
        // story "4" of type 3 is absent, so the wait ends once the reply is stored.
        waitFor(() -> user.getCollectionId(3, "4") != -1);
        assertTrue(liked(3, "4"));

        main.findViewById(R.id.main_btn2).performClick();
        tap(main.findViewById(R.id.mylike));
        // MyLikeActivity is started for result, so its intent is read from the for-result queue.
        MyLikeActivity likes = Robolectric.buildActivity(MyLikeActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = likes.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2); // the liked story and the footer
        // Position 0 of the MyLikeDynamicView list is the liked story; opening it again must carry
        // id "4", and a second livebtn tap removes it locally (-1) and on the server.
        laidOut(likes.findViewById(R.id.MyLikeDynamicView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent again = shadowOf(likes).getNextStartedActivity();
        assertEquals("4", again.getStringExtra("id"));
        Robolectric.buildActivity(DynamicViewItemActivity.class, again).setup().get().findViewById(R.id.livebtn).performClick();
        waitFor(() -> user.getCollectionId(3, "4") == -1);
        assertFalse(liked(3, "4"));
    }

    /** The scanner behind the home header's product tracking button returns the code (no camera here). */
    @Test
    public void scannedBarcodeAddedToAndRemovedFromFavourites() throws Exception {
        signIn("0966000662");
        // The camera permission is granted so the scan path is not stopped by a permission
        // request; answerScan supplies the scanner's result directly.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // icon4 sits in the header holder at position 0 and starts the scanner for result.
        tap(laidOut(main.findViewById(R.id.menu1)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon4));
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("barcode", scan.getStringExtra("type"));

        RaiUserData user = new RaiUserData(main);
        // The dialog title depends on whether the code is already kept: the first answer offers
        // 加入收藏, and the same code answered again after it is stored offers 取消收藏.
        assertEquals("加入收藏", answerScan(main, scan));
        waitFor(() -> user.haveCollection("4710000000028"));
        assertTrue(liked(2, "4710000000028"));
        assertEquals("取消收藏", answerScan(main, scan));
        waitFor(() -> !user.haveCollection("4710000000028"));
        assertFalse(liked(2, "4710000000028"));
    }

    /** Hands the code back to MainActivity, confirms the dialog EXTERNAL brings and returns its title. */
    static String answerScan(MainActivity main, Intent scan) {
        // The previous dialog is kept so the wait can tell when this result has shown a new one;
        // without it, the second call would match the first dialog at once.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The code reaches MainActivity's result handling as the "barcode" extra of an OK result.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barcode", "4710000000028"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("現磨拿鐵 大杯 兌換券", shadowOf(dialog).getMessage().toString());
        // The positive button carries out whichever action the title offers.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shadowOf(dialog).getTitle().toString();
    }

    static void publish(int version) {
        // The map holds what the update dialog needs: the version to compare, its title, message
        // and button text, and the url the button opens.
        Map<String, Object> config = new HashMap<>();
        config.put("version", version);
        config.put("title", "發現新版本");
        config.put("message", "請更新至最新版本");
        config.put("button", "前往更新");
        config.put("url", "https://store.example/app");
        FirebaseDatabase.getInstance().getReference("config").child("Android").setValue(config);
    }

    @After
    public void backToCurrentVersion() {
        // A newer version left on the node would prompt every later test, so version 1 is
        // restored.
        publish(1);
    }

    @Test
    public void newerVersionShowsUpdateDialogThatOpensTheStore() {
        publish(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get(); // as when the phone turns
        // As in LoginJobsTest.press, an always-true condition is used only to let pending
        // callbacks run before the assert.
        waitFor(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        FirebaseDatabase.getInstance().getReference("config").child("Android").setValue(null); // taken down for a while
        waitFor(() -> true);

        publish(2);
        // Version 2 is newer than the version 1 the app accepted above without a dialog, so this
        // write alone brings the prompt.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // asked once, by the screen now shown
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("發現新版本", shadowOf(dialog).getTitle().toString());
        // The positive button must both finish MainActivity and start a view intent for the
        // published url.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        // Other screens may have been started before it, so started intents are skipped until the
        // ACTION_VIEW one.
        Intent store = shadowOf(main).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("https://store.example/app"), store.getData());
    }
}
