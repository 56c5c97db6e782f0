/*
 * Slides up a bottom sheet of four publish choices plus a cancel row, and turns each choice into a
 * call on the registered callback. The one-argument constructor loads the layout and wires every
 * row and the root layout to the shared onClick, which dispatches on view id. Each choice calls
 * its callback method only when a callback is set, then cancels the dialog; the cancel row and the
 * root layout cancel without calling anything.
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
 * 成长树发布按钮弹出来的对话框
 */

public class HomeShowGrowthTreeDialog extends Dialog implements View.OnClickListener {
    private RelativeLayout root_layout;
    /**
     * Optional; when null, the choices still close the dialog but report nothing.
     */
    private ShowTreePublicDialogCallback listenerCallback;
    private LinearLayout photo_linear,diary_linear,works_linear,cancel_linear,honour_linear;

    public HomeShowGrowthTreeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public HomeShowGrowthTreeDialog(Context context, int theme) {
        super(context, theme);
    }
    public HomeShowGrowthTreeDialog(Context context) {
        super(context, R.style.myDialog);
        // Must come before setContentView in initView, since window features cannot be requested
        // once content exists.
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
        setContentView(R.layout.dialog_show_home_growth_tree);
        // The window animation is taken from a style resource; with WRAP_CONTENT height and BOTTOM
        // gravity the sheet sits against the bottom edge at full width.
        window.setWindowAnimations(R.style.dialogSelectPictureAnimation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);

    }
    private void initLayout() {
        works_linear=(LinearLayout)findViewById(R.id.works_linear);
        diary_linear=(LinearLayout)findViewById(R.id.diary_linear);
        photo_linear=(LinearLayout)findViewById(R.id.photo_linear);
        cancel_linear=(LinearLayout)findViewById(R.id.cancel_linear);
        honour_linear=(LinearLayout)findViewById(R.id.honour_linear);
        root_layout=(RelativeLayout)findViewById(R.id.root_layout);
        works_linear.setOnClickListener(this);
        diary_linear.setOnClickListener(this);
        photo_linear.setOnClickListener(this);
        cancel_linear.setOnClickListener(this);
        // The root layout is wired too, so a click that lands on it rather than on a row closes
        // the sheet.
        root_layout.setOnClickListener(this);
        honour_linear.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.root_layout:
                // cancel is used rather than dismiss, so any OnCancelListener registered on the
                // dialog runs as well.
                this.cancel();
                break;
            case R.id.diary_linear:
                // The callback runs before cancel, so it executes while the dialog is still
                // showing.
                if(listenerCallback!=null)
                    listenerCallback.diaryCallback();
                this.cancel();
                break;
            case R.id.works_linear:
                if(listenerCallback!=null)
                    listenerCallback.worksCallback();
                this.cancel();
                break;
            case R.id.photo_linear:
                if(listenerCallback!=null)
                    listenerCallback.photoCallback();
                this.cancel();
                break;
            case R.id.honour_linear:
                if(listenerCallback!=null)
                    listenerCallback.honourCallback();
                this.cancel();
                break;
            case R.id.cancel_linear:
                this.cancel();
                break;
        }
    }
    /**
     * One method per publish row; the switch in onClick fixes which row triggers which method.
     */
    public interface ShowTreePublicDialogCallback{
        void diaryCallback();
        void worksCallback();
        void photoCallback();
        void honourCallback();
    }
}
