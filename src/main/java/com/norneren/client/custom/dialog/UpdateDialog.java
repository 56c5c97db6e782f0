/*
 * Shows a centred dialog with a message, a confirm button and a cancel button. A confirm tap
 * passes the stored position to the callback, a cancel tap reports a dismissal, and both then
 * close the dialog. Other setters let the owner relabel the confirm button and message, swap the
 * scrolling message for a progress bar, hide the confirm button and move the bar.
 */
package com.norneren.client.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norneren.client.R;

public class UpdateDialog extends Dialog implements View.OnClickListener{
    private TextView title_tv,show_title_tv;
    private Button delete_button, cancel_button;

    private UpdateListenerCallback listenerCallback;
    private ScrollView mScrollView;
    private ProgressBar mProgressBar;

    public UpdateDialog(Context context) {
        super(context, R.style.myDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    public UpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Relabels the confirm button and replaces the message text; it does not show the dialog.
     */
    public void showOneButtonSetText(String buttonText, String title) {

        delete_button.setText(buttonText);
        show_title_tv.setText(title);
    }

    /**
     * Passed back by updateCallback; stays 0 unless showDeleteDialog has set it.
     */
    private int position=0;

    /**
     * Stores the position before showing, so a later confirm tap reports this value.
     */
    public void showDeleteDialog(int position) {
        this.position = position;
        show();
    }

    /** 回调 */
    public interface UpdateListenerCallback {
        /**
         * Called on a confirm tap with the stored position, before the dialog is dismissed.
         */
        void updateCallback(int position);

        /**
         * Called on a cancel tap only; closing with the back key bypasses onClick, so neither
         * callback method runs.
         */
        void dismissCallback();
    }

    private void initView() {
        initLayoutParams();
        initWidget();
        initLinstener();
    }

    private void initLayoutParams() {
        setContentView(R.layout.dialog_show_update);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    private void initWidget() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        delete_button = (Button) findViewById(R.id.delete_button);
        cancel_button = (Button) findViewById(R.id.cancel_button);
        show_title_tv=(TextView) findViewById(R.id.show_title_tv);
        mProgressBar=(ProgressBar) findViewById(R.id.progress);
        mScrollView=(ScrollView) findViewById(R.id.scrollview);
    }

    private void initLinstener() {
        delete_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
    }

    public void setListenerCallback(UpdateListenerCallback listenerCallback) {
        this.listenerCallback = listenerCallback;
    }

    /**
     * Each branch runs its callback before dismiss, so the callback runs while the dialog is still
     * showing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_button:
                if (listenerCallback != null)
                    listenerCallback.updateCallback(position);
                dismiss();
                break;
            case R.id.cancel_button:
                if (listenerCallback != null)
                    listenerCallback.dismissCallback();
                dismiss();
                break;
        }
    }
     public void setMsg(String msg){
        show_title_tv.setText(msg);
     }
    /**
     * Replaces the message area with the progress bar; the bar's range comes from the layout,
     * since setProgress passes its value through unchanged.
     */
    public void setProgressVisible(){
        mScrollView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }
    /**
     * Leaves only the cancel button, relabelled, so the user can still close the dialog and
     * trigger dismissCallback.
     */
    public void setOkButtonGone(){
        delete_button.setVisibility(View.GONE);
        cancel_button.setText("取消");
    }
    public void setProgress(int progress){
        mProgressBar.setProgress(progress);
    }
}
