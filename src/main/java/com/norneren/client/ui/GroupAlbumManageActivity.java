/*
 * Shows one group album's photos in a pull-to-refresh grid: getDate sends a JSON query, showData
 * parses the reply into albumPhotos, and showPhoto sorts the list, builds the matching URL list
 * and binds a new adapter. Pull-down and pull-up both reload the whole album, and the handler's
 * stop-refresh message ends the refresh animation after data or an error arrives. Tapping a photo
 * opens the image browser over imagePathsList. Long-pressing offers delete or view, and a
 * confirmed delete removes the same index from both lists. Nothing is loaded unless the intent
 * carries a GroupAlbum.
 */
package com.norneren.client.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.adapter.AlbumPhotoAdapter;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.model.GroupAlbum;
import io.rong.app.model.GroupAlbumPhoto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumManageActivity extends LemiActivity implements AdapterView.OnItemClickListener{

	/**
	 * Within this class only PHOTO_UPLOAD is read, as the request code matched in
	 * onActivityResult.
	 */
	public static final int NONE = 0;
	 public static final int PHOTOHRAPH = 1;// 拍照
	 public static final int PHOTOZOOM = 2; // 缩放
	 public static final int PHOTORESOULT = 3;// 结果
	 public static final int PHOTO_UPLOAD = 4;// 上传照片
	 public static final String IMAGE_UNSPECIFIED = "image/jpg";
	private String TAG = GroupAlbumManageActivity.class.getSimpleName();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private PullToRefreshGridView photoGridView = null;
	/**
	 * Parallel to imagePathsList: after showPhoto, index i of imagePathsList is the photourl of
	 * albumPhotos[i]. getDate clears both lists, and showDelResult removes from both, so the
	 * pairing holds.
	 */
	private List<GroupAlbumPhoto> albumPhotos = new ArrayList<GroupAlbumPhoto>();
	private String responseString = "";
	private AlbumPhotoAdapter adapter;
	private ArrayList<String> imagePathsList = new ArrayList<String>();
	private boolean isGroupMaster = false; // true 群主，false 普通用户
	private GroupAlbum groupAlbum;
	private String mGroupId;
	private final int WHAT_STOP_REFESH = 0x0;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_STOP_REFESH:
				// Acts only while a pull refresh is running, so a plain load from onCreate or
				// after an upload leaves the scroll position alone. A pull-down jumps to the first
				// cell, and a pull-up jumps to the last.
				if (isFresh) {
					if (isDownFresh) {
						isDownFresh = false;
						(photoGridView.getRefreshableView())
								.setSelection(0);
					}
					if (isUpFresh) {
						isUpFresh = false;
						(photoGridView.getRefreshableView())
								.setSelection(albumPhotos.size() - 1);
					}

					isFresh = false;
					// Without this call the pull header or footer stays in its refreshing state.
					photoGridView.onRefreshComplete();
				}
				break;
			}

		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_photo);
		// 获取照片网格控件
		photoGridView = (PullToRefreshGridView) findViewById(R.id.album_gv_photo);
		// 初始化指示
		initIndicator();
		initRefreshListener();
		setBackEvent();
		setUpdateEvent();
		//设置相片操作事件
		setPhotoMenuEvent();
		isGroupMaster=getIntent().getBooleanExtra("isGroupMaster", false);
		groupAlbum=(GroupAlbum)getIntent().getSerializableExtra("GroupAlbum");
		if(groupAlbum!=null){
			mGroupId=groupAlbum.getGroupid();
			setItemText(R.id.album_name, "相册《"+groupAlbum.getAlbumname()+"》");
			getDate();
		}
		
		
	}
	
	/**
	 * Both lists are cleared before the request, so a reload replaces the data instead of
	 * appending to it. Volley delivers both callbacks on the main thread. The error path still
	 * posts the stop-refresh message so a pull gesture completes.
	 */
	private void getDate(){
		if(checkNetState()) {
			imagePathsList.clear();
			albumPhotos.clear();
			showProgress(true);
			JSONObject request = doQuery().getJsonObject();
			LogUtil.d(TAG, request.toString());
			JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient", request,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							LogUtil.d(TAG, response.toString());
							showProgress(false);
							// The raw reply is kept as a string and parsed again in showData.
							responseString=response.toString();
							showData();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							showProgress(false);
							LogUtil.d(TAG, error);
							handler.sendEmptyMessage(WHAT_STOP_REFESH);
						}
					});
			getApp().addToRequestQueue(req);
		}
		
	}
	
	/**
	 * Expects a reply of the form {"body":[{"id":..,"photourl":..},..]}. A null entry or an entry
	 * without "id" returns at once, before showPhoto runs. For example, if the second of three
	 * entries lacks "id", only the first is added and the grid is not rebound.
	 */
	private void showData(){
		try {
			JSONObject jo=new JSONObject(responseString);
			if(jo.has("body")){
				JSONArray ja=jo.getJSONArray("body");
				if(ja.length()>0){
					for(int i=0;i<ja.length();i++){
						JSONObject json=ja.getJSONObject(i);
						if(json!=null){
							if(json.has("id")){
								GroupAlbumPhoto albumPhoto=new GroupAlbumPhoto();
								albumPhoto.setId(json.getString("id"));
								albumPhoto.setPhotourl(json.getString("photourl"));
								albumPhotos.add(albumPhoto);							
							}else{
								return;
							}
						}else{
							return;
						}
					}
					// When photos were parsed, showPhoto runs here. The empty check below covers a
					// missing or empty body, so the two calls never both happen.
					if(albumPhotos.size()>0){
						showPhoto();
					}					
				}
				
			}
			// An empty result still binds an empty adapter and stops the refresh indicator.
			if(albumPhotos.isEmpty()){
				showPhoto();
			}
		} catch (JSONException e) {
			LogUtil.d(TAG, e);
		}
	}
	
	
	//下拉列表上拉、下拉刷新监听
	private void initRefreshListener() {
		//item点击事件，查看照片
		photoGridView.setOnItemClickListener(this);
        //item长按事件，弹出照片选项
		photoGridView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When position is greater than the row id, it is shifted down by one to index
				// albumPhotos. For example, position 3 with id 2 gives pos 2.
				int pos=0;
				if (position > id)
					pos = position - 1;
				else
					pos = position;
				showDelPhotoAlertDialog(pos);
				return true;
			}
		});
		
		photoGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override 
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Stamps the pull-down header with the current date and time as the last-updated
				// label.
				String label = DateUtils.formatDateTime(
						GroupAlbumManageActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isFresh=true;
				isDownFresh=true;
				getDate();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				
				// A pull-up reloads the full album, just like a pull-down; the two differ only in
				// the scroll target set by the handler.
				isFresh=true;
				isUpFresh=true;
				getDate();
			}
		});
	}
	
	private void initIndicator() {

		// The argument pair (true, false) selects the pull-down (start) layout, and (false, true)
		// below selects the pull-up (end) layout.
		ILoadingLayout startLabels = photoGridView.getLoadingLayoutProxy(true,
				false);
		startLabels.setTextTypeface(Typeface.DEFAULT);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时

		startLabels.setReleaseLabel("释放立即刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = photoGridView.getLoadingLayoutProxy(false,
				true);
		endLabels.setTextTypeface(Typeface.DEFAULT);
		endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载...");// 加载时
		endLabels.setReleaseLabel("释放立即加载");// 上拉达到一定距离时，显示的提示

	}
	
	private void showPhoto(){
		//按照id字符串从大到小排序
		Collections.sort(albumPhotos, new Comparator<GroupAlbumPhoto>() {

			@Override
			public int compare(GroupAlbumPhoto object1, GroupAlbumPhoto object2) {
				String s1=object1.getId();
				String s2=object2.getId();				
				int i = s1.compareTo(s2);                               
		        return i>0?-1:i<0?1:0;
			}
		});
		
		// The URL list is built after sorting, so browser indices match grid indices.
		for (GroupAlbumPhoto albumPhoto : albumPhotos) {
			imagePathsList.add(albumPhoto.getPhotourl());
		}
		ImageLoader.getInstance().clearMemoryCache();
		// A fresh adapter is built on every load, so showDelResult notifies the one bound most
		// recently.
		adapter=new AlbumPhotoAdapter(this, albumPhotos);
		photoGridView.setAdapter(adapter);
		handler.sendEmptyMessage(WHAT_STOP_REFESH);
	}
	
	//删除照片提示框
	protected void showDelPhotoAlertDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("照片选项");
		builder.setItems(new String[] { "删除照片","查看照片"},
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: // 删除
							delPhoto(position);// 删除照片
							break;
						case 1: // 查看
							Util.imageBrower(GroupAlbumManageActivity.this,
									position, imagePathsList);
							break;
						}
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					// Empty on purpose: the dialog dismisses itself when any button is pressed.
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
	}
	
	//删除照片
	protected void delPhoto(final int position) {
		showProgress(true);
		JSONObject request = doDel(position).getJsonObject();
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient", request,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						showDelResult(response,position);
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
	
	//删除照片返回
	protected void showDelResult(JSONObject response,int position) {
		try {
			if(response.has("code")){
				String code=response.getString("code");
				if("0".equals(code)){
					albumPhotos.remove(position);
					imagePathsList.remove(position);
					adapter.notifyDataSetChanged();
					showDialogOne(this, "提示信息", "删除成功！");				
				}else{
					showDialogOne(this, "提示信息", "删除失败！");
				}
			}
		} catch (JSONException e) {
			LogUtil.d(TAG, e);
		}
	}
	
	/**
	 * Requires groupAlbum to be non-null. The query names the album only by its id.
	 */
	private JsonRequest doQuery() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "109");
		req.put("action", "7");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("albumid", groupAlbum.getId());
		return req;
	}
	
	/**
	 * Reads the photo id at position before the reply arrives, while albumPhotos still holds it;
	 * showDelResult removes that entry afterward.
	 */
	private JsonRequest doDel(int position) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "109");
		req.put("action", "10");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("id", albumPhotos.get(position).getId());
		req.put("albumid", groupAlbum.getId());
		return req;
	}
	
	
	//相册上传照片事件
	private void setPhotoMenuEvent(){
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupAlbumManageActivity.this,
						GroupAlbumSelectPhotoActivity.class);
				intent.putExtra("albumid", groupAlbum.getId());
				startActivityForResult(intent, GroupAlbumManageActivity.PHOTO_UPLOAD);  
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
			}

		};

		ImageView newPhotobtn = (ImageView) findViewById(R.id.album_iv_addphoto);
		newPhotobtn.setOnClickListener(onClickListener);
	}
	
	/**
	 * resultCode is not checked, so any return from the picker, including a cancel, reloads the
	 * album.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case PHOTO_UPLOAD:
			getDate();
		}			
	}
	
	//相册编辑事件
	private void setUpdateEvent(){
		TextView tv_edit=(TextView)findViewById(R.id.album_tv_edit);
		tv_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Started without a request code, so this screen's album title is not refreshed
				// after an edit.
				Intent intent = new Intent(GroupAlbumManageActivity.this,GroupAlbumNewActivity.class);
				intent.putExtra("mGroupId", mGroupId);
				intent.putExtra("GroupAlbum",groupAlbum);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
			}
		});
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Page start and resume here pair with page end and pause in onPause.
		MobclickAgent.onPageStart(UmengEventKey.group_album_manage);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.group_album_manage);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.group_album_manage);
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Applies the same index shift as the long-click handler, so tapping and "view" open the
		// same photo.
		int pos = 0;
		if (position > id)
			pos = position - 1;
		else
			pos = position;
		Util.imageBrower(GroupAlbumManageActivity.this, pos, imagePathsList);
	}
}
