/*
 * Shows a red packet dialog that works in two stages. The type code picks the heading and the
 * description. The first tap on btn_get opens the packet and shows the amount stored by setData.
 * After that, the second tap on btn_get or a tap on btn_open closes the dialog and runs the
 * callback, and btn_open also starts the wallet activity. The stage is kept in btn_get's label,
 * not in a field.
 */
package com.jf.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.more.MoreWallectActivity;
import com.norneren.client.util.Util;

public class RedPacketDialog extends Dialog implements View.OnClickListener {

	private RelativeLayout bg;

	private TextView hint;
	private TextView money;
	private TextView des;

	/**
	 * Sets the height of the packet background and, divided by ten, the bottom padding used once
	 * the packet is opened.
	 */
	private int dialogWidth = 0;

	private Context mContext;

	private RelativeLayout bottomLayout;

	private Button btnOpenMyWallet;

	public String type;

	private String moneyText;

	private String redPacketDes;

	public RedPacketCallBack callBack;

	public interface RedPacketCallBack{
		public void onRedPacketCallBack();
	}

	public RedPacketDialog(Context context,String type) {
		super(context, R.style.myDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.type = type;
		mContext = context;
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_red_packet);
		Button btnGet = (Button) findViewById(R.id.btn_get);
		btnOpenMyWallet = (Button) findViewById(R.id.btn_open);
		hint = (TextView) findViewById(R.id.tv_money_hint);

		// type must not be null, because equals is called on it. Only the codes "0" to "5" set any
		// text. Any other code keeps the hint from the layout and leaves redPacketDes null.
		if (type.equals("0")){
			hint.setText("恭喜你获得米信\n日记红包！");
			redPacketDes = "坚持写日记，每天领大奖！";
		}else if (type.equals("1")){
			hint.setText("恭喜你获得米信\n荣誉红包！");
			redPacketDes = "分享获奖信息，天天有惊喜！";
		}else if (type.equals("2")){
			hint.setText("恭喜你获得米信\n作品红包！");
			redPacketDes = "每天上传作品，红包送不停！";
		}else if (type.equals("3")){
			hint.setText("恭喜你获得米信\n影像红包！");
			redPacketDes = "记录生活细节，赢取奖励！";
		}else if (type.equals("4")){
			hint.setText("恭喜你获得米信\n活动红包！");
			redPacketDes = "活动还可以求赞助哦！";
		}else if (type.equals("5")){
			hint.setText("恭喜你获得米信\n邀请红包！");
			redPacketDes = "多多邀请，红包不断！";
		}

		des = (TextView) findViewById(R.id.tv_money_des);
		money = (TextView) findViewById(R.id.tv_money);
		bg = (RelativeLayout) findViewById(R.id.ly_redpacket);
		bottomLayout = (RelativeLayout) findViewById(R.id.ly_red_bottom);
		// For example, a screen width of 1080 gives a background 1296 px tall, and later a bottom
		// padding of 129 px.
		dialogWidth = (int) (Util.screenWidth*1.2);
		bg.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dialogWidth));
		btnGet.setOnClickListener(this);
		btnOpenMyWallet.setOnClickListener(this);
		getWindow().setWindowAnimations(R.style.dialogRedPacketAnimation);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
	}

	/**
	 * The amount is only stored here and shown on the opening tap. If it is still null then, the
	 * amount and the description stay hidden.
	 */
	public void setData(String money){
		this.moneyText = money;
	}

	public void setRedPacketCallBack(RedPacketCallBack callBack){
		this.callBack = callBack;
	}

	@Override
	public void onClick(View v) {
		// The first tap matches the opening label and changes it, so every later tap on btn_get
		// goes to the else branch.
		if (v.getId() == R.id.btn_get && ((Button)v).getText().equals("拆开红包")){
			((Button)v).setText("领取红包");
			bottomLayout.setPadding(0, 0, 0, dialogWidth/10);
			bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.login_no_data));
			bg.setBackgroundResource(R.drawable.bg_get_money);
			if (moneyText != null){
				hint.setText("恭喜你获得");
				money.setVisibility(View.VISIBLE);
				des.setText(redPacketDes);
				des.setVisibility(View.VISIBLE);
				money.setText(moneyText+"元");
			}
			btnOpenMyWallet.setVisibility(View.VISIBLE);
		}else {

			if (v.getId() == R.id.btn_open){
				Intent goMyWallet = new Intent(mContext, MoreWallectActivity.class);
				mContext.startActivity(goMyWallet);
				((Activity)mContext).overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);

			}

			// Any tap that reaches this point, including the second tap on btn_get, closes the
			// dialog before the callback runs.
			dismiss();
			if (callBack != null){
				callBack.onRedPacketCallBack();
			}
		}
	}

}
