/*
 * Shows a bottom-sheet chooser that offers to take a new photo or pick an existing one, and relays
 * the choice through SelectPictureListenerCallback. The one-argument constructor loads the layout,
 * finds the three buttons and makes this dialog their click listener. onClick maps the photograph
 * and select-photo presses to the matching callback method, and any of the three buttons closes
 * the dialog.
 */
package com.norneren.client.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.norneren.client.R;

public class SelectPictureDialog extends Dialog implements View.OnClickListener{
    private Button photograph_button,select_photo_button,cancel_button;
    /**
     * Optional; with no callback set, the buttons still close the dialog.
     */
    private SelectPictureListenerCallback listenerCallback;

    public SelectPictureDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public SelectPictureDialog(Context context, int theme) {
        super(context, theme);
    }

    public SelectPictureDialog(Context context) {
        super(context, R.style.myDialog);
        // The request has to precede initView's setContentView, after which Android no longer
        // accepts window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    private void initView() {
        initLayoutParams();
        initButton();
        initLinstener();
    }

    private void initLayoutParams() {
        Window window = getWindow();
        setContentView(R.layout.dialog_show_select_picture);
        window.setWindowAnimations(R.style.dialogSelectPictureAnimation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full width, content height and bottom gravity keep the sheet against the screen's bottom
        // edge.
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }

    private void initButton() {
        photograph_button=(Button)findViewById(R.id.photograph_button);
        select_photo_button=(Button)findViewById(R.id.select_photo_button);
        cancel_button=(Button)findViewById(R.id.cancel_button);
    }

    private void initLinstener() {
        photograph_button.setOnClickListener(this);
        select_photo_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
    }

    public void setListenerCallback(SelectPictureListenerCallback listenerCallback) {
        this.listenerCallback = listenerCallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.photograph_button:
                if(listenerCallback!=null)
                    listenerCallback.photographCallback();
                // dismiss runs after the callback returns and, unlike cancel, does not notify an
                // OnCancelListener.
                dismiss();
                break;
            case R.id.select_photo_button:
                if(listenerCallback!=null)
                    listenerCallback.selectPhotoCallback();
                dismiss();
                break;
            case R.id.cancel_button:
               dismiss();
                break;
        }
    }
    /**
     * Declared inside this class, so it is a different type from DeleteDialog's nested interface
     * of the same name.
     */
    public interface SelectPictureListenerCallback{
        void photographCallback();
        void selectPhotoCallback();
    }
}
