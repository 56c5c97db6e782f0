package com.norneren.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norneren.client.R;
import com.norneren.client.db.DBManager;
import com.norneren.client.service.City;
import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份选择界面：All为true时首项为全国（pid为"0"），以结果码105返回pid和pname
 */
public class ProvinceActivity extends LemiActivity {
	private List<City> provinces = new ArrayList<City>();
	private ArrayAdapter<City> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_list);
		setItemText(R.id.tv_common_title, getString(R.string.screens_province));
		// Like CityActivity, leaving without a choice returns 10, which the discovery pages read for the page number.
		setResult(10, getIntent());
		setBackEvent();
		if (getIntent().getBooleanExtra("All", false)) {
			provinces.add(new City("0", "0", getString(R.string.screens_all_country)));
		}
		adapter = new ArrayAdapter<City>(this, android.R.layout.simple_list_item_1, provinces);
		ListView listView = (ListView) findViewById(R.id.screens_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				City p = provinces.get(position);
				Intent i = getIntent();
				i.putExtra("pid", p.getId());
				i.putExtra("pname", p.getFname());
				setResult(105, i);
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			}
		});
		new QueryDataTask().execute();
	}

	/**
	 * 查询数据库中的省份（pid为"0"）
	 */
	class QueryDataTask extends AsyncTask<Void, Void, List<City>> {

		@Override
		protected List<City> doInBackground(Void... params) {
			List<City> result = new ArrayList<City>();
			try {
				DBManager db = new DBManager(ProvinceActivity.this);
				result = db.queryCityByPid("0");
				db.closeDB();
			} catch (Exception ex) {
				LogUtil.d("Province", "query db", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<City> result) {
			provinces.addAll(result);
			adapter.notifyDataSetChanged();
		}
	}
}
