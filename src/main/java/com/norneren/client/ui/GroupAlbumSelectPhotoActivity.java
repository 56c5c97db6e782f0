/*
 * Lets the user pick photos from the camera or an album picker into a grid, then uploads them and
 * posts their URLs with an album id. The grid and the save button both read the shared
 * Bimp.tempSelectBitmapList. On save, UploadFileTask uploads each file in the background and joins
 * the returned URLs into the urls field. The handler carries progress, failure and success back to
 * the UI thread, and success runs saveData. saveData builds the request with doAdd and passes the
 * server reply to doResult, which returns the local paths to the caller.
 */
package com.norneren.client.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cc.leme.jf.client.photo.AlbumActivity;
import cc.leme.jf.client.photo.GalleryActivity;
import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.FileUtils;
import cc.leme.jf.client.photo.util.ImageItem;
import cc.leme.jf.client.photo.util.PublicWay;
import cc.leme.jf.client.photo.util.Res;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 发布图片界面
 * 
 */
public class GroupAlbumSelectPhotoActivity extends LemiActivity {
	/**
	 * Used both as the log tag and as the request tag passed to MyRequest.
	 */
	private String TAG = GroupAlbumSelectPhotoActivity.class.getSimpleName();
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private View parentView;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	public static Bitmap bimap;
	private ToggleButton rights;
	private TextView btn_save;
	private String content;
	private ArrayList<String> paths;
	private String url;
	/**
	 * Comma-joined upload URLs, reset on every save click, filled by UploadFileTask and read by
	 * doAdd; left empty when there are no photos, so no photourl is sent.
	 */
	private String urls = "";
	/**
	 * The handler codes SHOW_UPLOAD_STATUS, IMAGE_UPLOAD_FAIL and IMAGE_UPLOAD_SUCCESS must stay
	 * distinct from each other because handleMessage switches on them.
	 */
	private final int SHOW_UPLOAD_STATUS = 0;
	private final int IMAGE_UPLOAD_FAIL = 1;
	private final static int IMAGE_UPLOAD_SUCCESS = 2;
	private final static int OPEN = 1;
	private final static int CLOSE = 0;
	/**
	 * Static, so one dialog reference is shared by all instances of this activity; showMyProgress
	 * reuses it until hideMyProgress or onDestroy nulls it.
	 */
	private static ProgressDialog pd;
	private String albumid = null;
	private static final int TAKE_PICTURE = 0x000001;
	/**
	 * Set by photo() only when external storage is mounted; onActivityResult reads it after the
	 * camera returns.
	 */
	private File pictrueFile;
	/**
	 * Built during construction on the main thread, so messages sent from doInBackground are
	 * handled on the UI thread, where dialogs and the network request are safe to touch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_UPLOAD_STATUS:
				// msg.obj is the boxed 1-based file index; uploading the third of five files shows
				// 3.
				int num = (Integer) msg.obj;
				showMyProgress("正在进行第" + num + "张图片的上传,请稍等~");
				break;
			case IMAGE_UPLOAD_FAIL:
				Util.toast("图片上传失败！");
				hideMyProgress();
				break;
			case IMAGE_UPLOAD_SUCCESS:
				// Reached directly when no photos are selected, or after every upload has returned
				// a URL.
				saveData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.addphoto);
		parentView = getLayoutInflater().inflate(R.layout.activity_album_selectimg, null);
		setContentView(parentView);

		initView();

		// Only the text under key "text" in a nested "state" bundle is restored into the content
		// box.
		if (savedInstanceState != null) {
			LogUtil.d("savedInstanceState", savedInstanceState.toString());
			Bundle bundle = savedInstanceState.getBundle("state");
			if (bundle != null) {
				content = bundle.getString("text");
				EditText editText = (EditText) findViewById(R.id.et_content);
				editText.setText(content);
			}
		}
		
		ImageLoader.getInstance().clearMemoryCache();
		setBackEvent2();
		setSaveEvent();
	}

	private void setBackEvent2() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Leaving by the back arrow does not clear the shared selection list; only a
				// successful save does.
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, 
						R.anim.exit_lefttoright);
				PublicWay.activityList.clear();
			}
		});
	}

	private void setSaveEvent() {
		btn_save = (TextView) findViewById(R.id.album_select_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilt from the shared selection on each click, so paths follows the grid order
				// at that moment.
				paths = new ArrayList<String>();
				urls = "";
				if (Bimp.tempSelectBitmapList.size() > 0) {
					for (ImageItem item : Bimp.tempSelectBitmapList) {
						paths.add(item.getImagePath());
					}
				}

				// With nothing selected, uploading is skipped and the request is sent without
				// photourl; the message makes saveData run on the handler after onClick returns.
				if (paths == null || paths.size() <= 0) {
					handler.sendEmptyMessage(IMAGE_UPLOAD_SUCCESS);
				} else {
					new UploadFileTask(paths).execute();
				}
				
			}
		});
	}

	/**
	 * Uploads the files one at a time; the outcome is reported only through the handler, not
	 * through onPostExecute.
	 */
	private class UploadFileTask extends AsyncTask<String, Integer, String> {
		private ArrayList<String> path;

