/*
 * Lists the app-wide types vertically and returns the user's choice to the caller with result code
 * 4 in a new intent. The list adapter and the click handler index the same list from the
 * application object. Tapping a row returns that entry's "id" and "name"; the "all" label returns
 * type id "0" with the name "分类". Both paths set the result before running the back handling, and
 * the screen is tracked as an analytics page between onResume and onPause.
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
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class TypeListActivity extends LemiActivity {
	private ProvinceAdapter adapter;
	private ListView listview;
	private String TAG = TypeListActivity.class.getSimpleName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.typelist);
		setBackEvent();
		setListViewEvent();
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
				// A new intent is used, so none of the launching extras come back; only typeid and
				// typename are set.
				Intent intent=new Intent();
				intent.putExtra("typeid", "0");
				intent.putExtra("typename", "分类");
	      		setResult(4, intent);
	      		// The result is recorded before the back handling runs, so it is in place when the
	      		// screen closes.
	      		onBackPressed();
				
			}
		});
	}
	/**
	 * 初始化listView和event
	 */
	private void setListViewEvent(){
		adapter=new ProvinceAdapter();
		listview=(ListView)findViewById(R.id.listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Ids equal positions, so a position larger than id means the list counted a row
				// ahead of the adapter's items; the decrement realigns it for one such row.
				if (position > id) {
                    position--;
                }
				Intent intent=new Intent();
				intent.putExtra("typeid", (String) ((HashMap) getApp().getTypeList().get(position)).get("id"));
				intent.putExtra("typename", (String) ((HashMap) getApp().getTypeList().get(position)).get("name"));
	      		// Unlike the grid screen, every pick returns code 4, with no check against the
	      		// caller's current choice.
	      		setResult(4, intent);
	      		onBackPressed();
				
			}
		});
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(TypeListActivity.this,UmengEventKey.mxVersion+TAG);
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
	class ProvinceAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		@Override
		public int getCount() {
			return getApp().getTypeList().size();
		}

		@Override
		public Object getItem(int position) {
			return getApp().getTypeList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids equal positions, which the click handler relies on when it compares position
			// with id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated for every position with convertView unused, and only its name
			// label is set.
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			View view=inflater.inflate(R.layout.address_item, null);
			TextView name=(TextView)view.findViewById(R.id.address_name);
			
			name.setText((CharSequence) ((HashMap) getApp().getTypeList().get(position)).get("name"));
			return view;
		}

	}
	
}
