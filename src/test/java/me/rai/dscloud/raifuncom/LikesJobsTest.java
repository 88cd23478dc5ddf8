package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.MyLikeActivity;
import me.rai.dscloud.raifuncom.Activity.ZxingActivity;
import me.rai.dscloud.raifuncom.ConstraintLayout.CommodityView;

/** Issue 6, job 6: liked stories in My Likes, and a scanned barcode added to and removed from favourites. */
public class LikesJobsTest extends StubServerTest {

    /** A story starred on the home feed is listed in My Likes, and unstarred there. */
    @Test
    public void storyLikedOnHomeListedAndUnlikedInMyLikes() throws Exception {
        signIn("0966000661");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommodityView home = main.findViewById(R.id.menu1);
        waitFor(() -> home.adapter.mDataList.size() == 4);
        HomeFeedJobsTest.settled(home);
        // Rows are newest first: story 2 is the third row after the header.
        RecyclerView rv = HomeFeedJobsTest.laidOut(home);
        assertEquals("2", home.adapter.mDataList.get(2).id);
        rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.livebtn).performClick();
        RaiUserData user = new RaiUserData(main);
        waitFor(() -> user.getCollectionId(3, "2") != -1);

        main.findViewById(R.id.main_btn2).performClick();
        main.findViewById(R.id.mylike).performClick();
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        MyLikeActivity likes = Robolectric.buildActivity(MyLikeActivity.class, open.intent).setup().get();
        RecyclerView list = likes.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2); // the liked story and the footer
        HomeFeedJobsTest.laidOut(likes.findViewById(R.id.MyLikeDynamicView));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.livebtn).performClick();
        waitFor(() -> user.getCollectionId(3, "2") == -1);
        assertFalse(HomeFeedJobsTest.liked(3, "2"));
    }

    /** The product tracking scanner's barcode: 加入收藏 adds it (type 2), a second scan offers 取消收藏 and removes it. */
    @Test
    public void scannedBarcodeAddedToAndRemovedFromFavourites() throws Exception {
        signIn("0966000662");
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CommodityView home = main.findViewById(R.id.menu1);
        HomeFeedJobsTest.laidOut(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon4).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ZxingActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals("barcode", scan.intent.getStringExtra("type"));

        assertEquals("加入收藏", answerScan(main, scan.intent, "4710000000028"));
        RaiUserData user = new RaiUserData(main);
        waitFor(() -> user.haveCollection("4710000000028"));
        assertTrue(HomeFeedJobsTest.liked(2, "4710000000028"));
        assertEquals("取消收藏", answerScan(main, scan.intent, "4710000000028"));
        waitFor(() -> !user.haveCollection("4710000000028"));
        assertFalse(HomeFeedJobsTest.liked(2, "4710000000028"));
    }

    /** The scanner hands back the code (the camera cannot run here); confirms the dialog EXTERNAL brings and returns its title. */
    static String answerScan(MainActivity main, Intent scan, String code) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barcode", code));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("現磨拿鐵 大杯 兌換券", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shadowOf(dialog).getTitle().toString();
    }
}