		public UploadFileTask(ArrayList<String> path) {
			this.path = path;
		}

		@Override
		protected String doInBackground(String... strs) {
			if (path == null || path.size() == 0) {
				LogUtil.d("lemi", "path null");
				return "";
			}
			// With no current child, tid falls back to "0" here, while doAdd falls back to the
			// cid.
			ChildBean temp = getApp().getCurChild();
			String tid = "0";
			if (temp != null) {
				tid = temp.getTid();
			}
			for (int i = 0; i < path.size(); i++) {
				// The progress message is posted before each upload starts, so the dialog names
				// the file now in progress.
				handler.sendMessage(handler.obtainMessage(SHOW_UPLOAD_STATUS,
						(i + 1)));
				url = Util.uploadFile(path.get(i), "m", getApp().getCid(), tid);
				// The first empty URL stops the loop: the remaining files are not uploaded, and
				// saveData is not reached.
				if (TextUtils.isEmpty(url)) {
					handler.sendEmptyMessage(IMAGE_UPLOAD_FAIL);
					return "";
				}

				// A comma follows every URL except the last; uploads returning a, b and c build
				// "a,b,c", and a single upload builds "a".
				if (i >= path.size() - 1 || path.size() <= 1) {
					urls += url;
				} else {
					urls += url + ",";
				}
			}
			handler.sendEmptyMessage(IMAGE_UPLOAD_SUCCESS);
			return urls;
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}

	// 请求提示对话框
	private void showMyProgress(String msg) {
		// Creates the dialog once and then only replaces its message, so the per-file notices
		// update the same dialog.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
		}
		pd.setProgressStyle(R.style.publicloadingProgressStyle);
		pd.setMessage(msg);
		pd.show();
	}

	/**
	 * The dialog is nulled after cancelling, so the next showMyProgress call builds a fresh one.
	 */
	private void hideMyProgress() {
		if (pd != null && pd.isShowing()) {
			pd.cancel();
			pd = null;
		}
	}

	private void saveData() {
		// Runs on the UI thread from the handler; this message replaces any upload progress text
		// in the same dialog.
		showMyProgress("正在提交请求，请稍候~");
		JsonRequest jr = doAdd();
		JSONObject jo = jr.getJsonObject();
		LogUtil.d(TAG, jo.toString());
		
		MyRequest.requestPost("http://server.example/jsonclient", jo, TAG,
				new VolleyInterface() {
					@Override
					public void onMySuccess(JSONObject result) {						
						LogUtil.d(TAG, result.toString());
						hideMyProgress();
						doResult(result);
					}

					@Override
					public void onMyError(VolleyError error) {
						hideMyProgress();
						showDialogOne(GroupAlbumSelectPhotoActivity.this,
								"提示信息", "保存失败！");
						LogUtil.d(TAG, error);
					}
				});
	}
	

	/**
	 * Fixed cmd 109 and action 9; tid is the current child's tid, or the cid when there is no
	 * child; albumid comes from the launching intent and may be null.
	 */
	private JsonRequest doAdd() {
		JsonRequest jr = new JsonRequest();
		jr.put("cmd", "109");
		jr.put("action", "9");
		if (null == getApp().getCurChild()) {
			jr.put("tid", getApp().getCid());
		} else {
			ChildBean cb = getApp().getCurChild();
			jr.put("tid", cb.getTid());
		}
		jr.put("cid", getApp().getCid());
		if (!urls.isEmpty()) {
			jr.put("photourl", urls);
		}
		jr.put("albumid", albumid);
		return jr;
	}

	/**
	 * Only code "0" counts as success; a reply without "code" throws, is logged and shows no
	 * dialog.
	 */
	private void doResult(JSONObject jo) {
		try {
			String code = jo.getString("code");
			if ("0".equals(code)) {
				Util.showToast(this, "上传成功！");
				Intent is=new Intent();
				// The result carries the local file paths, not the uploaded URLs, under result
				// code 4.
				is.putStringArrayListExtra("urls", paths);
				setResult(4, is);
				// Clearing the shared list here means the next opening starts empty.
				Bimp.tempSelectBitmapList.clear();
				finish();
				overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
			} else {
				showDialogOne(this, "提示信息", "保存失败！");
			}
		} catch (Exception ex) {
			LogUtil.d("lemi", "qry call out", ex);
		}
	}

