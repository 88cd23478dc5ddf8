package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import me.rai.dscloud.raifuncom.Activity.MainActivity;

/** Issue 6, job 7: a config/Android version newer than the app's versionCode (1) shows MainActivity's update dialog. */
public class UpdatePromptJobsTest extends StubServerTest {

    static void publish(int version) {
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
        publish(1);
    }

    @Test
    public void newerVersionShowsUpdateDialogThatOpensTheStore() {
        publish(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        publish(2);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("發現新版本", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        Intent store = shadowOf(main).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("https://store.example/app"), store.getData());
    }
}
