/*
 * Stand-in for the Android support library's NotificationCompat (obfuscated Builder): each
 * one-letter setter is handed on to the framework Notification.Builder setter its argument shows.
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
        private final Notification.Builder b;
        private CharSequence title;
        private CharSequence text;
        private String channelId;

        public Builder(Context context) {
            b = new Notification.Builder(context);
        }

        /** Title. */
        public Builder a(CharSequence title) {
            this.title = title;
            b.setContentTitle(title);
            return this;
        }

        /** Text. */
        public Builder b(CharSequence text) {
            this.text = text;
            b.setContentText(text);
            return this;
        }

        /** Group key. */
        public Builder a(String group) {
            b.setGroup(group);
            return this;
        }

        /** Channel id (API 26+; older systems have no channels). */
        public Builder b(String channelId) {
            this.channelId = channelId;
            if (Build.VERSION.SDK_INT >= 26) {
                b.setChannelId(channelId);
            }
            return this;
        }

        /** Small icon. */
        public Builder a(int icon) {
            b.setSmallIcon(icon);
            return this;
        }

        /** Number shown with the notification. */
        public Builder b(int number) {
            b.setNumber(number);
            return this;
        }

        /** Defaults (sound, vibrate, lights flags). */
        public Builder c(int defaults) {
            b.setDefaults(defaults);
            return this;
        }

        /** Time the notification is about. */
        public Builder a(long when) {
            b.setWhen(when);
            return this;
        }

        /** Auto-cancel on click. */
        public Builder a(boolean autoCancel) {
            b.setAutoCancel(autoCancel);
            return this;
        }

        /** Show the when time (set next to it by the callers). */
        public Builder c(boolean showWhen) {
            b.setShowWhen(showWhen);
            return this;
        }

        /** Content (click) intent. */
        public Builder a(PendingIntent intent) {
            b.setContentIntent(intent);
            return this;
        }

        /** Delete intent. */
        public Builder b(PendingIntent intent) {
            b.setDeleteIntent(intent);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            b.setLargeIcon(icon);
            return this;
        }

        public Builder setLights(int argb, int onMs, int offMs) {
            b.setLights(argb, onMs, offMs);
            return this;
        }

        /** Build. */
        public Notification a() {
            Log.i(TAG, "NotificationCompat.build(title=" + title + ", text=" + text + ", channel=" + channelId + ")");
            return b.build();
        }
    }
}
