/*
 * Shows one growth-diary entry handed over by the launching screen, with a paged list of replies
 * under it, and lets the user praise it, share it, report it and reply with text plus at most one
 * photo. initData fills the fields from the intent extras, and initView then copies them into the
 * header, so the data hook must run first. Volley callbacks parse the JSON and post message codes
 * to myhandler, which updates the list and the loading state on the UI thread. The pull listeners
 * and the handler share page and loadFinish. A reply goes either straight to sendCommentRequest or
 * first through SendDataTask, which uploads the photo and hands its URL back through the handler.
 * Leaving the screen returns the updated counts with the caller's list position.
 */
package com.norneren.client.home.activity;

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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.base.LemeBaseActivity;
import cc.leme.jf.client.photo.AlbumActivity;
import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.FileUtils;
import cc.leme.jf.client.photo.util.ImageItem;
import cc.leme.jf.client.photo.util.PublicWay;
import cc.leme.jf.client.photo.util.Res;
import cc.leme.jf.client.ui.ImagePagerActivity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.SelectPictureDialog;
import com.norneren.client.home.adapter.GrowthDairyDetailsAdapter;
import com.norneren.client.home.bean.GrowthDairyReplyBean;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成长日记详情页面
 *
 */
public class GrowthDiaryDetailActivity extends LemeBaseActivity{

	/**
	 * Also passed as the Volley request tag on every post.
	 */
	private static final String TAG = "GrowthDiaryDetailActivity";
	
	private ImageView back;  //返回按钮
	private TextView tv_title; //标题
	private ImageView iv_share; //分享按钮
	
	private ImageView show_photo_imageview; //内容第一张图片
	private PullToRefreshListView listview; //Pulltorefreshlistview
	private GrowthDairyDetailsAdapter adapter;
	
	private DisplayImageOptions options; // 显示图片的配置
	
	private View headerVeiw;
	private LinearLayout localtion_linear;  //本地图图标父类
	private RelativeLayout show_image_linear;
	private ImageView user_photo_iv;    //用户头像
	private TextView show_publish_name_tv; //姓名
	private TextView label_tv; //标签
	private TextView show_publish_time_tv; //时间
	private TextView content_tv;    //内容
	private TextView localtion_tv; //本地图   
	private TextView praisecount_tv; //点赞数量
	private TextView comment_count_tv; //评论数量
	private LinearLayout praise_linear;
	private ImageView praises_im; //点赞图片
	private TextView report_tv;
	private LinearLayout show_head_reply_linear;
	private ImageView iv_camera;
	private EditText input_edittext;   //评论内容
	private TextView chat_send;
	private ImageView iv_picture1;
	
	private LinearLayout ly_loading; //加载条
	private RelativeLayout empty_list_item;

	/**
	 * Holds the reply rows and is the same list instance the adapter holds, so it is only changed
	 * in place (clear, addAll, add) and never reassigned.
	 */
	private List<GrowthDairyReplyBean> data;  //内容详情
	
	/**
	 * Number sent as currpage. It is reset to 1 on pull-down and increased after every successful
	 * load, so once the first page has loaded it is 2 and the next pull-up asks for page 2.
	 */
	private int page = 1;
	/**
	 * True when no load-more is pending. A pull-up clears it, and the handler sets it back on
	 * success or failure. loadAllDataSuccessByHandler leaves it false, so later pull-ups skip the
	 * request until a refresh succeeds.
	 */
	private boolean loadFinish = true;
	private static final int LOAD_REFRESH_DATA_SUCCESS = 0x1001; //刷新加载成功
	private static final int LOAD_REFRESH_DATA_FAIL = 0x1002;  //刷新加载失败
	private static final int LOAD_MORE_DATA_SUCCESS = 0x1003;  //加载更多成功
	private static final int LOAD_MORE_DATA_FAIL = 0x1004;  //加载更多失败
	private static final int LOAD_ALL_DATA_SUCCESS = 0x1005;  //所有数据都加载成功
	private static final int LOAD_REFRESH_DATA_NOT_DATA = 0x1006;  //没数据
	
	private static final int UPLOAD_IAMGE_SUCCESS = 0x1008;
	private static final int UPLOAD_IAMGE_FAIL = 0x1009;
	
	private static final int COMMENT_SUCCESS = 0x1010;
	private static final int COMMENT_FAIL = 0x1011;
	
	private static final int SHOW_UPLOAD_STATUS = 0x1012;
	
	/**
	 * Used as the setResult code, not as a handler message, so sharing the value 0x1001 with
	 * LOAD_REFRESH_DATA_SUCCESS does not collide.
	 */
	public static final int RESULT_CODE_DAIRY_DATILS_CODE = 0x1001;  //返回列表界面的result_code
	
	/**
	 * Request code that links the camera intent to its result in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000001;  
    public static final int NONE = 0;
	private SelectPictureDialog selectPictureDialog;
	/**
	 * Full-size camera output file. It is only created when external storage is mounted and is
	 * deleted once a scaled copy has been saved.
	 */
	private File pictrueFile;
	
	/**
	 * Image URLs from the intent. Element 0 is shown in the header and the whole list goes to the
	 * pager.
	 */
	private ArrayList<String> files; //父类传递的图片路径List
	 
	/**
	 * Chooses the share image, title and text in getIntentData and is put into the share URLs and
	 * the id lookup.
	 */
	private String growthType = "2";
	private String growthContent = "";
	private String shareTitleStart = "";
	private String shareContentStart = "";
	private String shareImageUrl = "http://www.growth-diary.example/pres/creative.png";
	private String detailsUrl = "";
	private String shareUrl = "";
	
	public final int SELECT_LOCATION = 500;

