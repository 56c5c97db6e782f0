package io.rong.app.activity;

import android.app.Activity;

/**
 * Base of the io.rong.app screens.
 */
public class BaseActivity extends Activity {
}
