/*
 * Posts a reminder notification when its broadcast arrives. Tapping it opens ActivityQuickAdd; it
 * plays the default notification sound, vibrates, and is dismissed once tapped.
 */
package com.zalvolia.chaos.simpleExpense;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent callIntent = new Intent(context, ActivityQuickAdd.class);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0, so each
        // notification carries a fresh one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, callIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String msgText = context.getString(R.string.enter_expenses);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.esc_expense)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msgText))
                        .setContentText(msgText)
                        .setAutoCancel(true)
                        .setSound(uri)
                        .setVibrate(new long[]{1000, 1000, 1000});

        mBuilder.setContentIntent(contentIntent);
        // The fixed id 1 makes a new reminder replace an earlier one still showing instead of
        // stacking.
        mNotificationManager.notify(1, mBuilder.build());
    }
}