	/**
	 * Id of the diary entry, sent with every query, praise, comment and report.
	 */
	private String masterid = "";  //父类传递的id
	private String photourl = "";  //父类传递的照片
	private String labelname = "";  //父类传递的标签内容
	private String label = ""; //标签标志
	private String opername = ""; //发布人姓名
	private String content = ""; //父类传递的内容数据
	private String location = ""; //父类传递的本地图数据
	private String replytotal = ""; //父类传递的评论数量
	private String praisecount = ""; //父类传递的点赞数量
	/**
	 * The praise flow only acts on "0" and "1". After a successful praise it becomes "1", which
	 * blocks a second praise.
	 */
	private String praisestate = "0"; //0未点赞 1已点赞
	private String opertime = ""; //发布时间

	/**
	 * One timestamp shared by the praise and image-zoom clicks for a one-second debounce. A zoom
	 * tap 500 ms after a praise tap is therefore ignored too.
	 */
	private long currentClickTime = 0;
	/**
	 * "2" makes replySuccess copy replyName and replycontent into the new reply. "1" leaves them
	 * out.
	 */
	private String replyStatus = "1";  //1回复这个人  2回复另外的人
	private String replyName = ""; //回复的名称
	private String replycontent = "";  //回复的内容
	/**
	 * Row index from the caller, returned unchanged in the result, or -1 when the extra is absent.
	 */
	private int position = -1;
	
	/**
	 * Created during Activity construction on the main thread, so handleMessage runs there. This
	 * is why background code and network callbacks post codes here instead of touching views.
	 */
	private Handler myhandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
		
			switch (msg.what) {
			case LOAD_REFRESH_DATA_SUCCESS:  //加载刷新成功
				// obj is the list built by parserGrowthItemJson.
				loadRefreshDataSuccessByHandler((List<GrowthDairyReplyBean>)msg.obj);
				break;

			case LOAD_REFRESH_DATA_FAIL: //加载刷新失败
				loadRefreshDataFailByHandler();
				break;
				
			case LOAD_MORE_DATA_SUCCESS: //加载更多成功
			     loadMoreDataSuccessByHandler((List<GrowthDairyReplyBean>)msg.obj);
			     break;
			     
			case LOAD_MORE_DATA_FAIL: //加载更多失败
				 // The page number is left unchanged, so the next pull-up asks for the same page
				 // again.
				 listview.onRefreshComplete();
				 loadFinish = true;
				 break;
				  
			case LOAD_ALL_DATA_SUCCESS: //所有数据都加载成功
				loadAllDataSuccessByHandler();
				break;
				
			case LOAD_REFRESH_DATA_NOT_DATA: //加载数据为空
				loadRefreshDataNotData();
				break;
			case UPLOAD_IAMGE_SUCCESS: //图片上传成功
				
				// obj is the URL returned by the upload. The comment is then sent with that URL
				// attached.
				String imgUrl = (String)msg.obj;
				sendCommentRequest(imgUrl);
				
				break;
			
			case COMMENT_SUCCESS:
				//回复成功
				commentSuccessByHandler();
				break;
				
			case UPLOAD_IAMGE_FAIL:
				// Only the progress is hidden. The typed text and the selected image stay, so the
				// user can press send again.
				hideProgress();
				break;
				
			case SHOW_UPLOAD_STATUS:
				
				// The Integer posted by sendPicture, which is always 1 there, is unboxed by the
				// cast.
				int count = (int)msg.obj;
				
				String content = getResources().getString(R.string.being_carried_out)+count
						+getResources().getString(R.string.upload_photos_please_later);
				
				showProgress(GrowthDiaryDetailActivity.this, content);
				
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_growth_diary_detail);
		
		/**
		 * 初始化选择照片的使用的类
		 */
		Res.init(this);

		// Display options reused for the avatar and the first content image.
		options = Util.getListviewDisplayImageOptions();
		
