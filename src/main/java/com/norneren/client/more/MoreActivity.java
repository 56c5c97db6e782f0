/*
 * Builds the "more" screen. On creation it binds one click handler to every menu row, sizes the
 * zoomable header from the screen width, shows the signed-in user's name and avatar from the
 * LemiApp singleton, and posts a weather query for the stored city. A reply is parsed into a
 * WeatherInfo and shown in the weather row, which is then made visible. Menu taps open other
 * screens. Only the avatar tap starts a screen for a result, and result code 300 on return
 * refreshes the name and avatar. The back key needs two presses within two seconds to finish.
 */
package com.norneren.client.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.ui.AdviceActivity;
import cc.leme.jf.client.ui.IntegralActivity;
import cc.leme.jf.client.ui.MyOrderActivity;
import cc.leme.jf.client.ui.MySignupMainActivity;
import cc.leme.jf.client.ui.SearchFriendActivity;
import cc.leme.jf.client.ui.SystemMessageActivity;

import com.android.volley.VolleyError;
import com.jf.component.FastBlur;
import com.jf.zoomscroll.PullToZoomScrollViewEx;
import com.norneren.client.R;
import com.norneren.client.db.DBManager;
import com.norneren.client.more.bean.WeatherInfo;
import com.norneren.client.service.City;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.HelpActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyActivity;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.CircleBitmapDisplayer;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多界面
 */
public class MoreActivity extends Activity implements View.OnClickListener {
    /**
     * Used as the log tag and, after the mxVersion prefix, as the analytics page and event name.
     */
    private static final String TAG = MoreActivity.class.getSimpleName();

