/*
 * Checks the message centre and the local push list against the stub server and Robolectric's
 * notification shadows. row lays a RecyclerView out so that its view holders exist, and
 * serverMessages reads the system messages straight from the server, so taps in the app can be
 * confirmed on the server side. The first test goes from MainActivity's push button to
 * MessageCenterActivity. The second feeds RemoteMessages to RaiFirebaseMessagingService and opens
 * PushActivity from the notification it posted.
 */
package me.rai.dscloud.raifuncom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.carlos.notificatoinbutton.library.NotificationButton;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import me.rai.dscloud.raifuncom.Activity.MainActivity;
import me.rai.dscloud.raifuncom.Activity.MessageCenterActivity;
import me.rai.dscloud.raifuncom.Activity.PushActivity;
import me.rai.dscloud.raifuncom.ConstraintLayout.MessageCenterView;

/** Message centre (from SettingView's push button, with its unread badge) and the local push list (from a push's notification). */
public class MessageJobsTest extends StubServerTest {

    /**
     * Without a measure and layout pass the RecyclerView binds no rows, and
     * findViewHolderForAdapterPosition returns null.
     */
    static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        rv.measure(1080, 1920);
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /**
     * Reads the server's system-type messages directly, not through the app, so assertions see the
     * server's state.
     */
    static JSONArray serverMessages() throws Exception {
        return call(api -> api.getNotificationMessage("系統通知")).getJSONArray("data");
    }

    @Test
    public void messageCentreShowsTypesMarksReadAndDeletes() throws Exception {
        signIn("0909000901"); // the server greets a new member with a 系統通知 message
        call(api -> api.getCouponWithActivityID("FARM2024")); // and a second one for the coupon

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationButton pushBtn = main.findViewById(R.id.push_btn);
        TextView badge = (TextView) pushBtn.getChildAt(0);
        // The badge is the button's first child. Its text must reach 2, one for each message
        // created above.
        waitFor(() -> "2".contentEquals(badge.getText()));

        pushBtn.performClick();
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class,
                started(main, MessageCenterActivity.class)).setup().get();
        MessageCenterView view = centre.findViewById(R.id.messageCenterView);
        // Waits until the list holds both system messages, since they load asynchronously.
        waitFor(() -> view.getAdapter().getItemCount() == 2);
        // Three type buttons, the second of them for orders. The system type is the one selected
        // when the screen opens.
        assertEquals(3, view.getBtnArr().size());
        assertEquals("訂單通知", view.getBtnArr().get(1).getText().toString());
        assertEquals("系統通知", view.getSelect().getType());
        RecyclerView list = view.findViewById(R.id.mRecyclerView);
        // Row 0 is the coupon message, the later of the two.
        assertEquals("優惠券領取成功", ((TextView) row(list, 0).itemView.findViewById(R.id.titleTextView)).getText().toString());

        // A tap marks the newest message read on the server.
        row(list, 0).itemView.performClick();
        // The waitFor condition cannot throw checked exceptions, so the server call's exception is
        // rethrown unchecked.
        waitFor(() -> { try { return serverMessages().getJSONObject(0).getInt("is_read") == 1; } catch (Exception e) { throw new RuntimeException(e); } });

        // A long press deletes the other one, on the server and in the list.
        row(list, 1).itemView.performLongClick();
        // The list shrinks at once, while the deletion on the server is waited for.
        assertEquals(1, view.getAdapter().getItemCount());
        waitFor(() -> { try { return serverMessages().length() == 1; } catch (Exception e) { throw new RuntimeException(e); } });
        assertEquals("優惠券領取成功", serverMessages().getJSONObject(0).getString("title"));

        // Another type in the grid shows only its own messages: none here.
        view.getBtnArr().get(1).performClick();
        waitFor(() -> view.getAdapter().getItemCount() == 0);
        assertEquals("訂單通知", view.getSelect().getType());
    }

    @Test
    public void pushIsStoredShownFromItsNotificationAndMarkedRead() {
        // buildService(...).create() runs only the service's onCreate, which is enough to call its
        // callbacks directly.
        RaiFirebaseMessagingService service = Robolectric.buildService(RaiFirebaseMessagingService.class).create().get();
        // Two message shapes: title and body as top-level data keys, and a JSON string under data.
        // Both must count toward the two stored pushes.
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("title", "到貨通知").addData("body", "商品已到貨").build());
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("data", "{\"title\":\"活動通知\",\"body\":\"週末特賣\"}").build());
        RaiUserData user = new RaiUserData(context());
        assertEquals(2, user.getPushCount());

        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Picks the second push's notification by its title. get() throws if that notification was
        // never posted.
        Notification latest = shadowOf(nm).getAllNotifications().stream()
                .filter(n -> "活動通知".contentEquals(shadowOf(n).getContentTitle())).findFirst().get();
        // getSavedIntent gives the Intent wrapped in the PendingIntent, so PushActivity is built
        // exactly as the tap would open it.
        Intent tap = shadowOf(latest.contentIntent).getSavedIntent();
        PushActivity push = Robolectric.buildActivity(PushActivity.class, tap).setup().get();
        RecyclerView list = push.findViewById(R.id.rv_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows run newest first: row 0 is the second push and row 1 the first.
        assertEquals("活動通知", ((TextView) row(list, 0).itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("商品已到貨", ((TextView) row(list, 1).itemView.findViewById(R.id.gpstext)).getText().toString());

        row(list, 1).itemView.performClick();
        // Tapping a push row lowers the stored count from 2 to 1.
        assertEquals(1, user.getPushCount());

        service.onNewToken("fcm-token-9");
        // onNewToken must store the new token where RaiUserData reads it back.
        assertEquals("fcm-token-9", user.getFCMToken());
    }
}
