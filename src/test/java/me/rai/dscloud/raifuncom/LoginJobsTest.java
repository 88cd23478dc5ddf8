/*
 * Sign-in tests driven through WelcomeActivity, LoginActivity and LoginByCommunityActivity against
 * the stub server. One-time codes are read back with server.otp, the LINE app's reply is handed in
 * with receiveResult, and the Facebook Graph step is replaced by setting LoginActivity's private
 * fields and calling its ApiService. The helpers read started screens from the application's
 * single list (next), tap with settling on both sides (press), and read the latest dialog's
 * message. Sign-in state lives in RaiUserData, so tests check it with new instances rather than a
 * screen's own copy.
 */
package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import me.rai.dscloud.raifuncom.Activity.LoginActivity;
import me.rai.dscloud.raifuncom.Activity.LoginByCommunityActivity;
import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.WelcomeActivity;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import me.rai.dscloud.raifuncom.RaiTools.SecuritySharedPreference;

/** Launch with token refresh, sign-in by phone, sign-in with LINE or Facebook. */
public class LoginJobsTest extends StubServerTest {
    /** The next screen started (Robolectric keeps one list for all activities), once it is started. */
    static Intent next() {
        // A one-element array lets the lambda hand the intent back out.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Each getNextStartedActivity removes one intent, so the loop drains the queue;
            // permission requests are dropped for good, and the first other intent ends the wait.
            // An empty queue returns false, and waitFor polls again.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // MainActivity's own permission requests are not screens of these jobs.
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) { found[0] = i; return true; }
            }
            return false;
        });
        return found[0];
    }

    /** On a device the Facebook SDK starts itself through its init provider; Robolectric starts no providers. */
    static void startFacebookSdk() {
        // The guard makes a second call do nothing once the SDK is initialized.
        if (!FacebookSdk.isInitialized()) Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    static void tap(Activity a, int id) {
        press(a.findViewById(id));
    }

    /**
     * A user's tap on a settled screen (pending layout and selection callbacks have run). RaiUtils
     * drops a second tap within a second; a test's taps are a user's separate taps.
     */
    static void press(View v) {
        // Settling before and after the tap means the click lands on a finished layout and its
        // replies are handled before the test reads the screen.
        waitFor(() -> true);
        tap(v);
        waitFor(() -> true);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String dialogMessage() {
        // Gives null until any dialog has been shown; tests reset ShadowAlertDialog so a stale
        // message cannot pass.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The settings tab's login button opens LoginActivity, as the member does. */
    static LoginActivity openLogin(MainActivity main) {
        // LoginActivity uses the Facebook SDK, so the SDK is started before the screen is built.
        startFacebookSdk();
        tap(main, R.id.loginbtn);
        Intent intent = next();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launchRefreshesTheTokenOnlyWhenDue() throws Exception {
        // signIn leaves a fresh token, so the first launch must keep it unchanged.
        RaiUserData user = signIn("0955000101");
        String fresh = user.getToken();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        next();
        assertEquals(fresh, user.getToken());

        String oldRefresh = user.getRefreshToken();
        // The token time is written into the same store RaiUserData reads, 31 days back (31 ×
        // 86,400,000 ms = 2,678,400,000 ms), which makes the next launch refresh both tokens.
        new SecuritySharedPreference(context(), "RaiUserData", Context.MODE_PRIVATE).edit()
                .putLong("tokentime", System.currentTimeMillis() - 31L * 86400000L).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertNotEquals(fresh, user.getToken());
        assertNotEquals(oldRefresh, user.getRefreshToken());
        // The server accepts the new token, and the stored time is now recent enough that
        // updateTokenTime reports false.
        assertTrue(call(api -> api.Me()).has("data"));
        assertEquals(false, user.updateTokenTime());
    }

    @Test
    public void phoneSignInWithOtpReturnsToSettings() throws Exception {
        // The controller is kept so MainActivity can be paused while the login screen is up and
        // resumed afterwards, as on a device.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = openLogin(mc.get());
        mc.pause();
        type(login, R.id.phonenumber_text, "0955000102");
        ((CountryCodePicker) login.findViewById(R.id.country_code_picker)).setCountryForPhoneCode(81); // the requests use 886 all the same
        tap(login, R.id.otp_btn);
        // The stub server issues the code asynchronously, so the test waits until it has one for
        // this number.
        waitFor(() -> server.otp("0955000102") != null);
        type(login, R.id.codeText, server.otp("0955000102"));
        tap(login, R.id.sendBtn);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("setting", shadowOf(login).getResultIntent().getStringExtra("reload"));
        RaiUserData user = new RaiUserData(context());
        assertTrue(user.isLogin());
        // The number is stored in international form: the leading 0 of 0955000102 is replaced by
        // +886.
        assertEquals("+886955000102", user.getUserPhoneNumber());

        mc.resume();
        // Resuming makes the settings tab show the number masked in the middle.
        waitFor(() -> ((android.widget.TextView) mc.get().findViewById(R.id.phone)).getText().toString().contains("955****02"));
    }

    @Test
    public void phoneSignInRefusesWrongPhoneEmptyAndWrongCode() {
        LoginActivity login = openLogin(main());
        // A four-digit number is refused locally with a format dialog before any code is asked
        // for.
        type(login, R.id.phonenumber_text, "0123");
        tap(login, R.id.sendBtn);
        assertEquals("輸入格式錯誤", dialogMessage());

        type(login, R.id.phonenumber_text, "0955000103");
        tap(login, R.id.otp_btn);
        waitFor(() -> server.otp("0955000103") != null);
        String code = server.otp("0955000103");
        // Two wrong codes are tried: an empty one, and a six-digit one that can never equal the
        // real code (222222 is used when the code is 111111).
        for (String wrong : new String[]{"", code.equals("111111") ? "222222" : "111111"}) {
            // Reset so each attempt waits for its own dialog rather than the previous one.
            ShadowAlertDialog.reset();
            type(login, R.id.codeText, wrong);
            tap(login, R.id.sendBtn);
            waitFor(() -> dialogMessage() != null);
            assertEquals("驗證碼錯誤", dialogMessage());
        }
        // A second code request this soon is refused with a toast, and the member stays signed
        // out.
        tap(login, R.id.otp_btn);
        assertEquals("請稍後再試", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(false, login.isFinishing());
        assertEquals(false, new RaiUserData(context()).isLogin());
    }

    @Test
    public void lineSignInLinksAPhoneThenSignsInDirectly() throws Exception {
        LoginActivity login = openLogin(main());
        ActivityController<LoginByCommunityActivity> communityScreen = lineLogin(login, "line-user-5");
        LoginByCommunityActivity community = communityScreen.get();
        assertEquals("line", community.getIntent().getStringExtra("provider"));

        type(community, R.id.phonenumber_text, "0955000104");
        tap(community, R.id.otp_btn);
        waitFor(() -> server.otp("0955000104") != null);
        type(community, R.id.codeText, server.otp("0955000104"));
        tap(community, R.id.sendBtn);
        waitFor(community::isFinishing);
        assertEquals("setting", shadowOf(community).getResultIntent().getStringExtra("reload"));
        // The platform does not pass results between Robolectric activities, so the community
        // screen's result is handed to LoginActivity by hand; LoginActivity then finishes with the
        // same reload extra.
        shadowOf(login).receiveResult(community.getIntent(), shadowOf(community).getResultCode(), shadowOf(community).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals("setting", shadowOf(login).getResultIntent().getStringExtra("reload"));
        // Once closed, the screen's once-a-second refresh is no longer queued.
        communityScreen.pause().stop().destroy();
        // The screen's handler and runnable are private and read by reflection to check that no
        // callback is still queued after destroy.
        Field handler = LoginByCommunityActivity.class.getDeclaredField("handler"), tick = LoginByCommunityActivity.class.getDeclaredField("runnable");
        handler.setAccessible(true);
        tick.setAccessible(true);
        assertFalse(((Handler) handler.get(community)).hasCallbacks((Runnable) tick.get(community)));

        // Signed out, the same LINE account now signs in without the phone step.
        new RaiUserData(context()).logOut();
        LoginActivity again = openLogin(main());
        tap(again, R.id.lineLoginBtn);
        Intent lineIntent = next();
        shadowOf(again).receiveResult(lineIntent, Activity.RESULT_OK,
                new Intent().putExtra("response_code", "SUCCESS").putExtra("access_token", "line-user-5"));
        waitFor(again::isFinishing);
        assertEquals("setting", shadowOf(again).getResultIntent().getStringExtra("reload"));
        assertTrue(new RaiUserData(context()).isLogin());
    }

    /** The LINE button's login intent answered by the LINE app with SUCCESS; an unlinked account goes on to LoginByCommunityActivity. */
    static ActivityController<LoginByCommunityActivity> lineLogin(LoginActivity login, String lineToken) {
        tap(login, R.id.lineLoginBtn);
        Intent lineIntent = next();
        // The LINE SDK's login action is checked before its reply is faked with response_code
        // SUCCESS and the given token.
        assertEquals("com.linecorp.linesdk.auth.LOGIN", lineIntent.getAction());
        shadowOf(login).receiveResult(lineIntent, Activity.RESULT_OK,
                new Intent().putExtra("response_code", "SUCCESS").putExtra("access_token", lineToken));
        Intent next = next();
        assertEquals(LoginByCommunityActivity.class.getName(), next.getComponent().getClassName());
        // An unlinked account is sent on with the LINE token as the "token" extra.
        assertEquals(lineToken, next.getStringExtra("token"));
        return Robolectric.buildActivity(LoginByCommunityActivity.class, next).setup();
    }

    /**
     * The real Facebook SDK needs a registered Facebook app and its Graph server, so its login
     * cannot run here; the test does what LoginActivity's Graph callback does on HTTP 200 (keep
     * provider and token, call CheckFacebook) and the screen's own reply handling takes over.
     */
    @Test
    public void facebookSignInOfAnUnlinkedAccountGoesToTheLinkScreen() throws Exception {
        LoginActivity login = openLogin(main());
        // These are the two fields the Graph callback would set, written by reflection.
        for (String[] f : new String[][]{{"mProvider", "facebook"}, {"mToken", "fb-user-5"}}) {
            Field field = LoginActivity.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.set(login, f[1]);
        }
        Field api = LoginActivity.class.getDeclaredField("mApiService");
        api.setAccessible(true);
        ((ApiService) api.get(login)).CheckFacebook("fb-user-5");
        Intent next = next();
        assertEquals(LoginByCommunityActivity.class.getName(), next.getComponent().getClassName());
        // The provider and token set above must be passed to the linking screen.
        assertEquals("facebook", next.getStringExtra("provider"));
        assertEquals("fb-user-5", next.getStringExtra("token"));
    }
}
