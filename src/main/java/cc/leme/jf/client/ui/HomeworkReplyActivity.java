/*
 * Shows the reply thread for one homework item, whose id comes from the intent extra "id", and
 * lets the user post a text reply with at most one photo. fetchData posts a query with action 1;
 * showData parses the body through parseRows into infoRows, caches the raw response and hands the
 * rows to initList, which fills the XListView. On send, the activity calls saveData directly, or
 * it first uploads the single picture held in Bimp.tempSelectBitmapList (SendDataTask, then
 * doTask, then UploadFileTask, then mListViewHandler) and calls saveData after that. A successful
 * add clears the shared Bimp and PublicWay selection state and reloads the thread.
 */
package cc.leme.jf.client.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cc.leme.jf.client.photo.AlbumActivity;
import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.FileUtils;
import cc.leme.jf.client.photo.util.ImageItem;
import cc.leme.jf.client.photo.util.PublicWay;
import cc.leme.jf.client.photo.util.Res;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.component.xlistview.XListView;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.SelectPictureDialog;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the pull-to-refresh listener of its own list: onRefresh fetches the thread again, and
 * onLoadMore does nothing.
 */
public class HomeworkReplyActivity extends LemiActivity implements XListView.IXListViewListener {
    /**
     * Request code that onActivityResult matches for the camera intent started in
     * photographCallback.
     */
    private static final int TAKE_PICTURE = 1;
    public static final String IMAGE_UNSPECIFIED = "image/jpg";
    /**
     * Filled by UploadFileTask on a background thread and read by doAdd as the "url" field. It is
     * reset to "" once the upload-success message has triggered saveData.
     */
    private String url;
    public final int SELECT_LOCATION = 500;
    public static final int NONE = 0;
    /**
     * Reassigned in onCreate to include the homework id, so it serves as the log tag, the local
     * cache key prefix and the analytics page name for that item.
     */
    private String TAG = "HomeworkReplyActivity";
    /**
     * Latest parsed replies sorted by opertime. It is null until showData first runs.
     */
    public List<HashMap<String,String>> infoRows;
    /**
     * Stays -1 until initList runs. The back handlers report a "count" result only when it is
     * above 0.
     */
    private int mCount = -1;
    BlacknumberListAdapter adapter;
    private XListView listView;
    private InputMethodManager imm;
    private String id;
    private ImageView iv_picture1;
    private TextView chat_send;

    private DisplayImageOptions options;
    private DisplayImageOptions options1;

