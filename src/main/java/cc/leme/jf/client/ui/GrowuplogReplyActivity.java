/*
 * Shows the replies under one growth-log entry and lets the user post a text reply, optionally
 * with a photo. The entry id comes from the "masterid" intent extra. On start the screen shows
 * cached data, then fetches the reply list through a Volley JSON request and renders it newest
 * first in an XListView. A reply without a photo is posted at once. A reply with a photo goes
 * through a background chain first: compress the image to screen size, upload it, store the
 * returned address in the shared url field, then post the reply through a Handler message. Every
 * successful post reloads the list.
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

public class GrowuplogReplyActivity extends LemiActivity implements XListView.IXListViewListener{
    /**
     * Becomes the class name plus the masterid in onCreate, so the cache key and the analytics
     * page name are unique per entry.
     */
    private String TAG = GrowuplogReplyActivity.class.getSimpleName();

    /**
     * Parsed reply rows, sorted newest first, and the adapter's data. It stays null until the
     * first successful response and is replaced whole on every response.
     */
    public List<HashMap<String, String>> rows;
    private XListView listView;

    private EditText msgText;
    private InputMethodManager imm;
    private TextView send;

    private String masterid;
    private SelectPictureDialog selectPictureDialog;

    /**
     * Static target file for the camera. onActivityResult reads it back after the camera activity
     * returns.
     */
    private static File pictureFile;
    // 用来标识请求照相功能的activity
    public static final int PHOTOHRAPH = 1;
    // 用来标识请求gallery的activity
    public static final int PHOTOZOOM = 2;
    public static final int PHOTORESOULT = 3;
    public static final int NONE = 0;
    public static final String IMAGE_UNSPECIFIED = "image/jpg";
    public static final int VIDEORESOULT = 4;
    /**
     * Picked or captured image waiting to be sent. When it is non-null, sending takes the upload
     * path instead of posting text only. A successful post resets it to null.
     */
    Uri photoFile = null;

    /**
     * Remote address returned by the upload. doAdd sends it with the reply, and the handler clears
     * it after the post request is built.
     */
    private String url;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Row count of the last rendered list. It stays -1 until initList runs with non-null rows, and
     * the back handlers return "count" only when it is above zero.
     */
    private int mCount = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_growuplog_detail);

        this.initDialog();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // TAG must include masterid before showLocalData(TAG) runs further down, otherwise the
        // cache lookup would use the bare class name.
        masterid = getIntent().getStringExtra("masterid");
        TAG= TAG+masterid;
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = getIntent();
                // "count" carries the current row count back to the caller, but only after at
                // least one row has been shown. This button reports result code 2, while the
                // hardware back key reports 6.
                if(mCount > 0)
                    intent.putExtra("count", rows.size());
                setResult(2, intent);
                finish();
            }
        });

        init();

        msgText = (EditText) findViewById(R.id.chat_text);
        msgText.addTextChangedListener(textWatcher);
        send = (TextView) findViewById(R.id.chat_send);
        setSendEvent();
        setGuestureEvent(this, R.id.parentframe);	//处理手势消息,返回
        setGuestureEvent(this, R.id.listview);	//处理手势消息,返回
        showLocalData(TAG);

        setPictureEvent();
        options = ImageUtil.initImageOptions(null, 0);
        // The remote fetch is skipped when offline, leaving only what showLocalData put on screen.
        if(checkNetState()){
            fetchData();
        }
    }

    private void initDialog() {
        selectPictureDialog = new SelectPictureDialog(this);
        selectPictureDialog
                .setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {
                    @Override
                    public void selectPhotoCallback() {
                        // A new timestamped file is created even for the gallery path, although
                        // the gallery result uses the URI the picker returns rather than this
                        // file.
                        pictureFile =  new File(Util.getPictureDir() + Util.getNowStr("yyyyMMddHHmmssSSS")
                                + ".jpg");
                        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        openAlbumIntent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(openAlbumIntent,
                                PHOTOZOOM);
                    }

                    @Override
                    public void photographCallback() {
                        // The millisecond timestamp keeps each capture's file name distinct. The
                        // camera writes straight into this file through EXTRA_OUTPUT, so the
                        // result intent need not carry any data.
                        pictureFile =  new File(Util.getPictureDir() + Util.getNowStr("yyyyMMddHHmmssSSS")
                                + ".jpg");
                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(pictureFile));
                        startActivityForResult(intent, PHOTOHRAPH);
                    }
                });

    }

    /**
     * Loads the reply list. Success and failure both hide the progress indicator and end the
     * pull-to-refresh animation through onLoad, so the list never stays stuck refreshing.
     */
    private void fetchData(){
        showProgress(true);

        JSONObject jo = doQuery().getJsonObject();
        LogUtil.d(TAG, jo.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://www.service.example/jsonclient", jo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        showProgress(false);
                        // showData parses the list, caches the raw response and rebuilds the
                        // adapter.
                        showData(response.toString());
                        onLoad();
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                LogUtil.d(TAG, error);
                onLoad();
            }
        });
        getApp().addToRequestQueue(req);
    }

    /**
     * Posts the reply built by doAdd. doAdd runs synchronously here, so the message text and the
     * current url are captured into the JSON before any caller changes them.
     */
    private void saveData(){
        showProgress(true);

        JSONObject jo = doAdd().getJsonObject();
        LogUtil.d(TAG, jo.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://www.service.example/jsonclient", jo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        showProgress(false);
                        // The post response goes through the same parser as a query, so a post
                        // reply that carries a body redraws the list too.
                        showData(response.toString());
                        msgText.setText("");
                        // Clearing the input and photoFile means the next send starts from a
                        // text-only state.
                        photoFile = null;
                        onLoad();
                        // Reloads the list so the new reply appears in the server's version.
                        fetchData();
                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                LogUtil.d(TAG, error);
                onLoad();
            }
        });
        getApp().addToRequestQueue(req);
    }

    private void init(){
        listView = (XListView) findViewById(R.id.listview);
        // This activity handles both refresh and load-more callbacks, but only refresh issues a
        // request.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // The send button is visible only while the input holds at least one character; an empty
        // field hides it entirely.
        public void afterTextChanged(Editable s) {
            if (msgText.getText().toString().length() > 0) {
                send.setVisibility(View.VISIBLE);
            } else {
                send.setVisibility(View.GONE);
            }
        }
    };

    private void setSendEvent(){
        send.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks the network first, so an offline send neither hides the keyboard nor
                // shows progress.
                if(!Util.isNetWorkAvailable(GrowuplogReplyActivity.this)) {
                    Util.toast( R.string.no_connection);
                    return ;
                }
                // Restores the field reference from the layout if it is ever null, before its text
                // is read.
                if (msgText == null) {
                    LogUtil.d("chat", "chat msgText null");
                    msgText = (EditText) findViewById(R.id.chat_text);
                }
                String text = msgText.getText().toString();
                // Blank text stops the send even when a photo is attached, so a photo cannot be
                // posted alone.
                if (Util.isBlank(text))
                    return;
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
                showProgress(true);
                if(photoFile == null) {
                    saveData();
                } else {
                    // The photo path leaves progress on. saveData, reached later through the
                    // upload chain, shows it again and hides it when the post returns.
                    new SendDataTask("2")
                            .execute();
                }
            }
        });
    }

    /**
     * Runs on the SendDataTask worker thread and compresses and uploads photoFile when one is set.
     * The operation type passed in does not affect what it does.
     */
    private void doTask(String opertype) {
        if ( photoFile != null ) {
            sendPicture(photoFile);
        }
    }

    /**
     * Query payload for this entry's replies, keyed by masterid and the app's current cid. The
     * server is expected to return "code" and "body".
     */
    private JsonRequest doQuery(){
        JsonRequest jo = new JsonRequest();
        jo.put("cmd", "104");
        jo.put("action", "1");
        jo.put("cid", getApp().getCid());
        jo.put("tid", "0");
        jo.put("masterid", masterid);
        jo.put("cphotourl", getApp().getMy().getCphotourl());
        return jo;
    }

    /**
     * Post payload. content is read straight from the input field, and url is empty or null unless
     * an upload has just set it.
     */
    private JsonRequest doAdd(){
        JsonRequest jo = new JsonRequest();
        jo.put("cmd", "104");
        jo.put("action", "2");
        jo.put("cid", getApp().getCid());
        jo.put("tid", "0");
        jo.put("masterid", masterid);
        jo.put("content", getEditText( R.id.chat_text));
        jo.put("opername", getApp().getMy().getUserName());
        jo.put("accesstype", "2");
        jo.put("url", url);
        jo.put("oper", "1");
        return jo;
    }
    private class SendDataTask extends AsyncTask<Void, Void, Void> {
        private String opertype;
        public SendDataTask(String opertype) {
            this.opertype = opertype;
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                doTask(opertype);
            } catch(Exception ex) {
                // Any failure during compression or upload start is only logged, so the handler
                // never fires and no reply is posted.
                LogUtil.d("login", "send", ex);
            }
            return null;
        }
    }
    /**
     * Turns the response body into display rows. Each element must have id, content, opername,
     * opertime and accesstype: getString throws on a missing key, and that element is logged and
     * skipped while the rest still load. url is optional. A null array gives an empty list.
     */
    public List<HashMap<String, String>> parseRows(JSONArray ja){
        List<HashMap<String, String>> listvalue = new ArrayList<HashMap<String,String>>();
        if(ja != null) {
            for(int i=0; i<ja.length(); i++) {
                try {
                    JSONObject json =ja.getJSONObject(i);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("id", json.getString("id"));
                    hash.put("content", json.getString("content"));
                    hash.put("opername", json.getString("opername"));
                    hash.put("opertime", json.getString("opertime"));
                    String accesstype = json.getString("accesstype");
                    // An accesstype of "1" becomes the web-origin label. Any other value,
                    // including an empty one, becomes the client-origin label.
                    if("1".equals(accesstype))
                        accesstype = "发自网站";
                    else
                        accesstype = "发自客户端";
                    hash.put("accesstype", accesstype);
                    if(json.has("url")) {
                        hash.put("url", json.getString("url"));
                    }
                    listvalue.add(hash);
                } catch(Exception ex) {
                    LogUtil.d("lemi", "announce", ex);

                }
            }
            if (!listvalue.isEmpty()) {
                // Sorts by plain string comparison of opertime in reverse, so the string that
                // compares larger comes first. Every kept row has opertime, because rows without
                // it were dropped above.
                Collections.sort(listvalue,
                        new Comparator<HashMap<String, String>>() {

                            @Override
                            public int compare(
                                    HashMap<String, String> object1,
                                    HashMap<String, String> object2) {
                                return object2.get("opertime").compareTo(
                                        object1.get("opertime"));
                            }
                        });
            }
        }
        return listvalue;
    }

    /**
     * Rebuilds the adapter on every response instead of updating it in place. An empty list hides
     * the list view, and a non-empty one also hides the empty placeholder.
     */
    private void initList() {
        if(rows != null) {
            mCount = rows.size();
            LogUtil.d("GrowuplogReplyActivity",  ""+mCount);
        }
        BlacknumberListAdapter adapter = new BlacknumberListAdapter(this,
                rows, R.layout.sc_growuplog_detail_item, new String[] {
                "opertime"}, new int[]  {R.id.tv_opertime});
        if(rows == null || rows.isEmpty())
            listView.setVisibility(View.INVISIBLE);
        else {
            listView.setVisibility(View.VISIBLE);
            RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_list_item);
            emptyView.setVisibility(View.GONE);

        }
        listView.setAdapter(adapter);
    }

    /**
     * Handles both query and post responses. Only a code of "0" changes the screen; any other code
     * leaves the current list as it is. The raw response is cached only when the body holds at
     * least one row.
     */
    @Override
    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            if("0".equals(jo.getString("code"))){
                if(jo.has("body") && jo.getJSONArray("body").length()>=1) {
                    JSONArray ja = jo.getJSONArray("body");
                    rows = parseRows(ja);
                    // The cache key here is TAG with the cid added, not the plain TAG used in
                    // onCreate.
                    saveToData(TAG+getApp().getCid(), response);
                } else {
                    rows = parseRows(null);
                }
                initList();
            }
        } catch(Exception ex) {
            LogUtil.d("showData", ex);

        }
    }

    private void setPictureEvent(){
        ImageView picture = (ImageView) findViewById(R.id.iv_camera);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPictureDialog.show();
            }
        });
    }

    /**
     * Runs on a background thread. It compresses the chosen image into a new "C"-prefixed
     * timestamped file, capped at the display's width and height. It then starts the upload with
     * that file's path, so the upload must wait until compressFromUri returns.
     */
    private void sendPicture(Uri uri) {
        File pictureFileForUpdate =  new File(Util.getPictureDir() + "C"+Util.getNowStr("yyyyMMddHHmmssSSS")
                + ".jpg");
        ImageCompress.CompressOptions op = new ImageCompress.CompressOptions();
        op.uri = uri;
        op.destFile = pictureFileForUpdate;
        op.maxWidth = getWindowManager().getDefaultDisplay().getWidth();
        op.maxHeight = getWindowManager().getDefaultDisplay().getHeight();
        ImageCompress imageCompress = new ImageCompress();
        imageCompress.compressFromUri(this, op);
        LogUtil.d("dd", "compress:"+pictureFileForUpdate.getAbsolutePath());
        new UploadFileTask(pictureFileForUpdate.getAbsolutePath()).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        // A result code of 0 matches Activity.RESULT_CANCELED, so a cancelled camera or picker
        // changes nothing.
        if (resultCode == NONE)
            return;
        // The camera path does not need the returned intent, because the image was written to
        // pictureFile. The gallery path needs the intent, since its URI comes from getData.
        if (requestCode == PHOTOHRAPH) {
            photoFile = Uri.fromFile(pictureFile);
            showPicture(photoFile);
        } else if (imageReturnIntent != null) {
            if (requestCode == PHOTOZOOM) {
                photoFile = imageReturnIntent.getData();
                showPicture(photoFile);
            }
        }
    }

    /**
     * Previews the chosen image in the input area; the handler hides it again after posting.
     */
    private void showPicture(Uri path) {
        ImageView iv = (ImageView) findViewById(R.id.iv_picture1);
        iv.setVisibility(View.VISIBLE);
        iv.setImageURI(path);
    }

    /**
     * Opens the image browser at index 0 with the single URL of the tapped row.
     */
    class lvButtonListener implements View.OnClickListener{
        private String pictureurl;
        public lvButtonListener(String pictureurl){
            this.pictureurl = pictureurl;
        }
        @Override
        public void onClick(View v) {
            ArrayList<String> urls2 = new ArrayList<String>();
            urls2.add(pictureurl);
            Util.imageBrower(GrowuplogReplyActivity.this, 0, urls2);
        }
    }

    /**
     * Binds rows with its own view holder instead of SimpleAdapter's default binding, and keeps
     * its own reference to the same row list.
     */
    private final class BlacknumberListAdapter extends SimpleAdapter {
        private LayoutInflater inflater;
        private List<? extends Map<String, ?>> data;
        public BlacknumberListAdapter(Context context, List<?extends Map<String, ?>> data,
                                      int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.data= data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            String opertime;
            String date;
            if(convertView == null) {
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
                // Each time a row view is reused, the image loader's whole memory cache is
                // cleared.
                imageLoader.clearMemoryCache();
            }
            opertime = (String) data.get(position).get("opertime");
            date = Util.strToDate(0, opertime, "yyyy-MM-dd HH:mm");
            holder.opertime.setText( date);
            // The two full-width spaces indent the reply text, and the poster's name is shown in
            // brackets.
            holder.content.setText("　　"+(String) data.get(position).get("content"));
            holder.opername.setText("["+(String) data.get(position).get("opername") +"]　");
            holder.accesstype.setText((String) data.get(position).get("accesstype"));
            if(data.get(position).containsKey("url")) {
                String url = (String) data.get(position).get("url");
                // An image is shown only when url starts with "http:". Any other value, such as an
                // empty string, hides the image view, so a recycled row never keeps a previous
                // row's picture.
                if(url != null && url.startsWith("http:")) {
                    setItemVisible(convertView, R.id.iv_image, true);
                    showImage(convertView, R.id.iv_image, url, options);
                    holder.image.setOnClickListener(new lvButtonListener(url));
                }else
                    setItemVisible(convertView, R.id.iv_image, View.GONE);
            } else
                setItemVisible(convertView, R.id.iv_image, View.GONE);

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
    private class UploadFileTask extends AsyncTask<String, Integer, String> {
        private String path;
        public UploadFileTask(String path ) {
            this.path = path;
        }
        /**
         * Uploads the compressed file for the current cid, using the current child's tid, or "0"
         * when no child is selected. It stores the result in the shared url field before
         * returning. A blank path returns "" without uploading.
         */
        protected String doInBackground(String... strs) {
            if( Util.isBlank(path) ) {
                LogUtil.d("lemi", "path null");
                return "";
            }
            ChildBean temp = getApp().getCurChild();
            String tid = "0";
            if(temp != null)
                tid = temp.getTid();
            url = Util.uploadFile(path, "m", getApp().getCid(), tid);
            return url;
        }

        // 上传结束后通知处理器保存回复
        protected void onPostExecute(String result) {
            // Posts to mListViewHandler whatever the upload returned, so the reply is saved even
            // if url came back empty.
            Message msg = mListViewHandler.obtainMessage();
            msg.what=1;
            msg.obj = path;
            msg.sendToTarget();

        }
    }
    /**
     * Message what=1 marks a finished upload. saveData runs before url is reset, because doAdd has
     * already copied url into the request by the time the reset happens.
     */
    Handler mListViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    saveData();
                    ImageView iv = (ImageView) findViewById(R.id.iv_picture1);
                    iv.setVisibility(View.GONE);
                    url = "";
                    break;
            }
        }
    };

    public void onBackPressed(){
        super.onBackPressed();
        // Stops pending image loads when leaving through the default back handling.
        imageLoader.stop();
    }

    /**
     * The hardware back key is handled on key-up and finishes the activity with result code 6.
     * Other keys go to the default handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent intent = getIntent();
            if(mCount > 0)
                intent.putExtra("count", rows.size());
            setResult(6, intent);
            finish();
            imageLoader.clearMemoryCache();
            ret = true;
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    //listview
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    //listview
    @Override
    public void onRefresh() {
        // Pull-to-refresh simply reruns the full list query.
        fetchData();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page name and event id combine the analytics version key with TAG, so each entry is
        // tracked separately. onPause ends the same page name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion+TAG);
        MobclickAgent.onPause(this);
    }
}
