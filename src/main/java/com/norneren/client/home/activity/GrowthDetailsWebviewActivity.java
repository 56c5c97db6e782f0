/*
 * Shows one growth-center entry's detail page in a WebView and lets the user comment on it, with
 * at most one picture attached, or share it. onCreate reads the intent extras first, because they
 * build the detail and share URLs and pick the share texts before the WebView loads anything. A
 * comment goes through checkCommentRequest. With a picture selected, SendDataTask uploads it off
 * the main thread and myhandler chains the returned URL into sendCommentRequest; without one, the
 * comment is posted directly. The selected picture lives in the shared static
 * Bimp.tempSelectBitmapList, filled by the album screen or the camera result and cleared after a
 * successful comment and in onDestroy.
 */
package com.norneren.client.home.activity;

import android.app.Activity;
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.leme.jf.client.photo.AlbumActivity;
import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.FileUtils;
import cc.leme.jf.client.photo.util.ImageItem;
import cc.leme.jf.client.photo.util.PublicWay;
import cc.leme.jf.client.photo.util.Res;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.SelectPictureDialog;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/****
 *
 * 成长中心的晒心情，晒成果，晒作品，晒萌照点击一条的内容详情h5界面
 *
 */
public class GrowthDetailsWebviewActivity extends LemiActivity implements View.OnClickListener{


    /**
     * Also used as the Volley request tag and, with UmengEventKey.mxVersion in front, as the
     * analytics page name.
     */
    private static final String TAG = GrowthDetailsWebviewActivity.class.getSimpleName();

    private WebView mWebView;
    private ProgressBar pb;
    private TextView show_title_tv;

    /**
     * Id of the entry shown here; it goes into both URLs and into the comment request as masterid.
     */
    private String masterid = "";
    /**
     * Expected to be "0" to "3"; it is sent as t in both URLs and picks the share image and texts.
     * getIntentData overwrites this default with the intent extra.
     */
    private String growthType = "2";

    private TextView chat_send;
    private EditText input_edittext;
    private ImageView iv_camera, iv_picture1, iv_share;

    /**
     * Entry text from the intent, used as the share text; when it is empty, onekeyShare falls back
     * to shareContentStart.
     */
    private String growthContent = "";

    /**
     * Share title and fallback share text, set per growthType in getIntentData; they stay empty
     * when growthType matches no branch.
     */
    private String shareTitleStart = "";
    private String shareContentStart = "";
    private String shareImageUrl = "http://www.growth.example/pres/creative.png";


    /**
     * detailsUrl (s=0) is loaded in the WebView, and shareUrl (s=1) is handed to the share dialog;
     * both are built by getShowDetailsUrl.
     */
    private String detailsUrl = "";
    private String shareUrl = "";


    /**
     * Message codes for myhandler. The two upload codes are sent from the upload thread so that
     * the follow-up work runs on the main thread.
     */
    private static final int UPLOAD_IAMGE_SUCCESS = 0x1001;
    private static final int UPLOAD_IAMGE_FAIL = 0x1002;
    private static final int COMMENT_SUCCESS = 0x1003;
    private static final int COMMENT_FAIL = 0x1004;


    public static final int NONE = 0;
    /**
     * Request code for the camera capture, matched in onActivityResult.
     */
    private static final int TAKE_PICTURE = 1;


    /**
     * Target file for the full-size camera output, set in photographCallback, then read and
     * deleted in onActivityResult.
     */
    private File pictrueFile;
    private static File pictureFile;

    private SelectPictureDialog selectPictureDialog;


    public final int SELECT_LOCATION = 500;
    Uri photoFile = null;


    /**
     * The order matters: getIntentData must run before initWebView, which loads detailsUrl, and
     * initView must run before any callback touches iv_picture1 or input_edittext.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.growth_details_webview);

        Res.init(this);

        getIntentData();

        setBackEvent();
        initWebView();
        initView();
        initDialog();

    }


    /**
     * Shows the send button only while the raw text has at least one character. Whitespace-only
     * text such as "  " still shows it, but checkCommentRequest trims the text and rejects it.
     */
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

