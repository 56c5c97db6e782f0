package com.solmeLia.lib.tools;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Loading dialog: a spinner with a message.
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}
}
