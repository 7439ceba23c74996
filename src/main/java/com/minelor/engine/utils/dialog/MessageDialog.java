/*
 * AlertDialog with chained setters for the message, a positive button and an integer button type.
 * The button type is only stored and returned by getButtonType, and the overridden lifecycle and
 * key methods just call the parent.
 */
package com.minelor.engine.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

public class MessageDialog extends AlertDialog {
	/**
	 * Zero until withButtonType sets it; only the getter reads it.
	 */
	private int buttonType = 0;

	public MessageDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public MessageDialog withMessage(String message) {
		super.setMessage(message);
		return this;
	}

	public MessageDialog withPositiveButton(String caption, final DialogInterface.OnClickListener listener) {
		// Each with method returns this, so the calls can be chained before the dialog is shown.
		setButton(DialogInterface.BUTTON_POSITIVE, caption, listener);
		return this;
	}

	public MessageDialog withButtonType(int buttonType) {
		this.buttonType = buttonType;
		return this;
	}

	public int getButtonType() {
		return buttonType;
	}
}
