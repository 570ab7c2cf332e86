/*
 * Posts a notification with default light, vibration and sound, the launcher icon, the current
 * time and text that expands. Tapping it dismisses it and, when a pending intent is given, also
 * fires that intent.
 */
package it.dorronix.foody;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper
{
    public static void showNotification(@NonNull Context context, @NonNull CharSequence title, @NonNull CharSequence message, @Nullable PendingIntent intent)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        builder.setContentTitle(title);
        builder.setContentText(message);
        // When expanded, the big text style shows the whole message instead of the single line of
        // content text.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);

        if(intent != null) builder.setContentIntent(intent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is always 0, so each new notification replaces the previous one instead of adding
        // another.
        notificationManager.notify(0, builder.build());
    }

    public static void showNotification(@NonNull Context context, @NonNull CharSequence title, @NonNull CharSequence message)
    {
        showNotification(context, title, message, null);
    }
}
