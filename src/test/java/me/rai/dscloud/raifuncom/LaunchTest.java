/*
 * Launch path check: WelcomeActivity is built and waited on until it starts a screen, which must
 * be MainActivity. MainActivity is then built from that same intent, and its bottom button and
 * three tab views must exist with the home tab visible. The printed line names the concrete class
 * behind each tab.
 */
package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.WelcomeActivity;

/** The launcher starts the app: WelcomeActivity reaches MainActivity with its bottom bar and tabs built. Also the README's start command. */
public class LaunchTest extends StubServerTest {
    @Test
    public void launcherReachesMainActivity() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // WelcomeActivity starts its next screen later, so the test polls; peek leaves the intent
        // queued for getNextStartedActivity.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Each id must resolve in the layout MainActivity built.
        for (int id : new int[]{R.id.main_btn, R.id.menu1, R.id.menu5, R.id.menu4}) assertNotNull(main.findViewById(id));
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu1).getVisibility());
        System.out.println("Reached " + main.getClass().getSimpleName() + ": home tab "
                + main.findViewById(R.id.menu1).getClass().getSimpleName() + ", mall tab "
                + main.findViewById(R.id.menu5).getClass().getSimpleName() + ", settings tab "
                + main.findViewById(R.id.menu4).getClass().getSimpleName());
    }
}
