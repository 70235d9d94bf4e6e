/*
 * Turns each incoming Firebase message into a stored message-box row and a notification.
 * onMessageReceived reads the data map's type, builds the matching push object with a fresh id and
 * timestamp, writes it to the default Realm, then calls showNotification. showNotification ensures
 * the channel exists, wraps a MainActivity launch carrying the url in a PendingIntent and posts
 * it.
 */
package com.welvodor.happyrail.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welvodor.happyrail.MainActivity;
import com.welvodor.happyrail.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmObject;

/**
 * Keeps each buy, event and depart push for the message box and shows it as a notification, under
 * the ids that AndroidUtils.cancelMvcNotification cancels. Tapping it opens the push's url.
 */
public class PushMessagingService extends FirebaseMessagingService {
    static final String TAG = "PushMessagingService";
    static final String CHANNEL_ID = "push";
    /**
     * Buy notifications share one id and event and depart ones share the other, so a newer
     * notification of the same group replaces the one shown.
     */
    public static final int BUY_NOTIFICATION_ID = 12345;
    public static final int NOTIFICATION_ID = 123456;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final Map<String, String> data = remoteMessage.getData();
        final String type = data.get("type");
        final String id = UUID.randomUUID().toString();
        final String createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Log.d(TAG, "push type=" + type);

        final RealmObject push;
        if ("buy".equals(type)) {
            push = new BuyPushObject(id, data.get("message"), data.get("url"), data.get("mall_code"),
                    data.get("mall_name"), data.get("product_info"), createdAt);
        } else if ("event".equals(type)) {
            push = new EventPushObject(id, data.get("message"), data.get("url"), createdAt);
        } else if ("depart".equals(type)) {
            push = new DepartPushObject(id, data.get("message"), createdAt);
        } else {
            // A missing or unknown type stops here: nothing is stored and no notification appears.
            return;
        }
        // executeTransaction runs on this thread and commits before the notification is posted, so
        // the row exists before the user can tap it.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealm(push));

        showNotification("buy".equals(type) ? BUY_NOTIFICATION_ID : NOTIFICATION_ID, data.get("message"), data.get("url"));
    }

    private void showNotification(int notificationId, String message, String url) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O; creating one again with the same id adds no
            // second channel, so repeating it per push leaves one.
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "알림", NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP removes
        // activities above an existing MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_URL", url);
        // The request code is the notification id, giving one PendingIntent per group.
        // FLAG_UPDATE_CURRENT overwrites its extras so a tap opens the latest push's url, and
        // FLAG_IMMUTABLE is required when targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        manager.notify(notificationId, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
