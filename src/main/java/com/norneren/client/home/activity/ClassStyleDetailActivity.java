/*
 * Shows one class-style photo passed in through the launching Intent, with its caption, time and
 * praise count, and lets the user praise or delete it through the server. onCreate binds views,
 * builds the delete dialog, wires clicks, then reads the ClassStyleBean extra and starts the image
 * load; initData must come after initView because it uses those views and the attacher. Praise and
 * delete each post a JsonRequest with cmd 113 through MyRequest and act on the reply's code field.
 * The shared bean and the flag field carry an updated praise count back to the caller through
 * back(), while a successful delete returns result 3 instead.
 */
package com.norneren.client.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.DeleteDialog;
import com.norneren.client.home.bean.ClassStyleBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ClassStyleDetailActivity extends LemiActivity implements View.OnClickListener {
    private String TAG = ClassStyleDetailActivity.class.getSimpleName();
    private View mPraise, mDelete, mBottomContent;
    private ImageView mClassStyleBg, mPraiseIcon, mBack;
    private TextView mPraiseTxt, mTimeTxt, mContent, mTitle;
    private ClassStyleBean bean;
    private ProgressBar progressBar;
    private DisplayImageOptions options;
    /**
     * Adds zoom and tap handling to mClassStyleBg; it is refreshed once the image finishes
     * loading.
     */
    private PhotoViewAttacher mAttacher;

    private DeleteDialog deleteDialog;
    /**
     * Becomes true only after a successful praise reply; back() checks it to decide whether to
     * return the new count to the caller.
     */
    private boolean flag = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_style_detail);
        initView();
        initDialog();
        initClick();
        initData();
    }

    private void initDialog() {
        deleteDialog = new DeleteDialog(this);
        // The which argument is ignored, so any delete confirmation from the dialog sends the
        // delete request.
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int which) {
                doDelete();

            }
        });
    }

    private void initData() {
        // Every later step here, and both server requests, read fields of this bean.
        bean = (ClassStyleBean) getIntent().getParcelableExtra("ClassStyleBean");
        options = ImageUtil.initImageOptions(null, R.drawable.img_loading_bg);
        loadingPhoto();
        // Praise state "1" marks a photo the user has already praised, shown with the highlighted
        // icon and red text; onClick uses the same check to block a second praise.
        if (bean.getPraisestate().equals("1")) {
            mPraiseIcon.setImageResource(R.drawable.img_praise_h);
            mPraiseTxt.setTextColor(getResources().getColor(R.color.red_light));
        }
        // An extra named flag equal to "1" hides the delete button, so that entry point cannot
        // delete the photo.
        if(getIntent().getStringExtra("flag").equals("1")){
            mDelete.setVisibility(View.GONE);
        }
        // The bean's operation time is formatted with the yyyy-MM-dd HH:mm:ss pattern for display.
        mTimeTxt.setText(Util.strToDate(0, bean.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
        mContent.setText(bean.getPhotoname());

        // Only a count of exactly "0" is replaced by the text label; any other string, such as
        // "12", is shown as is.
        mPraiseTxt.setText("0".equals(bean.getPraisecount()) ? "赞" : bean.getPraisecount());

    }

    private void loadingPhoto() {
        // The spinner is shown when loading starts and hidden on both failure and completion, so
        // it tracks this single load.
        ImageLoader.getInstance()
                .displayImage(bean.getPhotourl(), mClassStyleBg, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        String message = null;
                        // Each failure type maps to its own user message, which is toasted before
                        // the spinner is hidden.
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "下载错误";
                                break;
                            case DECODING_ERROR:
                                message = "图片无法显示";
                                break;
                            case NETWORK_DENIED:
                                message = "网络有问题，无法下载";
                                break;
                            case OUT_OF_MEMORY:
                                message = "图片太大无法显示";
                                break;
                            case UNKNOWN:
                                message = "未知的错误";
                                break;
                        }
                        Util.toast(message);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                        // Refreshing the attacher after the bitmap arrives makes the zoom bounds
                        // match the loaded image rather than the loading placeholder from options.
                        mAttacher.update();
                    }
                });
    }

    private void initClick() {
        mPraise.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("详情");
        mClassStyleBg = (ImageView) findViewById(R.id.iv_class_style);
        mPraiseIcon = (ImageView) findViewById(R.id.praise_iv);
        mPraise = findViewById(R.id.praise_linear);
        mDelete = findViewById(R.id.delete_linear);
        mBottomContent = findViewById(R.id.ly_content);
        mPraiseTxt = (TextView) findViewById(R.id.show_praise_tv);
        mTimeTxt = (TextView) findViewById(R.id.show_time_tv);
        mContent = (TextView) findViewById(R.id.tv_class_content);
        mBack = (ImageView) findViewById(R.id.back);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        // Wrapping the ImageView gives it pinch zoom and photo-tap events.
        mAttacher = new PhotoViewAttacher(mClassStyleBg);
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                // Each tap toggles the bottom caption bar: visibility is set first, then a
                // one-second alpha fade plays, so after a fade-out the bar stays hidden while
                // INVISIBLE keeps its layout space.
                if (mBottomContent.getVisibility() == View.VISIBLE) {
                    mBottomContent.setVisibility(View.INVISIBLE);
                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(1000);
                    mBottomContent.startAnimation(anim);
                } else {
                    mBottomContent.setVisibility(View.VISIBLE);
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(1000);
                    mBottomContent.startAnimation(anim);
                }
            }
        });
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back:
                back();
                break;
            case R.id.praise_linear:
                // An already-praised photo is rejected locally with a toast and no request;
                // otherwise the server decides.
                if (bean.getPraisestate().equals("1")) {

                    Util.toast("您已经顶过了！");
                } else
                    doPraise();
                break;
            case R.id.delete_linear:
                // The dialog calls back into doDelete through the listener set in initDialog.
                deleteDialog.showDeleteDialog(0);
                break;
        }
    }

    private void doPraise() {
        // The payload comes from doPraiseReq; the UI changes only later, inside the reply
        // callback.
        JSONObject object = doPraiseReq().getJsonObject();
        MyRequest.requestPost("http://www.server.example/jsonclient", object, "113", new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                try {
                    if (result.getString("code").equals("0")) {
                        // The reply carries no new count, so the local one is incremented:
                        // praisecount "4" becomes "5" and is stored back into the bean for back()
                        // to return. Integer.valueOf throws NumberFormatException on a non-numeric
                        // count.
                        int count = Integer.valueOf(bean.getPraisecount()) + 1;
                        String praise = String.valueOf(count);
                        bean.setPraisecount(praise);
                        flag =true;
                        mPraiseIcon.setImageResource(R.drawable.img_praise_h);
                        mPraiseTxt.setTextColor(getResources().getColor(R.color.red_light));
                        mPraiseTxt.setText(praise);
                    } else {
                        // Any nonzero code is treated as already praised.
                        Util.toast("你已经顶过了！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError arg0) {
                Util.toast("点赞失败");
            }

        });
    }

    private JsonRequest doPraiseReq() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "113");
        request.put("action", "4");
        request.put("cid", LemiApp.getInstance().getCid());
        // tid falls back to "0" when there is no current child or the child has no tid.
        request.put("tid", LemiApp.getInstance().getCurChild() != null && LemiApp.getInstance().getCurChild().getTid() != null ? LemiApp.getInstance().getCurChild().getTid() : "0");
        // masterid identifies the photo by the bean's id.
        request.put("masterid", bean.getId());
        return request;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back() sets the result and finishes before the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void back() {
        if(flag){
            // Result code 2 with the praise extra tells the caller the count changed; the
            // launching Intent is reused, so its original extras go back with it.
            Intent intent = getIntent().putExtra("praise",bean.getPraisecount());
            setResult(2,intent);
            finish();
        }else {
            finish();
        }
        // Runs after finish() in both branches to play the left-to-right exit animation.
        overridePendingTransition(R.anim.enter_lefttoright,R.anim.exit_lefttoright);

    }
    private void doDelete() {
        // The progress indicator stays up until one of the callbacks below hides it.
        Util.showProgress(this,"正在删除，请稍等...",false);
        JSONObject requestDelete = doDeleteReq().getJsonObject();
        MyRequest.requestPost("http://www.server.example/jsonclient",requestDelete,"113",new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject result) {
                Util.hideProgress();
                try {
                    if(result.getString("code").equals("0")){
                        // result code 3 tells the caller that the photo was deleted
                        setResult(3,getIntent());
                        finish();
                        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
                    }else {
                        // A nonzero code keeps the screen open and only shows a failure toast.
                        Util.toast("删除失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyError(VolleyError arg0) {
                Util.toast("删除失败");
                Util.hideProgress();
                //失败情况
            }

        });
    }

    private JsonRequest doDeleteReq() {
        JsonRequest request = new JsonRequest();
        request.put("cmd", "113");
        request.put("action","5");
        request.put("cid", LemiApp.getInstance().getCid());
        // tid is read straight from the current child, without the "0" fallback used in
        // doPraiseReq.
        request.put("tid",LemiApp.getInstance().getCurChild().getTid());
        request.put("masterid",bean.getId());
        return request;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the version key plus the class's simple name; onPageStart here pairs
        // with onPageEnd in onPause.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(ClassStyleDetailActivity.this);
        // A custom event with the same key is counted on every resume, not just the first.
        MobclickAgent.onEvent(ClassStyleDetailActivity.this, UmengEventKey.mxVersion+TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(ClassStyleDetailActivity.this);
    }
}
