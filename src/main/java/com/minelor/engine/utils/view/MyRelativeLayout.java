/*
 * Game root layout that changes back-key handling, measuring and layout while text input is shown,
 * or on two specific devices. A back press made before the IME handles it becomes a listener
 * callback. Height is capped to the screen while text input is up and no video is playing. On the
 * two devices, layout and size-change passes are skipped when the size moves in one direction.
 */
package com.minelor.engine.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.input.TextInput;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.platformsdk.AnalyticsUtils;
import com.minelor.engine.utils.video.VideoEngine;

public class MyRelativeLayout extends RelativeLayout {
	private IMEBackKeyListener imeBackKeyListener = null;

	public static interface IMEBackKeyListener {
		void onIMEBackKeyPressed();
	}

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		boolean handled = false;
		// Only back presses made while text input is shown and a listener is set are intercepted.
		// All other keys go to the default pre-IME dispatch.
		if (TextInput.isShowed && imeBackKeyListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KeyEvent.DispatcherState state = getKeyDispatcherState();
			if (state != null) {
				// Tracking starts on the first down, so the up acts only if the same press began
				// here and was not cancelled. Repeated downs from a held key fall through to
				// super.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					state.startTracking(event, this);
					handled = true;
				} else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
					imeBackKeyListener.onIMEBackKeyPressed();
					handled = true;
				}
			}
		}

		return handled ? true : super.dispatchKeyEventPreIme(event);
	}

	public IMEBackKeyListener getImeBackKeyListener() {
		return imeBackKeyListener;
	}

	public void setImeBackKeyListener(IMEBackKeyListener imeBackKeyListener) {
		this.imeBackKeyListener = imeBackKeyListener;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (TextInput.isShowed && !VideoEngine.playing) {
			// AT_MOST lets children be shorter than the screen but never taller while text input
			// is shown.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(AnalyticsUtils.getScreenHeight(),
					MeasureSpec.AT_MOST);
        }
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)					
    {
        DebugUtil.LogInfo("TFF-MyRelativeLayout", 
        		String.format("onLayout: changed %s, l %d, t %d, r %d, b %d",
        		changed, l, t, r, b));
        
        boolean layout = true;						
        if (AnalyticsUtils.getDeviceVersion().contains("EML-AL00")) {
            // A GL view height of 0 means it has not been laid out yet, so layout goes ahead.
            // Otherwise this device skips layout when the bottom grows past that height.
            if (GameActivity.instance.glView.getHeight() != 0 && b > GameActivity.instance.glView.getHeight()) {
                layout = false;
            }
        } else if (AnalyticsUtils.getDeviceVersion().contains("MI 8")) {
            // This device skips layout in the opposite case, when the bottom falls below the GL
            // view's height.
            if (GameActivity.instance.glView.getHeight() != 0 && b < GameActivity.instance.glView.getHeight()) {
                layout = false;
            }
        }
        if (layout) {
        	super.onLayout(changed, l, t, r, b);					
        }
    }


    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {     
        DebugUtil.LogInfo("TFF-MyRelativeLayout", 
        		String.format("onSizeChanged: w %d, h %d, oldw %d, oldh %d",
        		w, h, oldw, oldh));
        
        boolean layout = true;					
        if (AnalyticsUtils.getDeviceVersion().contains("EML-AL00")) {
            // Same rule as onLayout, but checked against the previous height. For example, with
            // oldh 1080 a new h of 1200 is skipped here, and on the other device a new h of 900 is
            // skipped. An oldh of 0 always passes.
            if (oldh != 0 && h > oldh) {
                layout = false;
            }
        } else if (AnalyticsUtils.getDeviceVersion().contains("MI 8")) {
            if (oldh != 0 && h < oldh) {
                layout = false;
            }
        }
        if (layout) {
        	super.onSizeChanged(oldw, oldh, oldw, oldh);
        }
		
	}
}
