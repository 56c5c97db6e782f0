package com.norneren.client.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import cc.leme.jf.client.ui.LeMeClientActivity;

import com.norneren.client.R;
import com.norneren.client.service.MessageInfo;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationExtend {

	private Context context;
	private LemiApp lemiApp;

	public NotificationExtend(Context context, LemiApp lemiApp) {
		this.context = context;
		this.lemiApp = lemiApp;
	}

	@SuppressWarnings("deprecation")
	public void showNotification(MessageInfo mi) {
		List<Integer> lists = lemiApp.getMc().getRoomState()
				.get(mi.getRoomid());
		if (lists == null) {
			lists = new ArrayList<Integer>();
			lists.add(1);
		} else {
			lists.add(1);
		}
		Handler handler = lemiApp.getHandlers().get("rooms");
		if (handler == null) {
			LogUtil.d("mx", "handler null in notify");
		} else {
			Message msg = handler.obtainMessage();
			msg.what = 18;
			msg.obj = lists.size();
			msg.sendToTarget();
		}
		if (!LemiApp.isSingleChat)
			lemiApp.getMc().getRoomState().put(mi.getRoomid(), lists);
		CharSequence contentTitle = mi.getFnick() + "发来1条消息";

		CharSequence contentText = mi.getFnick() + ":"
				+ formatMessageBody(mi);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_logo_notification)
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setLights(0xff0000ff, 5000, 5000)
				.setDefaults(Notification.DEFAULT_SOUND
						| Notification.DEFAULT_LIGHTS);

		Intent notificationIntent = new Intent(context,
				LeMeClientActivity.class);
		// 清除目标Activity之上的其他Activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra("text", 1);// 放入标记
		notificationIntent.putExtra("homePage", true);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);

		// 获取Notification
		if (Build.VERSION.SDK_INT >= 16)

			notificationManager.notify(0, builder.build());
		else
			notificationManager.notify(0, builder.getNotification());

	}

	private String formatMessageBody(MessageInfo mi) {

		String body = mi.getBody();
		if ("picture".equalsIgnoreCase(mi.getMime()))
			body = "分享图片";
		else if ("audio".equalsIgnoreCase(mi.getMime()))
			body = "语音消息";
		else if ("Location".equalsIgnoreCase(mi.getMime()))
			body = "位置分享";
		else if ("video".equalsIgnoreCase(mi.getMime()))
			body = "视频分享";

		return body;
	}

	public void cancelNotification() {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 取消我们定义的这个notification。
		nm.cancel(0);

	}
}
