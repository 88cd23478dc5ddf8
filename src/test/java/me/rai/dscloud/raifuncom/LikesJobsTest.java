package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.MyLikeActivity;
import me.rai.dscloud.raifuncom.ConstraintLayout.CommodityView;

/** Issue 6, job 6: liked stories in My Likes; a scanned barcode added to and removed from favourites. */
public class LikesJobsTest extends StubServerTest {

    @Test
    public void storyLikedOnHomeListedAndUnlikedInMyLikes() throws Exception {
        signIn("0966000661");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommodityView home = main.findViewById(R.id.menu1);
        waitFor(() -> home.adapter.mDataList.size() == 4);
        HomeFeedJobsTest.settled(home);
        assertEquals("2", home.adapter.mDataList.get(2).id);
        HomeFeedJobsTest.laidOut(home).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.livebtn).performClick();
        RaiUserData user = new RaiUserData(main);
        waitFor(() -> user.getCollectionId(3, "2") != -1);

        main.findViewById(R.id.main_btn2).performClick();
        HomeFeedJobsTest.tap(main.findViewById(R.id.mylike));
        MyLikeActivity likes = Robolectric.buildActivity(MyLikeActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = likes.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2); // the liked story and the footer
        HomeFeedJobsTest.laidOut(likes.findViewById(R.id.MyLikeDynamicView)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.livebtn).performClick();
        waitFor(() -> user.getCollectionId(3, "2") == -1);
        assertFalse(HomeFeedJobsTest.liked(3, "2"));
    }

    /** The scanner behind the home header's product tracking button returns the code (no camera here). */
    @Test
    public void scannedBarcodeAddedToAndRemovedFromFavourites() throws Exception {
        signIn("0966000662");
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFeedJobsTest.tap(HomeFeedJobsTest.laidOut(main.findViewById(R.id.menu1)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon4));
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("barcode", scan.getStringExtra("type"));

        RaiUserData user = new RaiUserData(main);
        assertEquals("加入收藏", answerScan(main, scan));
        waitFor(() -> user.haveCollection("4710000000028"));
        assertTrue(HomeFeedJobsTest.liked(2, "4710000000028"));
        assertEquals("取消收藏", answerScan(main, scan));
        waitFor(() -> !user.haveCollection("4710000000028"));
        assertFalse(HomeFeedJobsTest.liked(2, "4710000000028"));
    }

    /** Hands the code back to MainActivity, confirms the dialog EXTERNAL brings and returns its title. */
    static String answerScan(MainActivity main, Intent scan) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barcode", "4710000000028"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("現磨拿鐵 大杯 兌換券", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shadowOf(dialog).getTitle().toString();
    }
}
