/*
 * Builds, posts and removes the app's single affirmation notification. showNotification registers
 * the channel where the platform needs one, turns the HTML content into text, and posts under a
 * fixed id, so each call replaces the last notification and cancelNotification removes it. The
 * update intent serves both as the tap action and as one of the three buttons.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanmevik.affirmations.R;

/**
 * The affirmation notification with like, dislike and update actions. It stays (ongoing) while
 * prefShowNotiKeep is on.
 */
public class NotificationHelper {

    public static final String CHANNEL_ID = "affirmations";
    /**
     * One fixed id: posting again replaces the shown notification instead of adding a second.
     */
    public static final int NOTIFICATION_ID = 1;

    public final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void showNotification(String content, PendingIntent update, PendingIntent like, PendingIntent dislike) {
        // Notification channels exist only from Android 8.0 (API 26); registering the same id
        // again keeps a single channel, so doing it on every show does not pile channels up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notificationChannelName), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        CharSequence text = content == null ? "" : AppUtils.fromHtml(context, content);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(update)
                .setOngoing(AppUtils.getPrefBoolean(context, "prefShowNotiKeep", false))
                .addAction(0, context.getString(R.string.like), like)
                .addAction(0, context.getString(R.string.dislike), dislike)
                .addAction(0, context.getString(R.string.update), update);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }
}
