/*
 * A plain stand-in for the Rong IM SDK's crash handler: it hands the crash on to the handler that
 * was installed before it, or, with none, prints it and ends the process.
 */
package io.rong.imlib.ipc;

import android.content.Context;

public class RongExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler previous;

	public RongExceptionHandler(Context context) {
		previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
