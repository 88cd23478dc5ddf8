/*
 * Plays the farm game end to end against the stub server: entering from the home header icon, the
 * camera permission step, planting, using each tool once its interval has passed, harvesting,
 * posting and ranking the score, sharing, the rules, prize and rank screens, and claiming a coupon
 * from a scanned code. CropData is a process-wide singleton, so @Before clears it. Server clock
 * shifts made through advanceServerClock are summed in shifted and undone in @After. The helpers
 * chain in order: openFarm waits for the activity list, plant needs the start screen, grow needs
 * the previous phase, and showPhaseThenScene drives the looper through the phase animation.
 */
package me.rai.dscloud.raifuncom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import me.rai.dscloud.raifuncom.Activity.FarmActivity;
import me.rai.dscloud.raifuncom.Activity.FarmDescribeActivity;
import me.rai.dscloud.raifuncom.Activity.FarmPrizeActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.ZxingActivity;

/**
 * The farm game, entered from the home header's farm icon, against the stub server.
 * Tool intervals are hours of server time: the test moves the clock /api/server-time reports.
 */
public class FarmJobsTest extends StubServerTest {
    /**
     * One hour in milliseconds, the unit the tool intervals are given in.
     */
    private static final long HOUR = 3600_000L;
    /**
     * Net milliseconds this test has moved the server clock. JUnit builds a new instance per test,
     * so it starts at 0 each time.
     */
    private long shifted;

    /** A fresh app process: CropData is a process-wide singleton. */
    @Before
    public void freshCropData() {
        // All four results are nulled so that openFarm's wait on getActivityResult ends only when
        // this test's own fetch fills it. The resume test calls this again mid-test to act as a
        // new process.
        crop().setActivityResult(null);
        crop().setActivityRankResult(null);
        crop().setCropType(null);
        crop().setMCropPhase(null);
    }

    @After
    public void resetServerClock() {
        server.advanceClock(-shifted);
    }

    private void advanceServerClock(long ms) {
        server.advanceClock(ms);
        shifted += ms;
    }

    private static CropData crop() {
        return CropData.Companion.getShared();
    }

    private static void grantCamera() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The next screen of this class the app has started, or null (other screens are passed over). */
    private static Intent take(Activity from, Class<?> screen) {
        // getNextStartedActivity removes each Intent it returns, so screens passed over here are
        // lost to later calls. Intents without a component are skipped as well.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        return null;
    }

