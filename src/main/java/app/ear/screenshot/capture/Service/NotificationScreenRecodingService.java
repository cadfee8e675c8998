/*
 * Builds and posts the ongoing notification for recording, with a custom layout whose three
 * buttons open ScreenRecordingActivity or send the "STOPSCREENRECODINGSERVICE" and
 * "START_VIDEO_RECRDING" broadcasts. getNotification ensures the channel exists, builds the
 * notification and posts it under id 1338. It then returns the id and notification as a pair
 * matching the arguments of Service.startForeground. The layout, notification and manager it
 * produces are kept in public static fields.
 */
package app.ear.screenshot.capture.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.util.Pair;

import app.ear.screenshot.capture.R;
import app.ear.screenshot.capture.ScreenRecordingActivity;

public class NotificationScreenRecodingService {
    /**
     * Differs from the 1337 used by NotificationService, so both notifications can be shown at
     * once without one replacing the other.
     */
    public static final int NOTIFICATION_ID = 1338;
    private static final String NOTIFICATION_CHANNEL_ID = "app.ear.example.jdoe.quickscreenshott";
    private static final String NOTIFICATION_CHANNEL_NAME = "app.ear.example.jdoe.quickscreenshott";
    public static RemoteViews contentView;
    public static Notification notification;
    public static NotificationManager notificationManager;

    public NotificationScreenRecodingService() {

    }

    public static Pair<Integer, Notification> getNotification(Context applicationContext) {
        createNotificationChannel(applicationContext);

        notification = createNotification(applicationContext);

        // Posting under the same id again replaces the notification already shown instead of
        // adding a second one.
        notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);


        return new Pair<>(NOTIFICATION_ID, notification);
    }

    private static void createNotificationChannel(Context applicationContext) {
        // Channels exist only from Android 8.0 (API 26), and older versions ignore the builder's
        // channel id. Low importance posts without sound, and private visibility hides the
        // contents on a secure lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager service = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            service.createNotificationChannel(channel);

        }
    }

    private static Notification createNotification(Context applicationContext) {
        contentView = new RemoteViews(applicationContext.getPackageName(), R.layout.row_notifiactionscreenrecoding_layout);

        Intent openIntent = new Intent(applicationContext, ScreenRecordingActivity.class);

        // If ScreenRecordingActivity is already in its task, activities above it are finished and
        // that instance receives the intent through onNewIntent instead of being recreated.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, 3, openIntent, 0);
        contentView.setOnClickPendingIntent(R.id.img_icon, pendingIntent);


        // Request codes 3, 4 and 5 keep these three PendingIntents separate from one another.
        PendingIntent pendingIntentClose = PendingIntent.getBroadcast(applicationContext, 4, new Intent("STOPSCREENRECODINGSERVICE"), 0);
        contentView.setOnClickPendingIntent(R.id.flashButton, pendingIntentClose);

        PendingIntent videoStarteRecording = PendingIntent.getBroadcast(applicationContext, 5, new Intent("START_VIDEO_RECRDING"), 0);
        contentView.setOnClickPendingIntent(R.id.text_video_recording, videoStarteRecording);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.ic_launcher);

        builder.setContent(contentView);


        return builder.build();
    }
}
