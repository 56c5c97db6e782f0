/*
 * Shows and posts replies under one item, identified by the "masterid" intent extra. On create it
 * shows locally stored data, then, if the network is up, posts a query. Every server response
 * passes through showData, which parses the body rows, sorts them newest first, stores the raw
 * JSON and rebuilds the list adapter. Text with no picture is posted at once. With a camera or
 * gallery picture attached, a background task compresses and uploads it, stores the returned
 * address in url, and a main-thread handler then posts the reply. The fields photoFile, url and
 * rows carry state between these steps.
 */
package cc.leme.jf.client.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.component.xlistview.XListView;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.SelectPictureDialog;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.ImageCompress;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityReplyActivity extends LemiActivity implements XListView.IXListViewListener{

	/**
	 * masterid is appended to this in onCreate, so it is both the log tag and the key prefix for
	 * locally stored data for this one item.
	 */
	private String TAG="ActivityReplyActivity";
	private InputMethodManager imm;
	
	public static final int NONE = 0;
	/**
	 * Request codes for startActivityForResult; onActivityResult checks only PHOTOHRAPH and
	 * PHOTOZOOM.
	 */
	public static final int PHOTOHRAPH = 5;// 拍照
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;// 结果
	public static final int VIDEORESOULT = 4;
	public static final String IMAGE_UNSPECIFIED = "image/jpg";
	private XListView listView;
	public List<HashMap<String,String>> rows;
	private TextView send;
	private EditText msgText;
	private SelectPictureDialog selectPictureDialog;
	/**
	 * Given a fresh timestamped name before each camera or gallery launch; after a camera result
	 * it is read back to build photoFile. Being static, it is shared by all instances of this
	 * activity.
	 */
	private static File pictureFile;
	/**
	 * Non-null means a picture is attached, which makes the send button take the upload path. The
	 * save response resets it to null.
	 */
	Uri photoFile = null;
	private String masterid;
	/**
	 * Written by UploadFileTask on its worker thread, read by doAdd, and reset to "" by the
	 * handler after saveData has built its request.
	 */
	private String url ;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Stays -1 until initList runs with non-null rows. The back handlers add the "count" extra
	 * only when it is above 0, so a list loaded empty sends no count.
	 */
	private int mCount = -1;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_growuplog_detail);
		initDialog();
		imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		masterid = getIntent().getStringExtra("masterid");
		TAG += masterid;
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// With 3 loaded rows, mCount is 3 and "count" carries rows.size() as it is at the
				// moment of leaving.
				if(mCount > 0){
					intent.putExtra("count", rows.size());
				}
				setResult(6, intent);
				finish();
			}
			
		});
		init();
		//取得文本输入框
		msgText = (EditText)findViewById(R.id.chat_text);
		msgText.addTextChangedListener(textWatcher);
		//取得发送按钮
		send = (TextView)findViewById(R.id.chat_send);
		setSendEvent();
		setGuestureEvent(this,R.id.parentframe);
		setGuestureEvent(this,R.id.listview);
		// Cached rows appear first; the network fetch below replaces them when it answers.
		showLocalData(TAG);
		setPictureEvent();
		options = ImageUtil.initImageOptions(null, 0);
		if(checkNetState()){
			fetchData();
		}
	}
	
	private void initDialog(){
		selectPictureDialog = new SelectPictureDialog(this);
		selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback(){
			@Override
			public void selectPhotoCallback() {
				// The name uses a millisecond timestamp, so each pick gets a distinct file in the
				// picture directory.
				pictureFile = new File(Util.getPictureDir() +
			    		Util.getNowStr("yyyyMMddHHmmssSSS")+".jpg");
				Intent openAlbumIntent = 
					new Intent(Intent.ACTION_GET_CONTENT);
						openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(openAlbumIntent,PHOTOZOOM);
			}

			@Override
			public void photographCallback() {
				pictureFile = new File(Util.getPictureDir() +
			    		Util.getNowStr("yyyyMMddHHmmssSSS")+".jpg");
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				// The camera app writes the full image to this file and returns no data, which is
				// why onActivityResult rebuilds the Uri from pictureFile.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
						pictureFile));
				startActivityForResult(intent, PHOTOHRAPH);
			}
		});
	}
	
	private void fetchData(){
		showProgress(true);
		// Asks for the reply list of masterid; see doQuery.
		JSONObject request = doQuery().getJsonObject();
		LogUtil.d(TAG,request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://api.example/jsonclient",
				request, new Response.Listener<JSONObject>(){
  
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG,response.toString());
						showProgress(false);
						showData(response.toString());
						// Runs on both success and error so the pull-to-refresh header never stays
						// spinning.
						onLoad();
					}
			
		}, new Response.ErrorListener() {
		
				@Override
				public void onErrorResponse(VolleyError error) {
					showProgress(false);
					LogUtil.d(TAG,error);
					onLoad();
				}
		
		});
		getApp().addToRequestQueue(req);
		
	}
	
	private void saveData(){
		showProgress(true);
		JSONObject request = doAdd().getJsonObject();
		LogUtil.d(TAG,request.toString());
		JsonObjectRequest req = new JsonObjectRequest("http://api.example/jsonclient",
				request, new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.d(TAG,response.toString());
						showProgress(false);
						showData(response.toString());
						// Input and attached picture are cleared only on success. On error the
						// text stays, so the user can send again.
						msgText.setText("");
						photoFile = null;
						onLoad();
						// The add response may not hold the full list, so a fresh query reloads
						// it.
						fetchData();
					}
	
		}, new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError error) {
					showProgress(false);
					LogUtil.d(TAG,error);
					onLoad();
				}
	
		});
		getApp().addToRequestQueue(req);
	
	}
	
	private void init(){
		listView = (XListView)findViewById(R.id.listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}
	
	private void setSendEvent(){
		send.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Without a network only a toast is shown, and the typed text is kept.
				if (!Util.isNetWorkAvailable(ActivityReplyActivity.this)){
					Util.toast(R.string.no_connection);
		         } 
				else{
					if(msgText == null){
						LogUtil.d("chat","chat msgText null");
						msgText = (EditText)findViewById(R.id.chat_text);
					}
					String text = msgText.getText().toString();
					// Blank text sends nothing, even with a picture attached. The text watcher
					// also hides the send button while the field is empty.
					if(!Util.isBlank(text)){
						imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
						showProgress(true);
						// Text only: post directly. With a picture: compress and upload off the
						// main thread first, then save through the handler.
						if(photoFile == null){
						saveData();
						}
						else{
							new SendDataTask("2").execute(new Void[]{});;
						}
					}
				}
			}
			
		});
	}
	
	/**
	 * Runs doTask on a background thread. Any exception is only logged, so a failed compression or
	 * upload ends silently here.
	 */
	private class SendDataTask extends AsyncTask<Void, Void, Void> {
		private String opertype;
		public SendDataTask(String opertype){
			this.opertype = opertype;
		}
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
            	doTask(opertype);
            } catch (Exception ex) {
            	LogUtil.d("login","send",ex);
            }
            return null;
        }

    }
	
	/**
	 * Does nothing when no picture is attached.
	 */
	private void doTask(String opertype){

		if(photoFile!=null){
			sendPicture(photoFile);
		}
	}
	
	/**
	 * Query request: cmd "41", action "2" for this masterid and the app's cid.
	 */
	private JsonRequest doQuery(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "41");
		req.put("action", "2");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("masterid", masterid);
		req.put("cphotourl", getApp().getMy().getCphotourl());
		return req;
	}
	
	/**
	 * Add request: cmd "41", action "7". Content is read from the chat field when called, and url
	 * holds the uploaded address, or null or "" when no upload preceded.
	 */
	private JsonRequest doAdd(){
		JsonRequest req = new JsonRequest();
		req.put("cmd", "41");
		req.put("action", "7");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		req.put("masterid", masterid);
		req.put("content", this.getEditText(R.id.chat_text));
		req.put("opername", getApp().getMy().getUserName());
		req.put("accesstype", "2");
		req.put("url", url);
		req.put("oper", "1");
		return req;
	}
	
	/**
	 * Copies each JSON element into a map. An element missing id, content, opername, opertime or
	 * accesstype throws and is skipped, while url is optional. A null array yields an empty list.
	 */
	public List<HashMap<String,String>> parseRows(JSONArray ja){
		List<HashMap<String,String>> listvalue = new ArrayList<HashMap<String,String>>();
		if(ja!= null){
			for(int i=0;i<ja.length();i++){
				try{
					JSONObject json = ja.getJSONObject(i);	
					HashMap<String,String> hash = new HashMap<String,String>();
					hash.put("id", json.getString("id"));
					hash.put("content", json.getString("content"));
					hash.put("opername", json.getString("opername"));
					hash.put("opertime", json.getString("opertime"));
					String accesstype = json.getString("accesstype");
					// Only the value "1" gets the first label; any other present value, such as
					// "2" sent by doAdd, gets the second.
					if("1".equals(accesstype)){
						accesstype = "发自网站";
					}else{
						accesstype = "发自客户端";
					}
					hash.put("accesstype", accesstype);
					if(json.has("url")){
						hash.put("url", json.getString("url"));
					}
					listvalue.add(hash);
				}catch(Exception ex){
					LogUtil.d("lemi","announce",ex);
				}
			}
			if(!listvalue.isEmpty()){
				// Sorts opertime strings in descending order. The order is chronological only when
				// all values share one zero-padded format.
				Collections.sort(listvalue,new Comparator<HashMap<String, String>>() {
		
					@Override
					public int compare(HashMap<String, String> object1,
							HashMap<String, String> object2) {
						return object2.get("opertime").compareTo(object1.get("opertime"));
					}
		
		        });
			}
		}
		return listvalue;
	}
	
	/**
	 * mCount is refreshed here, so it reflects the last list shown.
	 */
	private void initList(){
		if (rows != null) {
			 mCount = rows.size();
			LogUtil.d("GrowuplogReplyActivity",mCount+"");
		}
		// The from/to arrays bind only opertime. getView fills every field itself.
		ListAdapter adapter = new BlacknumberListAdapter(this, rows,
				R.layout.sc_growuplog_detail_item,
				new String[] { "opertime" },
				new int[] { R.id.tv_opertime });
		/** 没有数据时的填充view **/
		if (rows==null || rows.isEmpty()) {
			// An empty list is made invisible rather than gone.
			listView.setVisibility(View.INVISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			RelativeLayout noItemView = (RelativeLayout) findViewById(R.id.empty_list_item);
			noItemView.setVisibility(View.GONE);
		}
		
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void showData(String jsonStr){
		try{
			JSONObject jo = new JSONObject(jsonStr);
			if("0".equals(jo.getString("code"))){
				// body must be a non-empty array. Otherwise rows becomes an empty list and nothing
				// is stored, so the local copy keeps the last non-empty reply list.
				if(jo.has("body") && jo.getJSONArray("body").length()>=1){
					JSONArray ja = jo.getJSONArray("body");
					rows = parseRows(ja);
					saveToData(TAG+getApp().getCid(),jsonStr);
				}else{
					rows = parseRows(null);
				}
				// Runs only when code is "0"; any other code leaves the list as it was.
				initList();
			}
		}catch(Exception ex){
			LogUtil.d("showData",ex);
		}
	}
	

	/**
	 * Reuses row views through a ViewHolder stored in each view's tag.
	 */
	private final class BlacknumberListAdapter extends SimpleAdapter {
		private LayoutInflater inflater;
		private List<? extends Map<String, ?>> data;

		public BlacknumberListAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sc_growuplog_detail_item, null);
				holder = new ViewHolder();
				holder.opertime = (TextView) convertView.findViewById(R.id.tv_opertime);
				holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.opername = (TextView) convertView.findViewById(R.id.tv_username);
				holder.accesstype = (TextView) convertView.findViewById(R.id.tv_accesstype);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// Clears the image loader's memory cache each time a recycled row is bound.
				imageLoader.clearMemoryCache();
			}
			
			//处理时间格式
			String opertime = (String)data.get(position).get("opertime");
			String date = Util.strToDate(0, opertime,"yyyy-MM-dd HH:mm");
			holder.opertime.setText(date);
			// The content is prefixed with two full-width spaces as an indent.
			holder.content.setText("　　"+(String) data.get(position).get("content"));
			holder.opername.setText("["+(String) data.get(position).get("opername")+"]　");
			holder.accesstype.setText((String) data.get(position).get("accesstype"));
			
			if(data.get(position).containsKey("url")){
				String url = (String) data.get(position).get("url");
				// Only addresses starting with "http:" are shown. "https:…", null or "" hide the
				// image.
				if(url!=null&&url.startsWith("http:")){
					setItemVisible(convertView, R.id.iv_image, true);
					showImage(convertView, R.id.iv_image, url, options);
					
					// Tapping opens the image browser with a one-element list at index 0.
					holder.image.setOnClickListener(new lvButtonListener(url));
				}else{
					setItemVisible(convertView, R.id.iv_image,View.GONE);
				}
			}else{
				setItemVisible(convertView, R.id.iv_image,View.GONE);
			}
			
			return convertView;
		}
		private class ViewHolder {
			public TextView opertime;
			public ImageView image;
			public TextView content;
			public TextView opername;
			public TextView accesstype;
		}
	}
	
	private void setPictureEvent(){
		ImageView picture = (ImageView)findViewById(R.id.iv_camera);
		picture.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectPictureDialog.show();
			}
			
		});
	}
	
	/**
	 * Compresses the picture to a new "C"-prefixed file bounded by the screen size, then uploads
	 * that file. It runs on SendDataTask's worker thread.
	 */
	private void sendPicture(Uri uri){
  		File pictureFileForUpdate = new File(Util.getPictureDir() +"C"+
				Util.getNowStr("yyyyMMddHHmmssSSS")+".jpg");
		ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
		options.uri = uri;
		options.destFile = pictureFileForUpdate;
		options.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
		options.maxHeight = getWindowManager().getDefaultDisplay().getHeight();
		ImageCompress compress = new ImageCompress();
		compress.compressFromUri(this, options);
		LogUtil.d("dd","compress:"+pictureFileForUpdate.getAbsolutePath());
		new UploadFileTask(pictureFileForUpdate.getAbsolutePath()).execute(new String[]{});
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,
			Intent intent) {
		// 0 equals Activity.RESULT_CANCELED, so a cancelled camera or gallery leaves photoFile as
		// it was.
		if(resultCode == NONE)
			return;
		if(requestCode == PHOTOHRAPH){
			photoFile = Uri.fromFile(pictureFile);
			showPicture(photoFile);
		}else if(intent!=null){
			// The gallery result carries a content Uri in the intent data instead of writing to
			// pictureFile.
			if(requestCode == PHOTOZOOM){
				photoFile=intent.getData();
				showPicture(photoFile);
			}
		}
	}
	/**
	 * 显示图片
	 * @param path 图片路径
	 */
	private void showPicture(Uri path){
		ImageView iv = (ImageView)findViewById(R.id.iv_picture1);
		iv.setVisibility(View.VISIBLE);
		iv.setImageURI(path);
	}
	
	
  	private class UploadFileTask extends AsyncTask<String, Integer, String> {
  		//android 上传文件到服务器 
  		private String path;
  		public UploadFileTask(String path){
  			this.path = path;
  		}
    	@Override
    	protected String doInBackground(String... strs) {
    		// A blank path skips the upload, but onPostExecute still posts the message, so
    		// saveData runs with url unchanged.
    		if(Util.isBlank(path)){
    			LogUtil.d("lemi","path null");
    			return "";
    		}
    		ChildBean temp = getApp().getCurChild();
    		String tid = "0";
    		if(temp != null){
    			tid = temp.getTid();
    		}
    		// Stored in the activity field instead of being passed on; the handler's saveData
    		// reads it from there.
    		url = Util.uploadFile(path, "m", getApp().getCid(),
    				tid);
    		return url;
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		// onPostExecute runs on the main thread; message 1 hands control to mListViewHandler.
    		Message msg = mListViewHandler.obtainMessage();
			msg.what = 1;
			msg.obj = path;
			msg.sendToTarget();
    	}
    	
    	
    }
  	
  	/**
  	 * Case 1 saves the reply and hides the preview. url is cleared only after saveData has already
  	 * put it into the request, so the upload address is sent once.
  	 */
  	Handler mListViewHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				saveData();
				ImageView iv = (ImageView)findViewById(R.id.iv_picture1);
				iv.setVisibility(View.GONE);
				url = "";
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Stops pending image loads when leaving through onBackPressed.
		imageLoader.stop();
	}
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Same result as the back button. Returning true consumes the key.
		if (KeyEvent.KEYCODE_BACK == keyCode){
			Intent intent = getIntent();
			if(mCount > 0){
				intent.putExtra("count", rows.size());
			}
			setResult(6, intent);
			finish();
			imageLoader.clearMemoryCache();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	


	private TextWatcher textWatcher=new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable str) {
			// Toggles the send button on every edit; empty text hides it.
			if(msgText.getText().toString().length()>0){
				send.setVisibility(View.VISIBLE);
			}else{
				send.setVisibility(View.GONE);
			}
		}
  		
  	};
 
  	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The refresh label is always set to the same fixed text rather than a time.
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh simply repeats the query.
		fetchData();
	}
	@Override
	public void onLoadMore() {
	}
	
	class lvButtonListener implements View.OnClickListener {
		private String pictureurl;
		public lvButtonListener(String pictureurl) {
			this.pictureurl = pictureurl;
		}
		@Override
		public void onClick(View v) {
			ArrayList<String> urls = new ArrayList<String>();
			urls.add(pictureurl);
			Util.imageBrower(ActivityReplyActivity.this, 
					0, urls);
		}
	}
	  // 友盟统计
	 @Override
	 protected void onResume() {
	 	// Analytics page start, session resume and page event, paired with the calls in onPause.
	 	super.onResume();
	 	MobclickAgent.onPageStart(UmengEventKey.activity_reply); //统计页面
	     MobclickAgent.onResume(this);  
	     MobclickAgent.onEvent(this, UmengEventKey.activity_reply);
	 }
	 @Override
	 protected void onPause() {
	 	super.onPause();
	 	MobclickAgent.onPageEnd(UmengEventKey.activity_reply);  //统计页面
	     MobclickAgent.onPause(this);
	 }
  
}
