/*
 * Shows a full-screen menu dialog anchored to the bottom, with eleven tappable cells in a grid of
 * three columns, plus a close button and a tappable background. The caller builds it with the
 * single-argument constructor and calls setScreenHeight with the screen size, which builds the
 * slide-in animations and sizes and places the cells, then calls showMenuDialog. showMenuDialog
 * hides every cell, and a worker thread posts numbered messages to a Handler so the cells slide up
 * from below one after another, with the close button shown last. Tapping a cell reports its
 * 1-based position to the registered callback and leaves the dialog open; tapping the close button
 * or the background clears the animations and dismisses it.
 */
package com.norneren.client.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norneren.client.R;
import com.norneren.client.util.Util;

/**
 * Serves as the single click listener for every cell, the close button and the root layout, so
 * onClick tells them apart by view id.
 */
public class ShowMenuDialog extends Dialog implements View.OnClickListener{
    /**
     * Menu cells in grid order: 1 to 3 form the top row, 4 to 6 the second, 7 to 9 the third, and
     * 10 and 11 fill the first two columns of the bottom row; the number in each name is also the
     * position sent to the callback.
     */
    private LinearLayout linear1, linear2, linear3, linear4, linear5, linear6, linear7, linear8, linear9, linear10, linear11;//菜单按钮
    /**
     * Close button; hidden when the menu opens and made visible only by the last handler message,
     * after the cells have begun sliding in.
     */
    private LinearLayout delete_button;//删除按钮
    /**
     * Full-screen root layout; a tap that lands on it rather than on a cell closes the dialog.
     */
    private RelativeLayout root_rela;
    /**
     * Rebuilt by initAnimation on each setScreenHeight call; the handler pairs translateAnim1 to
     * 11 with cells 1 to 11.
     */
    private TranslateAnimation translateAnim1, translateAnim2, translateAnim3, translateAnim4, translateAnim5,
            translateAnim6, translateAnim7, translateAnim8, translateAnim9, translateAnim10, translateAnim11, translateAnim12;

