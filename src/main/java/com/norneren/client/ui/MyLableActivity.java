/*
 * Shows the labels passed in through the launching Intent, lets the user select up to ten of them,
 * and returns the chosen ones to the caller. onCreate reads the "labelList" and "selectLabelList"
 * extras. addLabelToView then builds rows of three TextViews, coloured by whether each label
 * starts out selected. Every TextView shares one LabelClickListener, which adds or removes a bean
 * in selectLabelList and recolours the view. The save button returns that list with result code
 * 40, while the back key returns the launching Intent with result code 3.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.home.bean.LabelBean;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * @description: 个人资料 我的标签
 */
public class MyLableActivity extends LemiActivity implements View.OnClickListener{
	
	// 声明一个log标签
	private String TAG = MyLableActivity.class.getSimpleName();
	private TextView title_tv;
	private Button btnSave = null;
	private String title = "";
	private String currentLabelId = "";
	private TextView currentTextview = null;
	/**
	 * One instance serves every label view, which it identifies through the view's tag.
	 */
	private LabelClickListener labelClickListener = null;
	/**
	 * 标签列表
	 */
	private ArrayList<LabelBean> labelList = new ArrayList<LabelBean>();
	/**
	 * 已选标签列表
	 */
	private ArrayList<LabelBean> selectLabelList = new ArrayList<LabelBean>();
	private LinearLayout show_label_linear;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mylable);
		setBackEvent();
		btnSave = (Button) findViewById(R.id.save);
		show_label_linear = (LinearLayout) findViewById(R.id.show_label_linear);
		labelClickListener = new LabelClickListener();
		if(getIntent().hasExtra("labelList")){
			// The empty default list is replaced only when the extra exists, so a missing extra
			// leaves it empty and no label views are built.
			labelList = (ArrayList<LabelBean>) getIntent().getSerializableExtra("labelList");
		}
		if(getIntent().hasExtra("selectLabelList")){
			selectLabelList = (ArrayList<LabelBean>) getIntent().getSerializableExtra("selectLabelList");
		}
		if (labelList!=null && labelList.size()>0) {
			addLabelToView();
		}
		btnSave.setOnClickListener(this);
		
	}
	/**
	 * 保存按钮点击事件
	 */
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
					//动态更新个人资料界面的标签数据

					Intent intent = new Intent();
					intent.putExtra("selectLabelList", selectLabelList);
					// Result code 40 comes with the current selection under the same
					// "selectLabelList" key that onCreate reads, so the caller can pass it back in
					// on the next launch.
					setResult(40, intent);
					finish(); // 结束Activity
					overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟 统计
		MobclickAgent.onPageStart( UmengEventKey.my_lable_sel ); //统计页面
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,  UmengEventKey.my_lable_sel );
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//友盟 统计
		MobclickAgent.onPageEnd( UmengEventKey.my_lable_sel );
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean mResult = false;
		// Releasing the back key finishes with result code 3 and the unchanged launching Intent,
		// so toggles made here are not returned. Returning true stops further handling of the key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent = getIntent();
			setResult(3, intent);
			finish(); // 结束Activity

			mResult = true;
		} else {
			mResult = super.onKeyUp(keyCode, event);
		}

		return mResult;
	}

	private class LabelClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// addLabelToView stores the label id in the tag.
			String labelId = (String) v.getTag();
		    TextView textview = (TextView) v;
			LabelBean _labelBean = new LabelBean();
			_labelBean.id = labelId;
			_labelBean.labelname = textview.getText().toString();
		    // ArrayList.contains uses equals on a freshly built bean that holds only id and name,
		    // so whether a tap adds or removes depends on how LabelBean compares those fields.
		    if(!selectLabelList.contains(_labelBean)){
		    	// Once ten are selected, an eleventh tap only shows the dialog and leaves the view
		    	// and the list unchanged.
		    	if (selectLabelList.size() < 10) {
		    		textview.setTextColor(getResources().getColor(R.color.white));
		    		textview.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
		    		selectLabelList.add(_labelBean);
				}else {
					showDialogOne(MyLableActivity.this  , "提示", "最多可选10个标签");
				}
		    	
			}else {
				textview.setTextColor(getResources().getColor(R.color.listview_content_text_color));
				textview.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
				selectLabelList.remove(_labelBean);
			}
		}
	} 
	/**
	 * 动态生成标签
	 */
	private void addLabelToView(){
		if (labelList != null && labelList.size()>0) {
			LinearLayout ly_lab = new LinearLayout(this);
			int margin = Util.dip2px(this, 10f);
			// Each row holds three labels, and each label has a margin on both sides, which makes
			// six margins per row. Example: a 1080 px screen with a 30 px margin gives (1080 -
			// 180) / 3 = 300 px per label.
			int width = ((Util.screenWidth - margin*6) / 3);
			LinearLayout.LayoutParams lp_lab = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_lab.topMargin = margin;
			lp_lab.bottomMargin = margin;
			for (int i=0; i<labelList.size(); i++) {
				LabelBean labelBean = labelList.get(i);
				TextView tv_labName = new TextView(this);
				LinearLayout.LayoutParams lp_tv_labName = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp_tv_labName.leftMargin = margin;
				lp_tv_labName.rightMargin = margin;
				tv_labName.setPadding(0, margin, 0, margin);
				tv_labName.setGravity(Gravity.CENTER);
				// The starting colour reflects the selection passed in, so it matches what a later
				// tap will find in selectLabelList.
				if (selectLabelList.contains(labelBean)) {
					tv_labName.setTextColor(getResources().getColor(R.color.white));
					tv_labName.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_my_lable_solid_red));
				}else {
					tv_labName.setTextColor(getResources().getColor(R.color.listview_content_text_color));
					tv_labName.setBackgroundDrawable(getResources().getDrawable(R.drawable.home_public_grwoth_dairy_black_shape));
				}
				tv_labName.setTag(labelBean.id);
				tv_labName.setOnClickListener(labelClickListener);
				tv_labName.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
				tv_labName.setText(labelBean.labelname);
				ly_lab.addView(tv_labName, lp_tv_labName);
				// 每行三个标签
				if (i%3 == 2) {
					show_label_linear.addView(ly_lab, lp_lab);
					ly_lab = new LinearLayout(this);
					lp_lab = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp_lab.topMargin = margin;
					lp_lab.bottomMargin = margin;
				}
			}
			// Attaches the last row. For example, with 7 labels the rows are attached at i=2 and
			// i=5 above, and this call attaches the row holding the seventh.
			show_label_linear.addView(ly_lab, lp_lab);
		}
	}
	
}