    public HomeworkReplyActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        // Restores the camera output file so onActivityResult can still find the full-size photo
        // if the activity was recreated while the camera app was open.
        if (savedInstanceState != null && savedInstanceState.getString("photoFiles") != null) {
            photoFiles = new File(savedInstanceState.getString("photoFiles"));
        }
        setContentView(R.layout.sc_reply);
        Res.init(this);
        initDialog();
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        id = getIntent().getStringExtra("id");
        iv_picture1 = (ImageView) findViewById(R.id.iv_picture1);
        TAG = "HomeworkReplyActivity"+id;
        ImageView back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 2 with the current row count lets the caller update its reply count.
				// It is skipped while nothing has been loaded.
				if (mCount > 0) {
					Intent intent = getIntent();
					intent.putExtra("count", infoRows.size());
					setResult(2, intent);
				}
				hideSoftInputView();
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.exit_lefttoright);
			}
		});
        listView = (XListView) findViewById(R.id.listview);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        msgText = (EditText)findViewById(R.id.input_edittext);
        msgText.addTextChangedListener(textWatcher);
        chat_send = (TextView)findViewById(R.id.chat_send);
        setSendEvent(); 
        setGuestureEvent(this, R.id.parentframe);
        setGuestureEvent(this, R.id.listview);
        // Renders any cached response first, so the list is not empty while the network request is
        // in flight.
        showLocalData(TAG);
        setPictureEvent();
        options = Util.getListviewDisplayImageOptions();
        // Without a network connection only the cached data stays on screen.
        if(checkNetState()){
            fetchData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFiles != null) {
            outState.putString("photoFiles", photoFiles.getAbsolutePath());
        }
    }

    private void initDialog() {
		// Wires the two picture sources. The album path fills Bimp's shared list, which onRestart
		// reads back; the camera path returns through onActivityResult.
		selectPictureDialog = new SelectPictureDialog(HomeworkReplyActivity.this);
		selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {
			public void selectPhotoCallback() {
				Intent intent = new Intent(HomeworkReplyActivity.this,
						AlbumActivity.class);
				// Limits the album to one picture, because doTask uploads only the first selected
				// item.
				intent.putExtra("selectMax", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
			}

			public void photographCallback() {
				String state = android.os.Environment.getExternalStorageState();// 获取SD卡
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// With external storage mounted, the camera writes a full-size image to a
				// timestamped file. Otherwise no EXTRA_OUTPUT is set, and the camera returns only
				// a thumbnail in the "data" extra.
				if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
					photoFiles = new File(FileUtils.SDPATH, "temp_"
							+ System.currentTimeMillis() + ".jpg");
					Uri uri = Uri.fromFile(photoFiles);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				} else {
					LogUtil.d(TAG, "SD card is not avaiable/writeable right now.");
				}
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
			}
		});
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static selection state so the next screen that uses Bimp starts with no
		// picture selected.
		PublicWay.activityList.clear();
		Bimp.tempSelectBitmapList.clear();
		Bimp.max = 0;
	}
    
    /**
     * On success, showData renders the rows and LOAD_DATA_SUCCESS stops the list's refresh
     * indicators. On error, only the indicators are stopped and the list is left as it was.
     */
    private void fetchData() {
        showProgress(true);
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://api.example/jsonclient", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        showProgress(false);
                        showData(response.toString());
                        mListViewHandler.sendEmptyMessage(LOAD_DATA_SUCCESS);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showProgress(false);
                        LogUtil.d(TAG, error);
                        onLoad();
                    }
                });

        getApp().addToRequestQueue(req);
    }
    
    private void setSendEvent() {
		chat_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Util.isNetWorkAvailable(HomeworkReplyActivity.this)) {
					Util.toast(R.string.no_connection);
					return;
				}
				// Looks the input field up again in case the reference is null, before reading its
				// text.
				if (msgText == null) {
					LogUtil.d("chat", "chat msgText null");
					msgText = (EditText) findViewById(R.id.input_edittext);
				}

				String msg = msgText.getText().toString();
				// A blank message sends nothing at all. This holds even when a picture is
				// selected, so a photo cannot be posted without text.
				if (!Util.isBlank(msg)) {
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
					showProgress(true);
					// Without a selected picture, the reply is posted at once; otherwise the
					// upload must finish first so that url is set before doAdd reads it.
					if(Bimp.tempSelectBitmapList.size()<=0){
						saveData();
					}else{
						new SendDataTask("2").execute();
					}

				}
			}
		});
	}
    
    private void doTask(String opertype) {
    	// Uploads only the first selected item. The caller has already checked that the list is
    	// not empty, and any exception is caught by SendDataTask.
    	String path = Bimp.tempSelectBitmapList.get(0).getImagePath();
    	sendPicture(path);
	}

	/**
	 * Builds the list query for this homework id. tid falls back to "0" when there is no current
	 * child or its tid is null.
	 */
	private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "50");
        req.put("action", "1");
        req.put("cid", getApp().getCid());
        req.put("tid", getApp().getCurChild() != null && getApp().getCurChild().getTid() != null ? getApp()
                .getCurChild().getTid() : "0");
        req.put("homeworksid", id);
        return req;
    }

    /**
     * Builds the add request. content is read from the input field and url is whatever the last
     * upload stored. accesstype "2" is not "1", so parseRows labels these replies as sent from the
     * client.
     */
    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "50");
        req.put("action", "2");
        req.put("cid", getApp().getCid());
        req.put("tid", getApp().getCurChild() != null && getApp().getCurChild().getTid() != null ? getApp()
                .getCurChild().getTid() : "0");
        req.put("homeworksid", id);
        req.put("id", getApp().getMy().getId());
        req.put("content", getEditText(R.id.input_edittext));
        req.put("accesstype","2");
        req.put("opername",getApp().getMy().getUserName());
        req.put("url",url);
		return req;
	}

    /**
     * Routes messages to doResult and logs any exception instead of letting it reach the looper.
     */
    private Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				doResult(msg);
			} catch (Exception ex) {
				LogUtil.d("mx", "announce handle", ex);
			}
		}
	};
	
	/**
	 * what 1 renders the string in obj as a query response. what 2 clears the input and starts a
	 * SendDataTask. A null obj shows an error dialog for either case.
	 */
	private void doResult(Message msg){
        showProgress(false);
        onLoad();
        
        if (!checkNetState()) {
            return;
        }
        
        if(msg.what==1){
			if (msg.obj == null) {
				showDialogOne(this, "提示信息", "下载数据失败");
			} else {
				String response = (String) msg.obj;
				showData(response);
			}
		}else if(msg.what==2){
			if (msg.obj == null) {
				showDialogOne(this, "提示信息", "回复操作失败");
			} else {
				msgText.setText("");
				new SendDataTask("1").execute();
			}
		}
		
	}
	
	/**
	 * Builds one map per array element. If a row lacks a required key, getString throws, and that
	 * row alone is skipped and logged. cphotourl defaults to "" and url is stored only when
	 * present. A null array yields an empty list.
	 */
	public List<HashMap<String,String>> parseRows(JSONArray ja){
		List<HashMap<String,String>> listvalue = new ArrayList<HashMap<String,String>>();
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                try {
                    JSONObject json = ja.getJSONObject(i);
                    HashMap<String,String> hash = new HashMap<String,String>();
                    //提取数据存入hash表中
                    hash.put("id", json.getString("id"));
                    hash.put("content",json.getString("content"));
                    hash.put("oper",json.getString("oper"));
                    hash.put("opertime",json.getString("opertime"));
                    hash.put("username",json.getString("username"));
                    hash.put("cphotourl",getJsonStr(json, "cphotourl", ""));
                    String accesstype = json.getString("accesstype");
                    // Only "1" gets the website label; every other value gets the client label.
                    if("1".equals(accesstype)){
                    	accesstype = "发自网站";
                    }else{
                    	accesstype = "发自客户端";
                    }
                    hash.put("accesstype",accesstype);
                    if(json.has("url")) hash.put("url",json.getString("url"));
                    listvalue.add(hash);
                } catch (Exception ex) {
                	LogUtil.d("lemi", "announce", ex);
                }
                
            }
            //时间大小比较
            if(!listvalue.isEmpty()){
	            Collections.sort(listvalue, new Comparator<HashMap<String,String>>(){
	                @Override
	                public int compare(HashMap<String,String> object1, HashMap<String,String> object2) {
	                    // Compares opertime as plain strings, so the order is lexical. For
	                    // example, "09:05" sorts before "10:00", but "9:05" would sort after it.
	                    // The key is always present, because rows without it were skipped.
	                    return object1.get("opertime").compareTo(object2.get("opertime"));
	                }
	            });
            }
        }
		return listvalue;
	}
	
	/**
	 * The first call creates the adapter with infoRows as its backing list. Later calls copy the
	 * new rows into adapter.data in place. showData always sets infoRows to a non-null list before
	 * calling this.
	 */
	private void initList() {
        if(infoRows!=null){
            mCount = infoRows.size();
            LogUtil.d(TAG, mCount+"");
        }
        if (adapter == null) {
            adapter = new BlacknumberListAdapter(this, infoRows, R.layout.sc_announceitem,
                    new String[] { "opertime" }, new int[] { R.id.tv_opertime });
            listView.setAdapter(adapter);
        } else {
            if(infoRows!=null){
                adapter.data.clear();
                adapter.data.addAll(infoRows);
            }
        }
        LogUtil.i("adapter.data="+adapter.data.size());
        // Jumps to the last row, which is the newest reply because of the ascending sort. With
        // zero rows the position is -1.
        listView.setSelection(adapter.getCount()-1);
        adapter.notifyDataSetInvalidated();
        
        // An empty thread shows the placeholder and hides the list; otherwise the placeholder view
        // is hidden.
        if (infoRows == null || infoRows.isEmpty()) {
            Util.setEmptyListItemVisible(this, "没有回复评论");
            listView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            RelativeLayout item_offline = (RelativeLayout) findViewById(R.id.empty_list_item);
            item_offline.setVisibility(View.GONE);
        }
	}
	
    @Override
    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if ("0".equals(jo.getString("code"))) {
                if (jo.has("body") && jo.getJSONArray("body").length() >= 1) {
                    JSONArray ja = jo.getJSONArray("body");
                    infoRows = parseRows(ja);
                    // Stores the raw response so later launches can render it before the network
                    // answers.
                    saveToData(TAG+getApp().getCid(),response);
                } else {
                    infoRows  = parseRows(null);
                }
                initList();
            }
        } catch (Exception ex) {
            LogUtil.d(TAG, ex);
        }
   }
	
	private void setPictureEvent(){
		ImageView picture = (ImageView)findViewById(R.id.iv_camera);
		picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectPictureDialog.show();
			}
		});
		
	}
	
	private void sendPicture(String path){
		LogUtil.d(TAG, "compress:"+path);
		new UploadFileTask(path).execute();
	}
	
	/**
	 * doInBackground uploads the file and returns its URL, or "" when the path is blank.
	 * onPostExecute runs on the main thread and either reports failure or signals
	 * mListViewHandler.
	 */
	private class UploadFileTask extends AsyncTask<String, Integer, String> {
		private String path;

		public UploadFileTask(String path) {
			this.path = path;
		}

		@Override
		protected String doInBackground(String... params) {
			if (Util.isBlank(path)) {
				LogUtil.d(TAG, "path null");
				return "";
			}
			ChildBean temp = getApp().getCurChild();
			String tid = "0";
			if (temp != null) {
				// Replaces the "0" default with the child's tid as returned, which may be null.
				tid = temp.getTid();
			}
			// Stored in the field as well as returned, so doAdd can include it in the reply.
			url = Util.uploadFile(path, "m", getApp().getCid(), tid);
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed upload stops the progress indicator and leaves the text in place; the reply
			// is not posted.
			if (Util.isBlank(result)) {
				showProgress(false);
				Util.toast("图片上传失败");
				return;
			}
			Message msg = mListViewHandler.obtainMessage();
			msg.what = 1;
			msg.obj = path;
			msg.sendToTarget();
		}
	}
	
	private SelectPictureDialog selectPictureDialog;
	
	//图片
	Uri photoFile = null;
	private EditText msgText;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Kept distinct from the message code 1 that mListViewHandler uses for upload success.
	 */
	private static final int LOAD_DATA_SUCCESS = 4097;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
	        if (resultCode == RESULT_OK) {
	        	// Discards any album selection, so the camera photo becomes the only selected
	        	// picture.
	        	PublicWay.activityList.clear();
	    		Bimp.tempSelectBitmapList.clear();
	    		Bimp.max = 0;
	            String fileName = String.valueOf(System.currentTimeMillis());
	    		ImageItem takePhoto = new ImageItem();
	    		Bitmap bm = null;
	    		// Prefers the full-size file written through EXTRA_OUTPUT. It falls back to the
	    		// thumbnail bitmap in the result extras.
	    		if(photoFiles != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
	    			bm = FileUtils.getSmallBitmap(photoFiles.getAbsolutePath());
	    		}else if(data != null && data.getExtras() != null){
	    			bm = (Bitmap) data.getExtras().get("data");
	    		}
	    		// Without a bitmap, the preview is hidden and nothing is added to the selection.
	    		if(bm == null){
	    			iv_picture1.setVisibility(View.GONE);
	    			break;
	    		}
	    		// Saves a copy under the timestamp name, which matches the image path set just
	    		// below, so the upload later reads this copy.
	    		FileUtils.saveBitmap(bm, fileName);
	    		
	    		takePhoto.setImagePath(FileUtils.SDPATH+fileName+".jpg");
	    		// The temporary full-size file is deleted once the copy is saved.
	    		if(photoFiles != null){
	    			FileUtils.deleteTempFile(photoFiles.getAbsolutePath());
	    		}
	    		LogUtil.d(TAG, takePhoto.getImagePath());
	    		Bimp.tempSelectBitmapList.add(takePhoto);
	    		iv_picture1.setVisibility(View.VISIBLE);
	    		iv_picture1.setImageBitmap(takePhoto.getBitmap());
	        }
		default:
			break;
		}
	}
	
	private File photoFiles;
    /**
     * Case 1 means the upload finished. saveData then posts the reply, the preview is hidden and
     * url is reset. LOAD_DATA_SUCCESS only stops the refresh indicators.
     */
    Handler mListViewHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                	Util.toast("图片上传成功！");
                	saveData();
                	ImageView iv_picture1 = (ImageView) findViewById(R.id.iv_picture1);
                	iv_picture1.setVisibility(View.GONE);
                	// saveData builds its request synchronously, so the uploaded URL is already in
                	// the request JSON before it is cleared here.
                	url = "";
                    break;
                case LOAD_DATA_SUCCESS:
                    onLoad();
                    break;
                default:
                    break;
            
            }
        }
    };
    
    /**
     * Posts the reply built by doAdd. A non-"0" code shows a failure toast and keeps the input.
     * Success clears the input and the shared picture selection, then fetches the thread again so
     * the new reply appears.
     */
    private void saveData(){
        showProgress(true);
        JSONObject request = doAdd().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://api.example/jsonclient", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        showProgress(false);
                        
                        if (!"0".equals(response.optString("code"))) {
                            Util.toast("回复操作失败");
                            onLoad();
                            return;
                        }
                        msgText.setText("");
            			PublicWay.activityList.clear();
            			Bimp.tempSelectBitmapList.clear();
            			Bimp.max = 0;
            			
            			fetchData();
                        onLoad();
                        photoFile = null;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showProgress(false);
                        LogUtil.d(TAG, error);
                        onLoad();
                    }
                });
        getApp().addToRequestQueue(req);
    }
    
    @Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Stops pending image loads when leaving through the default back handling.
		imageLoader.stop();
	}
    
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mCount > 0) {
				Intent intent = getIntent();
				intent.putExtra("count", infoRows.size());
				setResult(2, intent);
			}
			finish();
			imageLoader.clearMemoryCache();
			ret = true;
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		return ret;
	}
    
    /**
     * Ends both pull indicators and sets the last-refresh label shown by the list.
     */
    private void onLoad(){
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }
    
	@Override
	public void onRefresh() {
		fetchData();
		LogUtil.i("刷新界面了");
	}

	@Override
	public void onLoadMore() {
	}
	
    
    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses TAG, which includes the homework id. The start and end calls here
        // pair with the ones in onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG); // 统计页面
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }
    
    /**
     * getView is fully overridden with its own row layout, so SimpleAdapter's from/to binding
     * given at construction is not used.
     */
    private final class BlacknumberListAdapter extends SimpleAdapter {
    	private LayoutInflater inflater;
    	/**
    	 * The same list object passed to the constructor; initList clears and refills it.
    	 */
    	private List<HashMap<String,String>> data;
    	public BlacknumberListAdapter(Context context, List<HashMap<String,String>> data, int resource,String[] from, int[] to) {
	        super(context, data, resource, from, to);
	        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        this.data = data;
    	}
    	
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	    	
	        // Holds the row's child views in the tag so recycled rows skip findViewById.
	        if (convertView == null) {
	        	convertView = inflater.inflate(R.layout.sc_homework_replyitem, null);
	        	holder = new ViewHolder();
	        	holder.opertime = (TextView) convertView.findViewById(R.id.tv_opertime);
	        	holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
	        	holder.cphoto = (ImageView) convertView.findViewById(R.id.iv_friend);
	        	holder.content = (TextView) convertView.findViewById(R.id.tv_content);
	        	holder.opername = (TextView) convertView.findViewById(R.id.tv_username);
	        	holder.accesstype = (TextView) convertView.findViewById(R.id.tv_accesstype);
	        	convertView.setTag(holder);
	        } else {
	        	holder = (ViewHolder)convertView.getTag();
	        	imageLoader.clearMemoryCache();
	        }
	       
	        String opertime = data.get(position).get("opertime");
	        // Reformats the server time string to minute precision for display.
	        String date = Util.strToDate(0,opertime,"yyyy-MM-dd HH:mm");
	        holder.opertime.setText(date);
	        holder.content.setText(data.get(position).get("content"));
	        holder.opername.setText(data.get(position).get("username"));
	        holder.accesstype.setText(data.get(position).get("accesstype"));
	        String cphoto = data.get(position).get("cphotourl");
	        
	        // The avatar is requested only for URLs longer than 10 characters, so the "" default
	        // from parseRows loads nothing.
	        if(cphoto != null && cphoto.length() > 10) {
	        	ImageLoader.getInstance().displayImage(cphoto, holder.cphoto, options1);
	        }
	        
	        // Shows the attached image only for URLs starting with "http:" and makes it open the
	        // full-screen viewer. Otherwise the image view is hidden.
	        if(data.get(position).containsKey("url")){
	        	String url = data.get(position).get("url");
        		if(url != null && url.startsWith("http:")) {
        			setItemVisible(convertView,R.id.iv_image,true);
	        		showImage(convertView, R.id.iv_image,url, options);
	        		holder.image.setOnClickListener(new lvButtonListener(url));
	        	}else{
	        		setItemVisible(convertView,R.id.iv_image,View.GONE);
	        	}
	        }else{
	        	setItemVisible(convertView,R.id.iv_image,View.GONE);
	        }

	        return convertView;
	    }
    
	    private class ViewHolder {
	        public TextView opertime;
	        public TextView title;
	        public ImageView image;
	        public ImageView cphoto;
	        public TextView content;
	        public TextView opername;
	        public TextView accesstype;
	    }
    }
    /**
     * Opens ImagePagerActivity on a single-item list that holds only this row's picture, at index
     * 0.
     */
    class lvButtonListener implements View.OnClickListener {
        private String pictureurl;
        public lvButtonListener(String path) {
            this.pictureurl = path;
        }
        @Override
		public void onClick(View v) {
        	// The shared list is cleared on each click so the viewer gets exactly one URL.
        	imageList.clear();
        	imageList.add(pictureurl);
        	Intent intent = new Intent(HomeworkReplyActivity.this, ImagePagerActivity.class);
			intent.putExtra("image_urls", imageList);
			intent.putExtra("image_index", 0);
			startActivity(intent);
		}
    }
    
	ArrayList<String> imageList = new ArrayList<String>();
    @Override
	protected void onRestart() {
		super.onRestart();
		if(Bimp.tempSelectBitmapList.size()>0){
			Bitmap bitmap = Bimp.tempSelectBitmapList.get(0).getBitmap();
			LogUtil.i("bitmap="+bitmap+",bitmap="+(bitmap!=null&&bitmap.isRecycled()));
			if(bitmap!=null&&!bitmap.isRecycled()){
				iv_picture1.setVisibility(View.VISIBLE);
				iv_picture1.setImageBitmap(bitmap);
			}
		}else{
			iv_picture1.setVisibility(View.GONE);
		}
	}
    
    /**
     * Runs doTask off the main thread because it starts the upload. Exceptions are only logged, so
     * the progress indicator shown by the caller may stay on.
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
                LogUtil.d("login", "send", ex);
            }
            
            return null;
        }
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按下返回键
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() ==0){
			if (mCount > 0) {
				Intent intent = getIntent();
				intent.putExtra("count", infoRows.size());
				setResult(2, intent);
			}
			hideSoftInputView();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The send button is visible only while the input holds at least one character.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			if (msgText.getText().toString().length() > 0) {
				chat_send.setVisibility(View.VISIBLE);
			} else {
				chat_send.setVisibility(View.GONE);
			}
		}
	};
}
