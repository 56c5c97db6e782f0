/*
 * Shows one class-style post with its paged replies, and lets the user like the post and send a
 * reply with an optional picture. On creation the post bean comes from the launching intent and
 * fills a list header, and replies are fetched by page through a POST request whose JSON the
 * adapter parses. A reply with a picture runs through a chain: SendDataTask calls doTask, then
 * sendPicture starts UploadFileTask, its handler message leads to saveData, and doResult resets
 * the input and reloads. Picked pictures sit in the shared Bimp.tempSelectBitmapList, which the
 * camera result, onRestart, sending and onDestroy all read or clear. Leaving by back returns the
 * bean with its updated reply count.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.base.LemePLVBaseActivity;
import cc.leme.jf.client.photo.AlbumActivity;
import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.FileUtils;
import cc.leme.jf.client.photo.util.ImageItem;
import cc.leme.jf.client.photo.util.PublicWay;
import cc.leme.jf.client.photo.util.Res;
import cc.leme.jf.client.ui.ImagePagerActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.SelectPictureDialog;
import com.norneren.client.home.adapter.ClassStyleDetailAdapter;
import com.norneren.client.home.bean.ClassStyleBean;
import com.norneren.client.home.bean.ClassStyleReplyBean;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassStyleDetailActivity2 extends LemePLVBaseActivity {


    //图片
    /*图片参数start*/
    private static final int TAKE_PICTURE = 1;//拍照上传照片结果回调值
    public static final String IMAGE_UNSPECIFIED = "image/jpg";
    /**
     * Temporary file the camera writes its full-size image to; onActivityResult reads it and then
     * deletes it.
     */
    private File pictrueFile;
    //加载图片
    private ImageView show_photo_imageview;

    private Uri photoFile = null;
    /*图片参数over*/
    private String url;
    //输入信息
    private EditText msgText;
    //发送信息
    private TextView chat_send;


    //按钮item头部
    private View detailHeader;


    private String TAG = ClassStyleDetailActivity2.class.getSimpleName();
    //回复留言
    private LinearLayout show_head_reply_linear;
    /**
     * Name and content of the reply being answered; both stay empty for a top-level comment and go
     * out in doAdd as replyname and replycontent.
     */
    private String replyName = "";
    private String replycontent = "";

    private String replyStatus = "1";//1：留言 2：评论

    private ImageView back;
    private ImageView share;
    private ImageView praises_im;

    private InputMethodManager imm;

    private LinearLayout praise_linear;

    /**
     * Page of replies to request, starting at 1; pull-down resets it to 1 and pull-up raises it by
     * one.
     */
    private int PageNum = 1;

    //选择图片
    private RelativeLayout show_image_linear;
    //地址加评论
    private LinearLayout localtion_linear;
    //评论数量
    private TextView comment_count_tv;
    //进入数据
    private ClassStyleBean mClassStyleBean;

    private TextView label_tv;

    private TextView praisecount_tv;

    private TextView report_tv;

    private TextView show_publish_name_tv;

    private TextView show_publish_time_tv;

    private TextView content_tv;


    private ImageView iv_camera;

    private SelectPictureDialog selectPictureDialog;

    private ImageView user_photo_iv;

    private ArrayList<String> imageList = new ArrayList<>();

    private ImageView iv_picture1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Res.init runs before the dialog and views are built, since the photo picking code
        // depends on it; the first page of replies is requested only after initActivity has set up
        // the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_diary_detail);
        //初始化参数
        Res.init(this);
        initDialog();
        initActivity();
        reqeustNetworkData();
    }

    private void initDialog() {
        // The dialog offers two sources: the album screen, limited to one picture, or the camera,
        // whose result comes back through onActivityResult.
        selectPictureDialog = new SelectPictureDialog(this);
        selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {

            @Override
            public void selectPhotoCallback() {
                Intent intent = new Intent(ClassStyleDetailActivity2.this, AlbumActivity.class);
                intent.putExtra("selectMax", 1);  //最多可选图片数量
                startActivity(intent);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }

            @Override
            public void photographCallback() {
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With external storage mounted the camera is told to write a full-size file under
                // a timestamped name; otherwise no output is set and the camera returns only a
                // small bitmap in the "data" extra.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    pictrueFile = new File(FileUtils.SDPATH,
                            "temp_"+System.currentTimeMillis() + ".jpg");
                    Uri imageUri = Uri.fromFile(pictrueFile);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            imageUri);
                } else {
                    LogUtil.d(TAG, "SD card is not avaiable/writeable right now.");
                }
                startActivityForResult(openCameraIntent,
                        TAKE_PICTURE);
            }

        });
    }

    @Override
    protected void initData() {
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);


        if (getIntent().hasExtra("ClassStyleBean")) {
            mClassStyleBean = (ClassStyleBean) getIntent().getParcelableExtra("ClassStyleBean");
        }

        //头部
        detailHeader = LayoutInflater.from(this).inflate(R.layout.growth_diary_detail_header, null);
        localtion_linear = (LinearLayout) detailHeader.findViewById(R.id.localtion_linear);
        show_image_linear = (RelativeLayout) detailHeader
                .findViewById(R.id.show_image_linear);
        user_photo_iv = (ImageView) detailHeader.findViewById(R.id.user_photo_iv);
        show_publish_name_tv = (TextView) detailHeader.findViewById(R.id.show_publish_name_tv);
        label_tv = (TextView) detailHeader.findViewById(R.id.label_tv);
        show_publish_time_tv = (TextView) detailHeader.findViewById(R.id.show_publish_time_tv);
        content_tv = (TextView) detailHeader.findViewById(R.id.content_tv);
        show_photo_imageview = (ImageView) detailHeader.findViewById(R.id.show_photo_imageview);
        //评论数量
        comment_count_tv = (TextView) detailHeader.findViewById(R.id.comment_count_tv);

        praisecount_tv = (TextView) detailHeader.findViewById(R.id.praisecount_tv);

        praises_im = (ImageView) detailHeader.findViewById(R.id.praises_im);

        praise_linear = (LinearLayout) detailHeader.findViewById(R.id.praise_linear);

        report_tv = (TextView) detailHeader.findViewById(R.id.report_tv);

        show_head_reply_linear = (LinearLayout) detailHeader
                .findViewById(R.id.show_head_reply_linear);

        int screenHight = Util.screenHight;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) show_photo_imageview
                .getLayoutParams();
        // The post picture is one third of the screen height, e.g. 640 px on a 1920 px screen.
        lp.height = screenHight / 3;


        //不需要看隐藏
        localtion_linear.setVisibility(View.INVISIBLE);
        label_tv.setVisibility(View.INVISIBLE);
        report_tv.setVisibility(View.INVISIBLE);


    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        share = (ImageView) findViewById(R.id.iv_share);
        share.setVisibility(View.INVISIBLE);
        loadingView = findViewById(R.id.ly_loading);
        emptyView = findViewById(R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        commonAdapter = new ClassStyleDetailAdapter(this, null, R.layout.growth_diary_detail_listview_item);
        refreshListView.setAdapter(commonAdapter);
        msgText = (EditText) findViewById(R.id.input_edittext);
        iv_picture1 = (ImageView) findViewById(R.id.iv_picture1);
        chat_send = (TextView) findViewById(R.id.chat_send);
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        refreshListView.getRefreshableView().addHeaderView(detailHeader, null, true);
        setIntentDataToView();
    }

    //输进数据显示到控件上面
    private void setIntentDataToView() {
        // The picture area appears only when the URL is non-empty and starts with "http:"; any
        // other value, null or empty hides it, and only the first entry from setImage is
        // displayed.
        if (mClassStyleBean != null) {
            if (mClassStyleBean.getUrl() != null) {
                if (TextUtils.isEmpty(mClassStyleBean.getUrl())) {
                    show_image_linear.setVisibility(View.GONE);
                } else {
                    if (mClassStyleBean.getUrl().startsWith("http:")) {
                        show_image_linear.setVisibility(View.VISIBLE);
                        show_photo_imageview.setOnClickListener(this);
                        if (setImage(mClassStyleBean) != null) {
                            ImageLoader.getInstance().displayImage(setImage(mClassStyleBean).get(0), show_photo_imageview,
                                    Util.getListviewDisplayImageOptions());
                        }
                    } else {
                        show_image_linear.setVisibility(View.GONE);
                    }
                }
            } else {
                show_image_linear.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(mClassStyleBean.getPhotourl(), user_photo_iv, ImageUtil
                    .initImageOptions(new RoundedBitmapDisplayer(5), R.drawable.my_default_photo2));
            //发布老师的名字
            show_publish_name_tv.setText(mClassStyleBean.getName());
            show_publish_time_tv.setText(Util.strToDate(0, mClassStyleBean.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
            if (TextUtils.isEmpty(mClassStyleBean.getPhotoname())) {
                content_tv.setVisibility(View.GONE);
            } else {
                content_tv.setVisibility(View.VISIBLE);
                content_tv.setText(mClassStyleBean.getPhotoname());
            }

            // A count of "0" shows the placeholder label text in place of the number, for both
            // likes and replies.
            String praisecount = "0".equals(mClassStyleBean.getPraisecount()) ? "赞" : mClassStyleBean.getPraisecount();
            String replyTotal = "0".equals(mClassStyleBean.getReplytotal()) ? "评论" : mClassStyleBean.getReplytotal();
            comment_count_tv.setText(replyTotal);

            praisecount_tv.setText(praisecount);
            // Praise state "0" draws the plain icon and "1" draws the highlighted one in red; any
            // other value leaves the layout's defaults.
            if ("0".equals(mClassStyleBean.getPraisestate())) {//未赞
                praises_im.setImageResource(R.drawable.img_praise);
                praisecount_tv.setTextColor(getResources().getColor(R.color.listview_content_text_color));
            } else if ("1".equals(mClassStyleBean.getPraisestate())) {//已赞
                praises_im.setImageResource(R.drawable.img_praise_h);
                praisecount_tv.setTextColor(getResources().getColor(R.color.red_light));
            }
        }
    }

    @Override
    protected void setListenerToView() {
        praise_linear.setOnClickListener(this);
        show_head_reply_linear.setOnClickListener(this);
        show_photo_imageview.setOnClickListener(this);
        back.setOnClickListener(this);
        chat_send.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        msgText.addTextChangedListener(textWatcher);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // 更新显示的lable
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                PageNum = 1;

                reqeustNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // reqeustNetworkData clears loadFinish before each request, so pull-up advances
                // PageNum only once loadFinish has been set again; otherwise it just sends message
                // 4098 to the base handler.
                if (loadFinish) {
                    PageNum = PageNum + 1;
                    reqeustNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(4098);
                }
            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                LogUtil.i("position=" + position);
                // Subtracting 2 skips the two rows ahead of the first reply, so position 2 maps to
                // reply index 0 and clicks on the header rows at 0 or 1 are ignored.
                position = position - 2;
                if (position >= 0) {
                    List<ClassStyleReplyBean> list = commonAdapter.getDatas();
                    ClassStyleReplyBean replyBean = list.get(position);
                    replyName = replyBean.getOpername();
                    replycontent = replyBean.getContent();
                    msgText.setHint("回复" + replyName);
                    // Clicking a reply switches the input to answering that reply: it stores the
                    // replier's name and text for doAdd, shows the name in the hint, and forces
                    // the keyboard open.
                    replyStatus = "2";
                    msgText.requestFocus();
                    imm.showSoftInput(msgText, InputMethodManager.SHOW_FORCED);
                }
            }
        });
    }

    @Override
    protected void reqeustNetworkData() {
        // Reset before every request, which blocks pull-up paging until the result has been
        // handled.
        loadFinish = false;
        JSONObject jsonObject = doQuery().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost("http://www.server.example/jsonclient", jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((ClassStyleDetailAdapter) commonAdapter).handleHttpResult(response, PageNum, ClassStyleReplyBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast("网络连接异常");
                httpHandler.sendEmptyMessage(4097);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picture selection lives in shared static state, so it is cleared here to keep it
        // from carrying over into the next screen.
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The send button appears as soon as there is any text, even spaces; blank text is
            // still rejected on click.
            if (msgText.getText().toString().length() > 0) {
                chat_send.setVisibility(View.VISIBLE);
            } else {
                chat_send.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Created with the no-argument Handler while the activity is built, so it runs on the main
     * thread; UploadFileTask uses it to touch views: 2 shows upload progress and 1 handles the
     * result.
     */
    Handler mListViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Util.hideProgress();
                    // An empty url means doInBackground got no address back, or was skipped for a
                    // blank path after the click handler reset url to "".
                    if (TextUtils.isEmpty(url)) {
                        Util.toast("图片上传失败！");

                    } else {
                        Util.toast("图片上传成功！");
                        photoFile = null;
                        // A successful upload goes straight on to post the reply with the picture
                        // address, and the preview is hidden.
                        saveData(url);

                        ImageView iv = (ImageView) findViewById(R.id.iv_picture1);
                        iv.setVisibility(View.GONE);

                    }
                    break;
                case 2:
                    //上传图片
                    Util.showProgress(ClassStyleDetailActivity2.this, "正在上传图片...", false);
                    break;

            }
        }
    };

    private void doTask() {
        // Only the first selected picture is uploaded; the list must not be empty, which the send
        // click checks before starting SendDataTask.
        String path = Bimp.tempSelectBitmapList.get(0).getImagePath();
        sendPicture(path);
    }

    /**
     * Builds the reply-list query: cmd 113 with action 8 for this post's id, the class id, the
     * current child's tid or "0" when there is none, and the page, e.g. PageNum 3 becomes currpage
     * "3".
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "113");
        if (mClassStyleBean != null) {
            req.put("action", "8");
        }
        req.put("cid", getApp().getCid());
        req.put("tid", getApp().getCurChild() != null && getApp().getCurChild().getTid() != null ? getApp().getCurChild().getTid() : "0");
        if (mClassStyleBean != null) {
            req.put("masterid", mClassStyleBean.getId());
        }
        req.put("currpage", PageNum + "");
        return req;
    }

    /**
     * Builds the reply post: action 7 with the trimmed input text, the user name, and the picture
     * address, which is "" for a text-only reply; replyname and replycontent are empty unless a
     * reply is being answered.
     */
    private JsonRequest doAdd(String url) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "113");
        if (mClassStyleBean != null) {
            req.put("action", "7");
        }
        req.put("cid", getApp().getCid());
        req.put("tid", getApp().getCurChild() != null && getApp().getCurChild().getTid() != null ? getApp().getCurChild().getTid() : "0");
        if (mClassStyleBean != null) {
            req.put("masterid", mClassStyleBean.getId());
        }
        req.put("content", msgText.getText().toString().trim());
        req.put("opername", getApp().getMy().getUserName());
        req.put("oper", "1");
        req.put("url", url);
        req.put("replyname", replyName);
        req.put("replycontent", replycontent);
        return req;
    }

    /**
     * Clicking the header reply area returns to commenting on the post itself: it drops any picked
     * picture and reply target, restores the hint, and opens the keyboard.
     */
    private void replryToDairyClearInfo() {
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
        replyName = "";
        replycontent = "";
        msgText.setHint("请输入内容");
        replyStatus = "1";
        msgText.requestFocus();
        this.keyboardOpen(msgText);
    }

    //上传图片
    private void sendPicture(String path) {
        UploadFileTask task = new UploadFileTask(path);
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String fileName = null;
        Bitmap bm = null;
        ImageItem takePhoto = null;
        switch (requestCode) {
            case TAKE_PICTURE:
                // RESULT_OK is -1; a cancelled capture changes nothing.
                if (resultCode == RESULT_OK) {// -1
                    // A new photo replaces any earlier selection, since only one picture is sent
                    // per reply.
                    PublicWay.activityList.clear();
                    Bimp.tempSelectBitmapList.clear();
                    Bimp.max = 0;
                    fileName = String.valueOf(System.currentTimeMillis());
                    takePhoto = new ImageItem();
                    if (Environment.MEDIA_MOUNTED.equals(Environment
                            .getExternalStorageState())) {
                        // Reads the full-size file written through EXTRA_OUTPUT when storage is
                        // mounted, or else the thumbnail bitmap the camera returned in the intent
                        // extras.
                        bm = FileUtils.getSmallBitmap(this.pictrueFile.getAbsolutePath());
                    } else {
                        bm = (Bitmap) data.getExtras().get("data");
                    }
                    // The bitmap is saved again under a timestamp name in FileUtils.SDPATH, and
                    // that path is what gets uploaded later, so the temp capture file can be
                    // deleted.
                    FileUtils.saveBitmap(bm, fileName);
                    if (bm.isRecycled()) {
                        bm.recycle();
                    }
                    takePhoto.setImagePath(FileUtils.SDPATH + fileName + ".jpg");
                    if (this.pictrueFile != null) {
                        FileUtils.deleteTempFile(this.pictrueFile.getAbsolutePath());
                    }
                    LogUtil.d(TAG, takePhoto.getImagePath());
                    Bimp.tempSelectBitmapList.add(takePhoto);

                    // Shows the captured picture in the preview beside the input.
                    ImageView iv = (ImageView) findViewById(R.id.iv_picture1);
                    iv.setVisibility(View.VISIBLE);
                    iv.setImageBitmap(takePhoto.getBitmap());

                }
                break;

            default:
                break;
        }

    }

    /**
     * Uploads one picture file off the main thread; onPreExecute and onPostExecute post messages 2
     * and 1 to mListViewHandler.
     */
    private class UploadFileTask extends AsyncTask<String, Integer, String> {

        private String path;

        public UploadFileTask(String path) {
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Message msg = mListViewHandler.obtainMessage();
            msg.what = 2;
            msg.sendToTarget();
        }

        @Override
        protected String doInBackground(String... strs) {
            // A blank path returns "" and leaves url untouched, so the handler reports a failed
            // upload.
            if (Util.isBlank(path)) {
                LogUtil.d("lemi", "path null");
                return "";
            }
            ChildBean temp = getApp().getCurChild();
            String tid = "0";
            if (temp != null) {
                tid = temp.getTid();
            }
            // Stores the upload's returned address in the activity's url field; the handler reads
            // it from there, not from the task's result.
            url = Util.uploadFile(path, "m", getApp().getCid(), tid);
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            Message msg = mListViewHandler.obtainMessage();
            msg.what = 1;
            msg.obj = path;
            msg.sendToTarget();
        }

    }

    // 保存数据到后台
    private void saveData(String url) {

        // Shows a blocking progress dialog until the POST finishes; both callbacks hide it.
        Util.showProgress(this, "正在发送请求...", false);
        JSONObject request = doAdd(url).getJsonObject();

        LogUtil.d(TAG, request.toString());

        MyRequest.requestPost("http://www.server.example/jsonclient", request, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                Util.hideProgress();
                doResult(response);
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
                Util.toast("回复失败！");
            }
        });
    }

    /**
     * Clears the input, picked picture and reply target before checking the response, so a
     * rejected reply also empties the box; only code "0" reloads the replies, using the current
     * PageNum.
     */
    private void doResult(JSONObject response) {
        msgText.setText("");
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
        photoFile = null;
        replyName = "";
        replycontent = "";
        replyStatus = "1";
        msgText.setHint("请输入内容");
        try {
            msgText.setText("");
            boolean isStatus = response.getString("code").equals("0") ? true : false;
            if (isStatus) {
                reqeustNetworkData();
            } else {
                Util.toast("回复失败！");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back from the album screen, which was started without a result;
        // the shared selection shows whether a picture was chosen, and a missing or recycled
        // bitmap leaves the preview unchanged.
        if (Bimp.tempSelectBitmapList.size() > 0) {
            Bitmap bitmap = Bimp.tempSelectBitmapList.get(0).getBitmap();
            LogUtil.i("bitmap=" + bitmap + ",bitmap=" + (bitmap != null && bitmap.isRecycled()));
            if (bitmap != null && !bitmap.isRecycled()) {
                ImageView iv = (ImageView) findViewById(R.id.iv_picture1);
                iv.setVisibility(View.VISIBLE);
                iv.setImageBitmap(bitmap);
            }
        } else {
            // No selection: hide any leftover preview.
            ImageView iv = (ImageView) findViewById(R.id.iv_picture1);
            iv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                setDataToResult();
                break;
            case R.id.praise_linear:
                praiseActionClick();
                break;
            case R.id.show_photo_imageview:
                //图片
                if (mClassStyleBean != null && setImage(mClassStyleBean) != null) {
                    Intent intent = new Intent(this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", setImage(mClassStyleBean));
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                }
                break;
            case R.id.show_head_reply_linear:
                replryToDairyClearInfo();
                break;
            //增加的图片
            case R.id.iv_camera:
                selectPictureDialog.show();
                break;
            case R.id.chat_send:
                // Checks run in order: network first, then blank text, so a picture alone cannot
                // be sent without some text.
                if (!Util.isNetWorkAvailable(this)) {
                    Util.toast(R.string.no_connection);
                    return;
                }
                String text = msgText.getText().toString();
                if (Util.isBlank(text)) {
                    Util.toast("评论内容不能为空!");
                    return;
                }

                // Clearing url here makes a failed upload show as an empty address, and gives a
                // text-only reply an empty picture field.
                url = "";

                //隐藏键盘
                imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
                // With a picked picture the upload runs first and the reply is posted after it;
                // otherwise the text goes out at once.
                if (Bimp.tempSelectBitmapList.size() > 0) {
                    // 发表图片
                    new SendDataTask().execute();
                } else {
                    // 发表纯文字
                    saveData(url);
                }


                break;
        }

    }

    /**
     * 过滤图片为空的图片
     */
    private ArrayList<String> setImage(ClassStyleBean item) {
        String imagePaths = item.getUrl();
        ArrayList<String> imagePathsList = null;
        if ((imagePaths != null) && (imagePaths.length() > 5)) {
            imagePathsList = new ArrayList<String>();
            String[] imagePathArray = imagePaths.split(";");
            for (String string : imagePathArray) {
                if (!string.equals("null")) {
                    imagePathsList.add(string);
                }
            }
        }
        return imagePathsList;
    }

    //点赞
    private void praiseActionClick() {
        // Only praise state "0" sends a request; "1" shows a toast and any other state does
        // nothing.
        if (mClassStyleBean != null) {
            if ("0".equals(mClassStyleBean.getPraisestate())) {//未赞
                sumbitPraiseQue();
            } else if ("1".equals(mClassStyleBean.getPraisestate())) {//已赞
                Util.toast("你已经顶过了！");
            }
        }
    }

    private void sumbitPraiseQue() {
        Util.showProgress(this, "正在请求服务器...", false);
        JSONObject jsonObject = getPraiseParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost("http://www.server.example/jsonclient", jsonObject, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    // Any code other than "0" is shown as already liked; a response with no code
                    // lands in the catch and shows a failure toast.
                    if (response.getString("code").equals("0")) {
                        pariseSuccess();
                    } else {
                        Util.toast("你已经顶过了！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast("点赞失败");
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast("网络连接异常");
            }
        });
    }

    /**
     * Like request: cmd 113, action 31, with the post id, type "1" and oper "1".
     */
    private JsonRequest getPraiseParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "113");
        req.put("action", "31");
        req.put("cid", getApp().getCid());
        req.put("tid", getApp().getCurChild() != null && getApp().getCurChild().getTid() != null ? getApp().getCurChild().getTid() : "0");
        if (mClassStyleBean != null) {
            req.put("id", mClassStyleBean.getId());
        }
        req.put("type", "1");
        req.put("oper", "1");
        return req;
    }

    private void pariseSuccess() {
        //顶加1
        if (mClassStyleBean != null) {
            // Adds one to the stored count and writes it back with state "1", e.g. "4" becomes 5,
            // so a second tap is caught locally without a request.
            int count = Integer.parseInt(mClassStyleBean.getPraisecount());
            praisecount_tv.setText(String.valueOf(++count));
            mClassStyleBean.setPraisecount(String.valueOf(count));
            mClassStyleBean.setPraisestate("1");
        }
        praises_im.setImageResource(R.drawable.img_praise_h);
        praisecount_tv.setTextColor(getResources().getColor(R.color.red_light));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not a key repeat, sends the result and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setDataToResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the launching intent as the result with code 2, putting the bean back with the
     * adapter's current reply total, so the caller can refresh that post.
     */
    private void setDataToResult() {
        Intent intent = getIntent();
        if (mClassStyleBean != null) {
            mClassStyleBean.setReplytotal(((ClassStyleDetailAdapter) commonAdapter).getReplyTotalCount());
            intent.putExtra("ClassStyleBean", mClassStyleBean);
        }
        setResult(2, intent);
        finish();
        overridePendingTransition(R.anim.enter_lefttoright,
                R.anim.exit_lefttoright);
    }

    /**
     * Runs doTask off the main thread; any exception from it, such as an empty selection, is only
     * logged.
     */
    private class SendDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                doTask();
            } catch (Exception ex) {
                LogUtil.d("login", "send", ex);
            }
            return null;
        }
    }
}
