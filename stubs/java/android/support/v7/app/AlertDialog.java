/* Stand-in for the Android support library's v7 AlertDialog: the framework AlertDialog, plus a Builder that makes one. */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

/**
 * This class extends the framework AlertDialog. The support library's v7 AlertDialog extends
 * AppCompatDialog, so appcompat dialog theming and layout do not apply here.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private final int themeResId;
        private int titleId;
        private CharSequence message;
        private int positiveTextId;
        private DialogInterface.OnClickListener positiveListener;
        private boolean cancelable = true;

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setTitle(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveTextId = textId;
            this.positiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog create() {
            Log.i("SupportLib", "AlertDialog.Builder.create(title=" + titleId + ", message=" + message + ", cancelable=" + cancelable + ")");
            AlertDialog dialog = new AlertDialog(context, themeResId);
            if (titleId != 0) {
                dialog.setTitle(titleId);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (positiveTextId != 0) {
                dialog.setButton(BUTTON_POSITIVE, context.getText(positiveTextId), positiveListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }
    }
}
