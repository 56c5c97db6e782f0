/*
 * Lists the districts under the parent city id given in the "cid" extra, read from the local
 * database rather than the server, and returns the tapped one to the caller. A background task
 * maps each City row to a DistrictBean, and onPostExecute appends them to the list the adapter
 * reads, so that list is changed only on the UI thread. The result uses code 3 with the extras
 * "did" and "dname".
 */
package com.norneren.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.db.DBManager;
import com.norneren.client.service.City;
import com.norneren.client.service.DistrictBean;
import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DistrictActivity extends LemiActivity {
	private ProvinceAdapter adapter;
	private String cid;
	private List<DistrictBean> districts = new ArrayList<DistrictBean>();
	private ListView listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.district);
		cid = this.getIntent().getStringExtra("cid");
		this.setBackEvent();

		setListViewEvent();

		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.province_listview);

		// The query runs without a network check, since it reads only the local database.
		new QueryDataTask().execute();
	}

	private void setListViewEvent() {
		adapter = new ProvinceAdapter();
		listview = (ListView) this.findViewById(R.id.province_listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DistrictBean d = districts.get(position);
				Intent i=new Intent();
				i.putExtra("did",d.getId());
				i.putExtra("dname",d.getDname());
				DistrictActivity.this.setResult(3, i);
				DistrictActivity.this.onBackPressed();
			}
		});

	}

	private void updateListView() {
		// An empty result hides the list, and the adapter is not notified.
		if (districts.isEmpty()) {
			listview.setVisibility(View.GONE);
		} else {
			// UI线程操作表格
			adapter.notifyDataSetChanged();
		}
	}

	class QueryDataTask extends AsyncTask<Void, Void, Void> {
		private List<DistrictBean> rows = new ArrayList<DistrictBean>();

		@Override
		protected Void doInBackground(Void... params) {

			try {
				DBManager db = new DBManager(DistrictActivity.this);
				// Rows are collected here and handed to the adapter's field on the UI thread.
				List<City> city = db.queryCityByPid(cid);
				for (City c : city) {
					DistrictBean cb = new DistrictBean();
					cb.setId(c.getId());
					// The city's fname becomes the display name and its id becomes the returned
					// "did".
					cb.setDname(c.getFname());
					rows.add(cb);
				}
				// Reached only when the query and mapping succeed; on an exception, the rows
				// collected so far are still added in onPostExecute.
				db.closeDB();
			} catch (Exception ex) {
				LogUtil.d("City", "query db", ex);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// addAll appends, so each task run adds to any rows already present.
			districts.addAll(rows);
			updateListView();
		}
	}

	class ProvinceAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return districts.size();
		}

		@Override
		public Object getItem(int position) {
			return districts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DistrictBean p = districts.get(position);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.address_item, null);
			TextView name = (TextView) view.findViewById(R.id.address_name);
			name.setText(p.getDname());
			return view;
		}
	}
}
