/*
 * Checks GHPlugin's behaviour on a Robolectric device, with each test starting from a launcher
 * activity built fresh in the @Before method. Scheduled alarms are read back through the
 * alarm-manager shadow, and the list is re-read after each plugin call. Effects that go through
 * the main thread, such as a fired alarm's notification or a dialog button's handler, are only
 * checked after the main looper is idled.
 */
package com.miletro.ghplugin20;

import static org.junit.Assert.*;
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
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GHPluginTest {
    /**
     * Set anew before every test by startGame, so it is never null inside a test.
     */
    private Activity activity;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Queried again on each call, so every assertion sees the alarms as they stand after the
     * latest plugin call.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void appStartRunsGHApplicationAndTheLauncher() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GHApplication);
        // App start must already have written this message as the first log line under the "Unity"
        // tag.
        assertEquals("Checking for AsyncTask", ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertSame(activity, UnityPlayer.currentActivity);
        // Each init() call must return a new object, not a shared one.
        assertNotSame(GHPlugin.init(), GHPlugin.init());
    }

    @Test
    public void notificationIsScheduledDeliveredAndReplaced() throws Exception {
        GHPlugin.ShowLocalNotification(activity, "Title", "Body", 60, 3);
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // The trigger time is relative to the elapsed-realtime clock: 60 s times 1000 gives 60000
        // ms, and the clock does not move between scheduling and this check.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Body", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNotEquals(0, notification.getSmallIcon().getResId());
        assertNotEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
        // Tapping the notification must open the launcher activity.
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The same id 3 must replace the earlier alarm rather than add one. 30 days is 30*24*3600
        // = 2592000 s, or 2592000000 ms, which is above the int maximum of 2147483647, so the
        // expected long value shows the delay is not truncated to int.
        GHPlugin.ShowLocalNotification(activity, "Title", "Body", 30 * 24 * 3600, 3);
        assertEquals(1, alarms().size());
        assertEquals(SystemClock.elapsedRealtime() + 2592000000L, alarms().get(0).getTriggerAtMs());
    }

    @Test
    public void cancelOneLeavesTheOthers() {
        GHPlugin.ShowLocalNotification(activity, "a", "a", 60, 3);
        GHPlugin.ShowLocalNotification(activity, "b", "b", 60, 5);
        GHPlugin.CancelLocalNotification(activity, 5);
        assertEquals(1, alarms().size());
        // The alarm's intent action ends in "/" plus the id, so this suffix shows which alarm
        // survived.
        assertTrue(shadowOf(alarms().get(0).operation).getSavedIntent().getAction().endsWith("/3"));
    }

    @Test
    public void cancelAllCancelsIdsZeroToSeven() {
        // Ids 0 through 8 inclusive schedule nine alarms.
        for (int id = 0; id <= 8; id++) {
            GHPlugin.ShowLocalNotification(activity, "t", "b", 60, id);
        }
        GHPlugin.CancelAllLocalNotifications(activity);
        // Only the id 8 alarm is left, so cancel-all reaches ids 0 to 7 and no further.
        assertEquals(1, alarms().size());
        assertTrue(shadowOf(alarms().get(0).operation).getSavedIntent().getAction().endsWith("/8"));
    }

    @Test
    public void batteryIsLevelOverScaleOrFullWithoutBroadcast() {
        // With no battery broadcast sent yet, the result must be 1, full.
        assertEquals(1f, GHPlugin.GetBatteryPercentage(activity), 0f);
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Level 45 over scale 100 gives 0.45, compared within 1e-6.
        assertEquals(0.45f, GHPlugin.GetBatteryPercentage(activity), 1e-6f);
    }

    @Test
    public void androidIdIsTheDevicesSecureSetting() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "4f3a9c2b1d0e8f76");
        assertEquals("4f3a9c2b1d0e8f76", GHPlugin.GetAndroidID());
    }

    @Test
    public void advertisingIdIsFetchedOffTheMainThreadAndCached() {
        String id = GHPlugin.GetAndroidAdvertisingID(activity);
        assertFalse(id.isEmpty());
        // A second call must give the same id; the first call must already have fetched it off the
        // main thread, because the advertising-ID client throws when called on the main thread.
        assertEquals(id, GHPlugin.GetAndroidAdvertisingID(activity));
    }

    @Test
    public void logcatGivesTheLastLines() {
        Log.i("Test", "first");
        Log.w("Test", "second");
        // Each line is the priority letter, the tag, ": " and the message, ending in a newline,
        // and only the last two entries are returned.
        assertEquals("I/Test: first\nW/Test: second\n", GHPlugin.GetLogcatLog(2));
        assertEquals("", GHPlugin.GetLogcatLog(0));
        // Asking for more lines than exist must return everything, including the entry written at
        // app start.
        assertTrue(GHPlugin.GetLogcatLog(1000).contains("Checking for AsyncTask"));
    }

    @Test
    public void nativeDialogFinishesTheActivityOnlyWhenAsked() {
        // false means the button must only close the dialog, and the dialog must not be
        // cancelable.
        GHPlugin.ShowNativeDialog("Title", "Text", "Close", false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Text", shadowOf(dialog).getMessage().toString());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // With true, the same click must also finish the activity.
        GHPlugin.ShowNativeDialog("Title", "Text", "Close", true);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