    private TextView mWeather;
    private ImageView mPhoto;
    /**
     * The city name read from properties, with the city_shi resource text removed. It is shown in
     * the weather line and passed to the weather screen as the "city" extra.
     */
    private String city;
    private TextView mName;
    private ImageView mMoreBg;
    private PullToZoomScrollViewEx scrollView;
    /**
     * Built in onCreate with a circular displayer and the default photo placeholder, and reused by
     * every avatar load.
     */
    private DisplayImageOptions options;
    private Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_more);
        mWeather = (TextView) findViewById(R.id.tv_more_weather);
        mPhoto = (ImageView) findViewById(R.id.iv_more_photo);
        mName = (TextView) findViewById(R.id.tv_more_name);
        mMoreBg = (ImageView) findViewById(R.id.iv_zoom);
        scrollView = (PullToZoomScrollViewEx) findViewById(R.id.more_scroll_view);
        // Every row routes to onClick, which picks the target screen by view id.
        findViewById(R.id.tv_more_weather).setOnClickListener(this);
        findViewById(R.id.tv_more_issue).setOnClickListener(this);
        findViewById(R.id.tv_more_card).setOnClickListener(this);
        findViewById(R.id.tv_more_my_publish).setOnClickListener(this);
        findViewById(R.id.tv_more_suggest).setOnClickListener(this);
        findViewById(R.id.tv_more_setting).setOnClickListener(this);
        findViewById(R.id.tv_more_my_wallet).setOnClickListener(this);
        findViewById(R.id.tv_more_my_order).setOnClickListener(this);
        findViewById(R.id.tv_more_my_signup).setOnClickListener(this);
        findViewById(R.id.tv_more_my_integral).setOnClickListener(this);
        findViewById(R.id.tv_more_sendToFriend).setOnClickListener(this);
        findViewById(R.id.iv_more_photo).setOnClickListener(this);
        findViewById(R.id.tv_more_watch).setOnClickListener(this);
        findViewById(R.id.tv_more_system_message).setOnClickListener(this);
        // Must run after scrollView is looked up, because it sets that view's header size.
        initHeaderHeigh();
        // Must be set before initData, which passes these options to the avatar load.
        options = ImageUtil.initImageOptions(new CircleBitmapDisplayer(), R.drawable.my_default_photo);
        initData();
        getCityWeatherData();
    }

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast, since the current time minus 0 exceeds 2000.
     */
    private long mExitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only a fresh press counts, so holding the key down does not finish the screen
            // through auto-repeated events.
            if (event.getRepeatCount() == 0) {
                long currentTime = System.currentTimeMillis();
                // Example: a press at t=10000 shows the toast and stores 10000. A press at 11500
                // differs by 1500, which is not above 2000, so the screen finishes. A press at
                // 12500 instead differs by 2500, so the toast shows again and the two-second
                // window restarts.
                if ((currentTime - mExitTime) > 2000) {
                    Util.toast(getResources().getString(R.string.pro_then_once_exit_system));
                    mExitTime = currentTime;
                    return true;
                } else {
                    MobclickAgent.onProfileSignOff();
                    // After finish the code falls through to the superclass, which also receives
                    // this back event.
                    finish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initHeaderHeigh() {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        int mScreenWidth = localDisplayMetrics.widthPixels;
        // The header height is 9/15 of the screen width, a 5:3 frame. For a width of 1080, the
        // height is 9 × 72 = 648 pixels.
        LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth, (int) (9.0F * (mScreenWidth / 15.0F)));
        scrollView.setHeaderLayoutParams(localObject);
    }

    private void initData() {
        // With no signed-in user, the name and avatar views keep whatever they already show.
        if (LemiApp.getInstance().getMy() != null) {
            // A user name equal to the text "null" is treated as no name and replaced by the "me"
            // string resource.
            if (!LemiApp.getInstance().getMy().getUserName().equals("null")) {
                mName.setText(LemiApp.getInstance().getMy().getUserName());
            } else {
                mName.setText(getString(R.string.me));
            }
            // Loads the small-image path derived from the avatar URL, drawn circular through the
            // shared options.
            ImageLoader.getInstance().displayImage(Util.getSmallPath(LemiApp.getInstance().getMy().getCphotourl(), null), mPhoto, options);
            LogUtil.d("sample", Util.getSmallPath(LemiApp.getInstance().getMy().getCphotourl(), null));
        }
    }

    private void getCityWeatherData() {
        // Falls back to the shenzhen_city resource when no "city" property is stored.
        city = Util.getProperty("city", getResources().getString(R.string.shenzhen_city));
        // The database lookup uses the full stored name, before the suffix is removed below. The
        // database is closed as soon as the single query is done.
        DBManager db = new DBManager(this);
        City city1 = db.queryCityByName(city);
        db.closeDB();
        // With no matching city record, no request is sent and the weather row is left unchanged.
        if (city1 == null || city == null) {
            return;
        }
        if (city.contains(getResources().getString(R.string.city_shi))) {
            city = city.replace(getResources().getString(R.string.city_shi), "");
        }

        // The request carries the record's pid plus the city name with its suffix already removed.
        JSONObject request = doQuery(city1.getPid()).getJsonObject();
        LogUtil.d(TAG, request.toString());
        // The "82" argument matches the cmd value set in doQuery. On success the reply is handed
        // to doResult as a string. Errors are only logged.
        MyRequest.requestPost("http://www.sample.example/jsonclient", request, "82", new VolleyInterface() {

            @Override
            public void onMySuccess(JSONObject result) {
                LogUtil.d(TAG, result.toString());
                doResult(result.toString());
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error.toString());
            }
        });
    }

    private void doResult(String response) {
        try {
            JSONObject result = new JSONObject(response);
            // Only errNum "0" updates the view; any other value is ignored. A missing key in the
            // reply throws a JSONException, which is caught and printed, so the row keeps its
            // prior state.
            if (result.getString("errNum").equals("0")) {
                JSONObject retData = result.getJSONObject("retData");
                WeatherInfo info = new WeatherInfo();
                JSONObject today = retData.getJSONObject("today");
                info.setFengli(today.getString("fengli"));
                info.setCurTemp(today.getString("curTemp"));
                info.setDate(today.getString("date"));
                info.setFengxiang(today.getString("fengxiang"));
                info.setType(today.getString("type"));
                info.setWeek(today.getString("week"));
                info.setLowtemp(today.getString("lowtemp"));
                mWeather.setVisibility(View.VISIBLE);
                // Shows the city, current temperature, weather type, fengli and fengxiang,
                // separated by three spaces.
                mWeather.setText(city + "   " + info.getCurTemp() + "   " + info.getType() + "   " + info.getFengli() + "   " + info.getFengxiang());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 天气查询请求
    private JsonRequest doQuery(String pid) {
        // Sends cmd 82 and action 1 with the app cid and the user id as tid. City and pid are
        // added only when non-null. Reading the user id requires getMy() to be non-null.
        JsonRequest req = new JsonRequest();
        req.put("cmd", "82");
        req.put("action", "1");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        if (city != null) {
            req.put("city", city);
        }
        if (pid != null) {
            req.put("pid", pid);
        }
        return req;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code. Any screen returning 300 triggers the
        // refresh.
        switch (resultCode) {
            case 300:
                if (LemiApp.getInstance().getMy() != null) {
                    if (!LemiApp.getInstance().getMy().getUserName().equals("null")) {
                        mName.setText(LemiApp.getInstance().getMy().getUserName());
                    } else {
                        mName.setText(getResources().getString(R.string.me_more));
                    }
                    // This reload uses the full avatar URL, whereas initData uses the small path
                    // from Util.getSmallPath.
                    ImageLoader.getInstance().displayImage(LemiApp.getInstance().getMy().getCphotourl(), mPhoto, options);
                }
                break;
        }
    }

    /**
     * Draws the source into a bitmap one eighth of the view's measured size and blurs that bitmap
     * with radius 2. Blurring the small bitmap keeps the work low. For example, a view measured at
     * 1080×648 gives a 135×81 overlay.
     */
    private void blur(Bitmap bkg, ImageView view) {
        float radius = 2;
        float scaleFactor = 8;

        Bitmap overlay = Bitmap.createBitmap(
                (int) (view.getMeasuredWidth() / scaleFactor),
                (int) (view.getMeasuredHeight() / scaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);

        // Shifts the drawing origin by the view's left and top positions divided by the scale
        // factor.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        Paint paint = new Paint();
        // Bitmap filtering smooths the sampling when the source is drawn.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);

        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        view.setImageBitmap(overlay);
    }

    /**
     * 设置用户信息背景颜色
     */
    private void setMoreBg() {
        // Replaces the shared options field with non-circular options and the background
        // placeholder. Avatar loads in initData that run afterwards therefore use these options.
        options = ImageUtil.initImageOptions(null, R.drawable.img_more_bg);
        ImageLoader.getInstance().displayImage(LemiApp.getInstance().getMy().getCphotourl(), mMoreBg, options);
        // The listener's completion callback passes the loaded bitmap to blur, which sets the
        // blurred result on mMoreBg.
        ImageLoader.getInstance().displayImage(LemiApp.getInstance().getMy().getCphotourl(), mMoreBg, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                blur(bitmap, mMoreBg);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // An id matched by no case leaves intent null, so the tap does nothing.
        Intent intent = null;
        int resuleCode = 0; // 跳转后返回结果码
        boolean isSetResultCode = false; // 是否设置结果码
        switch (v.getId()) {
            // 跳转到设置
            case R.id.tv_more_setting:
                intent = new Intent(this, MoreSettingActivity.class);
                break;
            // 跳转到我的订单
            case R.id.tv_more_my_order:
                intent = new Intent(this, MyOrderActivity.class);
                break;
            // 我的发布
            case R.id.tv_more_my_publish:
                intent = new Intent(this, MorePulishMainActivity.class);
                break;
            // 我的活动报名
            case R.id.tv_more_my_signup:
                intent = new Intent(this, MySignupMainActivity.class);
                break;
            // 跳转到我的钱包
            case R.id.tv_more_my_wallet:
                intent = new Intent(this, MoreWallectActivity.class);
                break;
            // 跳转到我的积分
            case R.id.tv_more_my_integral:
                intent = new Intent(this, IntegralActivity.class);
                break;
            // 跳转到我要建议
            case R.id.tv_more_suggest:
                intent = new Intent(this, AdviceActivity.class);
                break;
            // 推荐给朋友--转发
            case R.id.tv_more_sendToFriend:
                intent = new Intent(this, SearchFriendActivity.class);
                intent.putExtra("hide", true);
                intent.putExtra("title", getResources().getString(R.string.recommend_to_friend));
                break;
            // 学生卡管理
            case R.id.tv_more_card:
                intent = new Intent(this, com.norneren.client.ui.BindLocDvicesActivity.class);
                break;
            // 系统消息
            case R.id.tv_more_system_message:
                intent = new Intent(this, SystemMessageActivity.class);
                break;
            //浏览记录
            case R.id.tv_more_watch:
                intent = new Intent(this, WatchRecordActivity.class);
                break;
            // 帮助
            case R.id.tv_more_issue:
                intent = new Intent(this, HelpActivity.class);
                break;
            // 头像
            case R.id.iv_more_photo:
                // The avatar is the only target started for a result. Code 300 is used as the
                // request code here.
                isSetResultCode = true;
                intent = new Intent(this, MyActivity.class);
                resuleCode = 300;
                break;
            // 天气
            case R.id.tv_more_weather:
                intent = new Intent(this, WeatherActivity.class);
                // Passes the city after suffix removal, or null if it was never set.
                intent.putExtra("city", city);
                break;
            default:
                break;
        }
        // Both branches play the same right-to-left slide. They differ only in whether a result is
        // requested.
        if (intent != null && !isSetResultCode) {
            startActivity(intent);
            // 屏幕滑动效果
            overridePendingTransition(R.anim.enter_righttoleft,
                    R.anim.exit_righttoleft);
        } else if (intent != null && isSetResultCode) {
            startActivityForResult(intent, resuleCode);
            overridePendingTransition(R.anim.enter_righttoleft,
                    R.anim.exit_righttoleft);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the name and avatar on every return to the screen, not just at creation.
        initData();
        // Page tracking starts here and is ended in onPause under the same name.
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
