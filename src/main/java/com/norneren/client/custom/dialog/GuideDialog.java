/*
 * Shows a full-screen overlay that closes when its background view is tapped. Three of its images,
 * the study button, the quick icon and the large circle, can each be pinned at pixel offsets from
 * the top-left corner of their parent. The one-argument constructor loads the layout and binds the
 * views, after which callers position the images and show the dialog.
 */
package com.norneren.client.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norneren.client.R;

/**
 * 引导页对话框
 */
public class GuideDialog extends Dialog implements View.OnClickListener {

	/** 点击隐藏本Dialog */
	private View ly_bg_home_guide;
	/**学习按钮*/
	private ImageView btn_guide_study,iv_guide_big_circle,iv_guide_qucick;
	private GuideListenerCallback listenerCallback;

	public GuideDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public GuideDialog(Context context, int theme) {
		super(context, theme);
	}
	public GuideDialog(Context context) {
		super(context, R.style.myDialog);
        // Has to precede setContentView in initView; Android rejects feature requests once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
	}
	public void showGuideDialog(){
		this.show();
	}
	
	private void initView() {
		initLayoutParams();
		initWidget();
		initLinstener();
	}
	/**
	 * 设置各种布局参数
	 */
	private void initLayoutParams() {
		// Both dimensions fill the screen, so the background view can take taps over the whole
		// area it covers.
		setContentView(R.layout.dialog_guide);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
	}
	private void initWidget(){
		btn_guide_study = (ImageView)findViewById(R.id.btn_guide_study);
		ly_bg_home_guide=findViewById(R.id.ly_bg_home_guide);
		iv_guide_big_circle=(ImageView)findViewById(R.id.iv_guide_big_circle);
		iv_guide_qucick=(ImageView)findViewById(R.id.iv_guide_qucick);
	}
	
	private void initLinstener(){

		// Only the background gets a listener, so taps on the three images are not handled by this
		// class.
		ly_bg_home_guide.setOnClickListener(this);
	}
	/**
	 * 设置立即学习的界面的位置微调
	 * @param x
	 * @param y
	 */
	public void setStudyLayout(int x,int y){
		// The cast requires the button's parent to be a RelativeLayout, or it throws
		// ClassCastException. The two rules are added to any already set in the layout file, and
		// margins are in pixels: setStudyLayout(40, 300) puts the button's top-left corner 40 px
		// from the parent's left edge and 300 px from its top.
		RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams)btn_guide_study.getLayoutParams();
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.leftMargin=x;
		p.topMargin=y;
		btn_guide_study.setLayoutParams(p);
	}public void setQuickLayout(int x,int y){
		// Same anchoring as setStudyLayout, applied to the quick icon; its parent must also be a
		// RelativeLayout.
		RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams)iv_guide_qucick.getLayoutParams();
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.leftMargin=x;
		p.topMargin=y;
		iv_guide_qucick.setLayoutParams(p);
	}
	/**
	 * 调整大圈圈的位置
	 * @param x
	 * @param y
	 */
	public void setCircleLayout(int x,int y){
		// Same anchoring for the large circle, with the same RelativeLayout parent requirement and
		// pixel margins.
		RelativeLayout.LayoutParams p=(RelativeLayout.LayoutParams)iv_guide_big_circle.getLayoutParams();
		p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.leftMargin=x;
		p.topMargin=y;
		iv_guide_big_circle.setLayoutParams(p);
	}

	public void setListenerCallback(GuideListenerCallback listenerCallback) {
		this.listenerCallback = listenerCallback;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// The background's id is the only case, so clicks from any other view fall through
			// without effect.
			case R.id.ly_bg_home_guide:
				dismiss();
				break;

		}
	}
	public interface GuideListenerCallback{
		public void guideCallback();
	}
}
