/*
 * Builds and returns a View for the given Context.
 */
package com.solmeLia.lib.yhinterface;

import android.content.Context;
import android.view.View;

public interface CharInterface {

	public View execute(Context context);
}
