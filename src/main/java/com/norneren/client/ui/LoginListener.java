/*
 * Callback that receives a login result packed in a Bundle.
 */
package com.norneren.client.ui;

import android.os.Bundle;

public interface LoginListener {
	public void getLoginResult(Bundle connectResultData);
}
