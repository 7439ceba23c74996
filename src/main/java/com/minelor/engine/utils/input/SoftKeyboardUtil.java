/*
 * Watches an activity's window layout to estimate the soft keyboard height and report changes.
 * registerKeyboardListener attaches a global-layout callback to the decor view. Each layout pass
 * subtracts the visible display frame's height from the decor view's height, and when the result
 * differs from the previous pass it calls the listener set through setListener. The heights and
 * the listener are static, so every registered activity shares them.
 */
package com.minelor.engine.utils.input;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.minelor.engine.utils.system.DebugUtil;

public class SoftKeyboardUtil {

    public interface SoftKeyBoardListener {
        void onSoftKeyBoardChange(int keyboardHeight, boolean visible);
    }

    private static SoftKeyBoardListener listener;
    /**
     * Starts at -1 so the first layout pass always counts as a change and notifies the listener,
     * since -1 never equals a height of zero or more.
     */
    private static int previousKeyboardHeight = -1;
    private static int lastKeyboardHeight = -1;

    public static void setListener(SoftKeyBoardListener listener) {
        SoftKeyboardUtil.listener = listener;
    }

    public static void registerKeyboardListener(Activity activity)
    {
        final View decorView = activity.getWindow().getDecorView();

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    Rect r = new Rect();
                    //r will be populated with the coordinates of your view that area still visible.
                    decorView.getWindowVisibleDisplayFrame(r);
                    int visibleHeight = r.bottom - r.top;
                    int decorViewHeight = decorView.getHeight();
                    // Only used in the debug log below.
                    double percent = (double) visibleHeight / decorViewHeight;
                    //caculate the keyboard height
                    int keyboardHeight = decorViewHeight - visibleHeight;

                    if(previousKeyboardHeight != keyboardHeight)
                    {
                        // a hidden height of at least 130 pixels is treated as a visible keyboard
                        boolean visible = (keyboardHeight >= 130);
                        DebugUtil.LogDebug("TFF-SoftKeyboardUtil", "visibleHeight=" + visibleHeight + " decorViewHeight=" + decorViewHeight + " keyboardHeight=" + keyboardHeight + " percent=" + percent);
                        // The listener is read on each layout pass, so setListener may be called
                        // before or after registration.
                        if(null != listener)
                            listener.onSoftKeyBoardChange(keyboardHeight, visible);
                        if(visible)
                        {
                            lastKeyboardHeight = keyboardHeight;
                        }
                    }
                    previousKeyboardHeight = keyboardHeight;
                    DebugUtil.LogDebug("TFF-SoftKeyboardUtil", "previousKeyboardHeight=" + previousKeyboardHeight);
                }
            });            
    }
}
