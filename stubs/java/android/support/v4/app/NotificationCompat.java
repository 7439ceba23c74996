/*
 * Stand-in for the Android support library's NotificationCompat: each Builder setter is handed
 * on to the framework Notification.Builder setter of the same name.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

public class NotificationCompat {

    @SuppressWarnings("deprecation")
    public static class Builder {
        private static final String TAG = "SupportLib";
        private final Notification.Builder builder;
        private CharSequence title;
        private CharSequence text;
        private String channelId;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Title. */
        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public Builder setContentText(CharSequence text) {
            this.text = text;
            builder.setContentText(text);
            return this;
        }

        /** Group key. */
        public Builder setGroup(String group) {
            // The stub passes the group key straight to the framework builder with no API-level
            // check. NotificationCompat keeps the key and hands it on only where the platform has
            // setGroup.
            builder.setGroup(group);
            return this;
        }

        /** Channel id (API 26+; older systems have no channels). */
        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(channelId);
            }
            return this;
        }

        /** Small icon. */
        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Number shown with the notification. */
        public Builder setNumber(int number) {
            builder.setNumber(number);
            return this;
        }

        /** Defaults (sound, vibrate, lights flags). */
        public Builder setDefaults(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        /** Time the notification is about. */
        public Builder setWhen(long when) {
            builder.setWhen(when);
            return this;
        }

        /** Auto-cancel on click. */
        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Show the when time (set next to it by the callers). */
        public Builder setShowWhen(boolean showWhen) {
            // The stub calls the framework setShowWhen with no API-level check. NotificationCompat
            // stores the flag and applies it only on platforms that have setShowWhen.
            builder.setShowWhen(showWhen);
            return this;
        }

        /** Content (click) intent. */
        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Delete intent. */
        public Builder setDeleteIntent(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setLights(int argb, int onMs, int offMs) {
            builder.setLights(argb, onMs, offMs);
            return this;
        }

        /** Build. */
        public Notification build() {
            Log.i(TAG, "NotificationCompat.build(title=" + title + ", text=" + text + ", channel=" + channelId + ")");
            return builder.build();
        }
    }
}
