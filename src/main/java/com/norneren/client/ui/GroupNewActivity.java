/*
 * Lets the user create a group: the user picks or takes a photo, it is cropped to a 147-pixel
 * square and saved as a JPEG in the app photo directory, and on save the name, description and
 * photo are checked before the photo is uploaded. The upload runs in SendDataTask and posts the
 * returned URL to a main-thread Handler, which sends the JSON create request through the Volley
 * queue. On a success code the group is written to the local group table, joined through the IM
 * client and added to the room cache, and its id, name and photo URL become the activity result.
 * captureFilename and isSetHeadUrl carry state from the photo steps to the save step.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.SelectPictureDialog;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.service.MyBean;
import com.norneren.client.service.RoomBean;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.FormFile;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.SocketHttpRequester;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.database.GroupDao;
import io.rong.app.database.GroupInfos;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Group;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GroupNewActivity extends LemiActivity{
	private String TAG = "upload";
	private String ctype = "1";
	public static final String IMAGE_UNSPECIFIED = "image/jpg";
	/**
	 * NONE has the same value as Activity.RESULT_CANCELED, so onActivityResult stops on any
	 * cancelled request.
	 */
	public static final int NONE = 0;
	/**
	 * The three request codes are distinct, so onActivityResult can tell camera, gallery and crop
	 * results apart.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	private String uname;
	private MyBean my;
	/**
	 * Name of the photo file inside the app photo directory. It is set when the camera starts or
	 * when a crop result arrives, and both the save in onActivityResult and the upload in doAdd
	 * use it, so both reach the same file.
	 */
	private String captureFilename;
	private SelectPictureDialog selectPictureDialog;
    private DisplayImageOptions options; 
    private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Becomes true only after a cropped bitmap has been written to disk without an exception. The
	 * save button refuses to go on while it is false.
	 */
	private boolean isSetHeadUrl = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_new);
		initDialog();
		// Builds image display options that use a circle displayer, with my_default_photo as the
		// fallback drawable.
		options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(),R.drawable.my_default_photo);
		setBackEvent();
		setSaveEvent();
		setViewEvent();
		setPhotoMenuEvent();
	}
	
	private void setViewEvent(){
		findViewById(R.id.parentframe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputView();
			}
		});
	}
	
	private void initDialog(){
		selectPictureDialog = new SelectPictureDialog(GroupNewActivity.this);
		selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {

			@Override
			public void selectPhotoCallback() {
				// Opens the external image store for picking. The result comes back under
				// PHOTOZOOM, which sends the chosen image on to cropping.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						IMAGE_UNSPECIFIED);
				startActivityForResult(intent, PHOTOZOOM);
			}
			
			@Override
			public void photographCallback() {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定调用相机拍照后照片的储存路径
				captureFilename =  getApp().getCid() + "_group_temp.jpg";
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getApp().getPHOTO_PATH(),
						 captureFilename)));
				startActivityForResult(intent, PHOTOHRAPH);
			}
		});
	}
	
	private void setPhotoMenuEvent() {
		View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPictureDialog.show();
			}
		};
		ImageView newPhotobtn = (ImageView) findViewById(R.id.newphoto);
		newPhotobtn.setOnClickListener(ocl);
	}
	
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE)
			return;
			
			// The camera case is handled before the data null check because a camera started with
			// EXTRA_OUTPUT may return no intent. The photo is then read back from the saved path.
			if(requestCode == PHOTOHRAPH){
				File picture = new File(getApp().getPHOTO_PATH(), captureFilename);
				startPhotoZoom(Uri.fromFile(picture));
		}

		// Gallery and crop results carry their payload in the intent, so neither can go on without
		// it.
		if (data == null)
			return;
		
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}

		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The crop was started with return-data set to true, so the bitmap arrives as the
				// "data" extra rather than as a file.
				Bitmap photo = extras.getParcelable("data");
				ImageView newphoto = (ImageView) findViewById(R.id.newphoto);
				newphoto.setImageBitmap(photo);

				// The gallery path never sets captureFilename, so the default name of cid plus
				// "_group_temp.jpg" is built here.
				if(captureFilename ==null){
					captureFilename =  getApp().getCid() + "_group_temp.jpg";
				}
				
				try {
					// Writes JPEG at quality 75 over the temp file that doAdd uploads later.
					// isSetHeadUrl turns true only if creating the stream and compressing both
					// succeed.
					FileOutputStream out = new FileOutputStream(getApp().getPHOTO_PATH() + "/"
							+ captureFilename);
					photo.compress(Bitmap.CompressFormat.JPEG, 75, out);
					isSetHeadUrl = true;
				} catch (Exception e) {
					isSetHeadUrl = false;
					showDialogOne(this, "提示信息", "保存头像文件失败");
					LogUtil.d("qqt", "error", e);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 147 by 147 and returned inline, and routes the result back
		// as PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 147);
		intent.putExtra("outputY", 147);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	
	private void setSaveEvent() {
		//保存
		Button btn_save = (Button) findViewById(R.id.save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: name, description, photo, then network. Only the first
				// failure shows a prompt, and the upload starts only when all four pass.
				uname = getEditText(R.id.uname);
				if (!Util.isText(uname)) {
					showDialogOne(GroupNewActivity.this, "提示信息", "群名称含有非法字符或者空，仅支持字母、数字、下划线、汉字，请重新输入。");
				} else if(Util.containsEmojiOrIsEmpty(getEditText(R.id.et_groupdesc))){
					showDialogOne(GroupNewActivity.this, "提示信息", "群简介含有非法字符或者空，请重新输入。");
				}else if(!isSetHeadUrl){
					showDialogOne(GroupNewActivity.this, "提示信息", "请设置群头像。");
				}else if (checkNetState()) {
					// The progress shown here cannot be cancelled. The handler hides it when the
					// upload fails, and the request path hides it later.
					Util.showProgress(GroupNewActivity.this, "群组创建中……请稍等",false);
					new SendDataTask().execute();
				}
			}
		});
	}

	

	
	private final int SHOW_UPLOAD_STATUS = 0;
	private final int IMAGE_UPLOAD_FAIL = 1;
	private static final int IMAGE_UPLOAD_SUCCESS = 2;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the main
	 * thread. This lets results from the background upload update the UI. On failure it shows a
	 * toast. On success it passes the URL on to doResult(Message).
	 */
	private Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case IMAGE_UPLOAD_FAIL:
				Util.toast("图片上传失败！");
				Util.hideProgress();
				break;
			case IMAGE_UPLOAD_SUCCESS:
				Util.hideProgress();
				doResult(msg);
				break;
			}
		}
	};
	
	/**
	 * Runs on the SendDataTask worker thread and blocks during the upload. It reports only through
	 * the handler and touches no views. A missing file or a failed post gives a null url, which
	 * sends IMAGE_UPLOAD_FAIL.
	 */
	private void doAdd() {
		String filename = getApp().getPHOTO_PATH() + "/" + captureFilename;
		String url = uploadFile(filename, "http://www.groupserver.example/leme/servlet/FileUpload?mtype=m&cid=" + getApp().getCid() + "&tid=0");
		LogUtil.d("my save image", "save photo url=" + url);
		if (url == null) {
			hand.sendEmptyMessage(IMAGE_UPLOAD_FAIL);
		} else {
			Message mess = hand.obtainMessage();
			mess.what = IMAGE_UPLOAD_SUCCESS;
			mess.obj = url;
			hand.sendMessage(mess);
		}
	}
	
	
	/**
	 * Handles the create reply. Only a code equal to the string "0" counts as success. The result
	 * is first set to 1 and is replaced by 200 with extras only if the group join succeeds. The
	 * final copies are there so the join callback can capture them.
	 */
	private void doResult(JSONObject jo,final String groupPhotourl){
		try {
			if ("0".equals(jo.getString("code"))) {
				Intent i = new Intent();
				setResult(1, i);
				showDialogOneWithClose(this,"提示信息","群组创建成功！");
				
				String groupid = jo.getString("groupid");
				final String groupid2 = groupid;
				final String groupname = uname;
				final String groupdesc = getEditText(R.id.et_groupdesc);
				
				// A null photo URL gives the Group a null Uri instead of making Uri.parse fail.
				Uri uri = groupPhotourl == null ? null : Uri.parse(groupPhotourl);
				final Group group = new Group(groupid, groupname,uri);
			    
				// Stores the group locally with the current user id as owner and status "2".
				// insertOrReplace means a repeated group id overwrites the older row.
				GroupInfos groupInfos = new GroupInfos(groupid, groupname, "1", groupPhotourl, getApp().getMyUserid());
				groupInfos.setStatus("2");
				GroupDao dao = new GroupDao(this);
				dao.insertOrReplace(groupInfos);
				dao.close();
				
				//加到融云默认群组中
				RongIMClient.getInstance().joinGroup(groupid, uname,new RongIMClient.OperationCallback() {
																					@Override
																					public void onSuccess() {
																						// Runs after the join succeeds: it caches the room,
																						// refreshes the IM group info so the new name and
																						// photo show, and sets result 200 with the group id,
																						// the name and, when present, the photo URL.
																						RoomBean roomBean = new RoomBean();
																						roomBean.setId(groupid2);
																						roomBean.setName(groupname);
																						roomBean.setPhotourl(groupPhotourl);
																						roomBean.setDesc(groupdesc);
																						roomBean.setGrouptype("1");
																						getApp().getMc().addOrReplaceRoom(roomBean);
                                                                                        RongIM.getInstance().refreshGroupInfoCache(group);
																				        hideProgress();
																				        LogUtil.d("join group", "join group success,groupname=" + uname);
																				        
																				        Intent i = new Intent();
																				        i.putExtra("groupid", groupid2);
																				        i.putExtra("groupname", groupname);
																				        if(groupPhotourl != null){
																				        	i.putExtra("groupPhotourl",groupPhotourl);
																				        }
																				        setResult(200, i);
																				        overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);
																					}

																					@Override
                                                                                    public void onError(RongIMClient.ErrorCode arg0) {
																						// On a join error the progress is hidden and the
																						// result stays at 1, with no group extras.
																						hideProgress();
																						LogUtil.d("join group", "join group failed,groupname=" + uname);
																					}
																				});
				
				  
				
			} else {
				// A code other than "0" logs the reply, hides progress and shows a generic failure
				// dialog. JSON errors such as a missing key reach the catch below and are only
				// logged.
				LogUtil.d("msg",jo.toString());
				String code = jo.getString("code");
				LogUtil.d("msg",  "code:" + code);
				hideProgress();
				LogUtil.d("msg",  "error-----=========");
				showDialogOne(this,"提示信息","保存操作失败！");
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry call out", ex);
		}
	}
	
	private void doResult(Message msg) {
		  // doAdd never posts success with a null obj, because a null url goes to
		  // IMAGE_UPLOAD_FAIL. This branch only hides progress.
		  if(msg.obj == null){
				hideProgress();
		}else{
			saveData((String)msg.obj);
		}
	}
	
	/**
	 * 保存群组信息到服务器
	 */
	private void saveData(final String url) {
		showProgress(true);

		// The body is built from the current fields, so uname must already have been set by the
		// save click.
		JsonRequest request = doSave(url);
		JSONObject jr = request.getJsonObject();
		LogUtil.d(TAG, jr.toString());

		JsonObjectRequest req = new JsonObjectRequest(
				"http://www.groupserver.example/jsonclient", jr,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Hands on the same uploaded URL, so the local record and the result use
						// the photo that was just uploaded.
						LogUtil.d(TAG, response.toString());
						showProgress(false);
						
						doResult(response,url);
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP error only clears progress and logs. The user sees no
						// dialog.
						showProgress(false);
						LogUtil.d(TAG, error);
					}
				});
		getApp().addToRequestQueue(req);
	}
	
	/**
	 * Fixed cmd, action and tid values, plus the cid, the group name, announcement, introduction,
	 * photo URL and the user's name.
	 */
	private JsonRequest doSave(String photourl) {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "109");
		req.put("action", "2");
		req.put("tid", "0");
		req.put("cid", getApp().getCid());
		req.put("groupname", uname);
		req.put("announce", getItemText(R.id.et_groupann));
		req.put("introduction", getItemText(R.id.et_groupdesc));
		req.put("photourl", photourl);
		req.put("name", getApp().getMy().getUserName());
		return req;
	}

	/**
	 *  填入图片到视图
	 */
	public void setViewImage() {

		// Reads cid plus ".jpg", which is not the "_group_temp.jpg" name used for the group photo.
		String filename = getApp().getPHOTO_PATH() + "/"
				+ getApp().getCid() + ".jpg";

		File file = new File(filename);
		if (file.exists()) {
			ImageView v = (ImageView) findViewById(R.id.newphoto);
			try {
				InputStream inputStream = new FileInputStream(file);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				v.setImageBitmap(bitmap);
				inputStream.close();
			} catch (Exception e) {
				LogUtil.d("mx", e);
			}
		}
	}

	 
	/**
	 * Returns null when the file does not exist or when the post throws. Otherwise it returns
	 * whatever SocketHttpRequester.post returns. The file is sent as a form part named "image"
	 * with an octet-stream type. This is blocking network work, so it must run off the main
	 * thread.
	 */
	public String uploadFile(String filename, String url) {
		String photoUrl = null;
		File f = new File(filename);
		if (!f.exists()) {
			LogUtil.d(TAG, filename + " not found");
			return null;
		}

		LogUtil.d(TAG, "upload start");
		try {
			File imageFile = new File(filename);
			String requestUrl = url;

			FormFile formfile = new FormFile(imageFile.getName(), imageFile,
					"image", "application/octet-stream");

			SocketHttpRequester sh = new SocketHttpRequester();
			photoUrl = sh.post(requestUrl, formfile);
			LogUtil.d(TAG, "upload success,url=" + photoUrl);
		} catch (Exception e) {
			LogUtil.d(TAG,"upload error");
			LogUtil.d("mx", e);
		}
		LogUtil.d(TAG, "upload end");

		return photoUrl;

	}

	/**
	 * Downloads imageUri into filename in 1024-byte chunks over a blocking connection. An
	 * IOException is only logged and can leave a partial file.
	 */
	private void getbitmapAndwrite(String imageUri,String filename) {  
		//下载函数  
		String filename2 = filename;  
		try {  
			//获取下载地址
			URL myFileUrl = new URL(imageUri);
			//打开连接  
			HttpURLConnection conn = (HttpURLConnection)myFileUrl  
			.openConnection();  
			//设置允许输入  
			conn.setDoInput(true);  
			conn.connect();  
			//获得输入流  
			InputStream is = conn.getInputStream();  
			//创建一个文件  
			File file = new File(filename2);  
			//创建一个输出流  
			BufferedOutputStream bos =new BufferedOutputStream(new FileOutputStream(file));  
			LogUtil.d("lemi", "write file to " + file.getCanonicalPath());
			byte[] buf = new byte[1024];  
			int len;
			//写入到文件中  
			while ((len = is.read(buf)) > 0){  
				bos.write(buf,0,len);  
			}  
			//关闭输入流  
			is.close();  
			//关闭输出流  
			bos.close(); 
		}catch (IOException e) {
			LogUtil.d("mx", e);
		}
	}   
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics page and session and logs the group-creation event on every resume.
		// onPause ends the page and session to match.
		MobclickAgent.onPageStart(UmengEventKey.group_creat);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, UmengEventKey.group_creat);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.group_creat);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Moves doAdd off the main thread. Its outcome reaches the UI only through the hand messages,
	 * and an exception thrown by doAdd is only logged here.
	 */
	private class SendDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg) {
			try {
				doAdd();
			} catch (Exception ex) {
				LogUtil.d("callout", "send", ex);
			}
			return null;
		}
	}
	
}