            if (input_edittext.getText().toString().length() > 0) {
                chat_send.setVisibility(View.VISIBLE);
            } else {
                chat_send.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Dropping pending handler messages keeps a late upload or comment result from touching views
     * after destroy. Clearing the shared static selection keeps it from leaking into the next
     * screen that uses the album.
     */
    @Override
    protected  void onDestroy() {
        super.onDestroy();
        if (null != myhandler) {
            myhandler.removeCallbacksAndMessages(null);
        }
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
    }


    /**
     * Runs when returning from AlbumActivity, which puts the chosen image into
     * Bimp.tempSelectBitmapList. The preview shows the first item only if its bitmap exists and is
     * not recycled, and is hidden when the list is empty.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (Bimp.tempSelectBitmapList.size() > 0) {
            Bitmap bitmap = Bimp.tempSelectBitmapList.get(0).getBitmap();
            LogUtil.i("bitmap=" + bitmap + ",bitmap=" + (null != bitmap && bitmap.isRecycled()));
            if (null != bitmap && !bitmap.isRecycled()) {
                iv_picture1.setVisibility(View.VISIBLE);
                iv_picture1.setImageBitmap(bitmap);
            }
        } else {
            iv_picture1.setVisibility(View.GONE);
        }
    }


    /**
     * getStringExtra returns null for a missing extra, in which case none of the branches below
     * match and the share image keeps its default. For example, growthType "1" selects good.png
     * and the praise title.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        masterid = intent.getStringExtra("masterid");
        growthType = intent.getStringExtra("growthType");
        growthContent = intent.getStringExtra("growthContent");

        /****
         * s：0-表示H5,1表示分享的页面
         * t:内容类型
         */
        getShowDetailsUrl();
        if ("0".equals(growthType)) {

            shareImageUrl = "http://www.growth.example/pres/home.png";
            shareTitleStart = "写下此刻的心情，留下瞬间的美好##";
            shareContentStart = "小禾日记本";

        } else if ("1".equals(growthType)) {

            shareImageUrl = "http://www.growth.example/pres/good.png";
            shareTitleStart = "为Ta的成果点赞";
            shareContentStart = "每一分辛勤的付出都会得到收获，这是努力与坚持的结果，加油！";
        } else if ("2".equals(growthType)) {

            shareImageUrl = "http://www.growth.example/pres/creative.png";
            shareTitleStart = "Ta的作品越来越棒";
            shareContentStart = "作品是阶段性成长的标志，是思想的写照，每天都有新的进步，一起欣赏吧！";
        } else if ("3".equals(growthType)) {

            shareImageUrl = "http://www.growth.example/pres/photo.png";
            shareTitleStart = "小禾成长相册";
            shareContentStart = "Ta分享的萌萌照，邀请大家查阅和点评~~";
        }
    }





    /**
     * The title extra replaces the layout's title only when it is non-empty.
     */
    private void initView() {

        pb = (ProgressBar) findViewById(R.id.pb_loading);
        show_title_tv = (TextView) findViewById(R.id.show_title_tv);
        String title = getIntent().getStringExtra("title");

        if (!TextUtils.isEmpty(title)) {
            show_title_tv.setText(title);
        }

        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        input_edittext = (EditText) findViewById(R.id.input_edittext);
        chat_send = (TextView) findViewById(R.id.chat_send);
        iv_picture1 = (ImageView) findViewById(R.id.iv_picture1);
        iv_share = (ImageView) findViewById(R.id.iv_share);

        iv_camera.setOnClickListener(this);
        chat_send.setOnClickListener(this);

        input_edittext.addTextChangedListener(textWatcher);
        iv_share.setOnClickListener(this);
    }


