// A plain stand-in for ShareSDK's share sheet: it lists the platforms in a dialog (or takes the
// one given by setPlatform) and completes the share on the main thread without sending anything,
// so the content setters keep nothing.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

	private static final int ACTION_SHARE = 9;
	private static final String[] PLATFORMS = { QQ.NAME, QZone.NAME, Wechat.NAME, WechatMoments.NAME };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlatformActionListener callback;
	private String platform;
	private PlatformListFakeActivity.OnShareButtonClickListener shareButtonClickListener;

	public void setTitle(String title) {
	}

	public void setTitleUrl(String url) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String url) {
	}

	public void setUrl(String url) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String url) {
	}

	public void setSilent(boolean silent) {
	}

	public void setShareFromQQAuthSupport(boolean support) {
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	/**
	 * The platform list is always a dialog here.
	 */
	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setPlatform(String platformName) {
		this.platform = platformName;
	}

	public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener listener) {
		this.shareButtonClickListener = listener;
	}

	public void show(final Context context) {
		if (platform != null) {
			share(ShareSDK.getPlatform(context, platform));
			return;
		}
		new AlertDialog.Builder(context).setItems(PLATFORMS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Platform chosen = ShareSDK.getPlatform(context, PLATFORMS[which]);
				if (shareButtonClickListener != null) {
					List<Object> platforms = new ArrayList<Object>();
					platforms.add(chosen);
					shareButtonClickListener.onClick(((AlertDialog) dialog).getListView(), platforms);
				}
				share(chosen);
			}
		}).show();
	}

	private void share(final Platform chosen) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onComplete(chosen, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}
}
