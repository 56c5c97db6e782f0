/*
 * Shows one chat group's details. The activity asks the server for the group named by the intent's
 * room id, then fills the header, member grid, album grid and a QR code from that single JSON
 * reply. onCreate reads the "grouptype" extra, and the resulting class-group flag shapes the
 * request, hides the owner and edit controls and drops the trailing add-member cell. The progress
 * dialog shown at start is dismissed through the handler on success, on error and when there is no
 * network. The edit, invite and album screens report back through onActivityResult: request 1
 * updates fields in place, and request 2 fetches the whole group again.
 */
package com.norneren.client.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.R;
import com.norneren.client.im.ChatActivity;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends LemiActivity implements View.OnClickListener {
	private String TAG = GroupInfoActivity.class.getSimpleName();
	/**
	 * Kept as a field because the member grid's click listener compares positions against its
	 * getCount. It is replaced each time initMember runs.
	 */
	private MemberAdapter adapterMember;
	/**
	 * mGroupId and mGroupName stay null until a reply with a "groupdetail" entry arrives, and
	 * onClick ignores every tap while either is null.
	 */
	private String mGroupId;
	private String mGroupName;
	private String mGroupDesc;
	private String mGroupAnn;
	private String photourl;
	private ImageButton btnEdit = null;
	private TextView tvEditTextView = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView myphoto = null;
	private final int MSG_QUERY = 0;
	private String mGroupInfo;
	/**
	 * Rebuilt from each reply. For non-class groups an empty map is appended last, and the adapter
	 * draws it as the add-member cell.
	 */
	private ArrayList<HashMap<String, String>> friendList = new ArrayList<HashMap<String, String>>();
	/**
	 * Set while parsing members. It controls the edit buttons and is passed on to the album
	 * screen.
	 */
	private boolean isGroupMaster = false;
	private boolean isClassGroup = false;
	/**
	 * Side length in pixels of the QR bitmap, so the pixel buffer holds 300 × 300 = 90000 entries.
	 */
	private final int WIDTH = 300;
	/**
	 * options crops to a circle with a default photo and is used for avatars. options1 has no
	 * displayer and is used for album thumbnails.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options1;
	
	/**
	 * The only message the handler acts on; it hides the progress dialog.
	 */
	private final int WHAT_HIDE_LOADING = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupinfo);
		// The title comes from the intent so something shows before the reply, and showData later
		// overwrites it with the server's name.
		this.setItemText(R.id.tv_groupname, getIntent().getStringExtra("roomname"));

		findViewById(R.id.btn_invite).setOnClickListener(this);
		findViewById(R.id.groupinfo_album_tv).setOnClickListener(this);
		myphoto = (ImageView) findViewById(R.id.iv_groupphoto);
		btnEdit = (ImageButton) findViewById(R.id.tv_edit_groupinfo);
		tvEditTextView = (TextView) findViewById(R.id.tv_edit_groupinfotext);	
		findViewById(R.id.groupinfo_album).setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		tvEditTextView.setOnClickListener(this);
		
		this.setBackEvent();
		
		options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);
		options1 = ImageUtil.initImageOptions(null, 0);

		// A "grouptype" of "0" marks a class group. The flag must be set before fetchData, because
		// doQuery reads it to build the request.
		if ("0".equals(getIntent().getStringExtra("grouptype"))) {
			findViewById(R.id.btn_invite).setVisibility(View.INVISIBLE);
			isClassGroup = true;
			btnEdit.setVisibility(View.GONE);
			findViewById(R.id.tv_group_owner_lable).setVisibility(View.GONE);
			findViewById(R.id.tv_groupowner).setVisibility(View.GONE);
			findViewById(R.id.iv_groupowner).setVisibility(View.GONE);
			findViewById(R.id.ll_group_album).setVisibility(View.GONE);
		}else {
			findViewById(R.id.tv_group_owner_lable).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_groupowner).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_groupowner).setVisibility(View.VISIBLE);
		}
		// The dialog stays up until WHAT_HIDE_LOADING reaches the handler, and every branch of
		// fetchData sends it.
		Util.showProgress(this, null, false);
		fetchData();
	}

	/**
	 * Posts the doQuery body through the app's Volley queue. Volley delivers both callbacks on the
	 * main thread, so they can touch views directly. This runs from onCreate and again whenever
	 * request 2 returns.
	 */
	private void fetchData() {
		if (checkNetState()) {
			JSONObject jo = doQuery().getJsonObject();
			LogUtil.d(TAG,jo.toString());
			JsonObjectRequest req = new JsonObjectRequest("http://server.example/jsonclient", jo, new Response.Listener<JSONObject>() {
						public void onResponse(JSONObject response) {
							LogUtil.d(TAG,response.toString());
							// The raw reply is kept as a string, and showData parses it again from
							// mGroupInfo.
							mGroupInfo = response.toString();
							showData();
							// The hide message is sent after showData, so the dialog covers the
							// whole filling of the layout.
							handler.sendEmptyMessage(WHAT_HIDE_LOADING);
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							handler.sendEmptyMessage(WHAT_HIDE_LOADING);
							LogUtil.d(TAG,error);
						}
					});
			getApp().addToRequestQueue(req);
		} else {
			// Without a network nothing is requested, and the layout keeps its inflated defaults.
			handler.sendEmptyMessage(WHAT_HIDE_LOADING);
		}
	}

	/**
	 * Class groups send the room id as "classid" with a different action value than other groups.
	 * The final "groupid" put runs for both kinds, so class groups also carry the room id as
	 * groupid.
	 */
	private JsonRequest doQuery() {
		JsonRequest request=new JsonRequest();
		request.put("cmd", "109");
		if (!isClassGroup) {
			request.put("action","1");
			request.put("groupid", getIntent().getStringExtra("roomid"));
		} else {
			request.put("action","13");
			request.put("classid",getIntent().getStringExtra("roomid"));
		}
		request.put("cid", getApp().getCid());
		request.put("tid", "0");
		request.put("groupid", getIntent().getStringExtra("roomid"));
		return request;
	}

	private void showData() {
		try {
			JSONObject jo = new JSONObject(mGroupInfo);
			// A "code" of "1029" only opens a closing dialog. Members, album and QR code are then
			// not drawn.
			if (jo.has("code") && "1029".equals(jo.getString("code"))) {
				showDialogOneWithClose(this, "提示信息", "没有找到群组信息！");
			} else {
				if (jo.has("groupdetail")) {
					JSONArray ja = jo.getJSONArray("groupdetail");
					if (ja.length() > 0) {
						JSONObject json = ja.getJSONObject(0);
						// The return sits inside the try, so a first entry without "groupid" also
						// skips members, album and QR code.
						if (json == null || !json.has("groupid"))
							return;
						mGroupId = json.optString("groupid");
						mGroupName = json.optString("groupname");
						mGroupDesc = json.optString("introduction");
						mGroupAnn = json.optString("announce");
						photourl = json.optString("photourl");						
						setItemText(R.id.tv_groupid, "群号：" + mGroupId);
						setItemText(R.id.tv_groupname, mGroupName);
						String time = getJsonStr(json, "opertime", "");
						// Keeps only the first ten characters of "opertime". A shorter or missing
						// value leaves the create-time label as laid out.
						if (time.length() >= 10){
							setItemText(R.id.tv_createtime, "创建时间：" + time.substring(0, 10));
						}
						setItemText(R.id.tv_groupdesc, mGroupDesc);
						setItemText(R.id.tv_groupann, mGroupAnn);
						// URLs of ten characters or fewer count as absent, which covers the empty
						// string optString returns for a missing key.
						if (photourl.length() > 10) {
							ImageLoader.getInstance().displayImage(photourl, myphoto, options);
						}
					}
				}
				
				// These run whenever the code check passes, even when "groupdetail" is missing or
				// empty.
				showMember(jo);
				showAlbum(jo);
				showVdcode();
			}
		} catch (JSONException e) {
			LogUtil.d(TAG, e);
		}
	}
	
	/**
	 * Encodes "groupid@groupname" as a QR matrix, then turns each module into opaque black or
	 * white in a row-major buffer. For example, x=5, y=2 lands at index 2*300+5 = 605. An encoding
	 * failure is only logged and leaves the image view unchanged.
	 */
	private void showVdcode() {
		ImageView iv = (ImageView) findViewById(R.id.iv_classbarcode);
		try {
			QRCodeWriter writer = new QRCodeWriter();		
			String text =mGroupId +"@"+ mGroupName;
			if (text == null || "".equals(text) || text.length() < 1) {
				return;  
			}
			BitMatrix martix = writer.encode(text, BarcodeFormat.QR_CODE,WIDTH, WIDTH);
			LogUtil.d("msg", "w:" + martix.getWidth() +"h:" + martix.getHeight());
			// The second encode passes a UTF-8 character-set hint, so non-ASCII group names are
			// encoded as UTF-8. This matrix is the one drawn.
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter writer2 = new QRCodeWriter();
			BitMatrix bitMatrix = writer2.encode(text, BarcodeFormat.QR_CODE,WIDTH, WIDTH, hints);
			int[] pixels = new int[WIDTH * WIDTH];
	        for (int y = 0; y < WIDTH; y++) {  
	            for (int x = 0; x < WIDTH; x++) {  	          
	                if (bitMatrix.get(x, y)) {  
	                    pixels[y * WIDTH + x] = 0xff000000;  
	                } else {  
	                    pixels[y * WIDTH + x] = 0xffffffff;  
	                }  
	            }  
	        }  
	        // ARGB_8888 matches the 32-bit colour values in the buffer. setPixels uses WIDTH as
	        // the stride, one row per 300 entries.
	        Bitmap bitmap = Bitmap.createBitmap(WIDTH, WIDTH, Bitmap.Config.ARGB_8888);  
	        bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, WIDTH);  	      
	        iv.setImageBitmap(bitmap);  
			}catch (WriterException e) {  
			    LogUtil.d("mx", e);
			}	
	}

	/**
	 * A missing or empty "friends" array leaves the previous friendList and grid untouched. One
	 * bad entry is logged and skipped without stopping the loop.
	 */
	private void showMember(JSONObject jo) {
		try {
			if (jo.has("friends")) {
				JSONArray ja = jo.getJSONArray("friends");
				if (ja.length() > 0) {
					friendList.clear();
					boolean hasOwner = false;
					for (int i = 0; i < ja.length(); i++) {
						try {
							JSONObject json = ja.getJSONObject(i);
							HashMap<String, String> hash = new HashMap<String, String>();
							String id = json.optString("id");
							String name = json.optString("name");
							// A blank name falls back to the id. An id of 12 or more characters
							// gives characters 1 through 11, so a 13-character id shows its second
							// to twelfth characters. Shorter ids are used whole.
							if (Util.isBlank(name)) {
								if (id.length() >= 12) {
									name = id.substring(1, 12);
								}else {
									name = id;
								}
							}
							hash.put("id", id);
							hash.put("name", name);
							hash.put("roles", json.optString("roles"));
							// Role "2" marks the owner. The current user is master when the
							// owner's mobile contains the app cid, prefixed with "p" if it lacks
							// one, and never in class groups. If several entries have role "2",
							// the last one decides.
							if ("2".equals(json.optString("roles"))) {
								String phoneString = json.optString("mobile");
								String cid = getApp().getCid();
								if (!cid.contains("p")) {
									cid = "p" + cid;
								}
								if (phoneString.contains(cid) && !isClassGroup) {
									isGroupMaster = true;
								}else {
									isGroupMaster = false;
								}
								// getString throws when "name" is missing. The per-entry catch
								// then drops this member before it is added to friendList.
								setItemText(R.id.tv_groupowner, json.getString("name"));
								hasOwner = true;
								if (getJsonStr(json, "photourl", "").length() > 10) {
									ImageView myphoto = (ImageView) findViewById(R.id.iv_groupowner);
									ImageLoader.getInstance().displayImage(getJsonStr(json, "photourl", ""), myphoto, options);
								}
							}
							hash.put("type", json.optString("type"));
							hash.put("mobile", json.optString("mobile"));
							hash.put("groupid", json.optString("groupid"));
							hash.put("photourl", json.optString("photourl"));
							friendList.add(hash);
						} catch (Exception ex) {
							LogUtil.d("lemi", "announce", ex);
						}
					}
					// Decided after the loop, so the owner entry's position in the array does not
					// matter.
					if (isGroupMaster) {
						btnEdit.setVisibility(View.VISIBLE);
						tvEditTextView.setVisibility(View.VISIBLE);
					}else {
						btnEdit.setVisibility(View.GONE);
						tvEditTextView.setVisibility(View.GONE);
					}
					// With no role "2" entry, the owner label gets a no-owner text and the owner
					// avatar is hidden.
					if (!hasOwner) {
						this.setItemText(R.id.tv_groupowner, "无群主");
						findViewById(R.id.iv_groupowner).setVisibility(View.GONE);
					}
					// The count leaves out the add cell. For example, 5 members in a non-class
					// group give a list of size 6, and the label shows 5.
					if (friendList != null && !friendList.isEmpty()) {
						if (!isClassGroup) {
							// empty trailing entry is shown as the "add member" cell
							HashMap<String, String> hash = new HashMap<String, String>();
							friendList.add(hash);
						}						
						initMember();
						this.setItemText(R.id.tv_membercount, "人数：" + (friendList.size() - (isClassGroup ? 0 : 1)));
					}
				}
			}
		} catch (Exception ex) {
			LogUtil.d(TAG, ex);
		}
	}
	
	private void showAlbum(JSONObject jo) {
		try {
			// The album grid is hidden first, so a reply without usable photos leaves it hidden.
			this.findViewById(R.id.group).setVisibility(View.GONE);
			if (jo.has("albumphotourl")) {
				JSONArray ja = jo.getJSONArray("albumphotourl");
				if (ja.length() > 0) {
					List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < ja.length(); i++) {
						try {
							JSONObject json = ja.getJSONObject(i);
							HashMap<String, String> hash = new HashMap<String, String>();
							// getString throws on a missing key, so entries without "id" or
							// "albumphotourl" are skipped. The "isAlbum" flag tells the adapter to
							// size the cell as a thumbnail.
							hash.put("id", json.getString("id"));
							hash.put("photourl", json.getString("albumphotourl"));
							hash.put("isAlbum", "1");
							listvalue.add(hash);
						} catch (Exception ex) {
							LogUtil.d("lemi", "announce", ex);
						}
					}
					if(!listvalue.isEmpty())
					initAlbum(listvalue);
				}
			}
		} catch (Exception ex) {
			LogUtil.d(TAG, ex);
		}
	}

	/**
	 * Uses a separate adapter with circle mode off, so thumbnails are not cropped. A tap opens the
	 * image browser over every photo URL, starting at the tapped index.
	 */
	private void initAlbum(final List<HashMap<String, String>> listvalue) {
		final XGridView gridview = (XGridView) findViewById(R.id.group);
		if(listvalue.size()==0){
			gridview.setVisibility(View.GONE);
		}else{
			gridview.setVisibility(View.VISIBLE);
		MemberAdapter adapterMember = new MemberAdapter(listvalue);
		adapterMember.setmCircleMode(false);
		gridview.setAdapter(adapterMember);
		adapterMember.notifyDataSetChanged();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int pos;
				// When the grid reports a position larger than the row id, the index is moved down
				// by one so it points into listvalue. Otherwise the position is used as is.
				if (position > id) {
					pos = position-1;
				}else {
					pos =  position;
				}
				ArrayList<String> urls2 = new ArrayList<String>();
				for (HashMap<String, String> hashMap : listvalue) {
					if (hashMap.get("photourl") != null) {
						urls2.add(hashMap.get("photourl"));
					} 
				}  
				if (urls2.size() > 0) {
					Util.imageBrower(GroupInfoActivity.this, pos, urls2);
				}
			}	
		});
		}
	}
	
	/**
	 * Binds friendList to the member grid. In non-class groups the last cell starts an invite. Any
	 * other cell opens a chat whose target is the member's mobile value.
	 */
	private void initMember() {
		adapterMember = new MemberAdapter(friendList);
		XGridView gridview = (XGridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapterMember);
		adapterMember.notifyDataSetChanged();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!isClassGroup && position == adapterMember.getCount()-1) {
							inviteFriends();
						} else {
							Object object = adapterMember.getItem(position);
							if (object != null && object instanceof HashMap) {
								@SuppressWarnings("unchecked")
								HashMap<String, String> dataHashMap = (HashMap<String, String>) object;
								String friendid = dataHashMap.get("mobile");
								String friendname = dataHashMap.get("name");
								String mycid = getApp().getCid();
								
								// A member whose mobile contains the current cid gets a toast
								// instead of a chat.
								if (!friendid.contains(mycid)) {
									Intent intent = new Intent(GroupInfoActivity.this,ChatActivity.class);
									intent.putExtra("targetId",friendid);
									intent.putExtra("username",friendname);
									startActivity(intent);
									overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
								} else {
									Toast.makeText(GroupInfoActivity.this,"不能与自己聊天。", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				});
	}
   
	/**
	 * Sends friendList including its empty trailing map. Returning with request code 2 makes
	 * onActivityResult fetch the group again.
	 */
	protected void inviteFriends() {
		Intent intent = new Intent(GroupInfoActivity.this,GroupInviteActivity.class);
		intent.putExtra("member", friendList);
		intent.putExtra("mGroupId", mGroupId);
		intent.putExtra("mGroupDesc", mGroupDesc);
		startActivityForResult(intent, 2);
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if(data == null){
				return;
			}
			mGroupName = data.getStringExtra("mGroupName");
			mGroupDesc = data.getStringExtra("groupdesc");
			mGroupAnn = data.getStringExtra("groupann");
			photourl = data.getStringExtra("photourl");	
			setItemText(R.id.tv_groupname, mGroupName);
			setItemText(R.id.tv_groupdesc, mGroupDesc);
			setItemText(R.id.tv_groupann, mGroupAnn);
			if(photourl!=null)
			ImageLoader.getInstance().displayImage(photourl, myphoto, options);
			this.setResult(250, data);
		}		
		if (requestCode == 2) {
			fetchData();
		}
	}

	@Override
	public void onClick(View v) {
		if (mGroupId == null || mGroupName == null) {
			
		} else {
			switch (v.getId()) {
			case R.id.btn_invite:
				inviteFriends();
				break;
			case R.id.tv_edit_groupinfo:
			case R.id.tv_edit_groupinfotext:
				Intent goEdit = new Intent(GroupInfoActivity.this,
						GroupInfoEditActivity.class);
				goEdit.putExtra("isUpdate", true);
				goEdit.putExtra("mGroupId", mGroupId);
				goEdit.putExtra("mGroupName", mGroupName);
				goEdit.putExtra("mGroupDesc", mGroupDesc);
				goEdit.putExtra("mGroupAnn", mGroupAnn);
				goEdit.putExtra("photourl", photourl);
				startActivityForResult(goEdit, 1);
				overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
				break;	
			case R.id.groupinfo_album:
			case R.id.groupinfo_album_tv:
				Intent goAlbum = new Intent(GroupInfoActivity.this,
						GroupAlbumActivity.class);
				goAlbum.putExtra("isGroupMaster", isGroupMaster);
				goAlbum.putExtra("mGroupId", mGroupId);
				goAlbum.putExtra("mGroupName", mGroupName);
				startActivityForResult(goAlbum, 2);
				overridePendingTransition(R.anim.enter_righttoleft,R.anim.exit_righttoleft);
				break;	
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing is paired: onPageStart with onResume here, and onPageEnd with onPause below.
		MobclickAgent.onPageStart(UmengEventKey.group_info);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this,UmengEventKey.group_info);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(UmengEventKey.group_info);
		MobclickAgent.onPause(this);
	}

	/**
	 * Serves both the member grid and the album grid. Each map may hold "name", "photourl" and
	 * "isAlbum", and a map without "photourl" is drawn as the add cell.
	 */
	class MemberAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<HashMap<String, String>> listvalue;
		/**
		 * True uses the circle options for avatars; false uses options1 for album photos.
		 */
		private boolean mCircleMode = true;

		public boolean ismCircleMode() {
			return mCircleMode;
		}

		public void setmCircleMode(boolean mCircleMode) {
			this.mCircleMode = mCircleMode;
		}

		public MemberAdapter(List<HashMap<String, String>> list) {
			super();
			this.listvalue = list;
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

		/**
		 * Keeps the add cell last by removing the final entry, appending the new list and adding a
		 * fresh empty map. It expects the list to hold at least that trailing entry.
		 */
		public void addAll(List<HashMap<String, String>> list) {
			listvalue.remove(getCount()-1);
			listvalue.addAll(list);
			listvalue.add(new HashMap<String,String>());
			notifyDataSetChanged();
		}

		public List<HashMap<String, String>> getList() {
			return listvalue;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.group_member_item,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_memberphoto);
				holder.name = (TextView) convertView.findViewById(R.id.iv_membername);
			 	convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			    // Each time a row view is reused, the loader's memory cache is cleared.
			    imageLoader.clearMemoryCache();
			}	
			String name = listvalue.get(position).get("name");
			
			// A null name hides the label. Names longer than 10 characters are cut to 10 plus
			// "...", so a 14-character name shows as 13 characters.
			if (name == null) {
				holder.name.setVisibility(View.GONE);
			}else if (name != null && name.length() > 10) {
				name = name.substring(0, 10) + "...";
				holder.name.setText(name);
			}else {
				holder.name.setText(name);
			}
			
			String url = listvalue.get(position).get("photourl");
			String isAlbum = listvalue.get(position).get("isAlbum");
			// Album cells are a quarter of the screen wide, minus (screenDip/160)*20, using
			// integer division. For example, screenDip 480 and screen width 1080 give 270 - 3*20 =
			// 210.
			if (isAlbum != null ) {
				int width = Util.screenWidth/4;
				int height = width - (Util.screenDip/160)*4*5;
				holder.image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
			}
			// As in showData, URLs of ten characters or fewer are not loaded.
			if (url != null && url.length() > 10) {
				if (mCircleMode) {
					ImageLoader.getInstance().displayImage(url, holder.image,options);
				}else {
					ImageLoader.getInstance().displayImage(url, holder.image,options1);
				}
			}
			// The empty trailing map has no "photourl", so it shows the add icon centred, with its
			// label hidden.
			if (url == null) {
				holder.name.setVisibility(View.GONE);
				holder.image.setImageResource(R.drawable.addphoto);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			return convertView;
		}

		private class ViewHolder {
			public ImageView image;
    		public TextView name;
		}
	}
	
	/**
	 * Created with the activity on the main thread, so Util.hideProgress runs there no matter
	 * which callback sent the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_HIDE_LOADING:
				Util.hideProgress();
				break;
			}
		}
	};
}