    private static Intent awaitStarted(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = take(from, screen)) != null);
        return found[0];
    }

    /** Taps a home-header icon on MainActivity and returns the Intent of the screen it opens. */
    private static Intent tapHomeIcon(int icon, Class<?> screen) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The icon may not exist right after setup, hence the wait before clicking.
        waitFor(() -> main.findViewById(icon) != null);
        // There are at most two taps, 1100 ms apart on the real clock, so the second lands outside
        // the 1 s window. If neither opens the screen, the test fails.
        for (int tap = 0; tap < 2; tap++) { // a tap within 1 s of the last one is ignored: tap again later
            main.findViewById(icon).performClick();
            Intent opened = take(main, screen);
            if (opened != null) return opened;
            Thread.sleep(1100);
        }
        throw new AssertionError(screen.getSimpleName() + " not opened");
    }

    private static FarmActivity openFarm(Intent farm) {
        FarmActivity a = Robolectric.buildActivity(FarmActivity.class, farm).setup().get();
        // The wait ends either when the activity list has loaded or when the screen closes itself,
        // as after a failed fetch. Callers decide which outcome they expect.
        waitFor(() -> crop().getActivityResult() != null || a.isFinishing());
        return a;
    }

    private static void visible(Activity a, int id) {
        waitFor(() -> a.findViewById(id).getVisibility() == View.VISIBLE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Start screen -> crop choice -> plant; the phase GIF shows for 4 s, then the scene. */
    private static void plant(FarmActivity farm, int cropButton) {
        visible(farm, R.id.farmmainview);
        farm.findViewById(R.id.imageButton).performClick();
        assertEquals(View.VISIBLE, farm.findViewById(R.id.farmselectcropview).getVisibility());
        farm.findViewById(cropButton).performClick();
        showPhaseThenScene(farm);
    }

    /** The phase GIF hides the scene; 4 s after it is shown the scene comes back. */
    private static void showPhaseThenScene(FarmActivity farm) {
        View scene = farm.findViewById(R.id.sceneImageView);
        // The scene first turns INVISIBLE while the GIF plays. Each loop then advances the main
        // looper by 1 s, so about four checks bring the scene back.
        waitFor(() -> scene.getVisibility() == View.INVISIBLE);
        waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return scene.getVisibility() == View.VISIBLE;
        });
    }

    /** A tool tap the game refuses shows the alert; its button hides it again. */
    private static void refused(FarmActivity farm, int tool) {
        farm.findViewById(tool).performClick();
        visible(farm, R.id.farmalertview);
        farm.findViewById(R.id.knownBtn).performClick();
        assertEquals(View.INVISIBLE, farm.findViewById(R.id.farmalertview).getVisibility());
    }

    private void grow(FarmActivity farm, int tool, long hours, CropData.CropPhase phase) {
        // Worked number: for weeding, hours 2 gives 2 × 3,600,000 + 2,000 = 7,202,000 ms, and the
        // extra 2 s puts the tap just past the interval. Only Harvest skips the scene wait, since
        // the camera view follows it instead.
        advanceServerClock(hours * HOUR + 2000);
        farm.findViewById(tool).performClick();
        waitFor(() -> crop().getCropPhase() == phase);
        if (phase != CropData.CropPhase.Harvest) showPhaseThenScene(farm);
    }

    /** Seeding, then each tool after its interval (seed: 1, 2, 2, 3 hours) up to the harvest. */
    private void playToHarvest(FarmActivity farm, int cropButton) {
        plant(farm, cropButton);
        grow(farm, R.id.waterImg, 1, CropData.CropPhase.Irrigation);
        grow(farm, R.id.kniftImg, 2, CropData.CropPhase.Weeding);
        grow(farm, R.id.cropImg, 2, CropData.CropPhase.Fertilize);
        grow(farm, R.id.basketImg, 3, CropData.CropPhase.Harvest);
        // The camera view appears only after more looper time, so each check idles 1 s first.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return farm.findViewById(R.id.farmcameraview).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void startAsksCameraClosesWhenRefusedThenShowsTheRunningActivityOrResumesTheSavedFarm() throws Exception {
        signIn("0910010001");
        Intent entry = tapHomeIcon(R.id.icon5, FarmActivity.class);

        ActivityController<FarmActivity> askingCtl = Robolectric.buildActivity(FarmActivity.class, entry).setup();
        FarmActivity asking = askingCtl.get();
        // The first open asks only for CAMERA and has not loaded the activity list. Denying
        // through onRequestPermissionsResult and then idling the looper runs the refusal path.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        assertNull(crop().getActivityResult());
        asking.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(asking.isFinishing()); // refused: the game closes
        assertSame(asking, askingCtl.get()); // and is not recreated to ask again

        grantCamera();
        ActivityController<FarmActivity> first = Robolectric.buildActivity(FarmActivity.class, entry).setup();
        FarmActivity farm = first.get();
        waitFor(() -> crop().getActivityResult() != null);
        assertEquals(1, crop().getActivityResult().getId()); // the running one, not the ended one
        plant(farm, R.id.imageButton2);
        assertEquals(CropData.CropType.cabbage, crop().getFarmData().getCurrentCrop());
        // The countdown must read between 0時50分 and 1時0分0秒; the regex allows for seconds already
        // passed.
        waitFor(() -> text(farm, R.id.timeLabel).matches("0時5\\d分\\d+秒|1時0分0秒")); // seeding takes 1 h
        farm.findViewById(R.id.homeBtn).performClick();
        assertTrue(farm.isFinishing());
        first.pause().stop().destroy();

        // Reopened in a new process on the activity's last morning (it stops at 12:30), long after
        // seeding's hour.
        advanceServerClock(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2099-12-31 06:00:00").getTime() - new Date().getTime());
        freshCropData();
        FarmActivity resumed = openFarm(entry);
        visible(resumed, R.id.farmgamesceneview);
        visible(resumed, R.id.sceneImageView);
        assertEquals(View.INVISIBLE, resumed.findViewById(R.id.farmmainview).getVisibility());
        assertEquals(CropData.CropType.cabbage, crop().getCropType());
        assertEquals(CropData.CropPhase.Seeding, crop().getCropPhase());
        assertTrue(resumed.findViewById(R.id.waterImg).getBackground() instanceof AnimationDrawable); // watering is due
        // Drains every started Intent and checks that none opens FarmDescribeActivity.
        for (Intent i; (i = shadowOf(resumed).getNextStartedActivity()) != null; ) { // not declared over
            assertNotEquals(FarmDescribeActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
        }
    }

    @Test
    public void aFailedActivityListClosesTheGame() throws Exception {
        signIn("0910010002");
        grantCamera();
        // An unreachable server URL makes the activity fetch fail. openFarm isn't used here
        // because the screen is expected to finish with the toast.
        ApiService.SERVER_URL = "http://127.0.0.1:1"; // nothing listens there
        FarmActivity farm = Robolectric.buildActivity(FarmActivity.class, new Intent(context(), FarmActivity.class)).setup().get();
        waitFor(farm::isFinishing);
        assertEquals("活動取得失敗", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolsWorkOnlyInOrderAndAfterTheirIntervalByServerTime() throws Exception {
        signIn("0910010003");
        grantCamera();
        FarmActivity farm = openFarm(tapHomeIcon(R.id.icon5, FarmActivity.class));
        plant(farm, R.id.imageButton3);
        // imageButton3 plants 水稻, which the harvest test also maps to CropType.paddy.
        assertEquals("水稻", crop().getFarmData().getProductName());

        // Each refused call checks that the alert shows and that knownBtn hides it. Tapping the
        // knife before the hour and then after it proves that order is enforced as well as time.
        refused(farm, R.id.waterImg); // right tool, 1 h not yet passed
        advanceServerClock(HOUR + 2000);
        refused(farm, R.id.kniftImg); // wrong tool
        farm.findViewById(R.id.waterImg).performClick();
        waitFor(() -> crop().getCropPhase() == CropData.CropPhase.Irrigation);
        showPhaseThenScene(farm);
        // A refused weeding tap must leave nextPhaseTime unchanged, so a refusal does not restart
        // the interval.
        long next = crop().getFarmData().getNextPhaseTime();
        refused(farm, R.id.kniftImg); // weeding waits 2 h
        assertEquals(next, crop().getFarmData().getNextPhaseTime());
        grow(farm, R.id.kniftImg, 2, CropData.CropPhase.Weeding);
        assertEquals(CropData.CropPhase.Weeding, crop().getFarmData().getCurrentPhase());
    }

    @Test
    public void harvestShowsAndPostsTheScoreThenFetchesTheRankAndPlaysAgain() throws Exception {
        signIn("0910010004");
        grantCamera();
        FarmActivity farm = openFarm(tapHomeIcon(R.id.icon5, FarmActivity.class));
        playToHarvest(farm, R.id.imageButton2);

        assertEquals("10", text(farm, R.id.score)); // 高麗菜's score
        // getFarmData turning null marks that the score post finished. After 2 s more of looper
        // time the rank label shows 10, and the rank API confirms this member's score.
        waitFor(() -> crop().getFarmData() == null); // the post succeeded
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> text(farm, R.id.scoreLabel).equals("10"));
        JSONObject me = call(api -> api.getActivityRankListWithID("1")).getJSONObject("data").getJSONObject("me");
        assertEquals(10, me.getInt("score"));

        View shutter = farm.findViewById(R.id.takePhotoImageView);
        shutter.performClick();
        // The shutter's tag changes from 200 to 201 on the first tap, which takes the photo; the
        // second tap shares. againBtn sets it back to 200.
        assertEquals(201, shutter.getTag());
        assertNotNull(((ImageView) farm.findViewById(R.id.photoImageView)).getDrawable());
        // Share: the real Facebook SDK, set up as the app's id would set it up, for a member signed
        // in to Facebook; it opens its share dialog screen, then the score view shows.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET); // install-time
        // An application id and a current access token with placeholder values make the SDK act
        // for a signed-in member. Its share dialog then starts FacebookActivity.
        FacebookSdk.setApplicationId("1");
        FacebookSdk.sdkInitialize(context());
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "1", "fb-user", null, null, null, null, null, null, null));
        shutter.performClick();
        assertNotNull(awaitStarted(farm, FacebookActivity.class));
        assertEquals(View.VISIBLE, farm.findViewById(R.id.scoreView).getVisibility());

        farm.findViewById(R.id.againBtn).performClick();
        assertEquals(View.INVISIBLE, farm.findViewById(R.id.farmcameraview).getVisibility());
        assertEquals(View.VISIBLE, farm.findViewById(R.id.farmselectcropview).getVisibility());
        assertEquals(200, shutter.getTag());
        farm.findViewById(R.id.imageButton3).performClick();
        showPhaseThenScene(farm);
        assertEquals(CropData.CropType.paddy, crop().getFarmData().getCurrentCrop());
    }

    @Test
    public void sceneButtonsOpenTheRulesPrizeAndRankTabs() throws Exception {
        signIn("0910010005");
        // Posting a 水稻 score before opening gives the rank data this test waits for. The describe
        // screen later shows 15 for this member.
        call(api -> api.postActivityScoreWithID("1", "水稻"));
        grantCamera();
        FarmActivity farm = openFarm(tapHomeIcon(R.id.icon5, FarmActivity.class));
        waitFor(() -> crop().getActivityRankResult() != null);
        plant(farm, R.id.imageButton2);

        // Each pair maps a scene button to the one tab FarmDescribeActivity must show; scoreLabel
        // opens the rank tab just as boardBtn does. Only the last screen, opened from scoreLabel,
        // is kept for the list, score and text checks.
        int[][] cases = {{R.id.describeBtn, R.id.farmdescribeview}, {R.id.prizeBtn, R.id.farmprizedescribeview},
                {R.id.boardBtn, R.id.farmboardview}, {R.id.scoreLabel, R.id.farmboardview}};
        FarmDescribeActivity describe = null;
        for (int[] c : cases) {
            farm.findViewById(c[0]).performClick();
            Intent intent = shadowOf(farm).getNextStartedActivity();
            describe = Robolectric.buildActivity(FarmDescribeActivity.class, intent).setup().get();
            for (int tab : new int[]{R.id.farmdescribeview, R.id.farmprizedescribeview, R.id.farmboardview}) {
                assertEquals(tab == c[1] ? View.VISIBLE : View.INVISIBLE, describe.findViewById(tab).getVisibility());
            }
        }
        assertTrue(((ListView) describe.findViewById(R.id.listView)).getAdapter().getCount() >= 1);
        assertEquals("15", text(describe, R.id.score));
        assertTrue(text(describe, R.id.describeTextView).contains("50元折價券"));
        describe.findViewById(R.id.back).performClick();
        assertTrue(describe.isFinishing());
    }

    @Test
    public void aScannedActivityCodeClaimsItsCouponOnce() throws Exception {
        signIn("0910010006");
        grantCamera();
        Intent scan = tapHomeIcon(R.id.icon6, ZxingActivity.class);
        // Two rounds with the same code FARM2024. The first claim ends with the success toast. The
        // second hides farmPrizeView and shows a dialog whose positive button closes the claim
        // screen, so a code claims its coupon only once.
        for (int round = 0; round < 2; round++) {
            ZxingActivity zxing = Robolectric.buildActivity(ZxingActivity.class, scan).setup().get();
            Intent scanner = awaitStarted(zxing, CaptureActivity.class);
            // receiveResult hands ZxingActivity a result as if CaptureActivity had returned
            // SCAN_RESULT. ZxingActivity must then start FarmPrizeActivity and finish.
            shadowOf(zxing).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "FARM2024"));
            Intent prize = awaitStarted(zxing, FarmPrizeActivity.class);
            assertTrue(zxing.isFinishing());
            FarmPrizeActivity claim = Robolectric.buildActivity(FarmPrizeActivity.class, prize).setup().get();
            assertEquals("開心農場 50元折價券", text(claim, R.id.itemName));
            if (round == 0) {
                waitFor(() -> "優惠卷領取成功".equals(ShadowToast.getTextOfLatestToast()));
            } else {
                waitFor(() -> claim.findViewById(R.id.farmPrizeView).getVisibility() == View.INVISIBLE);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                assertTrue(claim.isFinishing());
            }
        }
    }
}
