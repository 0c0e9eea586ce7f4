/*
 * Runs the plugin end to end on a Robolectric device the way the engine's scripts would, printing
 * each result rather than asserting it. It starts the launcher activity and uses the engine's
 * current activity as the context for every call. It writes the ANDROID_ID and battery state
 * first, because the ID and battery calls read them. Notifications go from a scheduled alarm,
 * through firing its pending intent and idling the main looper, to the posted notification, and
 * the cancel calls are checked by counting the alarms left. It ends with a dialog whose button
 * click, once the looper runs, finishes the activity.
 */
package com.miletro.ghplugin20;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Android (Robolectric) launches the game, then this does the Unity engine's part,
 * calling GHPlugin as the engine's scripts would and printing each result.
 * Run with: mvn test -Dtest=EngineExample
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    @Test
    public void run() throws Exception {
        // Android creates GHApplication from the manifest and opens the launcher activity.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // setup() runs the activity's onCreate, which stores it in UnityPlayer.currentActivity, so
        // this read must come after it or it would give null.
        Activity context = UnityPlayer.currentActivity;
        System.out.println("init: " + GHPlugin.init());

        // Robolectric's device holds no ANDROID_ID and no battery broadcast: set them as a phone would.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // A sticky broadcast stays available after it is sent, so a later battery reading can see
        // it; level 80 over scale 100 should print 0.8, matching the level/scale rule that
        // GHPluginTest checks with 45/100.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        System.out.println("GetAndroidID: " + GHPlugin.GetAndroidID());
        System.out.println("GetBatteryPercentage: " + GHPlugin.GetBatteryPercentage(context));
        System.out.println("GetAndroidAdvertisingID: " + GHPlugin.GetAndroidAdvertisingID(context));

        // The shadow is taken before scheduling so the alarm that the next call sets can be read
        // back from it.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // A 60 second delay under id 1; GHPluginTest shows this becomes an ELAPSED_REALTIME alarm
        // at the current elapsed time plus 60000 ms.
        GHPlugin.ShowLocalNotification(context, "Your reward is ready", "Come back to collect it.", 60, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        System.out.println("ShowLocalNotification: alarm type " + alarm.getType() + " at " + alarm.getTriggerAtMs()
                + " ms for " + shadowOf(alarm.operation).getSavedIntent());
        // The alarm goes off: Android delivers its broadcast to GHNotificationReceiver.
        alarm.operation.send();
        // send() only queues the broadcast, so the main looper must be idled before the receiver
        // has posted anything.
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) relies on this being the only notification posted so far.
        Notification posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        System.out.println("delivered: " + posted.extras.get(Notification.EXTRA_TITLE) + " / "
                + posted.extras.get(Notification.EXTRA_BIG_TEXT));

        GHPlugin.ShowLocalNotification(context, "Second", "Body", 120, 2);
        // Only id 1 is cancelled, so id 2 from the line above stays and the count should print 1.
        GHPlugin.CancelLocalNotification(context, 1);
        System.out.println("after CancelLocalNotification(1): " + alarms.getScheduledAlarms().size() + " alarm(s)");
        // GHPluginTest shows that cancel-all clears ids 0 to 7, which covers id 2, so the count
        // should print 0.
        GHPlugin.CancelAllLocalNotifications(context);
        System.out.println("after CancelAllLocalNotifications: " + alarms.getScheduledAlarms().size() + " alarm(s)");

        System.out.println("GetLogcatLog(8):\n" + GHPlugin.GetLogcatLog(8));

        GHPlugin.ShowNativeDialog("Update needed", "Please update the game.", "Close", true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("ShowNativeDialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        // The last argument, true, asks the button to finish the activity, and idling the looper
        // lets the click handler run before isFinishing is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after Close, activity finishing: " + context.isFinishing());
    }
}
