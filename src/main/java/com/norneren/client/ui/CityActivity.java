/*
 * Lists the cities that the local database holds for the province passed in as pid, and returns
 * the one tapped. onCreate reads pid and the province name, sets up the list and back handling,
 * then starts QueryDataTask. The task reads rows off the main thread and, in onPostExecute,
 * appends them to cities and calls updateListView. cities is the single list shared by the task,
 * the adapter and the click handler, and it is changed only on the main thread.
 */
package com.norneren.client.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.db.DBManager;
import com.norneren.client.service.City;
import com.norneren.client.service.CityBean;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市选择界面
 *
 */
public class CityActivity extends LemiActivity {
	private List<CityBean> cities = new ArrayList<CityBean>();
    private CityAdapter adapter;

	private String pid;
	private String pname;

	private ListView listview;
    private String TAG = CityActivity.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city);
		pid = getIntent().getStringExtra("pid");//获取 省市 id 值
		pname = getIntent().getStringExtra("city");//获取 省市 name 值
		//初始化返回键
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Leaving by this button or by the back key returns result code 10 with the
				// unchanged launching intent, which the caller can tell apart from a pick (107).
				setResult(10, getIntent());
				finish();
			}
		});

        setListViewEvent();
        new QueryDataTask().execute();
    }


    /**
     * 设置省市点击事件
     */
    private void setListViewEvent() {
        adapter = new CityAdapter();
        listview = (ListView) findViewById(R.id.province_listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                CityBean c =cities.get(position);
                Intent i = getIntent();
                // Whether or not a city extra was passed, the tapped row's id and name go back as
                // cid and cname with result code 107.
                if (i.getStringExtra("city") == null) {
                    i.putExtra("cid", c.getId());
                    i.putExtra("cname", c.getCname());
                    setResult(107, i);
                    finish();
                    overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                } else {

                    i.putExtra("cid", c.getId());
                    i.putExtra("cname", c.getCname());
                    setResult(107, i);
                    finish();
                    overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
                }
            }
        });
    }

	/**
	 * 刷新listview
	 */
	private void updateListView(){
		// When the database has no cities for pid, the province itself becomes the only row, so a
		// tap then returns cid equal to pid and cname equal to the passed name.
		if(cities.isEmpty()){
			CityBean cb=new CityBean();
			cb.setId(pid);
			cb.setCname(pname);
			cities.add(cb);
		}
		adapter.notifyDataSetChanged();;
	}
	
	/**
	 * 根据pid查询数据库中的城市
	 */
	class QueryDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Rows gather here rather than in cities because doInBackground runs off the main thread
		 * while the adapter reads cities; they move over only in onPostExecute.
		 */
		private List<CityBean> loaded = new ArrayList<CityBean>();

		@Override
		protected Void doInBackground(Void... params) {
			try {
				DBManager db=new DBManager(CityActivity.this);
				List<City> city =db.queryCityByPid(pid);
				for (City c:city){
					CityBean cb=new CityBean();
					cb.setId(c.getId());
					cb.setCname(c.getFname());
					loaded.add(cb);
				}
				db.closeDB();
			} catch (Exception ex) {
				// A failure is only logged; rows read before it are still shown, and an empty
				// result falls back to the province entry.
				LogUtil.d("City", "query db", ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
            cities.addAll(loaded);
            updateListView();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	class CityAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			CityBean p = cities.get(position);

			// A fresh address_item row is inflated on every call, without reusing convertView, and
			// only the city name is filled in.
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = inflater.inflate(R.layout.address_item, null);
			TextView name = (TextView) view.findViewById(R.id.address_name);
			name.setText(p.getCname());

			return view;

		}
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled on release: it returns result 10 and consumes the event, so
        // super.onKeyUp is not reached for it.
        if(KeyEvent.KEYCODE_BACK==keyCode){
            setResult(10, getIntent());
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng tracking keyed by mxVersion plus TAG, as on the other screens.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
