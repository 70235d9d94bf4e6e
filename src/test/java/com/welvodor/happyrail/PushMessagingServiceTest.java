/*
 * Checks that delivered pushes raise notifications, are kept for the page's message box and open
 * the right page when tapped. deliver starts the service once per push, and the test then reads
 * the notification manager's shadow. It starts MainActivity from the depart notification's tap
 * intent, then starts a fresh MainActivity, asks the bridge for the message box and reads the
 * first event sent back. Last, it clears the notifications through AndroidUtils.
 */
package com.welvodor.happyrail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welvodor.happyrail.push.PushMessagingService;
import com.welvodor.happyrail.utils.AndroidUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushMessagingServiceTest extends AppTestBase {
    /**
     * Reads data as name, value pairs and puts each pair as a string extra on the start intent; an
     * odd count of strings throws at data[i + 1].
     */
    private static void deliver(String... data) {
        Intent push = new Intent();
        for (int i = 0; i < data.length; i += 2) {
            push.putExtra(data[i], data[i + 1]);
        }
        // create() followed by startCommand with flags 0 and start id 1 runs the service's start
        // path once, so each call delivers exactly one push before it returns.
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void pushesAreNotifiedAndKeptForTheMessageBox() throws Exception {
        deliver("type", "buy", "message", "주문 완료", "url", "order/9", "mall_code", "M01",
                "mall_name", "서울역점", "product_info", "도시락");
        deliver("type", "event", "message", "할인", "url", "event/3");
        deliver("type", "depart", "message", "출발 15분", "url", "trip/1");
        deliver("type", "unknown", "message", "무시");

        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Four pushes leave two notifications, those with ids 12345 and 123456 read below.
        assertEquals(2, notifications.size());
        Notification buy = notifications.getNotification(12345);
        assertEquals("order/9", shadowOf(buy.contentIntent).getSavedIntent().getStringExtra("KEY_URL"));
        Notification depart = notifications.getNotification(123456);
        Intent tapped = shadowOf(depart.contentIntent).getSavedIntent();
        assertEquals("http://www.shop.example/trip/1", page(startMain(tapped)).getLastLoadedUrl());

        MainActivity activity = startMain(new Intent());
        bridge(activity).getMessageBox();
        // The detail groups the kept pushes by type into buyList, eventList and departList, and
        // each entry keeps the fields its push came with.
        JSONObject box = events(activity).get(0).getJSONObject("detail");
        JSONObject order = box.getJSONArray("buyList").getJSONObject(0);
        assertEquals("buy", order.getString("pushType"));
        assertEquals("서울역점", order.getString("mall_name"));
        assertEquals("event/3", box.getJSONArray("eventList").getJSONObject(0).getString("url"));
        assertEquals("출발 15분", box.getJSONArray("departList").getJSONObject(0).getString("message"));
        assertEquals(1, box.getJSONArray("departList").length());

        // Both notifications go, not only the buy one, so the count drops to 0.
        AndroidUtils.cancelMvcNotification(app);
        assertNull(notifications.getNotification(12345));
        assertEquals(0, notifications.size());
    }
}
