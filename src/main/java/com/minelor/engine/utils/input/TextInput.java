/*
 * Connects a native game engine's text fields to one Android EditText that all instances share.
 * The constructor schedules initInput on the UI thread. show() waits for that setup, makes the
 * field visible, raises the keyboard, calls jniBeginEditing and attaches this object as listener.
 * TextWatcher callbacks check each user edit for digits-only input, numeric range and byte length,
 * and put back originStr when an edit is refused. Input ends through hide() or
 * closeInputFromUIThread: both release the field and tell the native side through jniEndEditing
 * and jniNotifyKeyboardHidden. Static init() must run before any instance is used, and purge()
 * tears the shared state down again.
 */
package com.minelor.engine.utils.input;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.platformsdk.AnalyticsUtils;
import com.minelor.engine.utils.view.MyRelativeLayout;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements every listener interface itself, so one object receives the text, focus, key,
 * editor-action, soft-keyboard and IME-back events for the shared field; show() attaches it and
 * releaseSelf/stopEventListening detach it.
 */
public class TextInput implements TextWatcher,
		View.OnFocusChangeListener,
		View.OnKeyListener,
		TextView.OnEditorActionListener, SoftKeyboardUtil.SoftKeyBoardListener, MyRelativeLayout.IMEBackKeyListener  {
	private static final boolean DEBUG = true;
	private static final boolean DEBUG_TEXT_INPUT = true;
	/**
	 * Combined with a bitwise & on booleans; all inputs are true, so every logging branch guarded
	 * by these flags runs.
	 */
	private static final boolean DEBUG_INIT_INFO = DEBUG & DEBUG_TEXT_INPUT & true;
	private static final boolean DEBUG_EDIT_ACTION = DEBUG & DEBUG_TEXT_INPUT & true;
	private static final boolean DEBUG_KEYBOARD_ACTION = DEBUG & DEBUG_TEXT_INPUT & true;

	private static final String TAG = "TFF-TextInput";
	/**
	 * Static and shared by all instances; set by init() and nulled by purge(), so instance methods
	 * that use them depend on init() having run.
	 */
	private static InputMethodManager imeManager = null;
	private static ClipboardManager clipManager;
	private static Timer keyboardTimer = null;
	private static TimerTask keyboardTimerTask = null;
	/**
	 * One field reused by every TextInput: the first initInput creates it and purge() removes it
	 * from the layout.
	 */
	private static EditText mEditText = null;
	/**
	 * Static, so it reflects whichever instance last showed or released the field; the TextWatcher
	 * callbacks do nothing while it is false.
	 */
	public static boolean isShowed = false;
	private volatile boolean isInitComplete = false;
	private String mInputName = null;

	private boolean isMultiLine = false;

	/**
	 * Monitors for the cross-thread handshakes in show(), hide() and closeInputFromUIThread.
	 */
	private final Object hideBlock = new Object();
	private final Object showBlock = new Object();
	private final String setPosBlock = "";
	private final String textInputBlock = "";

	/**
	 * Completion flags for those handshakes; volatile so the waiting thread sees writes made on
	 * the UI or GL thread.
	 */
	private volatile boolean isNativeHideKeyboardComplete = false;
	private volatile boolean isUIComplete = false;
    /**
     * Set for each edit by nativeOnTextChanged and read by nativeAfterTextChanged to decide
     * whether to revert.
     */
    private volatile boolean textCanChange = false;
	/**
	 * Set by show(); the first keyboard-visible event after it clears this flag, and any hidden
	 * event that arrives before then is ignored.
	 */
	private boolean isKBChangedFromShowKeyboard = false;
	private boolean isKBChangedFromSetSize = false;
	private boolean isKBChangedFromSetPos = false;

	private boolean enabled = true;

    /**
     * Zero or negative means no limit; a positive value caps the encoded byte length of the text,
     * not its character count.
     */
    private int maxLength = 0;
	private int minRange = 0;
	private int maxRange = Integer.MAX_VALUE;

	/**
	 * Last accepted text: revertText restores it and getText returns it, so getText reports
	 * accepted content rather than what the field shows mid-edit.
	 */
	private String originStr = "";
	/**
	 * Raised around programmatic text changes so the TextWatcher callbacks skip them and do not
	 * validate them again.
	 */
	private boolean isTextChangeFromSelfOp = false;

	private static final int FIXED_FONT_SIZE = 22;
    private static final boolean USE_SYS_DEFAULT_KEYBOARD_ADJUST = false;
	private static final boolean USE_EXTRA_BOTTOM_PADDING = false;
	private static final int EXTRA_BOTTOM_PADDING = 15;


	/**
	 * Returns without building the view: initInput is scheduled, and show() waits on
	 * isInitComplete. The content bytes are decoded with the platform default charset.
	 */
	public TextInput(final String instName, final String type, final String keyboardType, final byte[] content, final int x, final int y, final int width, final int height,
					 final boolean enable,
					 final int alpha, final int fontSize, final int fontColor) throws InterruptedException {
		if (DEBUG_INIT_INFO) {
			DebugUtil.LogInfo(TAG, "Init info:" + "\n"
					+ String.format("m_instname: %s, type: %s, keyboardType: %s, content: %s, x: %d, y: %d, w: %d, h: %d, enable: %s, alpha: %d, fontSize: %d, fontColor: %d",
					instName, type, keyboardType, content, x, y, width, height, enable, alpha, fontSize, fontColor));
		}

		// Cleared before posting so that a show() call made right after construction blocks until
		// the runnable finishes.
		isInitComplete = false;
		Runnable initRunnable = new Runnable() {
			@Override
			public void run() {
				// Holds the instance monitor so notify() wakes a show() waiting on this object;
				// isShowed is static and may still be true from another instance, so it is cleared
				// first.
				synchronized (TextInput.this) {
					isShowed = false;
					initInput(instName, type, keyboardType, content, x, y, width, height, enable, alpha, fontSize, fontColor);
					isInitComplete = true;
					TextInput.this.notify();
				}
			}
		};
		// Initialises at once when no field exists yet or the shared field is hidden; if it is
		// still visible, the work is posted with a 1000 ms delay.
		if (mEditText == null || mEditText.getVisibility() == EditText.INVISIBLE) {
			GameActivity.instance.runOnUiThread(initRunnable);
		} else {
			GameActivity.messageHandler.postDelayed(initRunnable, 1000);
		}
    }
	
	/**
	 * Fetches the system services into the static fields, registers the activity-wide keyboard
	 * listener and initialises the native side; needed once before any instance is used.
	 */
	public static void init() {
		imeManager = (InputMethodManager) GameActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
		clipManager = (ClipboardManager) GameActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        SoftKeyboardUtil.registerKeyboardListener(GameActivity.instance);
		initJNI();
	}

	private void initInput(
			final String instName, final String type, String keyboardType, final byte[] content, final int x, final int y, final int width, final int height,
			final boolean enable,
			final int alpha, final int fontSize, final int fontColor) {
		mInputName = instName;
		enabled = enable;
		// Only the exact string "TextView" makes the field multi-line; every other type stays
		// single-line.
		if (type.equals("TextView")) {
			isMultiLine = true;
		}
		// On first use the field is created invisible and parked 200 px above the layout top; on
		// later uses the same field is moved back there and given the new size.
		if (mEditText == null) {
			if (DEBUG_TEXT_INPUT) {
				DebugUtil.LogDebug(TAG, String.format("initInput mEditText == null, x=%d,y=%d,w=%d,h=%d", 0,0,width,height));
			}
			mEditText = new EditText(GameActivity.instance);
			mEditText.setVisibility(EditText.INVISIBLE);
			mEditText.setPadding(2, 0, 2, 0);
			mEditText.setGravity(Gravity.LEFT | Gravity.TOP);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.leftMargin = 0;
			params.topMargin = -200;
			GameActivity.instance.getGameLayout().addView(mEditText, params);

			// NO_EXTRACT_UI stops the IME from opening its full-screen editor, and ACTION_DONE
			// makes the enter key report IME_ACTION_DONE to onEditorAction.
			mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			mEditText.setBackgroundColor(Color.alpha(0));
			mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextInput.FIXED_FONT_SIZE);
		} else {
			if (DEBUG_TEXT_INPUT) {
				DebugUtil.LogDebug(TAG, String.format("initInput mEditText != null, x=%d,y=%d,w=%d,h=%d", 0,0,width,height));
			}
			mEditText.setX(0);
			mEditText.setY(-200);
			mEditText.requestLayout();
			ViewGroup.LayoutParams layoutParam = mEditText.getLayoutParams();
			layoutParam.width = width;
			layoutParam.height = height;
			mEditText.setLayoutParams(layoutParam);
			mEditText.setVisibility(EditText.INVISIBLE);
		}
		// For one specific device version string, the field is placed at the given x,y instead of
		// off screen.
		if(AnalyticsUtils.getDeviceVersion().contains("Android_MuMu_cancro")) {
			mEditText.setX(x);
			mEditText.setY(y);
		}
		// Stays disabled until show() applies the enabled flag.
		mEditText.setEnabled(false);
		// Guarded so that any watcher still attached ignores the initial content.
		isTextChangeFromSelfOp = true;
		mEditText.setText(new String(content));
		isTextChangeFromSelfOp = false;

		setKeyboardType(keyboardType);
		setFontColor(Color.WHITE);

		setFontSize(fontSize);

		// Seeds the restore point, so a revert before any accepted edit brings back the initial
		// content.
		originStr = new String(content);
		DebugUtil.LogDebug(TAG, "init mEditText complete!");
	}

	private void setAlpha(int alpha) {
		if (alpha >= 0) {
			mEditText.setBackgroundColor(alpha << 24 | 0x00FFFFFF);
		}
	}

	/**
	 * Stores bounds only; they apply from the next numeric edit. The max test runs first, so if
	 * min exceeds max, a large value is clamped to max.
	 */
	public void setNumRange(int min, int max) {
		if (DEBUG_TEXT_INPUT) {
			DebugUtil.LogDebug(TAG, "setNumRange min = " + min + " max = " + max);
		}
		minRange = min;
		maxRange = max;
	}

	/**
	 * Scales the logical size by the height scale, adds 1 and sets the result in pixels; e.g.
	 * fontSize 20 at scale 1.5 gives 31 px. A negative size keeps the current size.
	 */
	private void setFontSize(final int fontSize) {
		if (fontSize >= 0) {
			float newFontSize = fontSize * AnalyticsUtils.getHeightScale() + 1;
			if(DEBUG_TEXT_INPUT) {
				DebugUtil.LogDebug(TAG, String.format("HeightScale:%f setFontSize : %d, resize to: %f",AnalyticsUtils.getHeightScale(), fontSize, newFontSize));
			}
			mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newFontSize);
		}
	}

	private void setFontColor(int color) {
		mEditText.setTextColor(color);
	}

	private void setKeyboardType(String keyboardType) {
		// Null, empty and unknown names all fall back to plain text; NumberPad and
		// NumbersAndPunctuation both map to TYPE_CLASS_NUMBER.
		int keyboardTypeValue = InputType.TYPE_CLASS_TEXT;
		if (keyboardType == null || keyboardType.length() < 1 || keyboardType.equals("ASCIICapable")) {
			keyboardTypeValue = InputType.TYPE_CLASS_TEXT;
		} else if (keyboardType.equals("NumbersAndPunctuation")) {
			keyboardTypeValue = InputType.TYPE_CLASS_NUMBER;
        } else if (keyboardType.equals("URL")) {
        	keyboardTypeValue = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        } else if (keyboardType.equals("NumberPad")) {
        	keyboardTypeValue = InputType.TYPE_CLASS_NUMBER;
        } else if (keyboardType.equals("PhonePad")) {
        	keyboardTypeValue = InputType.TYPE_CLASS_PHONE;
        } else if (keyboardType.equals("NamePhonePad")) {
        	keyboardTypeValue = InputType.TYPE_CLASS_TEXT;
        } else if (keyboardType.equals("EmailAddress")) {
        	keyboardTypeValue = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (keyboardType.equals("Password")) {
        	keyboardTypeValue = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

		// With the multi-line flag OR-ed in, the input type no longer equals TYPE_CLASS_NUMBER
		// exactly, but the masked class check in nativeAfterTextChanged still matches it.
		if (isMultiLine) {
			keyboardTypeValue |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}

		mEditText.setInputType(keyboardTypeValue);
	}

    // 过滤调不需要关心的action
    private boolean isUnconcernedAction() {
	    boolean unConcernedFlag = false;
        // One-shot: returns true once after each setSize call, then false until setSize runs
        // again.
        if (isKBChangedFromSetSize) {
            isKBChangedFromSetSize = false;
            if(DEBUG_EDIT_ACTION) {
                DebugUtil.LogInfo(TAG, "onKeyboardStateChanged trim isKBChangedFromSetSize");
            }
            unConcernedFlag = true;
        }

        return unConcernedFlag;
    }

	/**
	 * Acts only while shown: DONE hides the keyboard and closes the input. Returns false so the
	 * EditText still does its default handling.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (isShowed) {
			if (DEBUG_EDIT_ACTION) {
				DebugUtil.LogWarn(TAG, String.format("%s onEditorAction, actionId: %d", mInputName, actionId));
			}

			if (actionId == EditorInfo.IME_ACTION_DONE) {
				imeManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				closeInputFromUIThread();
			}
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (DEBUG_EDIT_ACTION && isShowed) {
			DebugUtil.LogWarn(TAG, String.format("%s onKey, keyCode: %d", mInputName, keyCode));
		}

		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (DEBUG_EDIT_ACTION) {
			DebugUtil.LogWarn(TAG, String.format("%s onFocusChange, hasFocus: %s", mInputName, hasFocus));
		}
	}

	@Override
	public void onIMEBackKeyPressed() {
		imeManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		closeInputFromUIThread();
	}

	/**
	 * Called from view callbacks and blocks its thread until the GL thread has told native that
	 * editing ended. releaseSelf runs while hideBlock is held, so the GL runnable cannot set the
	 * flag before it; wait() then gives up the monitor so that runnable can finish.
	 */
	private void closeInputFromUIThread() {
		// Listeners are detached first, so the keyboard-hidden event caused by closing does not
		// re-enter this method.
		stopEventListening();
		isNativeHideKeyboardComplete = false;

		GameActivity.instance.glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				synchronized (hideBlock) {
					jniEndEditing();
					jniNotifyKeyboardHidden();
					isNativeHideKeyboardComplete = true;
					hideBlock.notify();
				}
			}
		});

		synchronized (hideBlock) {
			releaseSelf();
			// The loop guards against spurious wakeups; an interrupt is logged and the wait goes
			// on.
			while (!isNativeHideKeyboardComplete) {
				try {
					hideBlock.wait();
				} catch (InterruptedException e) {
					DebugUtil.LogException(TAG, e);
				}
			}
		}
	}

	/**
	 * Paired with releaseSelf, which removes each of these listeners again.
	 */
	private void setEditListener() {
		mEditText.setOnFocusChangeListener(this);
		mEditText.setOnKeyListener(this);
		mEditText.setOnEditorActionListener(this);
		mEditText.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (DEBUG_EDIT_ACTION) {
			DebugUtil.LogWarn(TAG, String.format("%s beforeTextChanged, content: %s, isShowed? %s, isTextChangeFromSelfReverse? %s", mInputName, s, isShowed, isTextChangeFromSelfOp));
		}
		// Captures the text before a user edit as the restore point; changes the code makes itself
		// are skipped so originStr keeps the value they set.
		if (isShowed && !isTextChangeFromSelfOp) {
			originStr = s.toString();
	    }
	}
 
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (DEBUG_EDIT_ACTION) {
			DebugUtil.LogWarn(TAG, String.format("%s onTextChanged, content: %s, start: %d, before: %d, count: %d, isShowed? %s, isFromSelfReverse? %s",
					mInputName, s, start, before, count, isShowed, isTextChangeFromSelfOp));
		}
		if (isShowed && !isTextChangeFromSelfOp) {
			try {
				// handle delete action
				final String key = (count == 0 ? "\b" : s.toString().substring(start));
				nativeOnTextChanged(key, start, count);
			} catch (InterruptedException e) {
				DebugUtil.LogException(TAG, e);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (DEBUG_EDIT_ACTION) {
			DebugUtil.LogWarn(TAG, String.format("%s afterTextChanged, content: %s, isShowed? %s, isFromSelfReverse? %s", mInputName, s, isShowed, isTextChangeFromSelfOp));
		}
		if (isShowed && !isTextChangeFromSelfOp) {
			try {
				nativeAfterTextChanged(s);
			} catch (InterruptedException e) {
				DebugUtil.LogException(TAG, e);
			}
		}
	}
	
	private void stopEventListening() {
		GameActivity.instance.getGameLayout().setImeBackKeyListener(null);
		SoftKeyboardUtil.setListener(null);
    }

	/**
	 * Matches zero or more ASCII digits over the whole string, so "" counts as numeric and "-5" or
	 * "1.5" do not.
	 */
	public static boolean isNum(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * Makes no native call: textCanChange starts true and becomes false only when the input type
	 * equals TYPE_CLASS_NUMBER exactly and the key has a non-digit.
	 */
	private void nativeOnTextChanged(final String key, final int start, final int count) throws InterruptedException {
		if (DEBUG_EDIT_ACTION) {
			DebugUtil.LogVerbose(TAG, String.format("nativeOnTextChanged start, str: %s, length: %d, position: %d, range: %d", key, key.length(), start, count));
		}
		textCanChange = true; 
		// 数字输入控制
		//如果keybord类型为number pad就需要判断输入的字符是否为数字
		if( mEditText.getInputType() == InputType.TYPE_CLASS_NUMBER && key != "\b")
		{
			if(!isNum(key)){
				textCanChange = false;
			}
		}

		DebugUtil.LogVerbose(TAG, "finish nativeOnTextChanged, canTextChange? " + textCanChange);
	}

	/**
	 * Numeric range clamping comes first and returns early, skipping both the textCanChange revert
	 * and the length check; otherwise a refused edit is reverted, an over-long one reverted, and
	 * anything else accepted.
	 */
	private void nativeAfterTextChanged(Editable s) throws InterruptedException {
		// 数字输入的范围控制
		if ((mEditText.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
			DebugUtil.LogDebug(TAG, "nativeAfterTextChanged TYPE_CLASS_NUMBER");
			String numStr = mEditText.getText().toString();
			int num = 0;
			// An empty field takes num = minRange, which passes both range tests, so empty text is
			// left as it is.
			if (numStr.equals("")) {
				num = minRange;
			} else {
				// Text that does not parse, such as a number beyond int range, leaves num at 0,
				// which is then clamped; e.g. with minRange 1 it becomes "1".
				try {
					num = Integer.parseInt(numStr);
				} catch (NumberFormatException e) {
				}
			}
			boolean needChange = false;
			// Example: with minRange 1 and maxRange 99, "150" is rewritten to "99", and "" is
			// rewritten to "1". Without a range set, any entry from 0 up is kept.
			if (num > maxRange) {
				num = maxRange;
				needChange = true;
			} else if (num < minRange) {
				num = minRange;
				needChange = true;
			}
			// Writes the clamped value as the new accepted text and puts the cursor at the end.
			if (needChange) {
				numStr = "" + num;
				originStr = numStr;
				isTextChangeFromSelfOp = true;
				mEditText.setText(numStr);
				isTextChangeFromSelfOp = false;
				mEditText.setSelection(numStr.length());
				return;
			}
		}
		if (!textCanChange) {
			revertText(s);
			return;
		} else if (maxLength > 0
				&& getStringLengthInUTF8(s.toString()) > maxLength
				&& (getStringLengthInUTF8(originStr) <= getStringLengthInUTF8(s.toString()))) {
			revertText(s);
			return;
		} else {
			// 只在设置允许文本改变时覆盖之前的文本
			originStr = mEditText.getText().toString();
		}
	}

	/**
	 * Counts bytes in the platform default charset, which on Android is UTF-8, so "é" counts 2 and
	 * most CJK characters count 3.
	 */
	private int getStringLengthInUTF8(String s) {
		return s.getBytes().length;
	}

	/**
	 * Rewrites the Editable in place during afterTextChanged; the flag keeps this nested change
	 * from being validated again.
	 */
	private void revertText(Editable s) {
		isTextChangeFromSelfOp = true;
		s.clear();
		s.append(originStr);
		isTextChangeFromSelfOp = false;
	}

	public String getInputName() {
		return mInputName;
	}

	/**
	 * Blocks the caller first until the init runnable has finished, then until the posted runnable
	 * has shown and focused the field. Only after that are the flags, listeners and keyboard set
	 * up and native told that editing began.
	 */
	public void show() throws InterruptedException {
		if(DEBUG_TEXT_INPUT) {
			DebugUtil.LogDebug(TAG, String.format("show, mEditText == null? %s", mEditText == null));
		}
		synchronized (this) {
			while (!isInitComplete) {
				this.wait();
			}
		}
		isUIComplete = false;
		GameActivity.messageHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (showBlock) {
					mEditText.setEnabled(enabled);
					mEditText.requestFocus();
					mEditText.setVisibility(EditText.VISIBLE);
					mEditText.setSelection(mEditText.getText().toString().length());
					GameActivity.instance.getGameLayout().invalidate();
					GameActivity.instance.getGameLayout().requestLayout();
					isUIComplete = true;
					showBlock.notify();
				}
			}
		});
		synchronized (showBlock) {
			while (!isUIComplete) {
				showBlock.wait();
			}
		}
		// Marks the keyboard events this call is about to cause; onSoftKeyBoardChange reads and
		// clears the mark.
		isShowed = true;
		isKBChangedFromShowKeyboard = true;
		GameActivity.instance.getGameLayout().setImeBackKeyListener(this);
        SoftKeyboardUtil.setListener(this);
		imeManager.showSoftInput(mEditText, 0);
		jniBeginEditing();
		setEditListener();
	}

	/**
	 * Detaches listeners first, waits for the posted runnable to release the field and hide the
	 * keyboard, then notifies native while still holding hideBlock.
	 */
	public void hide() throws InterruptedException {
		if(DEBUG_TEXT_INPUT) {
			DebugUtil.LogDebug(TAG, String.format("hide, mEditText == null? %s", mEditText == null));
		}
		stopEventListening();
		isUIComplete = false;
		GameActivity.messageHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (hideBlock) {
					releaseSelf();
					imeManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
					isUIComplete = true;
					hideBlock.notify();
				}
			}
		});
		synchronized (hideBlock) {
			while (!isUIComplete) {
				hideBlock.wait();
			}
			jniEndEditing();
			jniNotifyKeyboardHidden();
		}
	}

	// 参数为逻辑像素，需要转成实际像素
	public void setSize(final int w, final int h) {
		// Does nothing until initInput has created the shared field; e.g. w 200 at width scale 1.5
		// gives 300, and the int cast truncates toward zero.
		if (mEditText != null) {
			final int scaledW = (int)(w * AnalyticsUtils.getWidthScale());
			final int scaledH = (int)(h * AnalyticsUtils.getHeightScale());
			if(DEBUG_TEXT_INPUT) {
				DebugUtil.LogDebug(TAG, String.format("setSize, w %d, h %d, newW %d, newH %d",w, h, scaledW, scaledH));
			}

			GameActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Set on the UI thread together with the layout change; isUnconcernedAction
					// consumes it.
					isKBChangedFromSetSize = true;
					ViewGroup.LayoutParams layoutParam = mEditText.getLayoutParams();
					layoutParam.width = scaledW;
					layoutParam.height = scaledH;
					mEditText.setLayoutParams(layoutParam);
				}
			});
		}
	}

	public void setPos(int x, int y) {
		// Offsets by the activity's width and height change; e.g. y 500 with a height change of
		// 100 places the field at 400. The field is also made visible.
		final int newX = x - GameActivity.instance.getWidthChange();
		final int newY = y - GameActivity.instance.getHeightChange();
		if(DEBUG_TEXT_INPUT) {
			DebugUtil.LogDebug(TAG, String.format("setPos, x %d, y %d, newX %d, newY %d",x, y, newX, newY));
		}
		if(DEBUG_TEXT_INPUT) {
			DebugUtil.LogDebug(TAG, "setPos Begin--->>>>");
		}
		GameActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mEditText.setY(newY);
				mEditText.setX(newX);
				mEditText.requestLayout();
				mEditText.setVisibility(EditText.VISIBLE);
			}
		});
		if(DEBUG_TEXT_INPUT) {
			DebugUtil.LogDebug(TAG, "setPos End--->>>>");
		}
	}

    /**
     * Read only by nativeAfterTextChanged; zero or negative turns the byte-length check off.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

	public static void copyStr(String str){
		// Relies on init() having set clipManager; the clip has no label.
		ClipData clipData = ClipData.newPlainText(null, str);
		clipManager.setPrimaryClip(clipData);
	}

	/**
	 * Returns originStr, the last accepted text, encoded as UTF-8, which every Java platform
	 * supports.
	 */
	public byte[] getText() {
		byte[] buffer = null;

		String curText = originStr;

		if (DEBUG_TEXT_INPUT) {
			DebugUtil.LogDebug(TAG, String.format("getText: %s", curText));
		}

		try {
			buffer = curText.getBytes("UTF-8");
		} catch (Exception ex) {
		}
		return buffer;
	}

	public void addText(final byte[] newText) {
		if (DEBUG_TEXT_INPUT) {
			DebugUtil.LogDebug(TAG, String.format("addText: %s", new String(newText)));
		}
		GameActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Appends to both the restore point and the field on the UI thread, so a later
				// revert keeps the added text.
				originStr = originStr + new String(newText);
				isTextChangeFromSelfOp = true;
				mEditText.setText(mEditText.getText().toString() + new String(newText));
				isTextChangeFromSelfOp = false;
			}
		});
	}

	public void setText(final byte[] newText) {
		if (DEBUG_TEXT_INPUT) {
			DebugUtil.LogDebug(TAG, String.format("setText: %s", new String(newText)));
		}
		GameActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replaces the restore point and the field together, so the next revert restores
				// this text.
				isTextChangeFromSelfOp = true;
				originStr = new String(newText);
				mEditText.setText(new String(newText));
				isTextChangeFromSelfOp = false;
			}
		});
	}

	/**
	 * Only logs; the field is taken down by releaseSelf and purge.
	 */
	public void release() {
		DebugUtil.LogWarn(TAG, String.format("%s release", mInputName));
	}

	private void releaseSelf() {
		DebugUtil.LogWarn(TAG, String.format("%s releaseSelf", mInputName));
		// Cleared first, so any TextWatcher call set off by the steps below is ignored; the field
		// stays in the layout for reuse.
		isShowed = false;
		mEditText.clearFocus();
		mEditText.setEnabled(false);
		mEditText.setOnFocusChangeListener(null);
		mEditText.setOnKeyListener(null);
		mEditText.setOnEditorActionListener(null);
		mEditText.removeTextChangedListener(this);
		mEditText.setVisibility(EditText.INVISIBLE);
	}

	public static void purge() {
		// Queues the native release on the GL thread without waiting for it, then drops the shared
		// field and managers, so init() must run again before reuse.
		GameActivity.instance.glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				releaseJNI();
			}
		});
	
		if (keyboardTimerTask != null) {
			keyboardTimerTask.cancel();
			keyboardTimerTask = null;
		}
		if (keyboardTimer != null) {
			try {
				keyboardTimer.cancel();
			} catch (Exception e) {
			}
			try {
				keyboardTimer.purge();
			} catch (Exception e) {
			}
			keyboardTimer = null;
		}
		if (mEditText != null) {
			GameActivity.instance.getGameLayout().removeView(mEditText);
			mEditText = null;
		}
	
		imeManager = null;
		clipManager = null;
	}

	@Override
	public void onSoftKeyBoardChange(final int keyboardHeight, final boolean visible) {
		DebugUtil.LogDebug(TAG, "onSoftKeyBoardChange softKeybardHeight:" + keyboardHeight + " visible:" + visible);
		if(visible) {
			// The first visible event after show() keeps the field where it is; later visible
			// events move it off screen.
			if(isKBChangedFromShowKeyboard) {
				isKBChangedFromShowKeyboard = false;
				isKBChangedFromSetPos = true;
				DebugUtil.LogDebug(TAG, "onSoftKeyBoardChange isKBChangedFromSetPos == true" );
			} else {
				isKBChangedFromSetPos = false;
				mEditText.setY(-200); // move the edit field off screen
				DebugUtil.LogDebug(TAG, "onSoftKeyBoardChange isKBChangedFromSetPos == false" );
			}

			// On the GL thread, reports keyboard height as a fraction of the original game height,
			// e.g. 600 / 1920 = 0.3125; for the listed device versions the height change is
			// subtracted first, e.g. (600 - 100) / 1920.
			CommonUtils.queueOnGlThread(new Runnable() {

				@Override
				public void run() {
					DebugUtil.LogDebug(TAG, "changedSize, jniNotifyKeyboard " + keyboardHeight);

					int gameHeight = GameActivity.instance.getOriginalHeight();
					if(AnalyticsUtils.getDeviceVersion().contains("EML-AL00")
							|| AnalyticsUtils.getDeviceVersion().contains("EML-L09")
							|| AnalyticsUtils.getDeviceVersion().contains("EML-L29")
							|| AnalyticsUtils.getDeviceVersion().contains("vivo X21")
							|| AnalyticsUtils.getDeviceVersion().contains("ANE-LX3") ) {
						int changedHeight = GameActivity.instance.getHeightChange();
						DebugUtil.LogDebug(TAG, "changedSize, glViewOriginalHeight " + gameHeight);
						DebugUtil.LogDebug(TAG, "changedSize, glViewHeightChange " + changedHeight);

						jniNotifyKeyboardShown(1, (float) (keyboardHeight - changedHeight) / (float) gameHeight);
					} else {
						jniNotifyKeyboardShown(1, (float) keyboardHeight / (float) gameHeight);
					}
				}
			});
		} else {
			// Ignored while the show() marker is still set, meaning no visible event has arrived
			// yet; both remaining branches close the input.
			if (isKBChangedFromShowKeyboard) {
				DebugUtil.LogDebug(TAG, "isFromShowKeyboard so no close keyboard");
			} else if(isKBChangedFromSetPos) {
				DebugUtil.LogDebug(TAG, "isFromShowKeyboardSetPos so close keyboard");
				closeInputFromUIThread();
			} else {
				closeInputFromUIThread();
			}
		}
	}

	/**
	 * initJNI and releaseJNI are static and are reached from init() and purge().
	 */
	private static native void initJNI();

	private native boolean jniChangeCharacter(String getString, int start, int lengthBefore);

	private native void jniDidChange();

	private native boolean jniTextActionUp();
	
	private static native void releaseJNI();
	
	private native void jniBeginEditing();
	
	private native void jniEndEditing();

	private native void jniNotifyKeyboardHidden();
	
	/**
	 * Called here only with scalex 1 and scaley set to the keyboard height fraction.
	 */
	private native void jniNotifyKeyboardShown(float scalex, float scaley);
}
