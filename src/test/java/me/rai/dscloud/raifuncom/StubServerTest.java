package me.rai.dscloud.raifuncom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import me.rai.dscloud.raifuncom.RaiBanner.RaiAdBanner;
import me.rai.dscloud.raifuncom.RaiBanner.RaiUtils;
import stubserver.StubServer;

/**
 * Base of the job tests: the app runs under Robolectric against the stub server on 127.0.0.1,
 * reached through ApiService.SERVER_URL as the app itself is pointed at its backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    protected static StubServer server;

    @Before
    public void pointAppAtStubServer() {
        if (server == null) server = StubServer.start(0);
        ApiService.SERVER_URL = server.url();
        // An installed app is always signed; Robolectric's package has no signature until given one.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName())
                .signatures = new android.content.pm.Signature[]{new android.content.pm.Signature(new byte[]{1})};
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { opened.add(a); }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
    }

    private final List<Activity> opened = new ArrayList<>();

    /**
     * A screen's replies and banner timers outlive the test on their own threads; they are let land
     * here, and the banners stopped, so none reaches the next test's environment. Their windows are
     * then closed, so no late layout of an old screen runs in the next test's set-up.
     */
    @After
    public void letLateRepliesLand() {
        for (Activity a : opened) closeBanners(a.getWindow().getDecorView());
        waitFor(() -> server.quietFor(300));
        for (Activity a : opened) {
            if (a.getWindow().getDecorView().getParent() != null) a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
        }
    }

    private static void closeBanners(View v) {
        if (v instanceof RaiAdBanner) ((RaiAdBanner) v).close();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) closeBanners(((ViewGroup) v).getChildAt(i));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** ApiService answers on its own thread and screens post back to the main looper: run both until cond holds. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's separate tap: RaiUtils drops a tap within a second of the last one, so its clock is cleared first. */
    protected static void tap(View v) {
        try {
            java.lang.reflect.Field last = RaiUtils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        v.performClick();
    }

    /** The next started screen of the given class (the app's own replies may start others meanwhile). */
    protected static Intent started(Activity from, Class<?> screen) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        throw new AssertionError("not started: " + screen.getSimpleName());
    }

    /** Calls one ApiService method with a delegate and returns its reply; a failure becomes the JSON {"fail": msg}. */
    protected static JSONObject call(java.util.function.Consumer<ApiService> request) {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        ApiService api = new ApiService(context());
        api.delegate = new ServiceDelegate() {
            @Override public void ServiceDelegateSendData(JSONObject obj) { reply.set(obj); }
            @Override public void ServiceDelegateSendDataFail(String msg, APIName type) {
                try { reply.set(new JSONObject().put("fail", msg)); } catch (Exception e) { throw new RuntimeException(e); }
            }
        };
        request.accept(api);
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    /** Signs a member in by phone through the app's own OTP and register calls, storing the tokens as LoginActivity does. */
    protected static RaiUserData signIn(String phone) throws Exception {
        call(api -> api.LogInOtp("886", phone));
        String code = server.otp(phone);
        JSONObject tokens = call(api -> api.Register(phone, "886", code));
        RaiUserData user = new RaiUserData(context());
        user.setPhone("886", phone);
        user.setToken(tokens.getString("access_token"));
        user.setRefreshToken(tokens.getString("refresh_token"));
        return user;
    }
}
