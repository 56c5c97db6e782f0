/*
 * Hosts ReplyFragment in one container, built from the launching Intent, and hands that Intent
 * back with result code 1 when the back key is released.
 */
package com.norneren.client.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.norneren.client.R;
import com.norneren.client.fragment.ReplyFragment;

public class ReplyFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ly_fragment_reply_activity);
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.ly_fragment_reply_container);
		
		
		// Add only when none is found: after re-creation the fragment manager restores the earlier
		// fragment, and adding another would stack a duplicate.
		if (fragment == null) {
			Fragment mReplyFragment = ReplyFragment.newInstance(getIntent());
			fm.beginTransaction()
					.add(R.id.ly_fragment_reply_container, mReplyFragment)
					.commit();

		}
	}

	 @Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
	    	 boolean res = true;
	    	 if(KeyEvent.KEYCODE_BACK == keyCode){
	    		 // The result is set before finish so the caller receives code 1 and the original
	    		 // Intent.
	    		 setResult(1,getIntent());
	    	     finish();
	    	     overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
	    	 }else{
	    		 res = super.onKeyUp(keyCode, event);
	    	 }
	    	 return res;
		 }
}
