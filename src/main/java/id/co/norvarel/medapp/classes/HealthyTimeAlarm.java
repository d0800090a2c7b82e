/*
 * Scheduling and delivery share one broadcast. setAlarm builds a PendingIntent aimed at this
 * receiver and then either cancels it or registers it to repeat daily, and onReceive turns each
 * firing into a notification that opens HealthyTimeActivity. The settings must already be in
 * StoreManager when setAlarm runs, because it reads them from there; MyHealthSyncManager calls it
 * after adopting newer settings from the server.
 */
package id.co.norvarel.medapp.classes;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import id.co.norvarel.medapp.HealthyTimeActivity;
import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.models.HealthyTimeSettingsModel;

import java.util.Calendar;

/**
 * The daily Healthy Time reminder. setAlarm schedules it from the stored settings, and the alarm
 * comes back here to post the notification, which opens HealthyTimeActivity.
 */
public class HealthyTimeAlarm extends BroadcastReceiver {

    private static final String CHANNEL_ID = "healthy_time";
    /**
     * The id is fixed, so each day's notification replaces the previous one if that is still
     * showing.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Repeats every day at the stored hour and minute while notifyEveryday is on; otherwise
     * cancels any scheduled reminder.
     */
    public static void setAlarm(Context context) {
        HealthyTimeSettingsModel settings = StoreManager.getManager().getHealthyTimeSettings();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code and intent are the same on every call, so this PendingIntent matches
        // the one from any earlier call. That lets cancel remove it, and lets a new setRepeating
        // replace the old alarm instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, HealthyTimeAlarm.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (!settings.isNotifyEveryday()) {
            alarmManager.cancel(alarmIntent);
            return;
        }

        Calendar firstAlarm = Calendar.getInstance();
        firstAlarm.set(Calendar.HOUR_OF_DAY, settings.getHour());
        firstAlarm.set(Calendar.MINUTE, settings.getMinute());
        firstAlarm.set(Calendar.SECOND, 0);
        firstAlarm.set(Calendar.MILLISECOND, 0);
        // A time already past today starts tomorrow.
        if (firstAlarm.getTimeInMillis() <= System.currentTimeMillis()) {
            // For example, settings of 07:30 read at 09:00 give 07:30 tomorrow, while read at
            // 06:00 they give 07:30 today.
            firstAlarm.add(Calendar.DAY_OF_MONTH, 1);
        }
        // RTC_WAKEUP wakes the device at the wall-clock time, and INTERVAL_DAY repeats the alarm
        // every 24 hours from that first time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstAlarm.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (O). Creating a channel that already
        // exists does not add another, so doing it on each alarm is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.healthy_time_notification_title), NotificationManager.IMPORTANCE_DEFAULT));
        }

        PendingIntent openIntent = PendingIntent.getActivity(context, 0, new Intent(context, HealthyTimeActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once it is tapped.
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.healthy_time_notification_title))
                .setContentText(context.getString(R.string.healthy_time_notification_content))
                .setContentIntent(openIntent)
                .setAutoCancel(true)
                .build());
    }
}
