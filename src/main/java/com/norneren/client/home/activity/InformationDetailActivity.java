/*
 * Shows one information item, with its title, author, time and HTML body in a list header, and a
 * paged, pull-to-refresh list of its replies. The bean comes from the launching intent, and the
 * comment and praise counts shown are read from it. Replies are loaded by reqeustNetworkData using
 * doQuery. Posting a reply goes through checkReplyData, sumbitReplyQeq and doResult, which reloads
 * the replies on success. Praising goes through praiseActionClick, sumbitPraiseQue and
 * pariseSuccess. On back, setDataToResult writes the updated counts into the bean and returns it
 * with result code 2 on the same intent that launched the screen.
 */
package com.norneren.client.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.base.LemePLVBaseActivity;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.home.adapter.InformationDetail2Adapter;
import com.norneren.client.home.bean.InformationDetailBean;
import com.norneren.client.home.bean.InformationReplyBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 亲子资讯的详情
 */
public class InformationDetailActivity extends LemePLVBaseActivity implements TextWatcher {
    private static String TAG = InformationDetailActivity.class.getSimpleName();
    private ImageView back;
    private InputMethodManager imm;
    private int PageNum = 1;
    private TextView tv_information_detail_title, tv_information_detail_name, tv_information_detail_time;
    /**
     * Taken from the "information" extra in initData; the view setup reads it, and praise and
     * reply updates change its counts before it is sent back.
     */
    private InformationDetailBean bean;
    private InformationDetail2Adapter adapter;
    private TextView mReplyCount;
    private TextView mPraiseCount, tv_reply_send;
    private EditText input_edittext;
    private ImageView iv_edit_reply;
    private FrameLayout mReplyLayout, mPraiseLayout;
    private WebView show_content_webview;
    private RelativeLayout ly_reply_layout;
    private View detailHeader;
    /**
     * Name and content of the reply being answered; both stay empty for a top-level comment, are
     * set by tapping a reply row, and are cleared by doResult.
     */
    private String replyName = "", replycontent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_detail);
        initActivity();
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity is torn down so its resources are released
        // together with the screen.
        if (show_content_webview != null) {
            show_content_webview.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // initView reads bean directly, so it relies on bean already being set here.
        bean = (InformationDetailBean) getIntent().getParcelableExtra("information");
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        loadingView = findViewById(R.id.ly_loading);
        loadingView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_list_item);
        detailHeader = LayoutInflater.from(this).inflate(R.layout.head_information_detail, null);
        refreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new InformationDetail2Adapter(this, null);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        refreshListView.getRefreshableView().addHeaderView(detailHeader);
        refreshListView.getRefreshableView().setAdapter(adapter);
        // The views are looked up before the methods that fill them, because initHeadData and
        // initMainData write to the fields those lookups assign.
        initMainView();
        initHeadView();
        initHeadData();
        initMainData();
    }

    private void initMainData() {
        // Counts arrive as strings. An empty string skips parsing, a value above 99 shows "99+"
        // (so "150" shows "99+"), and "0" hides the badge.
        if (!bean.getCommentCount().equals("") && Integer.valueOf(bean.getCommentCount()) > 99) {
            mReplyCount.setText("99+");
        } else if (bean.getCommentCount().equals("0")) {
            mReplyCount.setVisibility(View.INVISIBLE);
        } else {
            mReplyCount.setText(bean.getCommentCount());
        }
        if (!bean.getPraiseCount().equals("") && Integer.valueOf(bean.getPraiseCount()) > 99) {
            mPraiseCount.setText("99+");
        } else if (bean.getPraiseCount().equals("0")) {
            mPraiseCount.setVisibility(View.INVISIBLE);
        } else {
            mPraiseCount.setText(bean.getPraiseCount());
        }
    }

    private void initMainView() {
        iv_edit_reply = (ImageView) findViewById(R.id.iv_edit_reply);
        input_edittext = (EditText) findViewById(R.id.input_edittext);
        mReplyLayout = (FrameLayout) findViewById(R.id.ly_reply_count);
        mPraiseLayout = (FrameLayout) findViewById(R.id.ly_praise_count);
        mReplyCount = (TextView) findViewById(R.id.tv_reply_count);
        mPraiseCount = (TextView) findViewById(R.id.tv_praise_count);
        ly_reply_layout = (RelativeLayout) findViewById(R.id.ly_reply_layout);
        tv_reply_send = (TextView) findViewById(R.id.tv_reply_send);
        tv_reply_send.setOnClickListener(this);
        input_edittext.addTextChangedListener(this);
        iv_edit_reply.setOnClickListener(this);
        mReplyLayout.setOnClickListener(this);
        mPraiseLayout.setOnClickListener(this);
    }

    private void initHeadData() {
        tv_information_detail_title.setText(bean.getTitle());
        String name = String.format(getString(R.string.information_name_and_type), bean.getType(), bean.getOpername());
        tv_information_detail_name.setText(name);
        tv_information_detail_time.setText(Util.strToDate(0, bean.getOpertime(), "yyyy-MM-dd HH:mm:ss"));
        // A null base URL is passed, so the bean's content is loaded as an HTML string rather than
        // fetched from an address.
        show_content_webview.loadDataWithBaseURL(null, bean.getContent(), "text/html", "utf-8", null);
    }

    private void initHeadView() {
        tv_information_detail_title = (TextView) detailHeader.findViewById(R.id.tv_information_detail_title);
        tv_information_detail_name = (TextView) detailHeader.findViewById(R.id.tv_information_detail_name);
        tv_information_detail_time = (TextView) detailHeader.findViewById(R.id.tv_information_detail_time);
        show_content_webview = (WebView) findViewById(R.id.show_content_webview);
    }

    private void initWebviewListener() {
        // JavaScript is enabled for the body, and links open inside this WebView because
        // shouldOverrideUrlLoading loads the URL itself and returns true.
        show_content_webview.getSettings().setJavaScriptEnabled(true);
        show_content_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void setListenerToView() {
        back.setOnClickListener(this);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                reqeustNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (loadFinish) {
                    PageNum++;
                    reqeustNetworkData();
                } else {
                    // hide the footer loading view
                    httpHandler.sendEmptyMessage(4098);
                }
            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("position=" + position);

                // Nothing happens while no replies are loaded; otherwise two fixed leading rows
                // are subtracted, so position 2 becomes the first reply and taps above it are
                // ignored.
                if (adapter.getDatas() == null || adapter.getDatas().size() == 0) {
                } else {
                    position = position - 2;
                    if (position >= 0) {

                        List<InformationReplyBean> list = adapter.getDatas();
                        InformationReplyBean replyBean = list.get(position);
                        replyName = replyBean.getOpername();
                        replycontent = replyBean.getContent();

                        // The hint names the reply being answered, and the keyboard is forced open
                        // so the user can type at once.
                        input_edittext.setHint(getString(R.string.reply) + replyName);
                        input_edittext.requestFocus();
                        imm.showSoftInput(input_edittext, InputMethodManager.SHOW_FORCED);
                    }
                }
            }
        });
        initWebviewListener();
    }

    @Override
    protected void reqeustNetworkData() {
        loadFinish = false;
        JSONObject jsonObject = doQuery().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost("http://service.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                adapter.handleHttpResult(response, PageNum, InformationReplyBean.class, httpHandler);
                // After each page the reply badge is set to the total that the adapter reports,
                // not to the size of the page.
                mReplyCount.setText(adapter.getReplyTotalCount());
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast("网络连接异常");
                // request failed
                httpHandler.sendEmptyMessage(4097);
            }
        });
    }

    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "120");
        req.put("action", "4");
        req.put("cid", getApp().getCid());
        req.put("tid", getApp().getCurChild() != null && getApp().getCurChild().getTid() != null
                ? getApp().getCurChild().getTid() : "0");
        // masterid ties the reply query to this item; it is only sent when bean is present.
        if (bean != null) {
            req.put("masterid", bean.getId());
        }
        req.put("currpage", "" + PageNum);
        return req;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                setDataToResult();
                break;
            case R.id.iv_edit_reply:
                input_edittext.requestFocus();
                imm.showSoftInput(input_edittext, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.tv_reply_send:
                // A send tap goes on into the ly_reply_count case even when checking fails, so the
                // list also scrolls to the replies.
                if (checkReplyData()) {
                    sumbitReplyQeq();
                }
                // fall through
            case R.id.ly_reply_count:
                // Row 2 is the first reply, using the same offset of two as the item click
                // listener.
                refreshListView.getRefreshableView().setSelection(2);
                adapter.notifyDataSetInvalidated();
                break;
            case R.id.ly_praise_count:
                praiseActionClick();
                break;
            default:
                break;
        }
    }

    private ArrayList<String> setImage(InformationDetailBean item) {
        String imagePaths = item.getCover();
        String[] imagePathArray = null;
        ArrayList<String> imagePathsList = null;
        if (imagePaths != null)

            if (imagePaths.length() > 5) {
                imagePathsList = new ArrayList<String>();
                imagePathArray = imagePaths.split(";");
                for (String string : imagePathArray) {

                    if (string.equals("null")) {
                    } else {
                        imagePathsList.add(string);
                    }
                }
            }
        return imagePathsList;
    }

    /**
     * Needs a network connection and non-blank input; it hides the keyboard only when both checks
     * pass.
     */
    private boolean checkReplyData() {
        if (!Util.isNetWorkAvailable(this)) {
            Util.toast(R.string.no_connection);
            return false;
        }
        if (Util.isBlank(input_edittext.getText().toString())) {
            Util.toast(getString(R.string.content_cannot_be_empty));
            return false;
        }
        imm.hideSoftInputFromWindow(input_edittext.getWindowToken(), 0);
        return true;
    }

    /**
     * 点赞
     */
    private void praiseActionClick() {
        if (bean != null) {
            // praisestate "0" means not yet praised and triggers the request, "1" gives the
            // repeat-praise toast, and any other value does nothing.
            if ("0".equals(bean.getPraisestate())) {
                sumbitPraiseQue();
            } else if ("1".equals(bean.getPraisestate())) {
                Util.toast(getString(R.string.cannot_repeat_point_praise));
            }
        }
    }

    private void sumbitPraiseQue() {
        // The progress dialog is shown here and hidden in both callbacks, so it is closed whether
        // the request succeeds or fails.
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JSONObject jsonObject = getPraiseParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost("http://service.example/jsonclient", jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    // Only code "0" counts as success; any other code is reported to the user as a
                    // repeat praise.
                    if (response.getString("code").equals("0")) {
                        pariseSuccess();
                    } else {
                        Util.toast(getString(R.string.cannot_repeat_point_praise));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(getString(R.string.fail_praise));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(R.string.no_connection_title);
            }
        });
    }

    private JsonRequest getPraiseParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "120");
        if (bean != null) {
            req.put("action", "3");
        }
        req.put("id", bean.getId());
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", getApp().getCurChild() != null && getApp().getCurChild().getTid() != null
                ? getApp().getCurChild().getTid() : "0");
        req.put("praisename", LemiApp.getInstance().getMy().getUserName());
        req.put("opermobile", LemiApp.getInstance().getCid());
        req.put("type", "1");
        return req;
    }

    /**
     * 点赞成功
     */
    private void pariseSuccess() {
        Util.toast(getString(R.string.suc_praise));
        mPraiseCount.setVisibility(View.VISIBLE);

        if (bean != null) {
            // Treats an empty count as 0 before adding one, so "" becomes "1" and "5" becomes "6".
            int i = "".equals(bean.getPraiseCount()) ? 0 : Integer.parseInt(bean.getPraiseCount());
            i++;
            mPraiseCount.setText(String.valueOf(i));
            bean.setPraiseCount(String.valueOf(i));
            // Marking the bean as praised makes the next tap show the repeat toast, and the new
            // count goes back to the list through setDataToResult.
            bean.setPraisestate("1");
        }

    }

    private void sumbitReplyQeq() {
        Util.showProgress(this, getString(R.string.submit_request_please_wait), false);
        JSONObject request = doAdd().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://service.example/jsonclient", request, TAG, new VolleyInterface() {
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
                Util.toast(R.string.exception_network);
            }
        });
    }

    private void doResult(JSONObject response) {
        // The reply target and the input are cleared before the response code is checked, so they
        // are reset even when the post fails.
        replyName = "";
        replycontent = "";
        input_edittext.setHint(R.string.input_data);
        mReplyCount.setVisibility(View.VISIBLE);
        try {
            input_edittext.setText("");
            // On success the replies are fetched again with the current PageNum so the new reply
            // shows up.
            if (response.getString("code").equals("0")) {
                reqeustNetworkData();
            } else {
                Util.toast(getString(R.string.failed_to_comment));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //增加新的回复到回复批评
    private JsonRequest doAdd() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "120");
        req.put("action", "5");
        req.put("cid", getApp().getCid());
        req.put("tid", getApp().getCurChild() != null && getApp().getCurChild().getTid() != null
                ? getApp().getCurChild().getTid() : "0");
        if (bean != null) {
            req.put("masterid", bean.getId());
        }
        req.put("content", input_edittext.getText().toString().trim());
        req.put("opername", getApp().getMy().getUserName());
        req.put("oper", "1");
        // Both fields are empty unless a reply row was tapped first, which makes this a top-level
        // comment.
        req.put("replyname", replyName);
        req.put("replycontent", replycontent);
        return req;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Sets the result on the first back press only; key repeats are skipped.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                setDataToResult();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setDataToResult() {
        Intent intent = getIntent();
        if (bean != null) {
            // The comment count sent back is the adapter's reply total, so replies posted here
            // reach the list screen.
            bean.setCommentCount(adapter.getReplyTotalCount());
            getIntent().putExtra("bean", bean);
        }
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // Result code 2 is the value InformationActivity checks for; the returned intent still
        // holds the "position" extra it sent, plus "bean".
        setResult(2, intent);
        finish();
        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // While there is text the send button replaces the count and praise area; once the text is
        // cleared the area comes back.
        if (input_edittext.getText().toString().length() > 0) {
            tv_reply_send.setVisibility(View.VISIBLE);
            ly_reply_layout.setVisibility(View.GONE);
        } else {
            tv_reply_send.setVisibility(View.GONE);
            ly_reply_layout.setVisibility(View.VISIBLE);
        }
    }
}
