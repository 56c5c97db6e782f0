/*
 * Shows the app-wide type list in a grid and returns the user's pick to the caller as the activity
 * result, using the launching intent as the result data. The grid adapter and the click handler
 * both read the same list from the application object by index, so the handler's position must
 * match the adapter's index. The caller's current choice arrives as the "classname" extra.
 * Re-picking that same type returns code 10 with the intent unchanged, a different type returns
 * 106 with "typeid" and "typename", and the back arrow returns 10. Page start, page end and a
 * visit event go to the analytics agent in onResume and onPause.
 */
package com.norneren.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class TypeGridActivity extends LemiActivity {
	private TypeAdapter adapter;
	private GridView gridview;
	/**
	 * The simple class name is appended to the version prefix to form the analytics page key used
	 * in onResume and onPause.
	 */
	private String TAG = TypeGridActivity.class.getSimpleName();
    String[] eventStrings = {UmengEventKey.discovery_train_early,
    		UmengEventKey.discovery_train_math,
    		UmengEventKey.discovery_train_high,
    		UmengEventKey.discovery_train_subject,
    		UmengEventKey.discovery_train_inte
            };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classtypelist);	
		ImageView back=(ImageView)findViewById(R.id.back);
	      back.setOnClickListener(new View.OnClickListener(){
	            @Override
	            public void onClick(View v) {
	        		// Code 10 hands back the launching intent unchanged, the same code used when
	        		// the user re-picks the current type.
	        		setResult(10, getIntent());
	        		finish();
	            }
	        });		
		setGridViewEvent();
		setAllEvent();
	}
	/**
	 * 全部事件
	 */
	private void setAllEvent() {
		View allTextView=findViewById(R.id.tv_all);
		allTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=getIntent();
				
				if(intent.getStringExtra("classname")!=null&&intent.getStringExtra("classname").equals("全部活动")){
					finish();
				}else{
					// Any current choice other than "全部活动" returns 106 with type id "0" and that
					// name, the same shape as a grid pick, and the return stops the handler there.
					intent.putExtra("typeid", "0");
					intent.putExtra("typename", "全部活动");
		    		setResult(106, intent);
		    		finish();
		    		return;
				}

				if(intent.getStringExtra("classname")==null){
					
					intent.putExtra("typeid", "0");
					intent.putExtra("typename", "分类");
		    		setResult(4, intent);
		    		finish();
				}else{
					if(intent.getStringExtra("classname").equals("分类")){
						setResult(10,getIntent());
						finish();
					}else{
						intent.putExtra("typeid", "0");
						intent.putExtra("typename", "分类");
						setResult(4, intent);
						finish();		
					}
					
					 overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);			
					
				}
				
	      		
			}
		});
	}
	/**
	 * 初始化gridview和event
	 */
	private void setGridViewEvent(){
		adapter=new TypeAdapter();
		gridview=(GridView)findViewById(R.id.gridView);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// getItemId returns the position, so id is the adapter's own index. Position is
				// larger only when the grid counts a row ahead of the adapter's items, and
				// decrementing by one realigns it for a single such row.
				if (position > id) {
                    position--;
                }
                TypeGridActivity.this.onEvent(position);
				// The launching intent is reused as result data, so any extras the caller set
				// travel back alongside typeid and typename.
				Intent intent=getIntent();
				// With no current choice from the caller, every pick counts as new and returns
				// 106.
				if(intent.getStringExtra("classname")==null){
					// Each type-list entry is a HashMap keyed by "id" and "name", and both values
					// are cast to String before being put in the intent.
					intent.putExtra("typeid", (String) ((HashMap) getApp().getTypeList().get(position)).get("id"));
					intent.putExtra("typename", (String) ((HashMap) getApp().getTypeList().get(position)).get("name"));
		    		setResult(106, intent);
		    		finish();
		    		// The left-to-right animation is applied right after finish, so it replaces
		    		// the default closing transition.
		    		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
				}else{
					// Equal names mean nothing changed. For example, classname "X" and a tapped
					// entry named "X" return 10 with the intent untouched; a tapped "Y" returns
					// 106 with Y's id and name.
					if(intent.getStringExtra("classname").equals(((HashMap) getApp().getTypeList().get(position)).get("name"))){
						setResult(10,getIntent());
						finish();					
					}else{
						intent.putExtra("typeid", (String) ((HashMap) getApp().getTypeList().get(position)).get("id"));
						intent.putExtra("typename", (String) ((HashMap) getApp().getTypeList().get(position)).get("name"));
			    		setResult(106, intent);
			    		finish();				
					}

		    		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);				
		    		
				}

				
			}
		});
		// Makes the grid lay out again from the shared list's current size.
		adapter.notifyDataSetChanged();
	}
	
	 protected void onEvent(int position){
	    	
	        if (position < eventStrings.length) {
	        }
	    }
	@Override
	protected void onResume() {
		super.onResume(); 
		// Page tracking opened here is closed in onPause with the same key, so the two calls pair
		// up.
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(TypeGridActivity.this,UmengEventKey.mxVersion+TAG);
		}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onPause(this);
		}
	/*
	 * Type adapter
	 */
	class TypeAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		@Override
		public int getCount() {
			// Count and items are read from the application's type list on every call, so the grid
			// reflects whatever that list holds when it lays out.
			return getApp().getTypeList().size();
		}

		@Override
		public Object getItem(int position) {
			return getApp().getTypeList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Every call inflates a new cell and leaves convertView unused; only the name label is
			// filled from the entry's "name".
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			View view=inflater.inflate(R.layout.class_type_item, null);
			TextView name=(TextView)view.findViewById(R.id.tv_type);
			
			name.setText((CharSequence) ((HashMap) getApp().getTypeList().get(position)).get("name"));
			return view;
		}

	}
}
