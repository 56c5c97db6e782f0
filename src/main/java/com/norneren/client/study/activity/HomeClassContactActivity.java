/*
 * Displays the activity_study_class_contact layout and nothing else: no views are bound, no data
 * is loaded, and onDestroy only calls the superclass.
 */
package com.norneren.client.study.activity;

import android.app.Activity;
import android.os.Bundle;

import com.norneren.client.R;

public class HomeClassContactActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // 加载要展示的布局
        setContentView(R.layout.activity_study_class_contact);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
