/*
 * Slides up a bottom sheet with diary, photo and activity choices plus a cancel row, and reports
 * the chosen one through its callback. The one-argument constructor loads the layout and registers
 * every row and the root layout with the shared onClick. Each choice calls the matching callback
 * method only when a callback is set, then cancels; the cancel row and the root layout only
 * cancel.
 */
package com.norneren.client.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norneren.client.R;

/**
 * 成长树弹出来的对话框
 */

public class HomeShowPublicDialog extends Dialog implements View.OnClickListener {
    private RelativeLayout root_layout;
    /**
     * Optional; when null, choices still close the dialog without reporting.
     */
    private ShowTreePublicDialogCallback listenerCallback;
    private LinearLayout photo_linear,diary_linear,activity_linear,cancel_linear;

    public HomeShowPublicDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public HomeShowPublicDialog(Context context, int theme) {
        super(context, theme);
    }
    public HomeShowPublicDialog(Context context) {
        super(context, R.style.myDialog);
        // The feature request has to happen before initView sets the content view, or Android
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }
    public void setListenerCallback(ShowTreePublicDialogCallback listenerCallback) {
        this.listenerCallback = listenerCallback;
    }
    private void initView() {
        initLayoutParams();
        initLayout();
    }
    private void initLayoutParams() {
        Window window = getWindow();
        setContentView(R.layout.dialog_show_home_public);
        window.setWindowAnimations(R.style.dialogSelectPictureAnimation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full width, content height and BOTTOM gravity anchor the sheet to the bottom edge,
        // animated by the style resource set just above.
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }
    private void initLayout() {
        activity_linear=(LinearLayout)findViewById(R.id.activity_linear);
        diary_linear=(LinearLayout)findViewById(R.id.diary_linear);
        photo_linear=(LinearLayout)findViewById(R.id.photo_linear);
        cancel_linear=(LinearLayout)findViewById(R.id.cancel_linear);
        root_layout=(RelativeLayout)findViewById(R.id.root_layout);
        activity_linear.setOnClickListener(this);
        diary_linear.setOnClickListener(this);
        photo_linear.setOnClickListener(this);
        cancel_linear.setOnClickListener(this);
        // A click that reaches the root layout rather than a row falls to the root_layout case and
        // cancels.
        root_layout.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.root_layout:
                // cancel, not dismiss, so any OnCancelListener on the dialog is notified too.
                this.cancel();
                break;
            case R.id.diary_linear:
                if(listenerCallback!=null)
                    listenerCallback.diaryCallback();
                this.cancel();
                break;
            case R.id.photo_linear:
                if(listenerCallback!=null)
                    listenerCallback.photoCallback();
                this.cancel();
                break;
            case R.id.cancel_linear:
                this.cancel();
                break;
            case R.id.activity_linear:
                // The activity row maps to acitvityCallback; implementations must override that
                // exact method name.
                if(listenerCallback!=null)
                    listenerCallback.acitvityCallback();
               this.cancel();
                break;
        }
    }
    /**
     * Nested in this class, so it is a separate type from the interface of the same name in
     * HomeShowGrowthTreeDialog, which has four methods.
     */
    public interface ShowTreePublicDialogCallback{
        void diaryCallback();
        void acitvityCallback();
        void photoCallback();

    }
}