    /**
     * The cache is disabled, so the reload after a successful comment fetches the page again and
     * shows the new comment. The loading overlay is shown on every progress callback and hidden
     * once progress reaches 100.
     */
    private void initWebView() {

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setOnClickListener(this);

        WebSettings webseting = mWebView.getSettings();
        webseting.setJavaScriptEnabled(true);
        webseting.setBuiltInZoomControls(false);

        webseting.setSupportZoom(true);
        webseting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.getSettings().setUseWideViewPort(false);

        mWebView.loadUrl(detailsUrl);
        mWebView.setWebViewClient(new ShopWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                findViewById(R.id.shop_loading).setVisibility(View.VISIBLE);
                pb.setProgress(newProgress);
                if (newProgress == 100) {
                    findViewById(R.id.shop_loading).setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Tapping the page hides the soft keyboard left open by the comment input.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.webview:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    if (getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
                break;
            case R.id.iv_share:
                onekeyShare(shareUrl, growthContent);
                break;
            case R.id.iv_camera:
                selectPictureDialog.show();
                break;
            case R.id.chat_send:
                checkCommentRequest();
                break;
            default:
                break;

        }
    }

    /**
     * Back first walks the WebView history; only when there is none does the activity handle it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }


    /**
     * Keeps every link inside this WebView. On a load error, JavaScript replaces the page body
     * with a network-failure message.
     */
    private class ShopWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url); // 使自己应用继续打开URL
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String data = "很抱歉，加载失败，请检测网络连接。";
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
        }
    }


    /**
     * The album path asks AlbumActivity for a single image, and its result is picked up in
     * onRestart. The camera path writes to a timestamped temp file under FileUtils.SDPATH when
     * external storage is mounted; otherwise no output file is given, and the camera returns a
     * thumbnail in the "data" extra.
     */
    private void initDialog() {

        selectPictureDialog = new SelectPictureDialog(this);

        selectPictureDialog.setListenerCallback(new SelectPictureDialog.SelectPictureListenerCallback() {
            @Override
            public void selectPhotoCallback() {
                Intent intent = new Intent(GrowthDetailsWebviewActivity.this, AlbumActivity.class);
                intent.putExtra("selectMax", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            }


            @Override
            public void photographCallback() {

                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    pictrueFile = new File(FileUtils.SDPATH, "temp_" + System.currentTimeMillis() + ".jpg");
                    Uri imageUri = Uri.fromFile(pictrueFile);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                } else {
                    LogUtil.d(TAG, "SD card is not avaiable/writeable right now.");
                }
                startActivityForResult(openCameraIntent, TAKE_PICTURE);
            }
        });
    }

    /**
     * A successful capture replaces any earlier selection: the shared lists are cleared, the image
     * is downscaled and saved. A capture at time t is saved as SDPATH + t + ".jpg", then the temp
     * file is deleted and the new item becomes the only entry and the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.i("intent=" + intent);
        switch (requestCode) {
            case TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    PublicWay.activityList.clear();
                    Bimp.tempSelectBitmapList.clear();
                    Bimp.max = 0;
                    String fileName = String.valueOf(System.currentTimeMillis());
                    ImageItem takePhoto = new ImageItem();
                    Bitmap bm ;
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        bm = FileUtils.getSmallBitmap(pictrueFile.getAbsolutePath());
                    } else {
                        bm = (Bitmap) intent.getExtras().get("data");
                    }
                    FileUtils.saveBitmap(bm, fileName);

                    if (bm.isRecycled()) {
                        bm.recycle();
                    }

                    takePhoto.setImagePath(FileUtils.SDPATH + fileName + ".jpg");
                    if (null != pictrueFile) {
                        FileUtils.deleteTempFile(pictrueFile.getAbsolutePath());
                    }
                    LogUtil.d(TAG, takePhoto.getImagePath());
                    Bimp.tempSelectBitmapList.add(takePhoto);
                    iv_picture1.setVisibility(View.VISIBLE);
                    iv_picture1.setImageBitmap(takePhoto.getBitmap());
                }
                break;
        }
    }


    /**
     * Both URLs carry id, t and cid. For example, masterid "42", growthType "1" and cid "7" give
     * share?id=42&s=0&t=1&cid=7&oper=1 for the page and the same URL with s=1 and no oper for
     * sharing.
     */
    private void getShowDetailsUrl() {
        String cit = ((LemiApp) getApplication()).getCid();
        detailsUrl = "http://www.growth.example/share?id=" + masterid + "&s=0&t=" + growthType + "&cid=" + cit + "&oper=1";
        shareUrl = "http://www.growth.example/share?id=" + masterid + "&s=1&t=" + growthType + "&cid=" + cit;

        LogUtil.i("detailsUrl=" + detailsUrl);

    }


    /**
     * Checks the network and the trimmed input, then hides the keyboard and shows progress.
     * Without a picture the comment is posted at once with an empty url; otherwise the picture is
     * uploaded first, and the post waits for the handler.
     */
    private void checkCommentRequest() {

        if (!Util.isNetWorkAvailable(this)) {
            Util.toast(R.string.no_connection);
            return;
        }

        String input = input_edittext.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            Util.toast("评论内容不能为空!");
            return;
        }

        hideSoftInputView();
        showProgress(true);

        if (Bimp.tempSelectBitmapList.size() <= 0) {
            sendCommentRequest("");
        } else {
            new SendDataTask("2").execute();
        }

    }


    /**
     * Runs on the AsyncTask thread because Util.uploadFile blocks. The current child's tid is
     * used, or "0" when there is none, and an empty result URL is treated as a failure.
     */
    private void sendPicture(String path) {
        ChildBean temp = getApp().getCurChild();
        String tid = "0";
        if (temp != null) {
            tid = temp.getTid();
        }

        String reusltUrl= Util.uploadFile(path, "m", getApp().getCid(), tid);

        if(!TextUtils.isEmpty(reusltUrl)){
            myhandler.sendMessage(myhandler.obtainMessage(UPLOAD_IAMGE_SUCCESS, reusltUrl));
        } else {
            myhandler.sendEmptyMessage(UPLOAD_IAMGE_FAIL);
        }
    }


    /**
     * Uploads only the first selected image. An exception is logged and sends no handler message.
     */
    private class SendDataTask extends AsyncTask<Void, Void, Void> {
        private String opertype = "";

        public SendDataTask(String opertype) {
            this.opertype = opertype;
        }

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


    /**
     * Runs on the main thread. A successful upload continues into the comment post with the
     * uploaded URL, and a failed upload only hides the progress.
     */
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_IAMGE_SUCCESS:
                    sendCommentRequest((String)msg.obj);
                    break;
                case UPLOAD_IAMGE_FAIL:
                    showProgress(false);
                    break;
                case COMMENT_SUCCESS:
                    commentSuccessByHandler();
                    break;

                default:
                    break;
            }
        }
    };



    /**
     * Resets the input, the preview and the shared selection so the next comment starts empty,
     * then reloads the page so the new comment appears.
     */
    private void commentSuccessByHandler() {

        input_edittext.setText("");
        photoFile = null;
        iv_picture1.setVisibility(View.GONE);

        mWebView.reload();
        PublicWay.activityList.clear();
        Bimp.tempSelectBitmapList.clear();
        Bimp.max = 0;
    }


    /**
     * The text is read again here, so it is whatever the input holds when the upload finishes. A
     * code of "0" signals success; any other code or a network error shows a toast, and a
     * malformed response is only logged.
     */
    private void sendCommentRequest(String url) {
        final String content = input_edittext.getText().toString().trim();

        JSONObject json = getCommentRequestInfo(content, url).getJsonObject();
        LogUtil.d(TAG, json.toString());

        MyRequest.requestPost("http://www.growth.example/jsonclient", json, TAG, new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                showProgress(false);

                LogUtil.d(TAG, result.toString());

                try {

                    String code = result.getString("code");

                    if ("0".equals(code)) {
                        myhandler.sendEmptyMessage(COMMENT_SUCCESS);
                    } else {
                        Util.toast("评论发布失败");
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast("评论发布失败");
                showProgress(false);
            }
        });

    }




    /**
     * Builds the fixed cmd 104 / action 2 body. tid is always "0" here, and url is empty when no
     * picture is attached.
     */
    private JsonRequest getCommentRequestInfo(String content, String url) {
        LemiApp app = (LemiApp) getApplication();
        JsonRequest req = new JsonRequest();
        req.put("cmd", "104");
        req.put("action", "2");

        req.put("cid", app.getCid());
        req.put("tid", "0");
        req.put("masterid", masterid);
        req.put("opername", app.getMy().getUserName());
        req.put("content", content);
        req.put("accesstype", "2");
        req.put("oper", "1");
        req.put("url", url);

        return req;
    }



    /**
     * Falls back to shareContentStart when content is empty, and uses the title chosen by
     * growthType. The share URL serves as the title link, the content link and the site link. The
     * callback only logs the outcome of each platform.
     */
    private void onekeyShare(String shareurl, String content) {

        if (TextUtils.isEmpty(content)) {
            content = shareContentStart;
        }

        String title = shareTitleStart;

        LogUtil.i("content=" + content);
        LogUtil.i("title=" + title);
        OnekeyShare oks = new OnekeyShare();
        //标题
        oks.setTitle(title);
        //分享内容
        oks.setText(content);
        //分享网络图片
        oks.setImageUrl(shareImageUrl);
        //点击分享内容跳转到且用的页面地址
        oks.setTitleUrl(shareurl);
        oks.setUrl(shareurl);
        oks.setSite(getResources().getString(R.string.app_name));
        oks.setSiteUrl(shareurl);

        oks.setSilent(true);
        oks.setShareFromQQAuthSupport(false);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d(TAG, "onError " + i + ":" + platform.toString() + "--" + throwable.toString());
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                Log.d(TAG, "onComplete " + i + ":" + platform.toString() + "--" + stringObjectHashMap.toString());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d(TAG, "onCancel " + i + ":" + platform.toString());
            }
        });

        oks.show(this);

    }


    /**
     * The page name is mxVersion + TAG, paired with onPageEnd in onPause so the time on this
     * screen is counted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
