/*
 * Shows a score in a centred dialog with no title. The text view is looked up while the dialog is
 * built, so setData can be called at any time after construction.
 */
package com.jf.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norneren.client.R;

public class IntegralDialog extends Dialog {
	
	private TextView mIntegral;
	
	public IntegralDialog(Context context,String type) {
		super(context);
		// This must run before initView calls setContentView, because window features cannot be
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.dialog_integral);
		mIntegral = (TextView) findViewById(R.id.tv_amount);
		getWindow().setWindowAnimations(R.style.dialogRedPacketAnimation);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
	}
	
	public void setData(String score){
		mIntegral.setText(score);
	}
}
