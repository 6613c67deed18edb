/*
 * Tests the app's status notification under Robolectric. HomeActivity, or the boot broadcast,
 * schedules an alarm; firing it sends a broadcast that starts NotificationIntentService with
 * "ACTION_START". The service compares the number of files in the statuses folder with the count
 * stored in NotificationsTable. Each test calls the service's onHandleIntent itself, on the test
 * thread, so notification 105 and the stored count can be checked as soon as it returns.
 */
package com.jalrevel.com.statussaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void alarmFromHomeReachesTheServiceWhichNotifies() throws Exception {
        TestSupport.image("a.png", 10, 10, Color.RED);
        TestSupport.image("b.png", 10, 10, Color.BLUE);
        // Setting up the home screen is what schedules the alarm here; without it, fireAlarm fails
        // its not-null check.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent start = fireAlarm();

        // The service is created but its worker thread is bypassed: onHandleIntent runs
        // synchronously with the very intent the alarm produced.
        Robolectric.buildService(NotificationIntentService.class, start).create().get().onHandleIntent(start);
        Notification notification = shadowOf(notifications).getNotification(105);
        assertNotNull(notification);
        assertEquals(R.drawable.ic_cloud_computing, notification.getSmallIcon().getResId());
        assertEquals(R.layout.notification, notification.contentView.getLayoutId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), TestSupport.resolve(open));
        // The stored count is kept as text and equals the two files written above.
        assertEquals("2", table().getNotiSize());
    }

    @Test
    public void bootSetsTheAlarmUpAgain() {
        // No activity is started in this test, so any pending alarm can only come from the boot
        // receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fireAlarm());
    }

    @Test
    public void laterRunsNotifyOnlyWhenTheFolderGrew() throws Exception {
        TestSupport.image("a.png", 10, 10, Color.RED);
        run();
        notifications.cancelAll();
        // Same single file as before, so the count is unchanged at "1" and nothing is posted; the
        // cancelAll above keeps a notification from the first run from being counted here.
        run();
        assertNull(shadowOf(notifications).getNotification(105));
        assertEquals("1", table().getNotiSize());

        TestSupport.image("b.png", 10, 10, Color.BLUE);
        run();
        assertNotNull(shadowOf(notifications).getNotification(105));
        assertEquals("2", table().getNotiSize());

        notifications.cancelAll();
        // A stored count above the folder's two files: the run posts nothing but lowers the stored
        // value to 2, and the following run, with equal counts, also posts nothing.
        table().updateNotifications("150");
        run();
        assertNull(shadowOf(notifications).getNotification(105));
        assertEquals("2", table().getNotiSize());
        run();
        assertNull(shadowOf(notifications).getNotification(105));

        for (File file : TestSupport.statuses().listFiles()) {
            file.delete();
        }
        // With the folder gone, the run leaves the stored count as it was instead of storing zero.
        TestSupport.statuses().delete();
        run();
        assertEquals("2", table().getNotiSize());
    }

    @Test
    public void firstRunWithoutTheFolderStoresAndPostsNothing() {
        run();
        assertNull(shadowOf(notifications).getNotification(105));
        assertEquals(0, table().getNotiCounter());
    }

    /** Sends the scheduled alarm and returns the service start that its broadcast made. */
    private Intent fireAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // PendingIntent.send throws a checked exception, wrapped here so callers need not declare
        // it.
        try {
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The alarm's broadcast only reaches its receiver, which starts the service, once the main
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationIntentService.class.getName(), start.getComponent().getClassName());
        assertEquals("ACTION_START", start.getAction());
        return start;
    }

    private void run() {
        Intent start = NotificationIntentService.createIntentStartNotificationService(app);
        Robolectric.buildService(NotificationIntentService.class, start).create().get().onHandleIntent(start);
    }

    private NotificationsTable table() {
        NotificationsTable table = new NotificationsTable(app, "tonclem_saver.sqlite", null, 1);
        // Runs the create statement first so the reads below have a table even when the service
        // stored nothing.
        table.queryData(NotificationsTable.CREATE_NOTI_TABLE);
        return table;
    }
}
