/*
 * Handles a broadcast whose action is LastExecTime by posting a notification, and ignores any
 * other action. The receiver schedules nothing itself.
 */
package com.zaldavan.simplemeditation.views;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zaldavan.simplemeditation.R;

/**
 * Fires when the app has not been opened for five days, and reminds the user with a notification
 * that opens the home screen.
 */
public class AlarmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is compared first, so a null action is skipped instead of throwing.
        if ("LastExecTime".equals(intent.getAction())) {
            Intent homeIntent = new Intent(context, HomeActivity.class);
            // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and refreshes its
            // extras, so repeated alarms don't stack separate intents.
            PendingIntent pending = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("Take a few minutes for yourself today, a short session is waiting.")
                    .setContentIntent(pending)
                    .setAutoCancel(true);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 1: a new reminder replaces one still shown instead of adding another, and
            // setAutoCancel clears it when tapped.
            manager.notify(1, builder.build());
        }
    }
}
