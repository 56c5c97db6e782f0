/*
 * Lets the user edit a group's name, description, announcement and photo, then saves them to the
 * server and updates the local copies. Starting values come in as intent extras and fill the form.
 * Tapping the photo offers a gallery pick or a camera shot; both go through a square crop whose
 * bitmap is shown and written as a JPEG under the app photo path. On save the inputs are checked.
 * If a new photo was cropped, an AsyncTask uploads it and hands the returned URL to a Handler,
 * which calls saveData; otherwise saveData runs with the existing photourl. A successful reply
 * updates GroupDao, the room cache and the RongIM group cache, sends a broadcast and sets the
 * activity result.
 */
package com.norneren.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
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

public class GroupInfoEditActivity extends LemiActivity {
    private String TAG = "GroupInfoEditActivity";

    private String mGroupName;
    private String mGroupId;
    private String mGroupDesc;
    private String mGroupAnn;

    private DisplayImageOptions options;
    private String photourl;
    /**
     * Set to true only after a cropped bitmap has been received and its file write started without
     * error; it decides whether saving uploads a photo first.
     */
    private boolean updatePhoto = false;

    /**
     * One file name is shared by the camera output, the saved crop and the upload, so all three
     * steps refer to the same file; it is built once in onCreate.
     */
    private String captureFilename;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupinfo_edit);

        options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);

        setBackEvent();
        captureFilename = getApp().getCid() + "_" + mGroupId + ".jpg";
        setSaveEvent();
        setPhotoMenuEvent();
        getGroupInfo();
    }

    /**
     * Each extra fills its view only when present, so a missing extra leaves the layout's default
     * text or image in place.
     */
    private void getGroupInfo() {
        mGroupId = getIntent().getStringExtra("mGroupId");

        mGroupName = getIntent().getStringExtra("mGroupName");
        if (mGroupName != null) {
            EditText tv = (EditText) findViewById(R.id.uname);
            tv.setText(mGroupName);
            // Puts the cursor after the last character of the name, ready for editing.
            tv.setSelection(mGroupName.length());
        }

        mGroupDesc = getIntent().getStringExtra("mGroupDesc");
        if (mGroupDesc != null) {
            setItemText(R.id.et_groupdesc, mGroupDesc);
        }

        mGroupAnn = getIntent().getStringExtra("mGroupAnn");
        if (mGroupAnn != null) {
            setItemText(R.id.et_groupann, mGroupAnn);
        }

        photourl = getIntent().getStringExtra("photourl");
        if (photourl != null) {
            ImageView myphoto = (ImageView) findViewById(R.id.newphoto);
            // Uses the circle-displayer options built in onCreate, with the default photo drawable
            // shown while loading or on failure.
            ImageLoader.getInstance().displayImage(photourl, myphoto, options);
        }
    }

    private void setPhotoMenuEvent() {
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        };

        ImageView newPhotobtn = (ImageView) findViewById(R.id.newphoto);
        newPhotobtn.setOnClickListener(ocl);
    }

    /**
     * Choice 0 opens the gallery picker (PHOTOZOOM); any other choice opens the camera
     * (PHOTOHRAPH) with EXTRA_OUTPUT set, so the full image is written to captureFilename rather
     * than returned in the intent. Both outcomes continue in onActivityResult.
     */
    private void openMenu() {
        final String items[] = { "从相片中导入", "现在拍照" };
        new AlertDialog.Builder(this).setTitle("请选择").setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    startActivityForResult(intent, PHOTOZOOM);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getApp().getPHOTO_PATH(), captureFilename)));
                    startActivityForResult(intent, PHOTOHRAPH);
                    dialog.dismiss();
                }

                dialog.dismiss();
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Request codes that route results in onActivityResult; PHOTORESOULT marks the crop result.
     * NONE has the same value as Activity.RESULT_CANCELED.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;
    public static final int PHOTOZOOM = 2;
    public static final int PHOTORESOULT = 3;
    public static final String IMAGE_UNSPECIFIED = "image/jpg";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, camera or crop (result 0) ends handling here.
        if (resultCode == NONE)
            return;

        // Checked before the null-data test because a camera given EXTRA_OUTPUT may return no
        // intent; the image is read from the known file path instead.
        if (requestCode == PHOTOHRAPH) {
            File picture = new File(getApp().getPHOTO_PATH(), captureFilename);
            startPhotoZoom(Uri.fromFile(picture));
        }
        if (data == null)
            return;
        // The gallery returns the picked content Uri as the intent data, which is passed straight
        // to the crop step.
        if (requestCode == PHOTOZOOM) {
            startPhotoZoom(data.getData());
        }
        if (requestCode == PHOTORESOULT) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The bitmap arrives under "data" because startPhotoZoom requested return-data.
                Bitmap photo = extras.getParcelable("data");
                ImageView newphoto = (ImageView) findViewById(R.id.newphoto);
                newphoto.setImageBitmap(photo);
                updatePhoto = true;
                FileOutputStream out;
                try {
                    // Writes the cropped bitmap over the capture file at JPEG quality 75, so the
                    // upload sends the cropped 147x147 image rather than the full photo. If the
                    // write throws, updatePhoto is reset and saving will not try to upload.
                    out = new FileOutputStream(getApp().getPHOTO_PATH() + "/" + captureFilename);
                    photo.compress(Bitmap.CompressFormat.JPEG, 75, out);
                } catch (Exception e) {
                    updatePhoto = false;
                    showDialogOne(this, "提示信息", "保存头像文件失败");
                    LogUtil.d("qqt", "error", e);
                }

            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to 147x147 and returned as a bitmap in the result
     * extras; the result comes back as PHOTORESOULT.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/jpg");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 147);
        intent.putExtra("outputY", 147);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    /**
     * Checks run in order (name, description, announcement) and the first failure shows a dialog
     * and stops. The network request starts only when checkNetState passes.
     */
    private void setSaveEvent() {
        Button btn_save = (Button) findViewById(R.id.save);
        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mGroupName = getEditText(R.id.uname);
                if (!Util.isText(mGroupName)) {
                    showDialogOne(GroupInfoEditActivity.this, "提示信息", "群名称含有非法字符或者空，仅支持字母、数字、下划线、汉字，请重新输入。");
                    return;
                }

                if (Util.containsEmojiOrIsEmpty(getEditText(R.id.et_groupdesc))) {
                    showDialogOne(GroupInfoEditActivity.this, "提示信息", "群简介含有非法字符或者空，请重新输入。");
                    return;
                }

                if (Util.containsEmojiOrIsEmpty(getEditText(R.id.et_groupann))) {
                    showDialogOne(GroupInfoEditActivity.this, "提示信息", "群公告含有非法字符或者空，请重新输入。");
                    return;
                }

                if (checkNetState()) {
                    hideSoftInputView();
                    showProgress(true);
                    // With a new photo the upload must finish first, because its URL goes into the
                    // save request.
                    if (updatePhoto)
                        new SendDataTask().execute();
                    else
                        saveData(photourl);
                }
            }
        });

    }

    /**
     * Runs the blocking upload off the main thread. An exception thrown by doUpdate is only
     * logged, and in that case no message reaches the Handler.
     */
    private class SendDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                doUpdate();
            } catch (Exception ex) {
                LogUtil.d("callout", "send", ex);
            }

            return null;
        }
    }

    /**
     * uploadFile returns a URL or null. The result is posted to hand as message what=2, so the
     * rest of the save runs on the main thread; a null obj signals a failed upload.
     */
    private void doUpdate() {
        String filename = getApp().getPHOTO_PATH() + "/" + captureFilename;
        String url = uploadFile(filename, "http://www.groupserver.example/leme/servlet/FileUpload" + "?mtype=m&cid=" + getApp().getCid() + "&tid=0");
        LogUtil.d("my save image", "save photo url=" + url);

        Message mess = hand.obtainMessage();
        mess.what = 2;
        mess.obj = url;
        hand.sendMessage(mess);
    }

    /**
     * Only a "code" equal to "0" counts as success: {"code":"0"} updates every cache, while
     * {"code":"5"} logs the reply and shows the failure dialog. A reply without "code" throws
     * JSONException, which the outer catch only logs.
     */
    private void doResult(JSONObject jo, String groupPhotourl) {
        try {
            String ret = jo.getString("code");
            if ("0".equals(ret)) {
                // Stored with group type "1" and the current user's id, replacing any existing row
                // for this group.
                GroupInfos groupInfos = new GroupInfos(mGroupId, mGroupName, "1", groupPhotourl, getApp().getMyUserid());
                GroupDao dao = new GroupDao(this);
                dao.insertOrReplace(groupInfos);
                dao.close();

                RoomBean roomBean = new RoomBean();
                roomBean.setId(mGroupId);
                roomBean.setName(mGroupName);
                roomBean.setPhotourl(groupPhotourl);
                roomBean.setDesc(getEditText(R.id.et_groupdesc));
                roomBean.setGrouptype("1");

                getApp().getMc().addOrReplaceRoom(roomBean);

                Uri uri;
                // A null photo URL falls back to a fixed default image URI, so the refreshed group
                // always has a portrait.
                if (groupPhotourl == null) {
                    uri = Uri.parse("http://www.groupserver.example/pres/photo.png");
                } else {
                    uri = Uri.parse(groupPhotourl);
                }
                Group group = new Group(mGroupId, mGroupName, uri);
                RongIM.getInstance().refreshGroupInfoCache(group);

                // Tells listeners of this action to reload conversation data with the new name and
                // photo.
                Intent intent = new Intent("com.norneren.client.update_conversation_data_action");
                sendBroadcast(intent);

                Intent i = new Intent();
                i.putExtra("mGroupName", mGroupName);
                i.putExtra("groupdesc", getEditText(R.id.et_groupdesc));
                i.putExtra("groupann", getEditText(R.id.et_groupann));
                i.putExtra("photourl", groupPhotourl);
                // Result code 1 carries the edited values back, so the caller can update its views
                // without fetching again.
                setResult(1, i);

                showDialogOneWithClose(this, "提示信息", "保存成功！");

            } else {
                LogUtil.d("msg", jo.toString());
                String code = jo.getString("code");
                LogUtil.d("msg", "code:" + code);
                LogUtil.d("msg", "error-----=========");
                showDialogOne(this, "提示信息", "保存操作失败！");
            }
        } catch (Exception ex) {
            LogUtil.d("lemi", "qry call out", ex);
        }
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread. It does not check msg.what.
     */
    private Handler hand = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                doResult(msg);
            } catch (Exception ex) {
                LogUtil.d("qqt", "login act handle", ex);
            }
        }
    };

    /**
     * A null URL means the upload failed: progress is hidden and the save is abandoned. Otherwise
     * the URL is kept in the photourl field before being sent to the server.
     */
    private void doResult(Message msg) {
        String urlString;
        if (msg.obj == null) {
            showProgress(false);
            showDialogOne(this, "提示信息", "上传头像失败，保存操作失败！");
            return;
        } else {
            urlString = (String) msg.obj;
            photourl = urlString;
        }
        saveData(urlString);
    }

    /**
     * The photourl parameter shadows the field and is the value both sent to the server and passed
     * on to doResult. The error listener hides progress and logs, but shows no dialog.
     */
    private void saveData(final String photourl) {
        showProgress(true);

        JSONObject request = doSave(photourl).getJsonObject();
        LogUtil.d(TAG, request.toString());

        JsonObjectRequest req = new JsonObjectRequest("http://www.groupserver.example/jsonclient", request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                showProgress(false);
                doResult(response, photourl);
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

    /**
     * Text is read from the views when the request is built, so it reflects what passed validation
     * in the save handler.
     */
    private JsonRequest doSave(String photourl) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "109");
        req.put("action", "3");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("groupid", mGroupId);
        req.put("groupname", mGroupName);
        req.put("announce", getItemText(R.id.et_groupann));
        req.put("introduction", getItemText(R.id.et_groupdesc));
        req.put("photourl", photourl);

        return req;
    }

    /**
     * Loads <cid>.jpg from the photo path, not captureFilename, into the photo view; nothing
     * changes if the file does not exist.
     */
    public void setViewImage() {
        String filename = getApp().getPHOTO_PATH() + "/" + getApp().getCid() + ".jpg";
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
     * Returns null when the file is missing or the post throws; otherwise it returns whatever
     * SocketHttpRequester.post gives back, which callers treat as the photo URL.
     */
    public String uploadFile(String filename, String url) {
        String photoUrl = null;

        File f = new File(filename);
        if (!f.exists()) {
            LogUtil.d(TAG, filename + " not found");
        } else {
            LogUtil.d(TAG, "upload start");
            try {
                File imageFile = new File(filename);
                String requestUrl = url;
                // The file is sent as form field "image" under its own file name, with a generic
                // binary content type.
                FormFile formfile = new FormFile(imageFile.getName(), imageFile, "image", "application/octet-stream");
                SocketHttpRequester sh = new SocketHttpRequester();
                photoUrl = sh.post(requestUrl, formfile);
                LogUtil.d(TAG, "upload success,url=" + photoUrl);
            } catch (Exception e) {
                LogUtil.d(TAG, "upload error");
                LogUtil.d("mx", e);
            }
            LogUtil.d(TAG, "upload end");
        }

        return photoUrl;
    }

    /**
     * Streams the HTTP response body into the file in 1024-byte chunks until read returns no more
     * bytes; an IOException is only logged.
     */
    private void getbitmapAndwrite(String imageUri, String filename) {
        try {

            URL myFileUrl = new URL(imageUri);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();

            File cacheFile = new File(filename);

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cacheFile));
            LogUtil.d("lemi", "write file to " + cacheFile.getCanonicalPath());

            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = is.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
            is.close();
            bos.close();
        } catch (IOException e) {
            LogUtil.d("mx", e);
        }
    }

    /**
     * Starts analytics page tracking and counts the group_info_edit event on every resume; onPause
     * ends the same page.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.group_info_edit);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.group_info_edit);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.group_info_edit);
        MobclickAgent.onPause(this);
    }

    /**
     * Hides any progress indicator still showing when the activity is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
    }

}