	public void initView() {
		Intent intent=this.getIntent();
		// Read first because doAdd sends it with every save.
		albumid=intent.getStringExtra("albumid");
		pop = new PopupWindow(GroupAlbumSelectPhotoActivity.this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background, together with focusable and outside-touchable, lets taps outside
		// the popup close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view
				.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view
				.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);
		// The backdrop, camera, album and cancel buttons all dismiss the popup and clear its
		// slide-in animation.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Started without a result; choices come back through the shared Bimp list and
				// onRestart's adapter.update.
				Intent intent = new Intent(GroupAlbumSelectPhotoActivity.this,
						AlbumActivity.class);	
				startActivity(intent);
				overridePendingTransition(R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		noScrollgridview = (GridView) findViewById(R.id.album_select_gv);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				hideSoftInputView();
				// The position equal to the list size is the trailing add cell, which opens the
				// picker popup; any other cell opens GalleryActivity at that index.
				if (position == Bimp.tempSelectBitmapList.size()) {
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							GroupAlbumSelectPhotoActivity.this,
							R.anim.activity_translate_in));

					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

				} else {
					Intent intent = new Intent(GroupAlbumSelectPhotoActivity.this,
							GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}
	

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";

		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}

		return path;
	}
	

	@Override
	protected void onRestart() {

		LogUtil.d(TAG, "onRestart");

		// Refreshes the grid after the album picker or the gallery may have changed the shared
		// list.
		adapter.update();

		super.onRestart();
	}

	
	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private int selectedPosition = -1;
		private LayoutInflater inflater;
		private boolean shape;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public void update() {
			if (Bimp.max == Bimp.tempSelectBitmapList.size()) {

			} else {
				Bimp.max += 1;
			}
			notifyDataSetChanged();
		} 

		/**
		 * One extra cell for the add button, except with exactly nine selected; four photos give
		 * five cells, nine give nine.
		 */
		public int getCount() {
			return (Bimp.tempSelectBitmapList.size() == 9) ? Bimp.tempSelectBitmapList
					.size() : (Bimp.tempSelectBitmapList.size() + 1);
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates only when there is no recycled view and keeps the ImageView in a tag holder
			// for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == Bimp.tempSelectBitmapList.size()) {
				// The add-button bitmap is decoded from resources each time that cell is bound.
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.addphoto));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.tempSelectBitmapList.get(position).getBitmap());
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	/**
	 * With external storage mounted, the camera is asked to write the full image to a timestamped
	 * temp file; otherwise no output Uri is given, and the camera returns a small bitmap in the
	 * "data" extra.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			pictrueFile = new File(FileUtils.SDPATH, "temp_" + System.currentTimeMillis() + ".jpg");
			Uri imageUri = Uri.fromFile(pictrueFile);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		} else {
			LogUtil.d(TAG,"SD card is not avaiable/writeable right now.");
		}
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// -1 is Activity.RESULT_OK; a cancelled capture adds nothing.
			if (resultCode == -1) {
				String fileName = String.valueOf(System.currentTimeMillis());
				Bitmap bm = null;
				ImageItem takePhoto = new ImageItem();
				// Prefers a downscaled copy of the temp file and uses the extras bitmap only when
				// there is no file or no mounted storage.
				if (pictrueFile != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					bm = FileUtils.getSmallBitmap(pictrueFile.getAbsolutePath());
				} else {
					bm = (Bitmap) data.getExtras().get("data");
				}
				// Saved under a new timestamp name; the item path is built from the same SDPATH,
				// name and ".jpg" suffix.
				FileUtils.saveBitmap(bm, fileName);
				if (bm.isRecycled()) {
					bm.recycle();
				}
				takePhoto.setImagePath(FileUtils.SDPATH + fileName + ".jpg");
				if (pictrueFile != null) {
					// The temp file is removed once its copy is written.
					FileUtils.deleteTempFile(pictrueFile.getAbsolutePath());
				}

				LogUtil.d(TAG, takePhoto.getImagePath());
				// Appended to the shared list, so the new photo takes the cell just before the add
				// button.
				Bimp.tempSelectBitmapList.add(takePhoto);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The back key is handled on key up: it finishes without the slide animation, clears
	 * PublicWay.activityList and consumes the event.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			PublicWay.activityList.clear();
		} else
			ret = super.onKeyUp(keyCode, event);
		return ret;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause, so the two calls must stay paired.
		MobclickAgent.onPageStart(UmengEventKey.group_album_sel_photo);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,UmengEventKey.group_album_sel_photo);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.group_album_sel_photo);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The static dialog is dismissed and nulled so that a later instance does not reuse a
		// dialog tied to this destroyed activity.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		super.onDestroy();
	}
}
