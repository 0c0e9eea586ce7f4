package com.miletro.ghplugin20;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Static helpers called from Unity. Scheduled notifications are told apart only by the id in the
 * intent action.
 */
public class GHPlugin {

    private final static int GHPLUGIN_ID = 1337;

    private static String RECEIVER_PREFIX;
    private static String RECEIVER_ACTION;
    private static int MAX_NOTIFICATIONS = 8;

    private static GHPlugin instance;
    private static String playerAdId;
    private static boolean uiChangeListenerAdded;

    public static GHPlugin init() {
        instance = new GHPlugin();
        return instance;
    }

    /**
     * Returns the Android ID of the device
     *
     * @return - The Android ID
     */
    public static String GetAndroidID() {
        return Settings.Secure.getString(
                UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the Google Play assigned Advertising ID.
     *
     * @param context Android application context
     * @return - The Advertising ID if possible, null otherwise
     */
    public static String GetAndroidAdvertisingID(final Context context) {
        // Only a non-empty ID is cached, so a failed lookup is tried again on the next call.
        if (playerAdId != null && !playerAdId.isEmpty())
            return playerAdId;

        // The advertising ID lookup is run on a separate thread because the library rejects calls
        // from the main thread. The caller still blocks until it finishes.
        Thread idCheckThread = new Thread() {
            @Override
            public void run() {
                getIDInThread(context);
            }
        };

        idCheckThread.start();
        try {
            idCheckThread.join();
        } catch (InterruptedException e) {
            return null;
        }

        return playerAdId;
    }

    private static void getIDInThread(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            // A failed lookup leaves playerAdId unchanged, so the caller gets null unless an
            // earlier lookup succeeded.
            e.printStackTrace();
        }

        if (adInfo != null) {
            playerAdId = adInfo.getId();
        }
    }

    /**
     * Displays a local notification after the specified number of seconds
     *
     * @param context        Android application context
     * @param messageTitle   - Notification title
     * @param messageBody    - Notification body
     * @param delaySeconds   - Notification delay
     * @param notificationId - Unique ID for the notification
     */
    public static void ShowLocalNotification(Context context, String messageTitle, String messageBody, int delaySeconds, int notificationId) {
        if (!SetupMetadata(context)) {
            return;
        }

        // The product is computed in long, so long delays don't wrap. For example, 60 gives
        // 60000 ms after now on the elapsed-time clock.
        long triggerAtMillis = SystemClock.elapsedRealtime() + (delaySeconds * 1000L);
        // Every alarm shares the request code GHPLUGIN_ID, so the id in the action is what keeps
        // the PendingIntents apart. Scheduling the same id again replaces the earlier alarm and
        // its extras.
        Intent intent = new Intent(RECEIVER_PREFIX + RECEIVER_ACTION + "/" + notificationId);
        intent.setClass(context, GHNotificationReceiver.class);
        intent.putExtra("messageTitle", messageTitle);
        intent.putExtra("messageBody", messageBody);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, GHPLUGIN_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An ELAPSED_REALTIME alarm does not wake the device. It fires once the device is next
        // awake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, triggerAtMillis, pendingIntent);
    }

    /**
     * Cancels a scheduled local notification that hasn't been delivered yet
     *
     * @param context        Android application context
     * @param notificationId - ID of the notification to be cancelled
     */
    public static void CancelLocalNotification(Context context, int notificationId) {
        if (!SetupMetadata(context)) {
            return;
        }

        // The action and class must match the scheduling intent exactly for the cancel to find the
        // alarm. Extras play no part in the match.
        Intent intent = new Intent(RECEIVER_PREFIX + RECEIVER_ACTION + "/" + notificationId);
        intent.setClass(context, GHNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, GHPLUGIN_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            Log.e("Unity", "Could not cancel notification", e);
        }
    }

    /**
     * Cancels all local notifications schedules that haven't been delivered yet
     *
     * @param context Android application context
     */
    public static void CancelAllLocalNotifications(Context context) {
        if (!SetupMetadata(context)) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Only ids 0 to MAX_NOTIFICATIONS - 1 are cancelled. Alarms scheduled with other ids stay
        // set.
        for (int i = 0; i < MAX_NOTIFICATIONS; ++i) {
            Intent intent = new Intent(RECEIVER_PREFIX + RECEIVER_ACTION + "/" + i);
            intent.setClass(context, GHNotificationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, GHPLUGIN_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            try {
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                Log.e("Unity", "Could not cancel notification " + i, e);
            }
        }
    }

    /**
     * Get the current battery level i.e. percentage at which the device battery is charged
     *
     * @param context Android application context
     * @return Battery charge percentage as value between 0 and 1
     */
    public static float GetBatteryPercentage(Context context) {

        // With a null receiver this only returns the last sticky battery broadcast and registers
        // nothing.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // For example, level 45 with scale 100 gives 0.45.
            return level / (float) scale;
        }

        // When no battery broadcast is available, the battery is reported as full.
        return 1;
    }

    /**
     * Returns the most recent log.
     *
     * @param maxNumberOfLines Maximum number of lines of output
     *
     * @return  The most recent log
     */
    public static String GetLogcatLog( int maxNumberOfLines ) {
        Process process = null;
        BufferedReader bufferedReader = null;
        try
        {
            // "-d" dumps the current buffer and exits, so the read loop reaches the end of the
            // stream.
            process = Runtime.getRuntime().exec("logcat -d");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            ArrayList<String> complete = new ArrayList<>();
            String line;
            while((line = bufferedReader.readLine()) != null){
                complete.add(line);
            }

            // This keeps the last maxNumberOfLines lines. For example, 500 lines with a maximum of
            // 100 start at index 400. A maximum of zero or less returns an empty string.
            int logStartIndex = complete.size() - maxNumberOfLines > 0 ? complete.size()-maxNumberOfLines : 0;
            StringBuilder stringBuilder = new StringBuilder();

            for(int i = logStartIndex; i < complete.size(); i++){
                stringBuilder.append( complete.get( i ) + "\n" );
            }

            return stringBuilder.toString();
        } catch (IOException e) {
            return "Could not get log: " + e.getMessage();
        } finally {
            // The reader and the process are released whether the read ends or fails.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }


    /**
     * Display a native Android dialogue.
     *
     * @param title                Dialog title
     * @param description          Dialog body
     * @param closeText            Text displayed on button to close the dialog
     * @param shouldClose   true if the activity should finish when the button is pressed
     */
    public static void ShowNativeDialog(String title, final String description, String closeText, final boolean shouldClose) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        dialogBuilder.setTitle(title)
                .setMessage(description)
                .setPositiveButton(closeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (shouldClose) {
                            UnityPlayer.currentActivity.finish();
                        }
                    }
                })
                .setCancelable(false);
        dialogBuilder.create().show();
    }



    private static boolean SetupMetadata(Context context) {
        // The metadata is read once and cached in static fields. It is read again only while
        // either value is missing or empty.
        if ( RECEIVER_PREFIX == null || RECEIVER_PREFIX.equals("") ||
                RECEIVER_ACTION == null || RECEIVER_ACTION.equals("") ) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                RECEIVER_PREFIX = bundle.getString("com.peltara.receiver_prefix");
                RECEIVER_ACTION = bundle.getString("com.peltara.receiver_action");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }
        // This returns false only when the package lookup fails.
        return true;
    }
}
