/*
 * Shows one group's details, fetched from the server by group id, and lets the user ask to join
 * it. onCreate reads the "groupid" extra and calls fetchData, which posts a query; the reply is
 * kept as text in mGroupInfo and parsed by showData into header fields, a member grid and an album
 * grid, both backed by MemberAdapter. The join button sends a second request that uses the same
 * mGroupId. On a success code the group is saved locally, joined on the chat client and registered
 * as a room, and the activity then finishes with result 200. Both requests are sent only when
 * checkNetState passes, and each hides the progress indicator on reply or error.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.RoomBean;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.database.GroupDao;
import io.rong.app.database.GroupInfos;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请加入群组
 */
public class JoinGroupActivity extends LemiActivity implements View.OnClickListener  {

	/**
	 * Also forms the analytics page and event names in onResume and onPause.
	 */
	private String TAG = JoinGroupActivity.class.getSimpleName();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * options draws round images with the default photo placeholder; options1 has no displayer and
	 * no placeholder resource and is used when an adapter's circle mode is off.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options1;

	/**
	 * Starts as the intent extra and is overwritten with the server's groupid in showData; the
	 * name, description and photo fields are set only there, so a join sent before the details
	 * arrive carries null for them.
	 */
	private String mGroupId;
	private String mGroupName;
	/**
	 * Holds the raw query reply, which showData parses again.
	 */
	private String mGroupInfo;
	private String mGroupDesc;
	private String groupPhotourl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.joingroup);
		findViewById(R.id.join).setOnClickListener(this);

		// Passed as-is to doQuery, so a missing extra sends a null groupid.
		mGroupId = getIntent().getStringExtra("groupid");

		setBackEvent();
		// Built before fetchData because the reply handlers and both adapters read these options.
		options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(),R.drawable.my_default_photo);
		options1 = ImageUtil.initImageOptions(null,0);
		
		fetchData();
	}

	private void fetchData() {
		// Without network nothing is requested and the layout keeps its default texts.
		if(checkNetState()) {
			showProgress(true);
			final JSONObject request = doQuery().getJsonObject();
			LogUtil.d(TAG, request.toString());
			JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient", request,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtil.d(TAG, response.toString());
							showProgress(false);
							mGroupInfo = response.toString();
							showData();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							showProgress(false);
							// On error only the progress indicator goes away; no message is shown.
							LogUtil.d(TAG, error);	
						}
					});
			getApp().addToRequestQueue(req);
		}
	}

	/**
	 * Action "1" under cmd "109" is the details query; doAdd uses the same cmd with action "5" and
	 * the now-updated mGroupId.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "109");
		req.put("action", "1");  
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("groupid", mGroupId);
		return req;
	}
	
	private void joinGroup() {
		if(checkNetState()) {
			showProgress(true);
			final JSONObject request = doAdd().getJsonObject();
			LogUtil.d(TAG, request.toString());
			JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient", request,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtil.d(TAG, response.toString());
							showProgress(false);
							// The sent request is passed along, but doResult reads only the
							// reply's code.
							doResult(request, response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							showProgress(false);
							LogUtil.d(TAG, error);	
						}
					});
			getApp().addToRequestQueue(req);
		}
	}

	private void showData() {
		try {
			// A missing or empty "groupdetail" leaves the header untouched, yet members and album
			// are still filled from the same reply.
			JSONObject jo = new JSONObject(mGroupInfo);
			if(jo.has("groupdetail")) {
				JSONArray ja = jo.getJSONArray("groupdetail");
				if(ja.length()>0) {
					JSONObject json = ja.getJSONObject(0);
					mGroupId       = json.optString("groupid");
					mGroupName     = json.optString("groupname");
					mGroupDesc     = json.optString("introduction");
					groupPhotourl  = json.optString("photourl");
					
					setItemText(R.id.tv_groupid, "群号：" + mGroupId);
					setItemText(R.id.tv_groupname, mGroupName);
					// A 19-character time value is cut to its first 10 characters; shorter values
					// are shown whole.
					String time = getJsonStr(json, "opertime", "");
					// 只显示日期部分
					setItemText(R.id.tv_createtime, "创建时间：" + (time.length() >= 10 ? time.substring(0, 10) : time));
					setItemText(R.id.tv_groupdesc, getJsonStr(json, "introduction", ""));
					
					ImageView myphoto = (ImageView) findViewById(R.id.iv_groupphoto);
					imageLoader.displayImage(groupPhotourl,myphoto,options);					

				}
			} 
			showMember(jo);
			showAlbum(jo);
		} catch (JSONException e) {
			LogUtil.d(TAG, e);
		}
	}
	
	/**
	 * Each "friends" entry becomes a string map; optString turns missing keys into empty strings.
	 * The entry whose roles is "2" fills the owner name and, when its photourl is non-empty, the
	 * owner photo; if several entries have that role, the last one wins. A malformed entry is
	 * skipped by the inner catch, so five entries with one bad one show "人数：4".
	 */
	private void showMember(JSONObject jo) {
		JSONObject json;
		final List<HashMap<String, String>> listvalue;
		try {
			if(jo.has("friends")) {
				JSONArray ja = jo.getJSONArray("friends");
				if(ja.length()>0) {
					listvalue = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < ja.length(); i++) {
						try {
							json = ja.getJSONObject(i);
							HashMap<String, String> hash = new HashMap<String, String>();
							hash.put("id", json.optString("id"));
							hash.put("name", json.optString("name"));
							hash.put("roles", json.optString("roles"));
							if ("2".equals(json.optString("roles"))) {
								setItemText(R.id.tv_groupowner, json.optString("name"));
								String photourl = json.optString("photourl");
								if(!photourl.isEmpty()) {
									ImageView myphoto = (ImageView) findViewById(R.id.iv_groupowner);
									imageLoader.displayImage(photourl,myphoto,options);
								}
							}
							hash.put("type", json.optString("type"));
							hash.put("mobile", json.optString("mobile"));
							hash.put("groupid", json.optString("groupid"));
							hash.put("photourl", json.optString("photourl"));
							listvalue.add(hash);
						} catch (Exception e) {
							LogUtil.d("lemi", "announce", e);
						}
					}
					if(listvalue != null && !listvalue.isEmpty()) {
						initMember(listvalue);
						setItemText(R.id.tv_membercount, "人数：" + listvalue.size());
					}
				}
			}
		} catch (Exception e) {
			LogUtil.d(TAG, e);
		}

	}
	
	/**
	 * Unlike showMember, getString is used, so an entry lacking "id" or "albumphotourl" throws and
	 * is dropped. The "isAlbum" marker makes MemberAdapter resize the cell, and with no "name" key
	 * the adapter hides the label.
	 */
	private void showAlbum(JSONObject jo) {
		JSONObject json;
		final List<HashMap<String, String>> listvalue;
		try {
			if(jo.has("albumphotourl")) {
				JSONArray ja = jo.getJSONArray("albumphotourl");
				if(ja.length()>0) {
					listvalue = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < ja.length(); i++) {
						try {
							json = ja.getJSONObject(i);
							HashMap<String, String> hash = new HashMap<String, String>();
							hash.put("id", json.getString("id"));
							hash.put("photourl", json.getString("albumphotourl"));
							hash.put("isAlbum", "1");
							listvalue.add(hash);
						} catch (Exception e) {
							LogUtil.d("lemi", "announce", e);
						}
					}
					if(listvalue != null && !listvalue.isEmpty()) {
						initAlbum(listvalue);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.d(TAG, e);
		}

	}

	/**
	 * Both "cid" and "mobile" carry the current user's cid; "name" comes from the user's profile.
	 */
	private JsonRequest doAdd() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "109");
		req.put("action", "5");
		req.put("cid", getApp().getCid());
		req.put("tid", "0"); 
		req.put("groupid", mGroupId); 
		req.put("mobile", getApp().getCid());
		req.put("name", getApp().getMy().getUserName()); 
		req.put("type", "1"); 
		return req;
	}

	/**
	 * Code "0" means joined, "1028" means already a member, and any other code shows a failure
	 * dialog. A reply without "code" throws, and the exception is logged with no dialog.
	 */
	private void doResult(JSONObject request, JSONObject jo) {
		try {	
			if ("0".equals(jo.getString("code"))) {
				showDialogOneWithClose(this, "提示信息", "加入群组成功！");

				// The group is written to the local database before the chat join, so the record
				// stays even if that join fails.
				GroupInfos groupInfos = new GroupInfos(mGroupId, mGroupName, "1", groupPhotourl, LemiApp.getInstance().getMyUserid());
				GroupDao dao = new GroupDao(this);
				dao.insertOrReplace(groupInfos);
				dao.close();
				
				//joinGroup
				RongIMClient.getInstance().joinGroup(mGroupId, mGroupName, new RongIMClient.OperationCallback() {

					@Override
					public void onSuccess() {
						RoomBean roomBean = new RoomBean();
						roomBean.setId(mGroupId);
						roomBean.setName(mGroupName);
						roomBean.setPhotourl(groupPhotourl);
						roomBean.setDesc(mGroupDesc);
						roomBean.setGrouptype("1");
						getApp().getMc().addOrReplaceRoom(roomBean);
						hideProgress(); 
						LogUtil.d("join group", "join group success,groupname=" + mGroupName);
						Intent i = new Intent();
						i.putExtra("groupid", mGroupId);
						i.putExtra("groupname", mGroupName);
						// Returns the group id and name to the starting activity with result code
						// 200.
						setResult(200, i);
						finish();
						overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);  
					}					
					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						// On failure the screen stays open, and the success dialog and the local
						// record remain.
						hideProgress();
						LogUtil.d("join group", "join group failed,groupname=" + mGroupName);
					}
				});
			} else if ("1028".equals(jo.getString("code"))) {
				showDialogOneWithClose(this, "提示信息", "已经加入了该群组！");
			} else {
				showDialogOne(this, "提示信息", "申请加入失败！");
			}
		} catch (Exception e) {
			LogUtil.d("lemi", "qry classcontact", e);
		}

	}
	
	/**
	 * Turns circle mode off so album photos use options1. A tap collects every non-null photo URL
	 * in list order and opens the image browser at the computed index.
	 */
	private void initAlbum(final List<HashMap<String, String>> listvalue) {
		
		MemberAdapter adapterMember = new MemberAdapter(listvalue);
		adapterMember.setmCircleMode(false);
		GridView gridview = (GridView) findViewById(R.id.group);
		gridview.setAdapter(adapterMember);
		adapterMember.notifyDataSetChanged(); 

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
		           
				int pos = position;
				if(position > id){pos = position - 1;}
				
		        ArrayList<String> urls = new ArrayList<String>();  //图片地址
				for(HashMap<String, String> hashMap:listvalue){
					if(hashMap.get("photourl") != null ){
						String entityImage = hashMap.get("photourl");				
						urls.add(entityImage);
					}		
				}
				if(urls.size() > 0 ){
					
					Util.imageBrower(JoinGroupActivity.this, pos, urls);		
				}
			}
		});
		
	}
	
	/**
	 * A tap on a member opens a private conversation through a URI, with the member's mobile as
	 * target and their name as title.
	 */
	private void initMember(final List<HashMap<String, String>> listvalue) {
		
		final MemberAdapter adapterMember = new MemberAdapter(listvalue);
		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapterMember);
		adapterMember.notifyDataSetChanged(); 

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {			
				Object object = adapterMember.getItem(position);
				if(object != null && object instanceof HashMap){
					@SuppressWarnings("unchecked")
					HashMap<String,String> dataHashMap = (HashMap<String, String>) object;
					// These values are never null, because showMember stores optString results; an
					// absent mobile becomes an empty string.
					String friendid = dataHashMap.get("mobile").toString();
		            String friendname = dataHashMap.get("name").toString();
		            String mycid = getApp().getCid();
		            			    
				    // This is a substring test, so any member whose mobile contains the user's cid
				    // is treated as self and gets a toast instead.
				    if(!friendid.contains(mycid)){				    				    	
					   Uri uri = Uri.parse("rong://" + getPackageName()).buildUpon()
					   .appendPath("conversation")
					   .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
					   .appendQueryParameter("targetId", friendid)
					   .appendQueryParameter("title", friendname)
					   .build();
					   startActivity(new Intent(Intent.ACTION_VIEW,uri));			
				    }
				    else{
					   Toast.makeText(JoinGroupActivity.this, "不能与自己聊天。", Toast.LENGTH_SHORT).show();
				    }
				}	
			}
		});
		

	}

	@Override
	public void onClick(View v) {
		// Only the join button is registered with this listener.
		switch (v.getId()) {
		case R.id.join:
			joinGroup();
			break;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page start here pairs with the page end of the same name in onPause.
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
	

	/**
	 * Serves both grids from a list of string maps; an item's id is its position, and mCircleMode
	 * selects options or options1 for every image.
	 */
	class MemberAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<HashMap<String, String>> listvalue;
		private boolean mCircleMode = true;
		
		public MemberAdapter(List<HashMap<String, String>> listvalue) {
			this.listvalue = listvalue;
		}

		public boolean ismCircleMode() {
			return mCircleMode;
		}

		public void setmCircleMode(boolean mCircleMode) {
			this.mCircleMode = mCircleMode;
		}

		@Override
		public int getCount() {
			return listvalue.size();
		}

		@Override
		public Object getItem(int position) {
			return listvalue.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.group_member_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_memberphoto);
				holder.name = (TextView) convertView
						.findViewById(R.id.iv_membername);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				imageLoader.clearMemoryCache();
			}

			String nameString = listvalue.get(position).get("name");
			// Album entries have no name, so their label is hidden; member names are always
			// present, even if empty.
			if (nameString != null) {
				holder.name.setVisibility(View.VISIBLE);
				holder.name.setText(nameString);
			}
			else{
				holder.name.setVisibility(View.GONE);	
			}

			String url = listvalue.get(position).get("photourl");
			
			if(listvalue.get(position).get("isAlbum") != null){
				// The cell height is a quarter of the screen width minus ten times screenDip/160,
				// using integer division. For width 1080 and screenDip 480: 1080/4 = 270, 480/160
				// = 3, 3*2*5 = 30, so the height is 240.
				int width = Util.screenWidth / 4 - Util.screenDip/160 * 2 * 5;				
				holder.image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,width));
			}	
			
			// URLs of ten characters or fewer, including the empty strings from optString, are
			// loaded as null, so only the placeholder of the chosen options shows.
			if (url == null || url.length() <= 10) {
				imageLoader.displayImage(null, holder.image, mCircleMode ? options : options1);
			} else {
				if (mCircleMode)
					imageLoader.displayImage(url, holder.image, options);
				else								
				imageLoader.displayImage(url, holder.image, options1);			
			} 
			
									
			return convertView;
		}

		private class ViewHolder {
			public ImageView image;
			public TextView name;
		}
	}
}
