/*
 * Shows a paged, pull-to-refresh feed of growth-log entries, either for the current user or, when
 * a "mobile" extra is given, for that person. fetchData2 builds a query from the shared static
 * page number and the refresh flags, and showData turns the reply into maps via parseRows.
 * showData then appends them to mRowsTotal, which GrowuplogAdapter renders with day headers, image
 * grids and praise, reply and share buttons. Praise, share and delete each post their own request
 * and patch the row maps or views in place. Child screens receive the page number and may hand a
 * new one back through onActivityResult.
 */
package cc.leme.jf.client.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.leme.jf.client.photo.util.Bimp;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.jf.component.MyImageView;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.GrowupLogNewActivity;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.ModifyDeputyActivity;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.PictureViewerActivity;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowupLogPersonalActivity extends LemiActivity {
	/**
	 * Static, so every instance of this screen shares one page counter; it is sent to child
	 * screens and read back from their results, and it is reset to 1 only by a new post, a
	 * pull-down refresh, or the screen finishing.
	 */
	private static int mPageNum = 1;
	private GrowuplogAdapter adapter;
	private String TAG = "GrowupLogPersonalActivity";
	private PullToRefreshListView listView;
	private DisplayImageOptions options;
	private MyImageView myphoto;
	private View detailHeader;
	/**
	 * Row index of the last reply result; kept only to patch that row's reply count.
	 */
	private int position;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * While true, every query asks for page 1, even on pull-up, until onStop clears it after a new
	 * post has been fetched.
	 */
	private boolean isNew=false;
	/**
	 * Pixel width of one image-grid cell; AppGridAdapter sizes each image to viewWidth - 10 in
	 * height.
	 */
	private int viewWidth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_growuplog);
		
		mLoadingView=findViewById(R.id.ly_loading);	
		ShareSDK.initSDK(this);

		initImageOptions();
		
		findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Result code 10 with the launching intent is also what onKeyUp returns on
						// the back key, so the caller sees the same result whichever way the user
						// leaves.
						setResult(10, getIntent());
						finish();
					}
				});
		viewWidth = getIntent().getIntExtra("viewWidth", 0);
		if (viewWidth == 0) {
			// Without an extra, the screen width less 110dp (converted by Util.dip2px) is split
			// into three columns; if that is 1080px less 330px, each cell is 250px and grid images
			// get 240px of height.
			viewWidth = (Util.getScreenWidth(this) - Util.dip2px(this, 110)) / 3;
		}
		// The adapter wraps mRowsTotal itself, so later appends and removals on that list show up
		// after notifyDataSetChanged.
		adapter = new GrowuplogAdapter(this,mRowsTotal,R.layout.sc_growuplog_personal_item);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 
				AbsListView.LayoutParams.WRAP_CONTENT); 
		
		detailHeader = LayoutInflater.from(this).inflate(R.layout.sc_growuplog_personal_detailheader,null);
		myphoto=(MyImageView) detailHeader.findViewById(R.id.myphoto);
		detailHeader.setLayoutParams(layoutParams);
		ListView lv=listView.getRefreshableView();
		// The profile header is added here, before showData first calls setAdapter, as older
		// ListView versions require headers to be added before the adapter.
		lv.addHeaderView(detailHeader);
		lv.setOnItemLongClickListener(new DeleteListener());
		
		initIndicator(listView);
		initRefreshListener(listView);
		showName(detailHeader);
		showMyPhoto(detailHeader);
		setPhotoEvent();
		((TextView)findViewById(R.id.tv_title)).setText("成长日志");
		
		setGuestureEvent(this, R.id.parentframe);
		setGuestureEvent(this, R.id.empty_list_item);
		setNewEvent();
		
		// Without a network the list stays unloaded; no request is queued for later.
		if( checkNetState()){
			fetchData2(); 
		}
	}
	
	private void setPhotoEvent() {
	    myphoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(GrowupLogPersonalActivity.this, ModifyDeputyActivity.class);
				// The "photo" value "3" and request code 3 pair with the resultCode 3 branch in
				// onActivityResult, which reloads the header photo.
				intent.putExtra("photo", "3"); 
				intent.putExtra("mPageNum", mPageNum);
				startActivityForResult(intent, 3);
			}
		});
    }

	private void initImageOptions() {
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.showImageForEmptyUri(io.rong.imkit.R.drawable.logo)
				.showImageOnFail(io.rong.imkit.R.drawable.logo)
				.build();
	}

	/**
	 * Picks the photo in order: the "photourl" extra, then the current child's URL if longer than
	 * 10 characters, then the bundled logo.
	 */
	private void showMyPhoto(View view) {
		String url = getIntent().getStringExtra("photourl");
		if(url!=null) {
			ImageLoader.getInstance().displayImage(url, myphoto, options);
		} else if (getApp().getCurChild()!=null&&getApp().getCurChild().getPhotourl()!=null
				&&getApp().getCurChild().getPhotourl().length()>10) {
			ImageLoader.getInstance().displayImage(getApp().getCurChild().getPhotourl(), myphoto, options);
		} else {
			myphoto.setImageResource(io.rong.imkit.R.drawable.logo);
		}
	}
	
	/**
	 * A "opername" extra wins; otherwise the current child's nickname is shown unless it is the
	 * text "null" or blank, in which case the layout's own name text stays.
	 */
	private void showName(View view) {	
		String name = getIntent().getStringExtra("opername");
		if(name != null) {
			setItemText(view, R.id.myname, name);
		} else {
			if (getApp().getCurChild() != null
					&& !getApp().getCurChild().getNickname().equals("null")&&!getApp().getCurChild().getNickname().trim().equals("")) {
				setItemText(view, R.id.myname, getApp().getCurChild().getNickname());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("onActivityResult", "onActivityResult"+requestCode+","+resultCode);
		// Result 1 means a new entry was posted: the static photo selection in Bimp is cleared and
		// the feed is reloaded from page 1 via isNew.
		if(resultCode == 1) {
			if(!checkNetState()){
				return;
			}
			isNew = true;
			Bimp.tempSelectBitmapList.clear();
			Bimp.max = 0;
			fetchData2(); 
		}
		// A reply screen's result carries the row position and new reply count; only that row's
		// map changes, so no refetch is needed.
		if(resultCode == 6 && data != null) {			
			position = data.getIntExtra("position", 0);			
			HashMap<String, String> hash = mRowsTotal.get(position);
			String replytotal = String.valueOf(data.getIntExtra("count", 0));			
			hash.put("replytotal", replytotal);
			mRowsTotal.set(position, hash);
			mPageNum = data.getIntExtra("mPageNum", 0);
			adapter.notifyDataSetChanged();
		}
		if(resultCode == 3) {
			if (data!=null) {
				mPageNum = data.getIntExtra("mPageNum", 0);
			}
			showMyPhoto(detailHeader);
		}
		if (requestCode == 10 && data != null) {
			mPageNum = data.getIntExtra("mPageNum", 0);
		}
	}
	
	@Override
	public void fetchData2(){
		String mobile = getIntent().getStringExtra("mobile");
		JSONObject request;
		if(mobile != null) {
			request= doPseronalQuery(mobile).getJsonObject();
		} else {
			request = doQuery().getJsonObject();
		}
		LogUtil.d(TAG, request.toString()); 
		MyRequest.requestPost("http://www.service.example/jsonclient", request, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.d(TAG, result.toString());
						mLoadingView.setVisibility(View.GONE);
						showData(result.toString());
					}
 
					@Override
					public void onMyError(VolleyError error) {
						// Errors only clear the refresh state so the pull-to-refresh spinner stops
						// and a later pull can fire again; rows already shown are kept.
						mLoadingView.setVisibility(View.GONE);
						LogUtil.d(TAG, error);
						listView.onRefreshComplete();
						isFresh = false;
						isDownFresh = false;
						isUpFresh = false;
					}
		});
	}

	private JsonRequest doPseronalQuery(String mobile) { 
		JsonRequest req = new JsonRequest();
		req.put("cmd", "103");
		req.put("action", "6");
		req.put("cid", getApp().getCid());
		if (getApp().getCurChild() == null) {
			req.put("tid", getApp().getCid());
		} else {
			req.put("tid", getApp().getCurChild().getTid());
		}
		// Pull-up advances the page: from page 1 always to 2, otherwise only if the last fetch
		// returned rows, so page 3 with an empty last result asks for page 3 again.
		if(isUpFresh) {
			if (mPageNum == 1) {
				mPageNum++;
			} else if (rows.size() != 0) {
				mPageNum++;
			}
		}
		// Checked after the increment, so a pull-down or new post always wins and requests page 1.
		if(isDownFresh || isNew) {
			mPageNum = 1;
		}
		req.put("currpage", String.valueOf(mPageNum));
		req.put("mobile", mobile); 
		return req;
	}
	
	private void setNewEvent() {
		String mobile = getIntent().getStringExtra("mobile");
		// Another person's feed offers no "new entry" button; it is hidden but keeps its space in
		// the layout.
		if(mobile != null) {
			View back=findViewById(R.id.iv_new);
			back.setClickable(false);
			back.setVisibility(View.INVISIBLE);
		} else {
			View back=findViewById(R.id.iv_new);
			back.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(GrowupLogPersonalActivity.this,GrowupLogNewActivity.class);
							// Request code 1 matches the resultCode 1 branch that reloads the feed
							// after a post.
							startActivityForResult(i, 1);
							overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
						}
					});
            }
	}

	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "103");
		req.put("action", "1");
		req.put("cid", getApp().getCid());
		req.put("querytype", "1");
		
		if (getApp().getCurChild() == null) {
			req.put("tid", getApp().getCid());
		} else {
			req.put("tid", getApp().getCurChild().getTid());
		}
		if(isUpFresh) {
			if (mPageNum == 1) {
				mPageNum++;
			} else if (rows.size() != 0) {
				mPageNum++;
			}
		}
		if(isDownFresh || isNew) {
			mPageNum = 1;
		}
		req.put("currpage", String.valueOf(mPageNum));
		return req;
	}
	
	/**
	 * Each entry must have id, mobile, content, rights, opername, opertime and praisecount; if one
	 * is missing the JSON lookup throws and only that entry is skipped. A null array gives an
	 * empty list.
	 */
	public List<HashMap<String, String>> parseRows(JSONArray ja) {  
		List<HashMap<String, String>> listvalue=new ArrayList<HashMap<String, String>>();
		if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                	JSONObject json = ja.getJSONObject(i);
                	HashMap<String, String> hash=new HashMap<String, String>();
    				hash.put("id", json.getString("id"));
    				hash.put("mobile", json.getString("mobile"));
    				hash.put("content", json.getString("content"));
    				hash.put("rights", json.getString("rights"));      				
    				if(json.has("files")) {
    					hash.put("files", json.getString("files")); 
    				}
    				if (json.has("praiseusers")) {
    					hash.put("praiseusers", json.getString("praiseusers"));
    				}	        			
        			hash.put("opername", json.getString("opername"));
        			hash.put("opertime", json.getString("opertime"));
        			hash.put("praisecount", json.getString("praisecount"));
        			if (json.has("photourl")) {
        				hash.put("photourl", json.getString("photourl"));
        			}
        			// Share and reply counts default to "0" so the adapter and the Integer.valueOf
        			// in the share callback always have a number.
        			if(json.has("sharetotal")) {
        				hash.put("sharetotal", json.getString("sharetotal"));
        			} else {
        				hash.put("sharetotal", "0");
        			}
        			if(json.has("replytotal")) {
        				hash.put("replytotal", json.getString("replytotal"));
        			} else {
        				hash.put("replytotal", "0");
        			}
        			listvalue.add(hash);
                } catch (Exception ex) {
                	LogUtil.d("lemi", TAG, ex); 
                }
            }
            if(!listvalue.isEmpty()) {
    			// Sorts newest first by plain string comparison, which matches time order for
    			// zero-padded "yyyy-MM-dd HH:mm:ss" text, e.g. "2020-03-09 08:00:00" sorts after
    			// "2020-03-10 07:00:00". Only this page is sorted; pages are appended in fetch
    			// order.
    			Collections.sort(listvalue,new Comparator<HashMap<String,String>>(){
    				public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
    					return (o2.get("opertime").compareTo(o1.get("opertime")));
    				}
    	        });
    		}
          }
            return listvalue;
	}
	
	/**
	 * An empty result swaps the list for the empty-list placeholder; otherwise the list is shown
	 * and the placeholder hidden.
	 */
	private void initList() {
		LogUtil.d(TAG, rows.size()+"");
		if(rows==null
				||rows.isEmpty()) {
			Util.setEmptyListItemVisible(this, "点击右上角发布成长日志");
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			((RelativeLayout)findViewById(R.id.empty_list_item)).setVisibility(View.GONE);
		}
	}
	
	private JsonRequest doShare(String id) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "103");
		req.put("action", "5");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("id", id);
		return req;
	}

	/**
	 * On code "0" the count is raised in the row map and a flag of "1" is set, so convert draws
	 * the praised state even before the server's praiseusers reflects it. Code "1011" sets the
	 * flag without raising the count.
	 */
	private void setPraiseEvent(final HashMap<String, String> data, final ViewHolder helper) {
		JSONObject request  = doPraise(data.get("id")).getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.service.example/jsonclient", request, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject result) {
						LogUtil.d(TAG, result.toString());
						try {
							if (result.getString("code").equals("0")) {
								int praiseCount = Integer.valueOf(data.get("praisecount")) ;
								praiseCount++;
								
								helper.getView(R.id.tv_fragment_common_praiseAnim).setVisibility(View.VISIBLE);
								helper.getView(R.id.tv_fragment_common_praiseAnim).startAnimation(AnimationUtils.loadAnimation(GrowupLogPersonalActivity.this, R.anim.praise_txt_add));
								// The "+1" animation view is hidden again after 1000 ms.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										helper.getView(R.id.tv_fragment_common_praiseAnim).setVisibility(View.GONE);
									}
								}, 1000);
								
								data.put("praisecount", String.valueOf(praiseCount));
								data.put("flag", "1");
								adapter.notifyDataSetChanged();
							} else if (result.getString("code")
									.equals("1011")) {
								data.put("flag", "1");
								Util.toast("你已经顶过了！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	 
					@Override
					public void onMyError(VolleyError error) {
						LogUtil.d(TAG, error.toString());
						Util.toast("点赞失败");
					}
		});
	}
	
	private JsonRequest doPraise(String id) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "104");
		req.put("action", "5");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("id", id);
		req.put("opername", getApp().getMy().getUserName());
		return req;
	}
	
	@Override
	protected void showData(String response) {
		JSONObject jo;
		try {
			jo = new JSONObject(response);
			if ("0".equals(jo.getString("code"))) {					
				if (jo.has("body")&&jo.getJSONArray("body").length()>=1) {
					JSONArray ja = jo.getJSONArray("body");
					rows = parseRows(ja);
				} else {
					rows = parseRows(null);
				}
				if (rows != null) {
					// Page 1 replaces the list; later pages append. pos keeps the old size so
					// pull-up can scroll to the first new row, e.g. 20 rows shown and 10 loaded
					// puts row 20 near the top, 40px down.
					if (mPageNum == 1) {
						mRowsTotal.clear();
					}
					pos = mRowsTotal.size();
					mRowsTotal.addAll(rows);
					adapter.bindData(mRowsTotal); 
				}
				// The adapter is set and the empty state rechecked only on page 1; appended pages
				// rely on bindData and notifyDataSetChanged.
				if (mPageNum == 1) {
					listView.setAdapter(adapter);
					initList();
				}
				if (isFresh) {
					listView.onRefreshComplete();
					if (isDownFresh) {
						listView.getRefreshableView().setSelection(0);
						isDownFresh = false;
					}
					if (isUpFresh) {
						adapter.notifyDataSetChanged();
						listView.getRefreshableView().setSelectionFromTop(pos,40);
						if (rows.size() == 0) {
							Toast.makeText(this, "没有内容可以加载了！", Toast.LENGTH_SHORT).show();
						}
						isUpFresh = false;
					}
					isFresh = false;
				}
			} else {
				listView.onRefreshComplete();
				isFresh = false;
				isDownFresh = false;
				isUpFresh = false;
			}
		} catch (Exception ex) {
			LogUtil.d("showData", ex);
		}

	}
	
	/**
	 * Feeds one entry's image URLs into its grid; each cell is recycled through a Holder tag and
	 * loaded with RGB_565 bitmaps to halve memory per pixel.
	 */
	public class AppGridAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<String> mImagePathsList;

		public AppGridAdapter(Context context,
				ArrayList<String> imagePathsList) {
			mContext = context;
			this.mImagePathsList = imagePathsList;

		}

		public int getCount() {
			return mImagePathsList.size();
		}

		public Object getItem(int index) {
			return mImagePathsList.get(index);
		}

		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sc_growuplog_gridview_item, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_Icon);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if(mImagePathsList.equals("null;")) {
				holder.imageView.setVisibility(View.GONE);
			} else {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(-1, viewWidth-10));
				ImageLoader.getInstance().displayImage(mImagePathsList.get(position), holder.imageView, options);
			}
			return convertView;
		}

		private class Holder {
			private ImageView imageView;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key finishes with result 10 here rather than through onBackPressed.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setResult(10, getIntent());
			finish();
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Drops decoded bitmaps from memory when the screen is no longer visible; the disk cache
		// is kept.
		if (imageLoader!=null) {
			imageLoader.clearMemoryCache();
		}		
		// Only a page that is going away starts over; one under the image viewer or in the background keeps its page.
		if (isFinishing() || isChangingConfigurations()) {
			mPageNum = 1;
		}
		// Ends the "new post" state so later pull-ups can advance pages again.
		isNew=false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(GrowupLogPersonalActivity.this, UmengEventKey.grow_log);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Same reset as in onStop, done earlier in the teardown so a closing screen's page does
		// not carry over through the static field.
		if (isFinishing() || isChangingConfigurations()) {
			mPageNum = 1;
		}
	}

	/**
	 * Binds one row map into a list item; the ViewHolder position is the index into the shown
	 * list, which convert also uses to read the previous row.
	 */
	private class GrowuplogAdapter extends CommonAdapter<HashMap<String, String>>{

		public GrowuplogAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}
		
		public void convert(final ViewHolder helper, final HashMap<String, String> item) {
			
			// Day label for this entry, compared with the previous row's label so a date header
			// appears only at the first row or when the day changes.
			String date =Util.strToDate( 1,item.get("opertime"),"yyyy-MM-dd HH:mm:ss");
			DateFormat dd =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long time = 0;
			// A bad time string leaves time at 0, which is then passed to Util.showTodayTime.
			try {
				Date d=dd.parse(item.get("opertime"));
				time = d.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			boolean isShow = false;
			helper.getView(R.id.divider).setVisibility(View.GONE);
			helper.getView(R.id.tv_growup_date).setVisibility(View.INVISIBLE);
			if (helper.getPosition() > 0) {
				String lastTime = getItem(helper.getPosition() - 1)
						.get("opertime");
				String lastDate = Util.strToDate(1,lastTime,"yyyy-MM-dd HH:mm:ss");
				if (date.equals(lastDate)) {
					isShow = false;
				} else {
					isShow = true;
				}
			}
			if (isShow||helper.getPosition()==0) {
				
				if (helper.getPosition()!=0)
				helper.getView(R.id.divider).setVisibility(View.VISIBLE);
				helper.getView(R.id.tv_growup_date).setVisibility(View.VISIBLE);
				helper.setText(R.id.tv_opertime, Util.showTodayTime(time));
			}

			// Relative day labels (today, yesterday, the day before) get the larger text size 25;
			// dated labels get 20.
			if (date.equals("今天") || date.equals("昨天") || date.equals("前天")){	
				((TextView)helper.getView(R.id.tv_growup_date)).setTextSize(25);
			} else {
				((TextView)helper.getView(R.id.tv_growup_date)).setTextSize(20);
			}
			helper.setText(R.id.tv_growup_date, date);
			helper.setText(R.id.tv_content, item.get("content"));
			helper.setText(R.id.tv_opertime, Util.strToDate(0, item.get("opertime"), "yyyy-MM-dd HH:mm"));
			helper.setText(R.id.tv_fragment_common_praise, item.get("praisecount"));
			helper.setText(R.id.tv_fragment_common_feedback, item.get("replytotal"));
			helper.setText(R.id.tv_fragment_common_share, item.get("sharetotal"));
			if(item.containsKey("praiseusers")) {
				String praiseUser = item.get("praiseusers");
				// The praised look is chosen by a substring search for the current cid in the
				// praiseusers string.
				if(praiseUser.contains(LemiApp.getInstance().getCid())) {
					helper.setImageResource(R.id.iv_fragment_common_praise, R.drawable.praise_icon_h);
					((TextView)helper.getView(R.id.tv_fragment_common_praise)).setTextColor(Color.rgb(240, 112, 2));
				} else {
					helper.setImageResource(R.id.iv_fragment_common_praise, R.drawable.praise_icon);
					((TextView)helper.getView(R.id.tv_fragment_common_praise)).setTextColor(getResources().getColor(R.color.common_gray_title3));
				}
			} else {
				helper.setImageResource(R.id.iv_fragment_common_praise, R.drawable.praise_icon);
				((TextView)helper.getView(R.id.tv_fragment_common_praise)).setTextColor(getResources().getColor(R.color.common_gray_title3));			
			}			
			// A local flag set by setPraiseEvent overrides the praiseusers check and also shows
			// the updated count.
			if(item.containsKey("flag")) {
				if("1".equals(item.get("flag"))){
					helper.setImageResource(R.id.iv_fragment_common_praise, R.drawable.praise_icon_h);
					((TextView)helper.getView(R.id.tv_fragment_common_praise)).setTextColor(Color.rgb(240, 112, 2));
					((TextView)helper.getView(R.id.tv_fragment_common_praise)).setText(item.get("praisecount"));
				} else {
					helper.setImageResource(R.id.iv_fragment_common_praise, R.drawable.praise_icon);
					((TextView)helper.getView(R.id.tv_fragment_common_praise)).setTextColor(getResources().getColor(R.color.common_gray_title3));
				}
			}
			
			String[] imagePathArray = null;
            String imagePaths = item.get("files");
    		// A files string shorter than 5 characters counts as no images; otherwise it is split
    		// on ";" and "null" parts are dropped, so "a.jpg;null;b.jpg" gives two URLs.
    		if (imagePaths != null
    				&& imagePaths.length() >= 5) {
    			helper.getView(R.id.gv_AppGrid).setVisibility(View.GONE);
    			ArrayList<String> imagePathsList = new ArrayList<String>();
    			imagePathArray = imagePaths.split(";");
    			for(String string : imagePathArray) {
    				if(!string.equals("null")) {
    					imagePathsList.add(string);
    				}
    			}
    			// The grid stays hidden if every part was "null"; a recycled row's old grid
    			// adapter is replaced only when there are images.
    			if(!imagePathsList.isEmpty()) {
    				((XGridView) helper.getView(R.id.gv_AppGrid)).setVisibility(View.VISIBLE);
    				AppGridAdapter adapter = new AppGridAdapter(GrowupLogPersonalActivity.this,imagePathsList);
    				((XGridView) helper.getView(R.id.gv_AppGrid)).setAdapter(adapter);
    			}
    			((XGridView) helper.getView(R.id.gv_AppGrid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {   
   					 @Override
   					 public void onItemClick(AdapterView<?> parent, View view,
   					   int position, long id) {      
   						   imageBrower(position, imagePathsList);     
   					 }   

   				});  
    		} else {
    			helper.getView(R.id.gv_AppGrid).setVisibility(View.GONE);			
    		}
    		
    		// The share image is the first raw part of the files string, or none when there was no
    		// usable files string.
    		if(imagePathArray==null) {
    			helper.getView(R.id.layout_share).setOnClickListener(new shareListener(null,item,helper)); 
    		} else {
    			helper.getView(R.id.layout_share).setOnClickListener(new shareListener(imagePathArray[0],item,helper));
    		}
    		helper.getView(R.id.layout_praise).setOnClickListener(new praiseListener(item,helper)); 
    		helper.getView(R.id.layout_reply).setOnClickListener(new replyListener(item,helper));
		}
		
		/**
		 * Opens the pager at the tapped image with the filtered URL list, so indexes match the
		 * grid.
		 */
		protected void imageBrower(int position, ArrayList<String> urls2) {
			  Intent intent = new Intent(GrowupLogPersonalActivity.this,ImagePagerActivity.class);
				intent.putExtra("image_urls", urls2);
				intent.putExtra("image_index", position);
				startActivity(intent);
		  }

		@Override
		public void onItemClick(int rId, HashMap<String, String> data) {
		}
		
	}
	
	/**
	 * Holds the row map and holder so the praise callback can update both the data and the
	 * animation of that row.
	 */
	class praiseListener implements View.OnClickListener{
		private final HashMap<String, String> data;
		private final ViewHolder helper;
		
		public praiseListener(HashMap<String, String> item,ViewHolder holder) {
			data = item;
			helper = holder;
		}
		@Override
		public void onClick(View v) {
			setPraiseEvent(data,helper);
		}
	}

	class replyListener implements View.OnClickListener{
		private final HashMap<String, String> data;
		private final ViewHolder helper;
		
		public replyListener(HashMap<String, String> item,ViewHolder holder) {
			data = item;
			helper = holder;
		}
		@Override
		public void onClick(View v) {
			Intent i = new Intent(GrowupLogPersonalActivity.this,GrowuplogReplyActivity.class);
			i.putExtra("masterid", data.get("id"));
			// The adapter position sent here comes back as "position" in a reply result and
			// indexes mRowsTotal directly.
			i.putExtra("position", helper.getPosition());
			i.putExtra("mPageNum", mPageNum);
			startActivityForResult(i, 2);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}
	}
	
	 class shareListener implements View.OnClickListener{		 
		  private HashMap<String, String> data;
		  private String path;
		  private ViewHolder helper;
		  public shareListener(String path, HashMap<String, String> item, ViewHolder holder) {			  
			  data = item;	
			  helper=holder;
			  this.path = path;
		  }
		  
		@Override
		public void onClick(View arg0) {
			showProgress(GrowupLogPersonalActivity.this, "正在请求链接...");
			JSONObject request  = doShare(data.get("id")).getJsonObject();
			LogUtil.d(TAG, request.toString());
			
			MyRequest.requestPost("http://www.service.example/jsonclient",request,TAG,
					new VolleyInterface() {
						@Override
						public void onMySuccess(JSONObject result){
							LogUtil.d(TAG, result.toString());
							hideProgress();
							// The share count is raised in the view only, before the code is
							// checked; the row map keeps its old sharetotal, so a rebind shows the
							// stored number.
							int shareCount = Integer.valueOf(data.get("sharetotal")) ;
							shareCount++;			
							((TextView)helper.getView(R.id.tv_fragment_common_share)).setText(String.valueOf(shareCount));
							try {
								// The share sheet opens only on code "0", using the "shareurl"
								// from the reply as both title link and target.
								if("0".equals(new JSONObject(result.toString()).getString("code"))){
									OnekeyShare oks = new OnekeyShare();
									oks.setTitle("示例成长日志");
									oks.setText(data.get("content"));
									oks.setTitleUrl(result.optString("shareurl"));
									if(path!=null) {
										oks.setImageUrl(path);
									}
									oks.setUrl(result.optString("shareurl"));
									oks.setSite(getResources().getString(R.string.app_name));
									oks.setSiteUrl("http://www.homepage.example/");
									oks.setSilent(true);
									oks.setShareFromQQAuthSupport(false);
									oks.setTheme(OnekeyShareTheme.CLASSIC);
									oks.setDialogMode();
									oks.disableSSOWhenAuthorize();
									oks.show(GrowupLogPersonalActivity.this);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onMyError(VolleyError error) {
							hideProgress();
							LogUtil.d(TAG, error);
						}
			});
		}
	}
	 
	 /**
	  * Opens the single-picture viewer for one URL, marking the entry with "inout" set to "in".
	  */
	 class imageListener implements View.OnClickListener{
		  private String pictureurl;
		  public imageListener(String url) {			  
			  pictureurl = url;
		  }
		  
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(GrowupLogPersonalActivity.this,PictureViewerActivity.class);
			intent.putExtra("url", pictureurl);
			intent.putExtra("inout", "in");
			startActivity(intent);
		}
	 }
	 
		/**
		 * Runs the delete for one entry after the dialog's delete button; position is the index in
		 * mRowsTotal chosen by DeleteListener.
		 */
		class DialogListener implements DialogInterface.OnClickListener {
			private String id;
			private int position;
			public DialogListener(String id,int i) {
				super();
				this.id = id;
				position=i;
			}

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				JSONObject request  = doDelete().getJsonObject();
				LogUtil.d(TAG, request.toString());
								
				final JsonObjectRequest req = new JsonObjectRequest("http://www.service.example/jsonclient", request,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// Any response is treated as success: the row is removed from
								// mRowsTotal and the list scrolls back to that spot, without
								// reading the reply body.
								LogUtil.d(TAG, response.toString());
								Toast.makeText(GrowupLogPersonalActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								mRowsTotal.remove(position);
								adapter.notifyDataSetChanged();
								listView.getRefreshableView().setSelectionFromTop(position,40);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(GrowupLogPersonalActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
								LogUtil.d(TAG, error);
							}
						});
				getApp().addToRequestQueue(req); 
			}
			
			private JsonRequest doDelete() {
				JsonRequest req = new JsonRequest();
				req.put("cmd", "103");
				req.put("action", "4");
				req.put("cid", getApp().getCid());
				req.put("tid", "123456");
				req.put("id", id);
		        return req;
			}
		}

		class DeleteListener implements AdapterView.OnItemLongClickListener {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// skip the list's header rows, whose id is -1
				if(arg3<0) {
					return false;
				}
				// Converts the list position, which counts header rows, to an index in mRowsTotal
				// by subtracting 2, e.g. list position 5 becomes row 3.
				if(arg2>arg3) {
					arg2=arg2-2;
				}
				String id = mRowsTotal.get(arg2).get("id");
				String mobile = mRowsTotal.get(arg2).get("mobile");
				// Only the entry's author, whose cid equals the entry's mobile, is offered the
				// delete dialog.
				if (getApp().getCid().equals(mobile)) {
					new AlertDialog.Builder(GrowupLogPersonalActivity.this)
					.setTitle("请选择").setPositiveButton("删除",
							new DialogListener(id,arg2)).setNegativeButton("取消", null).show();
				}
				// Returning false leaves the long press unconsumed whether or not the dialog
				// opened.
				return false;
			}
		}
}
