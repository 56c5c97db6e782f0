package com.norneren.client.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norneren.client.R;

/**
 * 自定义的提示框:标题、内容或自定义的View,确定和取消两个按钮。
 * 创建时即显示;按钮的监听负责关闭提示框。取消按钮设置了监听才显示。
 */
public class AlertDialogUtil {

	private Dialog dialog;
	private TextView titleView;
	private TextView contentView;
	private FrameLayout viewContainer;
	private Button confirmButton;
	private Button cancelButton;

	public AlertDialogUtil(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog_util);
		titleView = (TextView) dialog.findViewById(R.id.alert_dialog_title);
		contentView = (TextView) dialog.findViewById(R.id.alert_dialog_content);
		viewContainer = (FrameLayout) dialog.findViewById(R.id.alert_dialog_view);
		confirmButton = (Button) dialog.findViewById(R.id.alert_dialog_confirm);
		cancelButton = (Button) dialog.findViewById(R.id.alert_dialog_cancel);
		dialog.show();
	}

	public void setTitle(String title) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}

	public void setDialogTitle(String title) {
		setTitle(title);
	}

	public void setNoTitle() {
		titleView.setVisibility(View.GONE);
	}

	public void setContent(String content) {
		contentView.setText(content);
	}

	/**
	 * 内容文字的显示或隐藏,使用自定义View时隐藏
	 */
	public void setContextVisibility(int visibility) {
		contentView.setVisibility(visibility);
	}

	public void setView(View view) {
		viewContainer.removeAllViews();
		viewContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setConfirmClickListener(String text, View.OnClickListener listener) {
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setText(text);
		confirmButton.setOnClickListener(listener);
	}

	public void setCancelClickListener(String text, View.OnClickListener listener) {
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setText(text);
		cancelButton.setOnClickListener(listener);
	}

	public void setHideConfirm() {
		confirmButton.setVisibility(View.GONE);
	}

	public void hideConfirm() {
		setHideConfirm();
	}

	/**
	 * 返回键和点击外部都不能关闭,只能通过按钮关闭
	 */
	public void setNoCancel() {
		dialog.setCancelable(false);
	}

	/**
	 * 设置提示框的宽高(像素)
	 */
	public void setWidow(int width, int height) {
		dialog.getWindow().setLayout(width, height);
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		dialog.setOnCancelListener(listener);
	}

	public void show() {
		dialog.show();
	}

	public void showDialog() {
		dialog.show();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void cancel() {
		dialog.cancel();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
