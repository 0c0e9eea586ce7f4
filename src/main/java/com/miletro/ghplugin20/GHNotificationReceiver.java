package com.miletro.ghplugin20;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Random;

public class GHNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String messageTitle = intent.getStringExtra("messageTitle");
        String messageBody = intent.getStringExtra("messageBody");
        // Looked up by name, so this gives 0 when no drawable with that name is packaged.
        int icon = context.getResources().getIdentifier("ic_stat_notification", "drawable", context.getPackageName());
        
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, UnityPlayerActivity.class), 0);

        // The extras come from the alarm intent built in GHPlugin.ShowLocalNotification. Tapping
        // the notification opens UnityPlayerActivity and dismisses it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setSmallIcon(icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(messageBody));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id keeps each delivery from replacing an earlier notification that is still
        // shown.
        notificationManager.notify(new Random().nextInt(), builder.build());
    }
}
