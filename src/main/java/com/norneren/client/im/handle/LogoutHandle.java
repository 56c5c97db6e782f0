/*
 * Closes the app's IM connection when run and logs the result.
 */
package com.norneren.client.im.handle;

import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.LogUtil;

/**
 * 完成用户退出
 */
public class LogoutHandle implements Runnable{

	private LemiApp lemiApp;
	
	
	public LogoutHandle(LemiApp lemiApp){
		this.lemiApp = lemiApp;
	}

	@Override
	public void run() {
        lemiApp.getMc().closeConnection();
        LogUtil.d("logout", "ok");
	}
}