		initActivity();
		initDialog();
	}
	
	private void initDialog()
	{
		selectPictureDialog = new SelectPictureDialog(this);
		selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {
			
			@Override
			public void selectPhotoCallback()
			{
				Intent intent = new Intent(GrowthDiaryDetailActivity.this, AlbumActivity.class);
				// Limits the album to one image. onRestart later reads the first entry of
				// Bimp.tempSelectBitmapList to show a preview.
				intent.putExtra("selectMax", 1);
				GrowthDiaryDetailActivity.this.startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);//启动动画
				
			}
			
			@Override
			public void photographCallback()
			{
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				// 判断存储卡是否可以用，可用进行存储  
		        if (Environment.getExternalStorageState().equals(  
		                Environment.MEDIA_MOUNTED)) {  
		                    
		            // A millisecond timestamp keeps each temp file name unique, for example
		            // temp_1700000000000.jpg.
		            pictrueFile = new File(FileUtils.SDPATH, "temp_"+System.currentTimeMillis()+".jpg");  
		            Uri imageUri = Uri.fromFile(pictrueFile);  
		            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,     
		                    imageUri);  
		        }else { 
		        	
		            LogUtil.d(TAG, "SD card is not avaiable/writeable right now.");  
		        }
				
				startActivityForResult(openCameraIntent, TAKE_PICTURE);  	
			}
		});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		
		// Runs when the user comes back from another activity such as the album. The preview
		// appears only if the first selected item still has a usable bitmap, and an empty
		// selection hides it.
		if(Bimp.tempSelectBitmapList.size() > 0)   //选择图片后刷新
		{
			Bitmap bitmap = Bimp.tempSelectBitmapList.get(0).getBitmap();
			
			LogUtil.i("bitmap="+bitmap+",bitmap="+(bitmap != null && bitmap.isRecycled()));
			if (bitmap != null && !bitmap.isRecycled()) {
				
				iv_picture1.setVisibility(View.VISIBLE);
				iv_picture1.setImageBitmap(bitmap);
			}
		}
		else
		{
			iv_picture1.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// Clears the selection state that other screens also touch, and drops pending messages so
		// that network or upload results arriving after destroy are not applied to dead views.
		PublicWay.activityList.clear();
		Bimp.tempSelectBitmapList.clear();
		Bimp.max = 0;
		if (myhandler != null) {
			myhandler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		 super.onActivityResult(requestCode, resultCode, data);  
	        switch (requestCode) {  
	        case TAKE_PICTURE:
	            // -1 is Activity.RESULT_OK, so a cancelled capture changes nothing.
	            if (resultCode == -1) {  
	            	
	            	// Clears any earlier pick so the new photo replaces it, which keeps a reply to
	            	// a single attachment.
	            	PublicWay.activityList.clear();
	        		Bimp.tempSelectBitmapList.clear();
	        		Bimp.max = 0;
	        		
	            	String fileName = String.valueOf(System.currentTimeMillis());
	                Bitmap bm = null;
	                
	                ImageItem takePhoto = new ImageItem();
	                
	                if (Environment.MEDIA_MOUNTED.equals(Environment
	                        .getExternalStorageState())) {  
	                    // Reads a scaled-down bitmap from the file the camera wrote.
	                    bm = FileUtils.getSmallBitmap(pictrueFile.getAbsolutePath());  
	                } else {  
	                	//没有存储卡时从返回的Intent中取缩略图
	                    bm = (Bitmap) data.getExtras().get("data");  
	                }  
	                
	                FileUtils.saveBitmap(bm, fileName);
	                
	                if (bm.isRecycled())
	                {
	                	bm.recycle();
	                }
	                
	                // Built from the same fileName passed to saveBitmap, so it points at the saved
	                // copy and not at the temp file.
	                String filePath = FileUtils.SDPATH + fileName + ".jpg";
	                
	                takePhoto.setImagePath(filePath);
	                
	                if (pictrueFile != null)
	                {
	                	FileUtils.deleteTempFile(pictrueFile.getAbsolutePath());
	                }
	                
	                LogUtil.d(TAG, takePhoto.getImagePath());
	                
	                // Adding the photo here is what makes checkCommentRequest take the upload
	                // path.
	                Bimp.tempSelectBitmapList.add(takePhoto);
					iv_picture1.setVisibility(View.VISIBLE);
					iv_picture1.setImageBitmap(takePhoto.getBitmap());
	            }  
	            break;  
	        default:  
	            break;  
	        }  
	}
	
	/**
	 * Returns the current reply count, praise count and praise state together with position, so
	 * the caller can update that row, and then finishes with the reverse animation.
	 */
	private void setDataToResult(String replyTotal, String praiseCount,String praiseState)
	{
		Intent intent = new Intent();
		intent.putExtra("replytotal", replyTotal);
		intent.putExtra("praisecount", praiseCount);
		intent.putExtra("praisestate", praiseState);
		intent.putExtra("position", position);
		setResult(RESULT_CODE_DAIRY_DATILS_CODE, intent);
		finish();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		super.initData();
		
		// Intent fields must be filled before initView binds them to the header.
		getIntentData();
	}
	
	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		super.initView();
		
		initTitleView();
		initHeaderView();
		initListview();
		
		// Must follow initHeaderView, because it writes into the header views that method looks
		// up.
		setIntentDataToView(); //将父类传递的Intent数据信息与资源文件关联到view上
	}
	
	/**
	 * 为界面的控件setOnclicklistener
	 */
	@Override
	protected void setListenerToView() {
		super.setListenerToView();
		
		setListenerToListview();
		
		iv_camera.setOnClickListener(this);
		chat_send.setOnClickListener(this);
		// The watcher shows the send button only while the input holds text.
		input_edittext.addTextChangedListener(textWatcher);
		
		back.setOnClickListener(this);
		show_image_linear.setOnClickListener(this);
		praise_linear.setOnClickListener(this);
		report_tv.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		show_head_reply_linear.setOnClickListener(this);
	}
	
	
	/**
	 * 请求数据
	 */
	@Override
	protected void reqeustNetworkData() {
		super.reqeustNetworkData();
		
		queryGrowthDairyDetailsRequest(); //查询详细信息
	}
	
	@Override
	public void onClick(View v) {
	
		super.onClick(v);
		
		long tempTime = System.currentTimeMillis();
		
		switch (v.getId()) {
		case R.id.back: 
			// Both the back button and the back key return the results through setDataToResult.
			setDataToResult(replytotal, praisecount, praisestate);
			break;
			
		case R.id.praise_linear:  //点赞
			// Example: two taps 600 ms apart give a difference of 600, which is not above 1000, so
			// only the first tap sends a praise.
			if((tempTime-currentClickTime)>1000L)
			{
				currentClickTime = tempTime;
				praiseActionClick();
			}
			break;
			
		case R.id.iv_share:
			onekeyShare(shareUrl, growthContent);
			break;
			
		case R.id.report_tv:
			startReportActivity();
			break;
			
		case R.id.show_image_linear: 
			showZoomImageview();
			break;
			
		case R.id.show_head_reply_linear:
			replryToDairyClearInfo();
			break;
			
		case R.id.iv_camera:
			selectPictureDialog.show();
			break;
			
		case R.id.chat_send:
			checkCommentRequest();
			break;
		}
	}

	/**
	 * Makes the next reply go to the entry itself. It drops any selected image and reply target,
	 * restores the plain hint, sets status "1" and opens the keyboard.
	 */
	private void replryToDairyClearInfo() {
		
		PublicWay.activityList.clear();
		Bimp.tempSelectBitmapList.clear();
		Bimp.max = 0;
		replyName = "";
		replycontent = "";
		input_edittext.setHint(getResources().getString(R.string.reply));
		replyStatus = "1";
		input_edittext.requestFocus();
		keyboardOpen(input_edittext);
	}

	private void startReportActivity() {
		Intent intent = new Intent(this, GrowthDairyReportActivity.class);
		intent.putExtra("masterid", masterid);
		intent.putExtra("rtype", "1");
		startActivity(intent);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	/**
	 * 重写返回键 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first key-down of a press sets the result. The event is still passed on to
		// super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			setDataToResult(replytotal, praisecount, praisestate);
		}
			
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 点赞
	 */
	private void praiseActionClick()
	{
		// State "0" sends a praise with action "5". State "1" only shows a toast, and any other
		// value does nothing.
		if("0".equals(praisestate)) //未点赞
		{
			pariseRequest("5");
		}
		else if("1".equals(praisestate))  //已点赞，不能重复点赞
		{
			Util.toast(getResources().getString(R.string.cannot_repeat_point_praise));
		}
	}
	
	/**
	 * 点击进入这张Imageview图片的ImagePageActivity
	 */
	private void showZoomImageview() {
		
		// Nothing happens when the entry has no images. Otherwise the pager opens at index 0 with
		// the full URL list, using the same debounce timestamp as praise.
		if(files != null && files.size()>0) //当图片不为空的情况
		{
			long tempTime = System.currentTimeMillis();
			if((tempTime-currentClickTime)>1000L)
			{
				currentClickTime = tempTime;
				Intent intent = new Intent(this, ImagePagerActivity.class);
				intent.putExtra("image_urls", files);
				intent.putExtra("image_index", 0);
				startActivity(intent);
			}
		}
	}

	/**
	 * 获取Intent传递的数据信息
	 */
	private void getIntentData() {

		Intent intent  = getIntent();
		// Any absent string extra leaves its field null. For growthType that matches none of the
		// branches below, so the share fields keep their initial values.
		masterid = intent.getStringExtra("masterid");
		photourl = intent.getStringExtra("photourl");
		labelname = intent.getStringExtra("labelname");
		label = intent.getStringExtra("label");
		opername = intent.getStringExtra("opername");
		content = intent.getStringExtra("content");
		files = intent.getStringArrayListExtra("files");
		location = intent.getStringExtra("location");
		replytotal = intent.getStringExtra("replytotal");
		praisecount = intent.getStringExtra("praisecount");
		praisestate = intent.getStringExtra("praisestate");
		opertime = intent.getStringExtra("opertime");
		growthType = intent.getStringExtra("growthType");
		position = intent.getIntExtra("position", -1);
		
		// Called after masterid and growthType are read, because both are built into the URLs.
		getShowDetailsUrl();
		
		if("0".equals(growthType))
		{
			shareImageUrl = "http://www.growth-diary.example/pres/home.png";
			shareTitleStart = "写下此刻的心情，留下瞬间的美好##";
			shareContentStart = "小树日记本";
		}
		else if("1".equals(growthType))
		{
			shareImageUrl = "http://www.growth-diary.example/pres/good.png";
			shareTitleStart = "为Ta的成果点赞";
			shareContentStart = "每一分辛勤的付出都会得到收获，这是努力与坚持的结果，加油！";
		}
		else if("2".equals(growthType))
		{
			shareImageUrl = "http://www.growth-diary.example/pres/creative.png";
			shareTitleStart = "Ta的作品越来越棒";
			shareContentStart = "作品是阶段性成长的标志，是思想的写照，每天都有新的进步，一起欣赏吧！";
		}
		else if("3".equals(growthType))
		{
			shareImageUrl = "http://www.growth-diary.example/pres/photo.png";
			shareTitleStart = "小树成长相册";
			shareContentStart = "Ta分享的萌萌照，邀请大家查阅和点评~~";
		}
	}

	private void getShowDetailsUrl() {
		
		String cit = ((LemiApp)getApplication()).getCid();
		
 		// The two URLs differ only in the "s" parameter and the trailing "oper" parameter. Only
 		// shareUrl is used for sharing.
 		detailsUrl = "http://www.growth-diary.example/share?id=" + masterid + "&s=0&t="+ growthType+"&cid="+cit+"&oper=1";
 		shareUrl = "http://www.growth-diary.example/share?id=" + masterid + "&s=1&t="+ growthType+"&cid="+cit;
 		
 		LogUtil.i("detailsUrl="+detailsUrl);
	}

	private void initTitleView() {
		
		back = (ImageView) findViewById(R.id.back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.works_text));
		
		iv_share = (ImageView) findViewById(R.id.iv_share);
	}
	
	/**
	 * 初始化头部
	 */
	private void initHeaderView() {
		
		ly_loading = (LinearLayout) findViewById(R.id.ly_loading);
		ly_loading.setVisibility(View.GONE);

		empty_list_item = (RelativeLayout) findViewById(R.id.empty_list_item);
		
		// Inflated without a parent so it can be added as a list header in initListview, which
		// skips adding it if it is still null.
		headerVeiw = LayoutInflater.from(this).inflate(R.layout.growth_diary_detail_header, null);
		
		localtion_linear = (LinearLayout) headerVeiw.findViewById(R.id.localtion_linear);
		show_image_linear = (RelativeLayout) headerVeiw.findViewById(R.id.show_image_linear);
		user_photo_iv = (ImageView) headerVeiw.findViewById(R.id.user_photo_iv);
		show_publish_name_tv = (TextView) headerVeiw.findViewById(R.id.show_publish_name_tv);
		label_tv = (TextView) headerVeiw.findViewById(R.id.label_tv);
		show_publish_time_tv = (TextView) headerVeiw.findViewById(R.id.show_publish_time_tv);
		content_tv = (TextView) headerVeiw.findViewById(R.id.content_tv);
		show_photo_imageview = (ImageView) headerVeiw.findViewById(R.id.show_photo_imageview);
		localtion_tv = (TextView) headerVeiw.findViewById(R.id.localtion_tv);
		comment_count_tv = (TextView) headerVeiw.findViewById(R.id.comment_count_tv);
		praisecount_tv = (TextView) headerVeiw.findViewById(R.id.praisecount_tv);
		praises_im = (ImageView) headerVeiw.findViewById(R.id.praises_im);
		praise_linear = (LinearLayout) headerVeiw.findViewById(R.id.praise_linear);
		report_tv = (TextView) headerVeiw.findViewById(R.id.report_tv);
		show_head_reply_linear = (LinearLayout) headerVeiw.findViewById(R.id.show_head_reply_linear);
		// These reply-bar views come from the activity layout, not from the header.
		iv_camera = (ImageView) findViewById(R.id.iv_camera);
		
		input_edittext = (EditText) findViewById(R.id.input_edittext);
		chat_send = (TextView) findViewById(R.id.chat_send);
		iv_picture1 = (ImageView) findViewById(R.id.iv_picture1);
		
		int screenHight = Util.screenHight;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) show_photo_imageview.getLayoutParams();
		// Sets the content image to a third of the screen height, for example 640 px on a 1920 px
		// screen.
		lp.height = screenHight/3;
	}
	
	/**
	 * 初始化listview
	 */
	private void initListview() {
		
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		
		if(headerVeiw != null)
		{
			// The item-click handler maps row positions to replies by subtracting 2.
			listview.getRefreshableView().addHeaderView(headerVeiw);
		}
		
		data = new ArrayList<GrowthDairyReplyBean>();
		adapter = new GrowthDairyDetailsAdapter(this, data, R.layout.growth_diary_detail_listview_item);
		listview.setAdapter(adapter);

		initIndicator(listview); //设置下拉加载和上拉加载的样式
	}
	
	/**
	 * 将父类传递的Intent数据信息与资源文件关联到view上
	 */
	private void setIntentDataToView() {
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		imageLoader.displayImage(
				photourl, user_photo_iv,
				options);
		
		show_publish_name_tv.setText(opername);
		
		label_tv.setText(labelname);
		
		show_publish_time_tv.setText(opertime);
		
		content_tv.setText(content);
		
		if(files != null && files.size()>0)
		{
			imageLoader.displayImage(
					files.get(0), show_photo_imageview,
					options);
		}
		else
		{
			show_image_linear.setVisibility(View.GONE);
		}
	
		if(!TextUtils.isEmpty(location))
		{
			localtion_tv.setText(location);
		}
		else
		{
			localtion_linear.setVisibility(View.GONE);
		}
		
		// A count of "0" shows the label text instead of a number, and any other value is shown as
		// given.
		if("0".equals(replytotal))
		{
			comment_count_tv.setText(getResources().getString(R.string.comment));
		}
		else
		{
			comment_count_tv.setText(replytotal);
		}
		
		if("0".equals(praisecount))
		{
			praisecount_tv.setText(getResources().getString(R.string.praise));
		}
		else
		{
			praisecount_tv.setText(praisecount);
		}
		
		if("0".equals(praisestate)) //未点赞
		{
			praises_im.setImageResource(R.drawable.img_praise);
			praisecount_tv.setTextColor(getResources().getColor(R.color.listview_content_text_color));
		}
		else if("1".equals(praisestate)) //已点赞
		{
			praises_im.setImageResource(R.drawable.img_praise_h);
			praisecount_tv.setTextColor(getResources().getColor(R.color.red_light));
		}
	}
	
	/**
	 * 给listview设置监听
	 */
	private void setListenerToListview() {
		
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// Stamps the pull header with the current date and time before reloading.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis() ,
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resets to page 1 so that the refresh fetches the first page, which then replaces
				// the whole list.
				page = 1;
				queryGrowthDairyDetailsRequest(); //刷新的时候
			}

			// 上拉加载更多
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				if(loadFinish) //加载更多数据
				{
					loadFinish = false;
					loadMoredData();
				}
				else
				{
					// When a load is already pending or all pages are in, this only ends the pull
					// and shows the "loading complete" toast.
					myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
				}
			}
		});
		
		listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				LogUtil.i("position="+position);
				
				// Example: tapping the first reply at position 2 gives index 0. Taps on the rows
				// above it give a negative index and are ignored.
				int index = position-2;
				
				if(index>=0)
				{
					GrowthDairyReplyBean growthDairyReplyBean = data.get(index);
					replyName = growthDairyReplyBean.getOpername();
					replycontent = growthDairyReplyBean.getContent();
					// Status "2" makes the next reply quote this reply's author and text.
					input_edittext.setHint(getResources().getString(R.string.reply)+replyName);
					
					replyStatus = "2";
					input_edittext.requestFocus();
					keyboardOpen(input_edittext);
				}
			}
		});
	}
	
	/**
	 * Uploads only the first selected image off the main thread. Any exception is only logged.
	 */
	private class SendDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				
				String path = Bimp.tempSelectBitmapList.get(0).getImagePath();
				sendPicture(path);

			} catch (Exception ex) {
				LogUtil.d("login", "send", ex);
			}

			return null;
		}
	}
	
	private void sendPicture(String path) {
		
		// Progress is shown through the handler because this runs on a background thread.
		myhandler.sendMessage(myhandler.obtainMessage(SHOW_UPLOAD_STATUS, 1));
		
		ChildBean temp = getApp().getCurChild();
		// tid falls back to "0" when there is no current child.
		String tid = "0";
		if(temp!=null){
			tid = temp.getTid();
		}
		// Blocks until the upload ends. An empty or null URL counts as failure.
		String reusltUrl = Util.uploadFile(path, "m", getApp().getCid(), tid);
		
		if(!TextUtils.isEmpty(reusltUrl)) //上传成功
		{
			myhandler.sendMessage(myhandler.obtainMessage(UPLOAD_IAMGE_SUCCESS, reusltUrl));
		}
		else  //上传失败
		{
			myhandler.sendEmptyMessage(UPLOAD_IAMGE_FAIL);
		}
	}

	/**
	 * Runs after replySuccess has put the new reply at index 0. It clears the input and the image
	 * selection and raises replytotal by one, for example "5" becomes 6 and 998 becomes 999, which
	 * is shown as "999+".
	 */
	private void commentSuccessByHandler()
	{
		input_edittext.setText("");  //消除文字
		iv_picture1.setVisibility(View.GONE); 
		PublicWay.activityList.clear();
		Bimp.tempSelectBitmapList.clear();
		Bimp.max = 0;
		
		int itemTotal = Integer.parseInt(replytotal);
		itemTotal++;
		replytotal = itemTotal+"";
		
		if(itemTotal<999)
		{
			comment_count_tv.setText(itemTotal+"");
		}
		else
		{
			comment_count_tv.setText("999+");
		}
		
		if(data.size()>0)
		{
			// Position 2 is the first reply row, matching the offset of 2 used by the click
			// handler.
			listview.getRefreshableView().setSelection(2);
		}
		adapter.notifyDataSetInvalidated();
	}
	
	/**
	 * 加载刷新的数据Handler处理
	 */
	private void loadRefreshDataSuccessByHandler(List<GrowthDairyReplyBean> temp)
	{
		// Re-allows load-more and moves page on, so after page 1 arrives the next pull-up asks for
		// page 2.
		loadFinish = true;
		page++;
		listview.onRefreshComplete();
		data.clear();
		data.addAll(temp);
		adapter.notifyDataSetChanged();
		
		ly_loading.setVisibility(View.GONE);
		empty_list_item.setVisibility(View.GONE);
		
		listview.setVisibility(View.VISIBLE);
		
		// replytotal was just refreshed from the server in parserGrowthJson. Values of 999 and up
		// show as "999+".
		int itemTotal = Integer.parseInt(replytotal);

		if(itemTotal<999)
		{
			comment_count_tv.setText(itemTotal+"");
		}
		else if(itemTotal<=0)
		{
			comment_count_tv.setText(getResources().getString(R.string.comment));
		}
		else
		{
			comment_count_tv.setText("999+");
		}
	}
	
	/**
	 * 加载刷新数据失败
	 */
	protected void loadRefreshDataFailByHandler() {
		
		loadFinish = true;
		listview.onRefreshComplete();
		ly_loading.setVisibility(View.GONE);
	}
	
	/**
	 * 加载更多数据并成功的Handler处理
	 */
	private void loadMoreDataSuccessByHandler(List<GrowthDairyReplyBean> temp){
		listview.onRefreshComplete();
		loadFinish = true;
		page++;
		
		data.addAll(temp);  //加载完更多数据并成功更新的时候
		adapter.notifyDataSetChanged();
		
		ly_loading.setVisibility(View.GONE);
		empty_list_item.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 加载完毕
	 */
	protected void loadAllDataSuccessByHandler() {
		
		// Keeps load-more off, so later pull-ups come straight back here without a request until a
		// refresh succeeds.
		listview.onRefreshComplete();
		loadFinish = false;
		
		Util.toast(getResources().getString(R.string.loading_complete));
		
		ly_loading.setVisibility(View.GONE);
		empty_list_item.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 没有数据
	 */
	private void loadRefreshDataNotData() {
		// Leaves the current rows, page and loadFinish as they were and only stops the refresh
		// indicator.
		listview.onRefreshComplete();
		ly_loading.setVisibility(View.GONE);
	}
	

	/**
	 * 查询成长日记详情请求
	 */
	private void queryGrowthDairyDetailsRequest() {
		
		// Refresh and load-more build the same request. Only the page value carried in currpage
		// differs.
		JSONObject request = getqueryGrowthDairyDetailsJson().getJsonObject();
	
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.growth-diary.example/jsonclient", request,
				TAG, new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						
						LogUtil.d(TAG, response.toString());
					
						parserGrowthJson(response);
					}

					@Override
					public void onMyError(VolleyError error) {
						
						Util.toast(getResources().getString(R.string.exception_network));
						myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
					}
				});
	}

	/***
	 * 解析查询成长日记详情
	 * @param response
	 */
	private void parserGrowthJson(JSONObject response) {
		
		try {
			
			String code = response.getString("code");
			
			if("0".equals(code))
			{
				// replytotal is updated before the list is posted, so the handler shows the
				// server's count.
				replytotal = response.getString("replytotal");
				
				JSONArray body = response.getJSONArray("body");

				// A successful response with an empty body is reported as "no data" rather than as
				// failure.
				if(body!=null && body.length()>0)
				{
					List<GrowthDairyReplyBean> temp = parserGrowthItemJson(body);
					myhandler.sendMessage(myhandler.obtainMessage(LOAD_REFRESH_DATA_SUCCESS, temp));
				}
				else
				{
					myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_NOT_DATA);
				}
			}
			else
			{
				Util.toast(getResources().getString(R.string.fail_network));
				myhandler.sendEmptyMessage(LOAD_REFRESH_DATA_FAIL);
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载更多数据请求
	 */
	private void loadMoredData() {
		
		JSONObject request = getqueryGrowthDairyDetailsJson().getJsonObject();

		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.growth-diary.example/jsonclient", request,
				TAG, new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						
						LogUtil.d(TAG, response.toString());
						parserLoadMoreJson(response);
					}

					@Override
					public void onMyError(VolleyError error) {
						
						Util.toast(getResources().getString(R.string.exception_network));
						myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
					}
				});
	}
	
	/**
	 * 解析加载更多数据请求的值
	 * @param response
	 */
	private void parserLoadMoreJson(JSONObject response){
		
		try {
			
			String code = response.getString("code");
			
			if("0".equals(code))
			{
				JSONArray body = response.getJSONArray("body");

				if(body!=null && body.length()>0)
				{
					List<GrowthDairyReplyBean> temp = parserGrowthItemJson(body);
					myhandler.sendMessage(myhandler.obtainMessage(LOAD_MORE_DATA_SUCCESS, temp));
				}
				else
				{
					// An empty page during load-more means every page has been read.
					myhandler.sendEmptyMessage(LOAD_ALL_DATA_SUCCESS);
				}
			}
			else
			{
				Util.toast(getResources().getString(R.string.fail_network));
				myhandler.sendEmptyMessage(LOAD_MORE_DATA_FAIL);
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析详情
	 * @param body
	 * @return
	 * @throws JSONException
	 */
	private List<GrowthDairyReplyBean> parserGrowthItemJson(JSONArray body) throws JSONException 
	{
		// Every key is read with getString, so a row missing any key throws and the whole page is
		// dropped; the caller only prints the exception.
		List<GrowthDairyReplyBean> result = new ArrayList<GrowthDairyReplyBean>();
		
		for (int i = 0; i < body.length(); i++) {
			
			JSONObject jsonObject = body.getJSONObject(i);

			GrowthDairyReplyBean growthDairyReplyBean = new GrowthDairyReplyBean();
			growthDairyReplyBean.setId(jsonObject.getString("id"));
			growthDairyReplyBean.setContent(jsonObject.getString("content"));
			growthDairyReplyBean.setMasterid(jsonObject.getString("masterid"));
			// opertime is passed through Util.strToDate with the pattern yyyy-MM-dd HH:mm.
			growthDairyReplyBean.setOpertime(Util.strToDate(0, jsonObject.getString("opertime"), "yyyy-MM-dd HH:mm"));
			growthDairyReplyBean.setOpername(jsonObject.getString("opername"));
			growthDairyReplyBean.setAccesstype(jsonObject.getString("accesstype"));
			growthDairyReplyBean.setUrl(jsonObject.getString("url"));
			growthDairyReplyBean.setCphotourl(jsonObject.getString("cphotourl"));
			growthDairyReplyBean.setMobile(jsonObject.getString("mobile"));
			growthDairyReplyBean.setReplycontent(jsonObject.getString("replycontent"));
			growthDairyReplyBean.setReplyname(jsonObject.getString("replyname"));
			growthDairyReplyBean.setReplyid(jsonObject.getString("replyid"));
			result.add(growthDairyReplyBean);
		}
		
		return result;
	}
	
	/**
	 * 获取查询详细的条件
	 */
	private JsonRequest getqueryGrowthDairyDetailsJson() {
		
		LemiApp lemiApp = (LemiApp) getApplication();
		JsonRequest req = new JsonRequest();
		
		req.put("cmd", "104");
		req.put("action", "1");
		req.put("cid", lemiApp.getCid());
		
		LogUtil.d(TAG, "lemiApp.getCid()="+lemiApp.getCid()+",lemiApp.getCurChild()="+lemiApp.getCurChild());
		
		// tid is the cid when there is no current child or its tid is "0", and the child's tid
		// otherwise. Example: a child with tid "7" sends "7".
		if(lemiApp.getCurChild() == null)
		{
			req.put("tid", lemiApp.getCid());
		}
		else
		{
			if("0".equals(lemiApp.getCurChild().getTid()))
			{
				req.put("tid", lemiApp.getCid());
			}
			else
			{
				req.put("tid", lemiApp.getCurChild().getTid());
			}
		}
		
		req.put("masterid", masterid);
		req.put("currpage", page+"");
		
		return req;
	}
	
	/**
	 * 发送评论请求
	 */
	private void checkCommentRequest() {
		
		// Checks in order: network available, then non-empty trimmed text, then whether an image
		// is waiting. Input of only spaces trims to empty and just shows a toast.
		if(!Util.isNetWorkAvailable(this))
		{
			Util.toast(R.string.no_connection);
		}
		else
		{
			String content = input_edittext.getText().toString().trim();
			if(TextUtils.isEmpty(content))
			{
				Util.toast(getResources().getString(R.string.content_cannot_be_empty));
			}
			else
			{
				hideSoftInputView();
				//如果没有图片就直接提交评论
				if(Bimp.tempSelectBitmapList.size()<=0)
				{
					sendCommentRequest("");
				}
				else
				{
					new SendDataTask().execute();
				}
			}
		}
	}

	/**
	 * Keeps the text actually sent, so replySuccess can show the same text in the new row.
	 */
	String senContent = null;
	
	/**
	 * 回复他人或者回复主人
	 * @param url 
	 */
	private void sendCommentRequest(String url) {
		
		// The text is read at send time, which comes after any upload has finished.
		senContent = input_edittext.getText().toString().trim();
		
		JSONObject request = getCommentRequestInfo(senContent, url, replyName, replycontent).getJsonObject();
		
		// The progress is hidden again in both the success and the error callback.
		showProgress(GrowthDiaryDetailActivity.this,
				getResources().getString(R.string.please_send_a_request_later));

		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.growth-diary.example/jsonclient", request,
				TAG, new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						
						hideProgress();

						LogUtil.d(TAG, response.toString());
						
						try {
							
							String code = response.getString("code");
							
							if("0".equals(code))
							{
								//评论成功
								replySuccess(response, url);
							}
							else
							{
								Util.toast(getResources().getString(R.string.failed_to_comment));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						
						Util.toast(getResources().getString(R.string.failed_to_comment));
						
						hideProgress();
					}
				});
	}
	
	/**
	 * 回复成功
	 * @param response
	 * @param url
	 * @throws JSONException
	 */
	private void replySuccess(JSONObject response, String url) throws JSONException 
	{
		String uuid = response.getString("replyid");
		
		GrowthDairyReplyBean growthDairyReplyBean = new GrowthDairyReplyBean();
		// The row is built locally from the current user so the reply shows without reloading the
		// list. The server only supplies replyid.
		growthDairyReplyBean.setCphotourl(getApp().getMy().getCphotourl());
		growthDairyReplyBean.setOpername(getApp().getMy().getUserName());
		growthDairyReplyBean.setContent(senContent);
		growthDairyReplyBean.setOpertime(Util.strToDate(0, Util.getCurrentTime(), "yyyy-MM-dd HH:mm"));
		growthDairyReplyBean.setUrl(url);
		growthDairyReplyBean.setReplyid(uuid);
		
		if("2".equals(replyStatus))
		{
			growthDairyReplyBean.setReplyname(replyName);
			growthDairyReplyBean.setReplycontent(replycontent);
		}
		
		// Inserted at the top. The adapter is refreshed later by the COMMENT_SUCCESS handler.
		data.add(0, growthDairyReplyBean);
		
		Util.toast(getResources().getString(R.string.comment_success));
		
		// Resets the reply target so the next reply goes to the entry unless a row is tapped
		// again.
		replyName = "";
		replycontent = "";
		replyStatus = "1";
		
		input_edittext.setHint(getResources().getString(R.string.reply));
		
		myhandler.sendEmptyMessage(COMMENT_SUCCESS);
	}
	
	private JsonRequest getCommentRequestInfo(String content, String url, String replyname, String replycontent) {
		
		LemiApp lemiApp = (LemiApp) getApplication();
		JsonRequest req = new JsonRequest();
		req.put("cmd", "104");
		req.put("action", "2");
		req.put("cid", lemiApp.getCid());
		// The comment request always sends tid "0", unlike the query builder.
		req.put("tid", "0");
		req.put("masterid", masterid);
		req.put("opername", lemiApp.getMy().getUserName());
		req.put("content", content);
		req.put("accesstype", "2");
		req.put("oper", "1");
		req.put("replyname", replyname);
		req.put("replycontent", replycontent);
		req.put("url", url);
		
		return req;
	}
	
	/**
	 * 点赞请求
	 * @param action 
	 */
	private void pariseRequest(final String action) {
		
		JSONObject request = getPariseRequestInfo(masterid, action).getJsonObject();
		
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.growth-diary.example/jsonclient", request,
				TAG, new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						
						LogUtil.d(TAG, response.toString());
						
						// Only responses to action "5" are parsed. Any other action's response is
						// only logged.
						if("5".equals(action))
						{
							parserPariseJson(response);
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						
						Util.toast(getResources().getString(R.string.no_connection_title));
						
					}
				});
	}

	/**
	 * 解析点赞的json
	 * @param response
	 */
	private void parserPariseJson(JSONObject response) {
		
		try {
			
			String code = response.getString("code");
			
			if("0".equals(code))
			{
				Util.toast(getResources().getString(R.string.suc_praise));
				
				pariseSuccess();
			}
			else
			{
				Util.toast(getResources().getString(R.string.fail_praise));
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}

	/**
	 * 点赞成功
	 */
	private void pariseSuccess() {
		
		// Example: "0" becomes "1", which replaces the "praise" label with the number 1. The state
		// then becomes "1", which blocks a repeat praise.
		int count = Integer.parseInt(praisecount);
		count++;
		
		praisecount = count+"";
		
		praisecount_tv.setText(praisecount);
		
		praisestate = "1";
		praises_im.setImageResource(R.drawable.img_praise_h);
		praisecount_tv.setTextColor(getResources().getColor(R.color.red_light));
	}

	/**
	 * 获取点赞json
	 * @param id
	 */
	private JsonRequest getPariseRequestInfo(String id, String action) {
		
		LemiApp lemiApp = getApp();
		String pariseName = lemiApp.getMy().getUserName();
		
		JsonRequest req = new JsonRequest();
		req.put("cmd", "104");
		req.put("action", action);
		req.put("cid", lemiApp.getCid());
		// The cid is used only when there is no current child. A child tid of "0" is sent as it
		// is, unlike in getqueryGrowthDairyDetailsJson.
		req.put("tid", lemiApp.getCurChild() == null ? lemiApp.getCid() : lemiApp.getCurChild().getTid());
		req.put("id", id);
		req.put("opername", pariseName);
		
		return req;
	}
	
	/**
	 * 一键分享
	 */
	private void onekeyShare(String shareurl, String content) { 
		
		// iv_share passes growthContent, which starts empty, so the type-specific text chosen in
		// getIntentData is used in that case.
		if(TextUtils.isEmpty(content))
		{
			content = shareContentStart;
		}
		String title = shareTitleStart;
		
		LogUtil.i("content="+content);
		LogUtil.i("title="+title);
		
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setText(content);
		
		oks.setImageUrl(shareImageUrl);
		oks.setTitleUrl(shareurl);
		oks.setUrl(shareurl);
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(shareurl);

		// Shares through the dialog-mode share panel. The callbacks below only log the result.
		oks.setSilent(true);
		oks.setShareFromQQAuthSupport(false);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				LogUtil.i("onError "+arg1+":"+arg0.toString()+"--"+arg2.toString());
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				LogUtil.i("onComplete "+arg1+":"+arg0.toString()+"--"+arg2.toString());
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				LogUtil.i("onCancel "+arg1+":"+arg0.toString());
			}
		});
		// 启动分享GUI
		oks.show(this);
	}
	
	/**
	 * 根据id查询日记内容
	 */
	private void queryDetairyById() {
		
		// Looks an entry up by masterid. A successful response is only logged.
		JSONObject request = getQueryDetairyByIdJson(masterid).getJsonObject();
		
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.growth-diary.example/jsonclient", request,
				TAG, new VolleyInterface() {

					@Override
					public void onMySuccess(JSONObject response) {
						
						LogUtil.d(TAG, response.toString());
					}

					@Override
					public void onMyError(VolleyError error) {
						
						Util.toast(getResources().getString(R.string.no_connection_title));
					}
				});
	}

	private JsonRequest getQueryDetairyByIdJson(String masterid) {
		
	    LemiApp lemiApp = getApp();
		
		JsonRequest req = new JsonRequest();
		
		// Sends the type and label taken from the intent together with the id.
		req.put("cmd", "103");
		req.put("action", "13");
		req.put("cid", lemiApp.getCid());
		req.put("tid", "0");
		req.put("id", masterid);
		req.put("type", growthType);
		req.put("label", label);
		req.put("querytype", "0");

		return req;
	}
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
	
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Reads the field rather than the Editable argument; both hold the same text here.
			if (input_edittext.getText().toString().length() > 0) {
				chat_send.setVisibility(View.VISIBLE);
			} else {
				chat_send.setVisibility(View.GONE);
			}
		}
	};
}
