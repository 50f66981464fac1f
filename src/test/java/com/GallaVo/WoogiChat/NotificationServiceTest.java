/*
 * Runs NotificationService by hand against a LoopbackServer, first with RootActivity stopped and
 * then with it resumed. It checks the shared UserInfomation preferences, the posted notifications
 * and the Unity replies.
 */
package com.GallaVo.WoogiChat;

import static com.GallaVo.WoogiChat.UnityMessages.replies;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.*;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pre = app.getSharedPreferences("UserInfomation", Context.MODE_PRIVATE);

    /** Lets poll intervals pass until the server hears a poll, or for five seconds. */
    private Map<String, String> nextPoll(LoopbackServer server) throws Exception {
        // Each try advances Robolectric's clock by the one-minute poll interval, then waits 100 ms
        // of real time for the poll thread's request; fifty tries give five seconds.
        Map<String, String> form = null;
        for (int i = 0; i < 50 && form == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            form = server.nextForm(100);
        }
        return form;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void chatDataIsNotifiedOnlyWhileStoppedAndSentToUnityOnceUntilTheServiceStops() throws Exception {
        // A static field, which outlives a test's application.
        RootActivity.mNotificationManager = null;
        try (LoopbackServer server = new LoopbackServer("new message")) {
            // The activity is stopped before the service starts, so isRunning is false and the
            // first reply is notified.
            ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup().pause().stop();
            RootActivity activity = controller.get();
            activity.StartNotificationService(server.url(), "user-1", "7", "key-1", "Chat");
            // Robolectric records the start but doesn't run the service, so the test builds it
            // from the recorded intent and gives it one start command.
            ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            // The first poll is posted without delay, so it arrives without advancing the clock.
            assertEquals(Map.of("user_id", "user-1", "app_version", "7", "app_key", "key-1"), server.nextForm(5000));
            // The notification is posted from the poll thread, so the test waits up to five
            // seconds for it.
            for (int i = 0; i < 500 && notifications().isEmpty(); i++)
                Thread.sleep(10);
            assertEquals("Chat", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
            assertEquals("new message", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
            assertEquals("new message", shadowOf(notifications().get(0).contentIntent).getSavedIntent().getStringExtra("ChatData"));
            activity.GetNotificationData();
            // The second call must send nothing more, and the calls leave no notification showing.
            activity.GetNotificationData();
            assertEquals(List.of("new message"), replies("ReceivedNofityData"));
            assertTrue(notifications().isEmpty());

            // Now isRunning is true, so later replies are stored but not notified.
            controller.start().resume();
            // A poll comes only after the one before it was handled.
            assertNotNull(nextPoll(server));
            assertNotNull(nextPoll(server));
            assertEquals("new message", pre.getString("chat_data", ""));
            assertTrue(notifications().isEmpty());

            activity.StopNotificationService();
            assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            service.destroy();
            // With its thread quit, no poll arrives during another five seconds of intervals.
            assertNull(nextPoll(server));
        }
    }

    @Test
    public void anEmptyUserIdStoresNothingButStartsTheService() {
        Robolectric.buildActivity(RootActivity.class).setup().get().StartNotificationService("http://127.0.0.1:9/", "", "7", "key-1", "Chat");
        assertFalse(pre.contains("server_ip") || pre.contains("user_id"));
        assertNotNull(shadowOf(app).getNextStartedService());
    }
}
