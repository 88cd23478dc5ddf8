package me.rai.dscloud.raifuncom;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;
import me.rai.dscloud.raifuncom.Activity.PushActivity;
import me.rai.dscloud.raifuncom.AdapterData.PushAdapterData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives FCM pushes. Each message is stored in RaiUserData's push list, which PushActivity
 * shows, the launcher badge gets the unread count, and a notification that opens PushActivity is
 * posted. A new token is stored and registered like MainActivity does.
 */
public class RaiFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "push";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RaiUserData mRaiUserData = new RaiUserData(this);

        // Stored in the shape PushAdapterData reads: {title, body, date} for a notification
        // message, otherwise the data payload as sent (title/body, or "data" holding a JSON string
        // with them), plus date as epoch milliseconds in text.
        JSONObject push;
        try {
            if (remoteMessage.getNotification() != null) {
                push = new JSONObject();
                push.put("title", remoteMessage.getNotification().getTitle());
                push.put("body", remoteMessage.getNotification().getBody());
            } else {
                push = new JSONObject(remoteMessage.getData());
            }
            push.put("date", String.valueOf(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The newest message goes first. An unreadable stored list starts over.
        JSONArray pushList = new JSONArray();
        pushList.put(push);
        String pushStr = mRaiUserData.getPush();
        if (!pushStr.equals("")) {
            try {
                JSONArray oldList = new JSONArray(pushStr);
                for (int i = 0; i < oldList.length(); i++) {
                    pushList.put(oldList.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mRaiUserData.setPush(pushList.toString());

        ShortcutBadger.applyCount(this, mRaiUserData.getPushCount());

        // The notification shows the same title and body as the push list row.
        PushAdapterData pushData = new PushAdapterData(push);
        showNotification(pushData.title, pushData.subTitle);
    }

    @Override
    public void onNewToken(String token) {
        RaiUserData mUserData = new RaiUserData(this);
        mUserData.setFCMToken(token);
        // RequestFcm sends only for a logged-in user.
        ApiService mApiService = new ApiService(this);
        mApiService.RequestFcm();
    }

    /**
     * Tapping the notification opens the push list.
     */
    private void showNotification(String title, String body) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(
                new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));

        Intent intent = new Intent(this, PushActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.point)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        manager.notify((int) System.currentTimeMillis(), notification);
    }
}