    /**
     * Receiver of cell selections; while it is null, cell taps do nothing.
     */
    private ShowMenuDialogListenerCallback listenerCallback;
    /**
     * Only this constructor applies the dialog style, drops the title bar and builds the views,
     * and the menu methods below all use the views it looks up. requestWindowFeature runs before
     * initView because a window feature must be requested before setContentView adds content.
     */
    public ShowMenuDialog(Context context) {
        super(context, R.style.myDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    /**
     * Only calls the Dialog constructor; the layout is not inflated and the view fields stay null.
     */
    public ShowMenuDialog(Context context, int theme) {
        super(context, theme);
    }

    public ShowMenuDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * Implemented by the owner to learn which cell was tapped; position runs from 1 to 11,
     * matching the cell's field number.
     */
    public interface ShowMenuDialogListenerCallback{
        void selectMenuCallback(int position);
    }

    public void setListenerCallback(ShowMenuDialogListenerCallback listenerCallback) {
        this.listenerCallback = listenerCallback;
    }
    /**
     * Called only from handleMessage, so it runs on the handler's thread and not on the worker
     * thread that sets the timing. The cell was set GONE by startAnimation; the slide is attached
     * first and the cell is then made visible.
     */
    private void startAnimationByhandler(LinearLayout linear,Animation animation){
        linear.startAnimation(animation);
        linear.setVisibility(View.VISIBLE);
    }
    /**
     * Order matters: the content view must be set before initButton looks views up, and
     * initLinstener needs those views to be non-null.
     */
    private void initView() {
        initLayoutParams();
        initButton();
        initLinstener();
    }
    /**
     * Sets the menu layout as content, attaches the window open and close animation style, and
     * stretches the window to MATCH_PARENT in both directions with bottom gravity so the dialog
     * covers the screen.
     */
    private void initLayoutParams() {
        Window window = getWindow();
        setContentView(R.layout.dialog_show_menu);
        window.setWindowAnimations(R.style.dialogOpenMenuAnimation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }
    private void initButton() {
        linear1 = (LinearLayout) findViewById(R.id.linear1);
        linear2 = (LinearLayout) findViewById(R.id.linear2);
        linear3 = (LinearLayout) findViewById(R.id.linear3);
        linear4 = (LinearLayout) findViewById(R.id.linear4);
        linear5 = (LinearLayout) findViewById(R.id.linear5);
        linear6 = (LinearLayout) findViewById(R.id.linear6);
        linear7 = (LinearLayout) findViewById(R.id.linear7);
        linear8 = (LinearLayout) findViewById(R.id.linear8);
        linear9 = (LinearLayout) findViewById(R.id.linear9);
        linear10 = (LinearLayout) findViewById(R.id.linear10);
        linear11 = (LinearLayout) findViewById(R.id.linear11);
        delete_button = (LinearLayout) findViewById(R.id.delete_button);
        root_rela = (RelativeLayout) findViewById(R.id.root_rela);
    }

    /**
     * Registers this dialog on thirteen views, the root included, so taps on the background also
     * reach onClick.
     */
    private void initLinstener() {
        delete_button.setOnClickListener(this);
        linear1.setOnClickListener(this);
        linear2.setOnClickListener(this);
        linear3.setOnClickListener(this);
        linear4.setOnClickListener(this);
        linear5.setOnClickListener(this);
        linear6.setOnClickListener(this);
        linear7.setOnClickListener(this);
        linear8.setOnClickListener(this);
        linear9.setOnClickListener(this);
        linear10.setOnClickListener(this);
        linear11.setOnClickListener(this);
        root_rela.setOnClickListener(this);
    }


    /**
     * Lays the eleven cells out in three columns and four rows by editing each cell's
     * RelativeLayout params in place. Every cell is pinned to the parent's top-left corner and
     * placed by margins alone. By default a cell is the square that dip2px gives for 90, and the
     * grid is centred. When a centred margin would exceed the fixed top margin (dip2px of 120) or
     * side margin (dip2px of 20), the cells stretch in that direction to fill the space inside
     * those margins.
     */
    private void setMenuLayoutParams(int screenHeight, int screenWidth){
        Log.i("feng","screenHeight="+screenHeight+",screenWidth="+screenWidth);
        int linearMarginLeft=Util.dip2px(getContext(),20);
        int linearMarginTop=Util.dip2px(getContext(),120);

        /***按钮在自定义下距离上下边框的距离 start*/
        int linearMarginTopNewPersonal=(screenHeight-linearMarginTop*2)/4;
        // Together with the line above, these are the stretched cell sizes: the height left after
        // the top margin is taken twice, split over four rows, and the width left after two side
        // margins, split over three columns.
        int linearMarginLeftNewPersonal=(screenWidth-linearMarginLeft*2)/3;

        int linearWidthAnHight=Util.dip2px(getContext(),90);//按钮的宽高
        // The top margin that would centre four rows of default cells, and the left margin that
        // would centre three columns.
        int linearMiddleMargin=(screenHeight-linearWidthAnHight*4)/2;
        int linearLeftMargin=(screenWidth-linearWidthAnHight*3)/2;
        int linearWidth=linearWidthAnHight;
        int linearHeight=linearWidthAnHight;

        // Example: on a 1080 x 1920 screen where dip2px returns 60, 360 and 270 for 20, 120 and
        // 90, the centred top margin is (1920-1080)/2 = 420. That is above 360, so the top margin
        // becomes 360-60 = 300 and the cell height (1920-720)/4 = 300, giving rows from 300 to
        // 1500. The centred left margin (1080-810)/2 = 135 is above 60, so the left margin becomes
        // 60 and the width (1080-120)/3 = 320, filling 60 to 1020.
        if (linearMiddleMargin>linearMarginTop){
            linearMiddleMargin=linearMarginTop-linearMarginLeft;
            linearHeight=linearMarginTopNewPersonal;
        }else{
            // Cells keep their default height here; the centred top margin is only raised by the
            // side margin.
            linearMiddleMargin=linearMiddleMargin-linearMarginLeft;
        }

        // Width is decided on its own; when it doesn't stretch, the default width and the centred
        // left margin stay as computed.
        if (linearLeftMargin>linearMarginLeft){
            linearLeftMargin=linearMarginLeft;
            linearWidth=linearMarginLeftNewPersonal;
        }
        /***按钮在自定义下距离上下边框的距离 end*/

        Log.i("feng","width="+linearLeftMargin);

        /***按钮布局  start */
        RelativeLayout.LayoutParams linear1_params = (RelativeLayout.LayoutParams) linear1.getLayoutParams();
        // No cell is placed relative to another, so each cell's position comes only from its own
        // top and left margins; the same pattern repeats for every cell below.
        linear1_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linear1_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        linear1_params.topMargin = linearMiddleMargin;
        linear1_params.leftMargin=linearLeftMargin;
        linear1_params.width = linearWidth;
        linear1_params.height = linearHeight;

        RelativeLayout.LayoutParams linear2_params = (RelativeLayout.LayoutParams) linear2.getLayoutParams();
        linear2_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linear2_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        linear2_params.topMargin = linearMiddleMargin;
        // The second column starts one cell width to the right and the third column two widths to
        // the right.
        linear2_params.leftMargin=linearLeftMargin+linearWidth;
        linear2_params.width = linearWidth;
        linear2_params.height = linearHeight;

        RelativeLayout.LayoutParams linear3_params = (RelativeLayout.LayoutParams) linear3.getLayoutParams();
        linear3_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linear3_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        linear3_params.topMargin = linearMiddleMargin;
        linear3_params.leftMargin=linearLeftMargin+linearWidth*2;
        linear3_params.width = linearWidth;
        linear3_params.height = linearHeight;

        RelativeLayout.LayoutParams linear4_params = (RelativeLayout.LayoutParams) linear4.getLayoutParams();
        linear4_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linear4_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The second row sits one cell height below the first, and each later row one more height
        // down.
        linear4_params.topMargin = linearMiddleMargin+linearHeight;
        linear4_params.leftMargin=linearLeftMargin;
        linear4_params.width = linearWidth;
        linear4_params.height = linearHeight;

        RelativeLayout.LayoutParams linear5_params = (RelativeLayout.LayoutParams) linear5.getLayoutParams();
        linear5_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linear5_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        linear5_params.topMargin = linearMiddleMargin+linearHeight;
        linear5_params.leftMargin=linearLeftMargin+linearWidth;
        linear5_params.width = linearWidth;
        linear5_params.height = linearHeight;

        RelativeLayout.LayoutParams linear6_params = (RelativeLayout.LayoutParams) linear6.getLayoutParams();
        linear6_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linear6_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        linear6_params.topMargin = linearMiddleMargin+linearHeight;
        linear6_params.leftMargin=linearLeftMargin+linearWidth*2;
        linear6_params.width = linearWidth;
        linear6_params.height = linearHeight;

        RelativeLayout.LayoutParams linear7_params = (RelativeLayout.LayoutParams) linear7.getLayoutParams();
        linear7_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linear7_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        linear7_params.topMargin = linearMiddleMargin+linearHeight*2;
        linear7_params.leftMargin=linearLeftMargin;
        linear7_params.width = linearWidth;
        linear7_params.height = linearHeight;

        RelativeLayout.LayoutParams linear8_params = (RelativeLayout.LayoutParams) linear8.getLayoutParams();
        linear8_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linear8_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        linear8_params.topMargin = linearMiddleMargin+linearHeight*2;
        linear8_params.leftMargin=linearLeftMargin+linearWidth;
        linear8_params.width = linearWidth;
        linear8_params.height = linearHeight;

        RelativeLayout.LayoutParams linear9_params = (RelativeLayout.LayoutParams) linear9.getLayoutParams();
        linear9_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linear9_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        linear9_params.topMargin = linearMiddleMargin+linearHeight*2;
        linear9_params.leftMargin=linearLeftMargin+linearWidth*2;
        linear9_params.width = linearWidth;
        linear9_params.height = linearHeight;

        RelativeLayout.LayoutParams linear10_params = (RelativeLayout.LayoutParams) linear10.getLayoutParams();
        linear10_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linear10_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The bottom row holds only cells 10 and 11, in the first two columns.
        linear10_params.topMargin = linearMiddleMargin+linearHeight*3;
        linear10_params.leftMargin=linearLeftMargin;
        linear10_params.width = linearWidth;
        linear10_params.height = linearHeight;

        RelativeLayout.LayoutParams linear11_params = (RelativeLayout.LayoutParams) linear11.getLayoutParams();
        linear11_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        linear11_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        linear11_params.topMargin = linearMiddleMargin+linearHeight*3;
        linear11_params.leftMargin=linearLeftMargin+linearWidth;
        linear11_params.width = linearWidth;
        linear11_params.height = linearHeight;
    }
    /**
     * Dispatches by view id. The close button and the root close the dialog. Each cell reports its
     * number to the callback and does not dismiss the dialog.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.delete_button:
                closeDialog();
                break;
            case R.id.root_rela:
                closeDialog();
                break;
            case R.id.linear1:
                if (listenerCallback!=null){
                    listenerCallback.selectMenuCallback(1);
                }
                break;
            case R.id.linear2:
                if (listenerCallback!=null){
                    listenerCallback.selectMenuCallback(2);
                }
                break;
            case R.id.linear3:
                if (listenerCallback!=null){
                    listenerCallback.selectMenuCallback(3);
                }
                break;
            case R.id.linear4:
                if (listenerCallback!=null){
                    listenerCallback.selectMenuCallback(4);
                }
                break;
            case R.id.linear5:
                if (listenerCallback!=null){
                    listenerCallback.selectMenuCallback(5);
                }
                break;
            case R.id.linear6:
                if (listenerCallback!=null){
                    listenerCallback.selectMenuCallback(6);
                }
                break;
            case R.id.linear7:
                if (listenerCallback!=null){
                    listenerCallback.selectMenuCallback(7);
                }
                break;
            case R.id.linear8:
                if (listenerCallback!=null){
                    listenerCallback.selectMenuCallback(8);
                }
                break;
            case R.id.linear9:
                if (listenerCallback!=null){
                    listenerCallback.selectMenuCallback(9);
                }
                break;
            case R.id.linear10:
                if (listenerCallback!=null){
                    listenerCallback.selectMenuCallback(10);
                }
                break;
            case R.id.linear11:
                if (listenerCallback!=null){
                    listenerCallback.selectMenuCallback(11);
                }
                break;
        }
    }
    /**
     * Cancels any slide still running on the eleven cells, then dismisses the dialog.
     */
    private void closeDialog(){
        linear1.clearAnimation();
        linear2.clearAnimation();
        linear3.clearAnimation();
        linear4.clearAnimation();
        linear5.clearAnimation();
        linear6.clearAnimation();
        linear7.clearAnimation();
        linear8.clearAnimation();
        linear9.clearAnimation();
        linear10.clearAnimation();
        linear11.clearAnimation();
        dismiss();
    }
    /**
     * Start offset for every slide-in, in pixels below the cell's place; while it is still 0, the
     * animations start and end at the same position.
     */
    private int screenHeight=0;
    /**
     * Must run before showMenuDialog: it stores the height, builds the animations from it, then
     * sizes and places the cells. A later call rebuilds the animations and reapplies the layout.
     */
    public void setScreenHeight(int screenHeight,int screenWidth){
        this.screenHeight=screenHeight;
        initAnimation();
        setMenuLayoutParams(screenHeight,screenWidth);
    }

    /**
     * Shows the window first, then hides the cells and starts the staggered slide-in, so the cells
     * come in after the window appears.
     */
    public void showMenuDialog(){
        show();
        startAnimation();
    }

    /**
     * Each animation moves its view from screenHeight pixels below its laid-out place up to that
     * place over 400 ms, with no sideways motion; each cell gets its own object so that the slides
     * can overlap.
     */
    private void initAnimation(){
        translateAnim1 = new TranslateAnimation(0, 0, screenHeight, 0);
        translateAnim1.setDuration(400);

        translateAnim2 = new TranslateAnimation(0, 0, screenHeight, 0);
        translateAnim2.setDuration(400);

        translateAnim3 = new TranslateAnimation(0, 0, screenHeight, 0);
        translateAnim3.setDuration(400);

        translateAnim4 = new TranslateAnimation(0, 0, screenHeight, 0);
        translateAnim4.setDuration(400);

        translateAnim5 = new TranslateAnimation(0, 0, screenHeight, 0);
        translateAnim5.setDuration(400);

        translateAnim6 = new TranslateAnimation(0, 0, screenHeight, 0);
        translateAnim6.setDuration(400);

        translateAnim7 = new TranslateAnimation(0, 0, screenHeight, 0);
        translateAnim7.setDuration(400);

        translateAnim8 = new TranslateAnimation(0, 0, screenHeight, 0);
        translateAnim8.setDuration(400);

        translateAnim9 = new TranslateAnimation(0,0 , screenHeight, 0);
        translateAnim9.setDuration(400);

        translateAnim10 = new TranslateAnimation(0,0 , screenHeight, 0);
        translateAnim10.setDuration(400);

        translateAnim11 = new TranslateAnimation(0,0 , screenHeight, 0);
        translateAnim11.setDuration(400);

        translateAnim12 = new TranslateAnimation(0,0 , screenHeight, 0);
        translateAnim12.setDuration(400);
    }
    /**
     * Hides every cell and the close button, then starts a worker thread that only sends messages;
     * the views themselves are changed in myhandler.
     */
    private void startAnimation(){
        linear1.setVisibility(View.GONE);
        linear2.setVisibility(View.GONE);
        linear3.setVisibility(View.GONE);
        linear4.setVisibility(View.GONE);
        linear5.setVisibility(View.GONE);
        linear6.setVisibility(View.GONE);
        linear7.setVisibility(View.GONE);
        linear8.setVisibility(View.GONE);
        linear9.setVisibility(View.GONE);
        linear10.setVisibility(View.GONE);
        linear11.setVisibility(View.GONE);
        delete_button.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                //依次发出各菜单项的动画消息，最后显示删除按钮
                for (int i = 1; i <=13; i++) {
                    try {
                        // Sends continue 20 ms apart up to i = 12, so cells 1 to 11 start about 0,
                        // 20, … 200 ms after the thread starts. For i = 13 the thread first waits
                        // 300 ms, so the close button appears about 540 ms in.
                        if (i != 13) {
                            myhandler.sendEmptyMessage(i);
                            Thread.sleep(20);
                        } else {
                            Thread.sleep(300);
                            myhandler.sendEmptyMessage(i);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is printed and the loop goes on; if it hits during the
                        // final 300 ms wait, message 13 is not sent and the close button stays
                        // hidden.
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * dialog, so the worker thread's messages are handled there, and that must be the thread that
     * owns the views.
     */
    private Handler myhandler = new Handler() {


        @Override
        public void handleMessage( Message msg) {
            // Messages 1 to 11 start the slide for the cell of the same number, 13 shows the close
            // button, and any other value does nothing.
            switch (msg.what) {
                case 1:
                    startAnimationByhandler(linear1,translateAnim1);
                    break;
                case 2:
                    startAnimationByhandler(linear2,translateAnim2);
                    break;
                case 3:
                    startAnimationByhandler(linear3,translateAnim3);
                    break;
                case 4:
                    startAnimationByhandler(linear4,translateAnim4);
                    break;
                case 5:
                    startAnimationByhandler(linear5,translateAnim5);
                    break;
                case 6:
                    startAnimationByhandler(linear6,translateAnim6);
                    break;
                case 7:
                    startAnimationByhandler(linear7,translateAnim7);
                    break;
                case 8:
                    startAnimationByhandler(linear8,translateAnim8);
                    break;
                case 9:
                    startAnimationByhandler(linear9,translateAnim9);
                    break;
                case 10:
                    startAnimationByhandler(linear10,translateAnim10);
                    break;
                case 11:
                    startAnimationByhandler(linear11,translateAnim11);
                    break;
                case 13:
                    delete_button.setVisibility(View.VISIBLE);
                    break;
            }
        };
    };

}
