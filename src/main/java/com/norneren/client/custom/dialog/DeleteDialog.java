/*
 * Shows a centered confirmation dialog with a delete button and a cancel button, and remembers
 * which item position it was opened for. Callers build it with the one-argument constructor, may
 * relabel it with showOneButtonSetText, register a callback, then call showDeleteDialog with a
 * position. Pressing delete hands that position back through the callback before the dialog
 * closes, while cancel only closes it.
 */
package com.norneren.client.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norneren.client.R;

public class DeleteDialog extends Dialog implements View.OnClickListener{
    private Button delete_button,cancel_button;
    private SelectPictureListenerCallback listenerCallback;
    /**
     * Set by showDeleteDialog and reported on delete; stays 0 if the dialog is shown by plain
     * show().
     */
    private int position=0;
    private TextView show_title_tv;

    public DeleteDialog(Context context, int theme) {
        super(context, theme);
    }

    public DeleteDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DeleteDialog(Context context) {
        super(context, R.style.myDialog);
        // The feature request must come before initView calls setContentView, since Android
        // refuses it once content exists. Only this constructor loads the layout and finds the
        // views; the other two only pass through to Dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    /**
     * Works only after the one-argument constructor has bound both views.
     */
    public void showOneButtonSetText(String buttonText,String title){
        delete_button.setText(buttonText);
        show_title_tv.setText(title);
    }
    public void showDeleteDialog(int position){
        this.position=position;
        show();
    }
    private void initView() {
        initLayoutParams();
        initButton();
        initLinstener();
    }

    private void initLayoutParams() {
        Window window = getWindow();
        setContentView(R.layout.dialog_show_comment_delete);
        window.setWindowAnimations(R.style.dialogSelectPictureAnimation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    private void initButton() {
        delete_button=(Button)findViewById(R.id.delete_button);
        cancel_button=(Button)findViewById(R.id.cancel_button);
        show_title_tv=(TextView)findViewById(R.id.show_title_tv);
    }

    private void initLinstener() {
        delete_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
    }

    public void setListenerCallback(SelectPictureListenerCallback listenerCallback) {
        this.listenerCallback = listenerCallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Example: after showDeleteDialog(3), a delete click calls deleteCallback(3) and then
            // dismisses; dismiss does not fire an OnCancelListener.
            case R.id.delete_button:
                if(listenerCallback!=null)
                    listenerCallback.deleteCallback(position);
                dismiss();
                break;
            case R.id.cancel_button:
                dismiss();
                break;
        }
    }
    public interface SelectPictureListenerCallback{
        void deleteCallback(int position);
    }
}
