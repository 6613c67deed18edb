/*
 * Counts the files in the statuses folder on external storage and posts a notification when that
 * count grows past the number kept in a one-row SQLite table. onHandleIntent acts only on the
 * start action from createIntentStartNotificationService; any other action, the delete action
 * included, does nothing but release the wake lock. On the first run, with an empty table, the
 * current count is inserted and a notification shown. Later runs read the stored count, compare it
 * with the folder, and update it. The finally block always hands the intent back to
 * WakefulBroadcastReceiver, so the wake lock held for this start is released even when an
 * exception escapes.
 */
package com.jalrevel.com.statussaver;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import java.io.File;

public class NotificationIntentService extends IntentService {

    /**
     * These strings both build the intents below and are matched against in onHandleIntent, so the
     * two uses must stay the same.
     */
    private static final String ACTION_START = "ACTION_START";
    private static final String ACTION_DELETE = "ACTION_DELETE";
    /**
     * A new helper is made on each start run and closed at its end.
     */
    private NotificationsTable notificationsTable;

    public NotificationIntentService() {
        // IntentService uses this name for its worker thread.
        super(NotificationIntentService.class.getSimpleName());
    }

    public static Intent createIntentStartNotificationService(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_START);
        return intent;
    }

    /**
     * Its action matches no branch in onHandleIntent, so delivering it only releases the wake
     * lock.
     */
    public static Intent createIntentDeleteNotification(Context context) {
        Intent intent = new Intent(context, NotificationIntentService.class);
        intent.setAction(ACTION_DELETE);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String action = intent.getAction();
            if (ACTION_START.equals(action)) {

                File mpath = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses/");

                // null when the folder is absent or cannot be listed; such a run changes nothing.
                File[] fileList = mpath.listFiles();


                // The helper's onCreate is empty, so the table is made by the next statement
                // rather than when the file is created.
                notificationsTable = new NotificationsTable(NotificationIntentService.this,
                        "tonclem_saver.sqlite", null, 1);

                // IF NOT EXISTS makes this harmless on every run after the first.
                notificationsTable.queryData(NotificationsTable.CREATE_NOTI_TABLE);

                // Zero rows means nothing has been stored yet, so this is the first run.
                if (notificationsTable.getNotiCounter() == 0) {

                    if (fileList != null) {
                        // Only the total file count is stored, for comparison on later runs
                        notificationsTable.addNotiSize(String.valueOf(fileList.length));
                        showNotification();
                    }

                } else if (fileList != null) {

                    // The count is kept as text in row 1. Text that is not a number makes parseInt
                    // throw, and the exception leaves through the finally block.
                    String storedSize = notificationsTable.getNotiSize();

                    int dbStatSize = Integer.parseInt(storedSize);

                    Log.d(NotificationIntentService.this.getClass().getSimpleName(), "DB SIZE --" +
                            dbStatSize + " File Size --" + fileList.length);


                    // Once the stored count passes 100 it is reset to the folder's count, so files
                    // that are already there do not count as new on the next run. The comparison
                    // below still uses dbStatSize, the value read before the reset.
                    if (dbStatSize > 100) {

                        notificationsTable.updateNotifications(String.valueOf(fileList.length));

                    }
                    // Example: stored 12, folder 15, so 15 is stored and a notification shown.
                    // With folder 10 after deletions nothing happens and 12 stays, so no
                    // notification comes until the folder holds more than 12 files again.
                    if (fileList.length > dbStatSize) {
                        // More files than stored means a new status was added
                        notificationsTable.updateNotifications(String.valueOf(fileList.length));

                        showNotification();
                    }

                }
                notificationsTable.close();

            }
        } finally {
            // The finally block makes this run even if the database work throws.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }


    }

    /**
     * The fixed id 105 makes each new notification replace the previous one instead of adding
     * another.
     */
    private void showNotification() {

        int notificationId = 105;


        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // This is an implicit intent, so it opens whichever activity declares this action string
        // in an intent filter.
        Intent notificationIntent = new Intent("android.intent.action.HomeActivity");


        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 105 before this
        // one is made.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                notificationId, notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
        // One custom layout serves as both the collapsed and the expanded content. Auto-cancel
        // removes the notification when it is tapped.
        mBuilder.setCustomBigContentView(contentView)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_cloud_computing)
                .setWhen(System.currentTimeMillis())
                .setContent(contentView)
                .setSound(soundUri).setAutoCancel(true);


        notificationManager.notify(notificationId, mBuilder.build());

    }

}
