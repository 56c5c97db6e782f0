/*
 * Shows the details of one activity, chosen by the "id" extra, and lets the user praise it once.
 * onCreate wires the back, logo, order and praise listeners. When the network check passes, it
 * shows progress and calls fetchData, whose response goes to showData. showData fills the text
 * views, records the logo URL for the image pager, and sets mPraiseCount, mPraiseList and
 * isPraise. addPraise sends the praise request and, on success, raises mPraiseCount and sets
 * isPraise; the praise click handler reads that flag and mPraiseList to refuse repeats. Both
 * requests post a JsonRequest body, built by doQuery or doPraise, to the same endpoint through the
 * app's request queue.
 */
package cc.leme.jf.client.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.SignupActivity;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindActivityDetailActivity extends LemiActivity {
    /**
     * True once this user is known to have praised, either from the fetched praise user list or
     * after a successful praise in this session; nothing in this class sets it back to false.
     */
    private boolean isPraise;
    private TextView mPraise;//赞、赞数
    private ImageView mPraiseIcon;//赞图标
    private TextView mPraiseAdd;//+1
    private RelativeLayout mLayoutPraise;//赞button
    private String TAG = FindActivityDetailActivity.class.getSimpleName();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private ImageView titlPic;
    /**
     * Overwritten with the fetched price in showData; the order button does not read it and
     * forwards the launching intent's "price" extra instead.
     */
    private String mPrice = "免费";
    /**
     * Starts from the server's praisecount set in showData and is raised locally on each
     * successful praise, so the shown count is never refetched.
     */
    private int mPraiseCount = 0;
    /**
     * Praise user ids from the comma-separated "praiseusers" field, with literal "null" entries
     * dropped; stays null until a response carries that field.
     */
    private List<String> mPraiseList;
    private String[] mPraiseUsers;
    /**
     * Filled only by showData with the logo URL; it feeds the image pager opened from the logo.
     */
    private ArrayList<String> urlList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localactivity_detail);
        mPraise = (TextView) findViewById(R.id.tv_praise);
        mPraiseIcon = (ImageView) findViewById(R.id.iv_praise);
        mPraiseAdd = (TextView) findViewById(R.id.tv_praiseAnim);
        titlPic = (ImageView) findViewById(R.id.iv_logo);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back key in onKeyUp also sets result code 10 with the original intent, so
                // the caller gets the same result either way.
                setResult(10, getIntent());
                FindActivityDetailActivity.this.finish();
            }
        });
        titlPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list stays empty until showData adds a non-empty logo URL, so taps before
                // the data arrives, or on an activity without a logo, do nothing.
                if (urlList.size() > 0) {
                    Intent intent = new Intent(FindActivityDetailActivity.this, ImagePagerActivity.class);
                    intent.putExtra("image_urls", urlList);
                    intent.putExtra("image_index", 0);
                    startActivity(intent);
                }
            }
        });
        options = ImageUtil.initImageOptions(null, 0);
        // Called before the network check, so it runs even when fetchData is skipped.
        showLocalData(TAG);
        setOrderEvent();
        setPraiseEvent();
        // Without network no request is made and the progress indicator is never shown.
        if (checkNetState()) {
            showProgress(true);
            fetchData();
        }
    }

    private void setPraiseEvent() {
        mLayoutPraise = (RelativeLayout) findViewById(R.id.layout_praise);
        mLayoutPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, getApp().getCid());
                // Checks the server list or the session flag, so a second tap after a successful
                // praise is refused even though mPraiseList itself was not updated.
                if ((mPraiseList != null && mPraiseList.contains(getApp().getCid())) || isPraise) {
                    Toast.makeText(FindActivityDetailActivity.this, "已经顶过了！", Toast.LENGTH_SHORT).show();
                } else {
                    addPraise();
                }
            }
        });
    }

    private void addPraise() {
        // The body differs from doQuery only in the action value and the added opername field.
        JSONObject request = doPraise().getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://www.app-server.example/jsonclient", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        mPraiseIcon.setImageResource(R.drawable.praise_icon_h);
                        // Example: if showData set praisecount "12", a successful praise makes it
                        // 13 and the view shows "13"; if showData never ran, the count starts from
                        // 0 and shows 1.
                        mPraiseCount++;
                        mPraiseAdd.setVisibility(View.VISIBLE);
                        mPraiseAdd.startAnimation(AnimationUtils.loadAnimation(FindActivityDetailActivity.this, R.anim.praise_txt_add));
                        // Hides the "+1" label one second after its animation starts.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mPraiseAdd.setVisibility(View.GONE);
                            }

                        }, 1000);
                        // Set only after the server answers, so a failed request leaves the user
                        // free to try again.
                        isPraise = true;
                        mPraise.setTextColor(Color.rgb(240, 112, 2));
                        setItemText(R.id.tv_praise, String.valueOf(mPraiseCount));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d(TAG, error);
                Toast.makeText(FindActivityDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
            }
        });
        getApp().addToRequestQueue(req);
    }

    private void fetchData() {
        JSONObject request = doQuery().getJsonObject();
        LogUtil.d(TAG, request.toString());
        // Cleared before each request so a later fetch does not add a second copy of the logo URL
        // to the pager list.
        urlList.clear();
        JsonObjectRequest req = new JsonObjectRequest("http://www.app-server.example/jsonclient", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        // Progress is hidden on both success and error, so the indicator does not
                        // stay up after either outcome.
                        showProgress(false);
                        showData(response.toString());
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

    private void setOrderEvent() {
        Button save = (Button) findViewById(R.id.btn_buy);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FindActivityDetailActivity.this, SignupActivity.class);
                // The id and price come from the launching intent, not from the fetched data, and
                // actiontype is fixed at "0".
                i.putExtra("id", getIntent().getStringExtra("id"));
                i.putExtra("price", getIntent().getStringExtra("price"));
                i.putExtra("actiontype", "0");
                startActivity(i);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        });
    }

    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");
        req.put("action", "5");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("id", getIntent().getStringExtra("id"));
        return req;
    }

    private JsonRequest doPraise() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");
        req.put("action", "6");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("id", getIntent().getStringExtra("id"));
        req.put("opername", getApp().getMy().getUserName());
        return req;
    }

    @Override
    protected void showData(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            // The screen is updated only when "code" is the string "0" and the "body" array is
            // non-empty; only the first element of body is read.
            if ("0".equals(jo.getString("code"))) {
                JSONArray ja = jo.getJSONArray("body");
                if (ja.length() > 0) {
                    JSONObject json = ja.getJSONObject(0);
                    Util.setImageViewWight(titlPic, 1, 1.6f);
                    String logoUrl = json.getString("logo");
                    // An empty logo is still passed to showImage but is kept out of the pager
                    // list.
                    if (logoUrl != null && !logoUrl.isEmpty()) {
                        urlList.add(logoUrl);
                    }
                    showImage(titlPic, logoUrl, options);
                    setItemText(R.id.tv_name, json.getString("name"));
                    setItemText(R.id.tv_viewtotal, "浏览次数：" + json.getString("viewtotal"));
                    setItemText(R.id.tv_people, "" + json.getString("viewtotal"));
                    mPrice = json.getString("price");
                    setItemText(R.id.tv_privce, "活动费用：" + mPrice);
                    setItemText(R.id.tv_time, "活动时间：" + json.getString("time"));
                    setItemText(R.id.tv_address, "活动地点：" + json.getString("address"));
                    setItemText(R.id.tv_apply_way, "报名方式：" + json.getString("apply_way"));
                    setItemText(R.id.tv_shape, "活动详情：" + json.getString("shape"));
                    setItemText(R.id.tv_flow, "活动流程：" + json.getString("flow"));
                    setItemText(R.id.tv_content, "活动安排：" + json.getString("content"));
                    setItemText(R.id.tv_principal, "活动负责人：" + json.getString("principal"));
                    setItemText(R.id.tv_consult, "报名咨询：" + json.getString("consult"));
                    setItemText(R.id.tv_institutional, "活动制度：" + json.getString("institutional"));
                    setItemText(R.id.tv_criterion, "活动准则:" + json.getString("criterion"));
                    setItemText(R.id.tv_praise, "" + json.getString("praisecount"));
                    // Integer.valueOf throws on a non-numeric count; like a missing key above, the
                    // exception skips the rest of this method, so the praise state is left
                    // unchanged and the error is only logged.
                    mPraiseCount = Integer.valueOf(json.getString("praisecount"));
                    if (json.has("praiseusers")) {
                        String praiseUser = json.getString("praiseusers");
                        if (praiseUser != null) {
                            // Example: "5,null,8" splits into three entries and yields the list
                            // [5, 8].
                            mPraiseUsers = praiseUser.split(",");
                            mPraiseList = new ArrayList<String>();
                            for (String string : mPraiseUsers) {
                                if (!string.equals("null")) {
                                    mPraiseList.add(string);
                                }
                            }
                        }
                    }
                    // Colours the praise text and icon when the current cid is in the list, and
                    // sets isPraise so later taps are refused.
                    if ((mPraiseList != null && mPraiseList.contains(getApp().getCid())) || isPraise) {
                        mPraise.setTextColor(Color.rgb(240, 112, 2));
                        mPraiseIcon.setImageResource(R.drawable.praise_icon_h);
                        isPraise = true;
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.d("showData", ex);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops image loading after the default back handling has run.
        imageLoader.stop();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handles back on key release: sets result 10, finishes, then clears the image loader's
        // in-memory cache; returning true consumes the key instead of passing it to the
        // superclass.
        if ((KeyEvent.KEYCODE_BACK == keyCode)) {
            setResult(10, getIntent());
            this.finish();
            imageLoader.clearMemoryCache();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page name is the version prefix plus the class simple name, and onPause
        // ends the same name.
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
