/*
 * Shows the poisearchdemo layout and offers setBackEvent, which wires the back view to close the
 * screen with a left-to-right animation.
 */
package com.norneren.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.View;
import android.widget.TextView;

import com.norneren.client.R;
import com.nostra13.universalimageloader.core.ImageLoader;

@SuppressLint("ClickableViewAccessibility")
public class RongLocationActivity extends Activity
{

    private static final int RENDER_POI = 1;
    private static final int SHWO_TIPS = 2;
    private HandlerThread mHandlerThread;
    
    TextView mTitle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
    	//设置ContentView
    	setContentView(R.layout.poisearchdemo);
        
    }
    
	/**
	 * Must be called after setContentView, since it looks up R.id.back. On click it finishes,
	 * stops the shared ImageLoader's running work and plays the exit animation.
	 */
	public void setBackEvent() {
		View back = findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				ImageLoader.getInstance().stop();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
	}
}
