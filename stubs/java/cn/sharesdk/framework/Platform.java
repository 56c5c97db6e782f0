// A plain stand-in for ShareSDK's platform (QQ, QZone, Wechat, WechatMoments sign-in).
// Sign-in answers on the main thread from these run settings (Java system properties), <name>
// being the platform's NAME (QQ, Wechat, ...):
//   sharesdk.<name>.userId    the platform user id; without it the sign-in is cancelled (onCancel)
//   sharesdk.<name>.userName  the nickname given in the result under "nickname"
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Signs in and reads the current user (account is null for the current one); the listener
	 * is answered on the main thread.
	 */
	public void showUser(String account) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				String userId = System.getProperty("sharesdk." + name + ".userId");
				if (userId == null) {
					listener.onCancel(Platform.this, ACTION_USER_INFOR);
					return;
				}
				db.userId = userId;
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("nickname", System.getProperty("sharesdk." + name + ".userName"));
				listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
			}
		});
	}

	/**
	 * Forgets the signed-in user.
	 */
	public void removeAccount(boolean removeCookie) {
		db.userId = null;
	}
}
