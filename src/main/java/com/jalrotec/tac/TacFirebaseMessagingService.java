package com.jalrotec.tac;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

/**
 * Custom implementation for the FirebaseMessagingService
 */
public class TacFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    /**
     * Called when messages is received.
     *
     * @param remoteMessage Object representing the message received from Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The text is the notification's body, or the "message" of a data-only message.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String text = notification != null ? notification.getBody() : remoteMessage.getData().get("message");
        sendNotification(this, text, remoteMessage.getData().get("groupChannelUrl"));
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * This method am is used to determine if the app is currently in the forground or out of it
     *
     * @return (boolean): true=> App is in forground, false =>App is running in the background
     */

    private boolean applicationInForeground() {

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        boolean isActivityFound = false;

        if (runningProcesses.get(0).processName
                .equalsIgnoreCase(getPackageName())) {
            isActivityFound = true;
        }

        return isActivityFound;
    }

    /**
     * This method is used to show the app dialog on screen.
     *
     * @param context Context object that is being used to show dialog
     * @param msg     Message body that is being displayed to user
     */

    public void showAlertDialog(Context context, String msg) {

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Targets the top activity of the first running task, passing the text in the "msg" extra.
        ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;

        Intent intent = new Intent();
        intent.setComponent(cn);
        // A service has no task of its own to start the activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", msg);
        startActivity(intent);

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param context     Context that is used to send the intent to main activity from notification
     * @param messageBody FCM message
     */
    public static void sendNotification(Context context, String messageBody, String groupChannelUrl) {
        // messageBody becomes the visible text; groupChannelUrl reaches MainActivity as the
        // "groupChannelUrl" extra. CLEAR_TOP finishes any activities above an existing
        // MainActivity.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("groupChannelUrl", groupChannelUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, replacing
        // its extras, so a tap always delivers the latest groupChannelUrl. Android 12 and later
        // require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Create an Android Notification Channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = "My Notifications";
            String channelDescription = "Channel description";
            int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
            boolean channelEnableVibrate = true;

            // Initializes NotificationChannel.
            NotificationChannel notificationChannel =
                    new NotificationChannel("my_channel_id_01", channelName, channelImportance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.setShowBadge(true);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // Pattern: wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(channelEnableVibrate);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // This ID must match the channel created above; below Android O it is ignored.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "my_channel_id_01");
        // Lollipop and later get the transparent icon tinted with the accent colour; older
        // versions use the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_launcher_transparent)
                    .setColor(context.getResources().getColor(R.color.colorAccent))
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentIntent(pendingIntent)
                    .setContentText(messageBody)
                    .setSound(defaultSoundUri)
                    .setContentInfo("Info");
        } else {
            builder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setContentIntent(pendingIntent)
                    .setSound(defaultSoundUri)
                    .setContentInfo("Info");
        }

        // The fixed ID 1 means each new notification replaces the one before.
        notificationManager.notify(1, builder.build());
    }
}
