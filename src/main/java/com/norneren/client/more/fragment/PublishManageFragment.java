/*
 * Shows one published event's stats to its organizer and runs the management actions on it:
 * exporting the sign-up list, sharing, opening the details, closing registration, asking for
 * sponsorship, editing, and publishing another event. newInstance packs the event data into string
 * arguments, onCreate copies them into fields, and onCreateView renders them and prepares the
 * export popup and share link. The action buttons and the buttons of the built popups all route to
 * onClick, which dispatches by view id. Server actions post JSON commands to one endpoint and
 * treat a "code" of "0" as success; an export with no email address then downloads the returned
 * spreadsheet and reports the outcome through a Handler.
 */
package com.norneren.client.more.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.leme.jf.client.model.FileInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.norneren.client.R;
import com.norneren.client.more.PublishDetailActivity;
import com.norneren.client.more.PublishThemeActivity;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.ActivityDetailActivity;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.AlertDialogUtil;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.net.downloader.DownloadService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishManageFragment extends Fragment implements View.OnClickListener {
    /**
     * Stat labels are filled once by showData; tv_publish_title is also rewritten after a
     * successful edit in onActivityResult.
     */
    private TextView tv_publish_signup, tv_publish_watch, tv_publish_reply, tv_publish_share, tv_publish_praise, tv_publish_title;

    private String id;
    private String name;
    private String time;
    private String endtime;
    private String address;

    private String sharetotal;
    private String viewtotal;
    private String content;
    /**
     * Name of the last exported spreadsheet. downLoadXLS sets it and the handler reads it later
     * when the success message arrives, so the toast shows the path of the most recent export.
     */
    private String fileName;
    private String logo;
    /**
     * Sponsorship inputs from the support popup. They are replaced each time support builds a new
     * popup, and doSupport and the success callback read them after that popup has been dismissed.
     */
    private EditText mContent;
    private EditText mMoney;
    private String state;
    private String actionlogstate;
    private String sponsorstate;
    private String applytime;

    /**
     * Email field of the send-by-email popup. It is reassigned each time that popup is rebuilt and
     * also supplies the window token used by hideSoftInputView.
     */
    private EditText email;

    /**
     * pop is built once in onCreateView. pop2 and popSupport are rebuilt on every open, so they
     * stay null until first used.
     */
    private PopupWindow pop = null;
    private PopupWindow pop2 = null;
    private PopupWindow popSupport = null;
    private LinearLayout ll_popup, ll_popup2, ll_popupSupport;
    private AlertDialogUtil alertDialogUtil;

    private String url;
    private String reality_num;
    private String replytotal;
    private String praisecount;
    private String price;
    private String praisestate;
    /**
     * Set when an edit returns a new title and exposed through isRefreshList, so the host can
     * decide whether to reload its list.
     */
    private boolean flag = false;

    private static final String TAG = PublishManageFragment.class.getSimpleName();

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so EXPORT_SUCC and
     * EXPORT_FAILED sent from the download callbacks are handled there. The constants can serve as
     * case labels even though they are declared further down, because they are compile-time
     * constants.
     */
    @SuppressLint("HandlerLeak")
    public PublishManageFragment() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case EXPORT_SUCC:
                        // The path mirrors the directory and the fileName chosen in downLoadXLS,
                        // so it names the file just written.
                        String path = Environment.getExternalStorageDirectory() + "/mixin/Export/" + fileName;
                        LogUtil.d(TAG, path);
                        Util.toast(LemiApp.getInstance().getResources().getString(R.string.data_has_been_exported_position_in)+"："+ path);
                        break;

                    case EXPORT_FAILED:
                        Util.toast(LemiApp.getInstance().getResources().getString(R.string.list_download_failed));
                        break;
                }
            }
        };


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the sharing SDK before either share dialog can be shown from this fragment.
        ShareSDK.initSDK(getActivity());
        // Copies only the keys this screen shows or forwards. The extra keys stored by newInstance
        // (city, province, ptid and the like) stay in the arguments bundle, and modify passes them
        // on whole. With no bundle, every field stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getString("id");
            name = bundle.getString("name");
            time = bundle.getString("time");
            endtime = bundle.getString("endtime");
            address = bundle.getString("address");
            reality_num = bundle.getString("reality_num");
            replytotal = bundle.getString("replytotal");
            praisecount = bundle.getString("praisecount");
            sharetotal = bundle.getString("sharetotal");
            viewtotal = bundle.getString("viewtotal");
            content = bundle.getString("content");
            logo = bundle.getString("logo");
            price = bundle.getString("price");
            praisestate = bundle.getString("praisestate");
            state = bundle.getString("state");
            actionlogstate = bundle.getString("actionlogstate");
            sponsorstate = bundle.getString("sponsorstate");
            applytime = bundle.getString("apply_time");
        }
    }


    /**
     * Binds the stat labels and makes this fragment the click handler for every action button, so
     * onClick dispatches all of them by view id.
     */
    private void initView(View view) {
        tv_publish_signup = (TextView) view.findViewById(R.id.tv_publish_signup);
        tv_publish_watch = (TextView) view.findViewById(R.id.tv_publish_watch);
        tv_publish_reply = (TextView) view.findViewById(R.id.tv_publish_reply);
        tv_publish_share = (TextView) view.findViewById(R.id.tv_publish_share);
        tv_publish_praise = (TextView) view.findViewById(R.id.tv_publish_praise);
        tv_publish_title = (TextView) view.findViewById(R.id.tv_publish_title);
        view.findViewById(R.id.tv_more_publish_share).setOnClickListener(this);
        view.findViewById(R.id.tv_more_publish_export).setOnClickListener(this);
        view.findViewById(R.id.tv_more_look).setOnClickListener(this);
        view.findViewById(R.id.tv_more_close_signup).setOnClickListener(this);
        view.findViewById(R.id.tv_more_support).setOnClickListener(this);
        view.findViewById(R.id.tv_modify).setOnClickListener(this);
        view.findViewById(R.id.tv_more_publish_again).setOnClickListener(this);
    }

    /**
     * Copies each expected string extra from the intent into an arguments bundle, so the values
     * survive fragment recreation and onCreate can read them back. A missing extra is stored as
     * null. The key apply_time is later read into applytime.
     */
    public static PublishManageFragment newInstance(Intent argument) {
        Bundle bundle = new Bundle();
        bundle.putString("id", argument.getStringExtra("id"));
        bundle.putString("content", argument.getStringExtra("content"));
        bundle.putString("time", argument.getStringExtra("time"));
        bundle.putString("address", argument.getStringExtra("address"));
        bundle.putString("name", argument.getStringExtra("name"));
        bundle.putString("logo", argument.getStringExtra("logo"));
        bundle.putString("price", argument.getStringExtra("price"));
        bundle.putString("apply_time", argument.getStringExtra("apply_time"));
        bundle.putString("endtime", argument.getStringExtra("endtime"));
        bundle.putString("city", argument.getStringExtra("city"));
        bundle.putString("province", argument.getStringExtra("province"));
        bundle.putString("cityid", argument.getStringExtra("cityid"));
        bundle.putString("provinceid", argument.getStringExtra("provinceid"));
        bundle.putString("ptid", argument.getStringExtra("ptid"));
        bundle.putString("enter_num", argument.getStringExtra("enter_num"));
        bundle.putString("state", argument.getStringExtra("state"));
        bundle.putString("actionlogstate", argument.getStringExtra("actionlogstate"));
        bundle.putString("sponsorstate", argument.getStringExtra("sponsorstate"));
        bundle.putString("reality_num", argument.getStringExtra("reality_num"));
        bundle.putString("replytotal", argument.getStringExtra("replytotal"));
        bundle.putString("praisecount", argument.getStringExtra("praisecount"));
        bundle.putString("viewtotal", argument.getStringExtra("viewtotal"));
        bundle.putString("sharetotal", argument.getStringExtra("sharetotal"));
        bundle.putString("praisestate", argument.getStringExtra("praisestate"));

        PublishManageFragment publishManageFragement = new PublishManageFragment();
        publishManageFragement.setArguments(bundle);
        return publishManageFragement;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before showData, which writes to the labels it binds. initPopWindow
        // must run before the export button can show pop.
        View view = inflater.inflate(R.layout.ly_more_publish_manager, null);
        initView(view);
        showData();
        initPopWindow();
        // Built after onCreate has set id, so the share link carries this event's id together with
        // the client id.
        url = "http://www.service.example/share?id=" + id + "&t=4&s=1"+"&cid="+LemiApp.getInstance().getCid()+"&ct=a";
        return view;
    }

    /**
     * The export popup reuses a generic three-button layout and relabels two of its buttons: the
     * camera button becomes save-to-phone and the photo button becomes send-by-email, which is why
     * onClick treats those ids as export choices. Being focusable and having a background drawable
     * lets a tap outside dismiss it.
     */
    private void initPopWindow() {
        pop = new PopupWindow(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        pop.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        bt1.setText(getResources().getString(R.string.save_to_cell_phone));
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        bt2.setText(getResources().getString(R.string.send_email));
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        bt1.setOnClickListener(this);
        bt2.setOnClickListener(this);
        bt3.setOnClickListener(this);
    }

    private void showData() {
        // Each label is colored from index pos onward, so pos must skip the caption part. On the
        // sign-up label the count sits after two line breaks.
        tv_publish_signup.setText(span(2, getResources().getString(R.string.sign_up)+"\n\n" + reality_num));
        tv_publish_watch.setText(span(3, getResources().getString(R.string.read)+" " + viewtotal));
        tv_publish_praise.setText(span(2, getResources().getString(R.string.praise)+" " + praisecount));
        tv_publish_share.setText(span(3, getResources().getString(R.string.home_share_button_text)+" " + sharetotal));
        tv_publish_reply.setText(span(3, getResources().getString(R.string.comment)+" " + replytotal));
        tv_publish_title.setText(name);
    }

    /**
     * Colors the characters from pos to the end of data red; pos must lie between 0 and
     * data.length(). For example, span(3, "abc 42") leaves "abc" plain and colors " 42".
     * EXCLUSIVE_INCLUSIVE means text later inserted at the end would take the color too.
     */
    private SpannableString span(int pos, String data) {
        SpannableString ss = new SpannableString(data);
        ForegroundColorSpan Span = new ForegroundColorSpan(Color.rgb(255, 84, 84));
        ss.setSpan(Span, pos, data.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return ss;
    }


    /**
     * Builds the export command for event id. When email is null the key is left out, and
     * sendEmail's reply handling then looks for a downloadable spreadsheet link instead of
     * confirming a mailed copy.
     */
    private JsonRequest doExport(String id, String email) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");//41,活动报名
        req.put("action", "12");//导出
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        req.put("activityid", id);
        if (email != null) {
            req.put("email", email);
        }
        return req;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Save-to-phone choice: requests the export with no email, which leads to the
            // spreadsheet download.
            case R.id.item_popupwindows_camera:
                sendEmail(id, null);
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            case R.id.item_popupwindows_send:
                String regex = "[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+";
                Matcher matcher = Pattern.compile(regex).matcher(email.getText().toString().trim());
                if (matcher.matches()) {
                    sendEmail(id, email.getText().toString().trim());
                    pop2.dismiss();
                    ll_popup2.clearAnimation();
                } else {
                    Util.toast(getResources().getString(R.string.please_enter_the_correct_email_address));
                }
                break;
            case R.id.item_popupwindows_cancel:
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            case R.id.item_popupwindows_cancel2:
                hideSoftInputView();
                pop2.dismiss();
                ll_popup2.clearAnimation();
                break;
            // Send-by-email choice: closes the first popup and builds a fresh email popup each
            // time, replacing the email field, then anchors it at the bottom of the clicked view's
            // window.
            case R.id.item_popupwindows_Photo:
                pop.dismiss();
                ll_popup.clearAnimation();
                pop2 = new PopupWindow(getActivity());
                pop2.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                View view2 = getActivity().getLayoutInflater().inflate(R.layout.item_pop_email, null);
                ll_popup2 = (LinearLayout) view2.findViewById(R.id.ll_popup2);
                pop2.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
                pop2.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
                pop2.setBackgroundDrawable(new BitmapDrawable());
                pop2.setFocusable(true);
                pop2.setOutsideTouchable(true);
                pop2.setContentView(view2);
                email = (EditText) view2.findViewById(R.id.item_popupwindows_email);
                Button send = (Button) view2.findViewById(R.id.item_popupwindows_send);
                Button cancel = (Button) view2.findViewById(R.id.item_popupwindows_cancel2);
                send.setOnClickListener(this);
                cancel.setOnClickListener(this);
                ll_popup2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
                pop2.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.tv_more_publish_export:
                // Export is offered only when the sign-up count string is not exactly "0";
                // otherwise a toast says no one has signed up.
                if (reality_num.equals("0")) {
                    Util.toast(getResources().getString(R.string.no_one_has_signed_up_yet));
                } else {
                    ll_popup.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
                    pop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.tv_more_publish_again:
                publishMore(view);
                break;
            case R.id.tv_modify:
                modify(view);
                break;
            case R.id.tv_more_publish_share:
                // The share text is time, an at sign, address, a full-width comma, then name. For
                // time "T", address "A" and name "N" it becomes "T@A，N".
                String content = time + "@" + address + "，" + name;
                onekeyShare(url, content);
                break;
            case R.id.tv_more_look:
                // Opens the detail screen with some extras renamed: address goes as loc, the event
                // name as content, and applytime under that spelling, plus a fixed me extra.
                Intent intent = new Intent(getActivity(), ActivityDetailActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("replytotal", replytotal);
                intent.putExtra("praisecount", praisecount);
                intent.putExtra("praisestate", praisestate);
                intent.putExtra("sponsorstate", sponsorstate);
                intent.putExtra("loc", address);
                intent.putExtra("content", name);
                intent.putExtra("time", time);
                intent.putExtra("price", price);
                intent.putExtra("applytime", applytime);
                intent.putExtra("state", state);
                intent.putExtra("actionlogstate", actionlogstate);
                intent.putExtra("me","me");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            case R.id.tv_more_close_signup:
                closeSignup();
                break;
            case R.id.tv_more_support:
                support(view);
                break;
            case R.id.item_support_cancel:
                popSupport.dismiss();
                ll_popupSupport.clearAnimation();
                break;
            case R.id.item_support_ok:
                // Amount rule: a blank amount is rejected. With a decimal point, only the part
                // before it is checked, so "0.50" is rejected and "12.5" passes. Without one, the
                // value must parse to at least 1, so "0" is rejected and "5" passes. Only then is
                // the request sent.
                String count = mMoney.getText().toString().trim();
                if(Util.isBlank(count)){
                    Util.toast(getResources().getString(R.string.please_enter_the_amount_of_sponsorship));
                    return;
                }
                if (count.contains(".")) {
                    String integer = count.substring(0, count.indexOf("."));
                    if (integer.equals("0")) {
                        Util.toast(getResources().getString(R.string.sponsorship_amount_can_not_be_less_than_1_yuan));
                        return;
                    }
                } else {
                    if (Integer.valueOf(count) < 1) {
                        Util.toast(getResources().getString(R.string.sponsorship_amount_can_not_be_less_than_1_yuan));
                        return;
                    }
                }
                doSupportReq();
                break;
        }

    }

    /**
     * Dismisses the sponsorship popup before posting. mMoney and mContent still hold their views,
     * so both the request body and the later share read the entered amount and note.
     */
    private void doSupportReq() {
        popSupport.dismiss();
        ll_popupSupport.clearAnimation();
        Util.showProgress(getActivity(), getResources().getString(R.string.requseting), true);
        JSONObject request = doSupport().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.service.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                Util.hideProgress();
                try {
                    // Re-parses the response text into a fresh object before reading code.
                    // getString throws JSONException when code is absent; that exception is caught
                    // and only printed, after the progress indicator has already been hidden.
                    JSONObject jo = new JSONObject(response.toString());
                    String code = jo.getString("code");
                    // On success the organizer gets a share dialog whose link adds the entered
                    // amount. Its title is the user's name, the invite text and the event name in
                    // parentheses, and its text is the sponsorship note.
                    if ("0".equals(code)) {
                        Util.toast(getResources().getString(R.string.request_success_invite_friends_to_support_it));
                        String shareurl = "http://www.service.example/share?id=" + id + "&t=4" + "&amount=" + mMoney.getText().toString().trim() + "&cid="+LemiApp.getInstance().getCid()+"&ct=a";
                        String title = LemiApp.getInstance().getMy().getUserName() + getResources().getString(R.string.invite_you_to_support) + "(" + name + ")";
                        OnekeyShare oks = new OnekeyShare();
                        oks.setTitle(title);
                        oks.setText(mContent.getText().toString().trim());
                        // setImage returns null for a missing or short logo, in which case no
                        // image is attached; otherwise the first listed path is used.
                        if (setImage(logo) != null) {
                            oks.setImageUrl(setImage(logo).get(0));
                        }
                        oks.setTitleUrl(shareurl);
                        oks.setUrl(shareurl);
                        oks.setSite(getResources().getString(R.string.app_name));
                        oks.setSiteUrl(shareurl);
                        oks.setSilent(true);
                        oks.setShareFromQQAuthSupport(false);
                        oks.setTheme(OnekeyShareTheme.CLASSIC);
                        oks.setDialogMode();
                        oks.disableSSOWhenAuthorize();

                        oks.show(getActivity());
                    } else {
                        Util.toast(getResources().getString(R.string.fail_network));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                LogUtil.d(TAG, error);
                Util.hideProgress();
                Util.toast(getResources().getString(R.string.fail_network));
            }
        });
    }

    /**
     * Action 16 request: carries the event as id, plus the trimmed amount and note exactly as
     * entered, with no conversion of the amount.
     */
    private JsonRequest doSupport() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");//41,活动报名
        req.put("action", "16");//发起赞助
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        req.put("id", id);
        req.put("sponsormoney", mMoney.getText().toString().trim());
        req.put("sponsorexplain", mContent.getText().toString().trim());
        return req;
    }


    //下载Excel文件
    private void downLoadXLS(String url) {
        // fileNameFor strips any directory part, so the file lands directly in the Export folder;
        // a null name gives "null.xls".
        fileName = fileNameFor(name, ".xls");
        File fileDir = new File(Environment.getExternalStorageDirectory() + "/mixin/Export");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/mixin/Export" + "/" + fileName);
        // Any earlier export with the same name is deleted first, so the download writes a new
        // file.
        if (file.exists()) {
            file.delete();
        }
        List<FileInfo> fileInfos = new ArrayList<FileInfo>();
        fileInfos.add(new FileInfo(fileName, url.trim()));
        // Downloads the single url into the Export folder. The completion callbacks only post
        // messages, leaving the toasts to the handler, and progress sizes are ignored.
        DownloadService downloadService = new DownloadService(fileDir.getAbsolutePath(), fileInfos, new DownloadService.DownloadStateListener() {
            @Override
            public void onFinish() {
                handler.sendEmptyMessage(EXPORT_SUCC);
            }

            @Override
            public void onDownloadSize(int nowSize, int ziseSize) {
            }

            @Override
            public void onFailed() {
                LogUtil.d(TAG, "download onFailed()");
                handler.sendEmptyMessage(EXPORT_FAILED);
            }
        });
        downloadService.setContext(getActivity());
        downloadService.startDownload("");
    }

    /**
     * String.valueOf turns a null title into "null", and File.getName keeps only the part after
     * the last separator: "trips/spring" with ".xls" gives "spring.xls".
     */
    private static String fileNameFor(String title, String extension) {
        return new File(String.valueOf(title) + extension).getName();
    }

    /**
     * Message codes shared by the downLoadXLS callbacks and the handler created in the
     * constructor.
     */
    private final int EXPORT_SUCC = 1;
    private final int EXPORT_FAILED = 2;

    private Handler handler;


    /**
     * Posts the export command and handles the reply according to email. With null, a "code" of
     * "0" plus an xlsurl field starts the download; with an address, a toast confirms it was
     * mailed. A non-zero code, a missing xlsurl or a network error only hides the progress
     * indicator, and the error path also logs.
     */
    public void sendEmail(String id, final String email) {
        Util.showProgress(getActivity(), getResources().getString(R.string.requesting_link), true);
        JSONObject request = doExport(id, email).getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.service.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                Util.hideProgress();
                try {
                    JSONObject jo = new JSONObject(response.toString());
                    String code = jo.getString("code");
                    if ("0".equals(code)) {
                        if (email == null) {
                            if (jo.has("xlsurl"))
                                downLoadXLS(jo.getString("xlsurl"));
                        } else {
                            Util.toast(LemiApp.getInstance().getResources().getString(R.string.list_of_tables_has_been_sent_to)+"："+ email);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
            }
        });
    }

    /**
     * Asks for confirmation first; only the confirm button calls close. The dialog is kept in
     * alertDialogUtil so close can dismiss it.
     */
    private void closeSignup() {
        alertDialogUtil = new AlertDialogUtil(getActivity());
        alertDialogUtil.setTitle(getResources().getString(R.string.close_event_registration));
        alertDialogUtil.setContent(getResources().getString(R.string.you_are_sure_to_close_the_event_registration));
        alertDialogUtil.setConfirmClickListener(getResources().getString(R.string.str_ok),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        alertDialogUtil.setCancelClickListener(getResources().getString(R.string.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogUtil.dismiss();
            }
        });
        alertDialogUtil.show();
    }

    /**
     * Dismisses the confirmation dialog, posts the close command and reports the result by toast.
     * A code of "0" means closed; any other code or a network error reports failure. Relies on
     * closeSignup having created alertDialogUtil.
     */
    public void close() {
        alertDialogUtil.dismiss();
        Util.showProgress(getActivity(), getResources().getString(R.string.closing_active_application), true);
        JSONObject request = doClose().getJsonObject();
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://www.service.example/jsonclient", request, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                Util.hideProgress();
                try {
                    JSONObject jo = new JSONObject(response.toString());
                    String code = jo.getString("code");
                    if ("0".equals(code)) {
                        Util.toast(getResources().getString(R.string.closed_event_registration));
                    } else {
                        Util.toast(getResources().getString(R.string.closed_event_registration_failed));
                    }
                    alertDialogUtil.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                LogUtil.d(TAG, error);
                Util.toast(getResources().getString(R.string.closed_event_registration_failed));
            }
        });
    }


    /**
     * Uses the email field's window token, so it applies only once the email popup exists; that
     * popup's cancel button calls it.
     */
    public void hideSoftInputView() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
    }

    /**
     * Action 14 request. Unlike the other commands, it sends the event id under the key masterid.
     */
    private JsonRequest doClose() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "41");//41,活动报名
        req.put("action", "14");//关闭
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getMy().getId());
        req.put("masterid", id);
        return req;
    }

    /**
     * Sponsorship is refused when state is "0" or when Util.isPast reports endtime as past;
     * onActivityResult may have replaced endtime after an edit. Otherwise each call builds a new
     * centered popup, replacing mMoney and mContent, and routes its buttons to onClick.
     */
    private void support(View view) {
        if (state.equals("0")) {
            Util.toast(getResources().getString(R.string.registration_has_been_closed_can_not_pull_sponsorship));
            return;
        } else {
            if (Util.isPast(endtime, null)) {
                Util.toast(getResources().getString(R.string.activities_have_expired_can_not_pull_sponsorship));
                return;
            } else {
                popSupport = new PopupWindow(getActivity());
                popSupport.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                View viewSupport = getActivity().getLayoutInflater().inflate(R.layout.item_pop_support, null);
                ll_popupSupport = (LinearLayout) viewSupport.findViewById(R.id.ll_popup_support);
                popSupport.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
                popSupport.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
                popSupport.setBackgroundDrawable(new BitmapDrawable());
                popSupport.setFocusable(true);
                popSupport.setOutsideTouchable(true);
                popSupport.setContentView(viewSupport);
                mMoney = (EditText) viewSupport.findViewById(R.id.item_popupwindows_money);
                mContent = (EditText) viewSupport.findViewById(R.id.item_popupwindows_content);
                Button finish = (Button) viewSupport.findViewById(R.id.item_support_ok);
                Button cancel = (Button) viewSupport.findViewById(R.id.item_support_cancel);
                finish.setOnClickListener(this);
                cancel.setOnClickListener(this);
                ll_popupSupport.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
                popSupport.showAtLocation(view, Gravity.CENTER, 0, 0);
            }
        }

    }


    /**
     * Encodes str as a 300 by 300 QR matrix and fills a row-major pixel array: opaque black for
     * set modules, opaque white otherwise. The pixel at x 5, y 2 sits at index 2*300+5 = 605. The
     * bitmap is kept in mShareCodeBitmap for saveQrCodePicture; if encoding throws, the previously
     * stored bitmap, possibly null, is returned.
     */
    public Bitmap create2DCode(String str) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 300, 300);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            mShareCodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mShareCodeBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return mShareCodeBitmap;
    }

    private Bitmap mShareCodeBitmap;

    /**
     * Writes mShareCodeBitmap as a JPEG at quality 100 into the download folder, named after the
     * event with .jpg, so create2DCode must have produced a bitmap first; when it is null only a
     * toast is shown. An existing file of the same name is removed, and opening the output stream
     * then creates it again.
     */
    private void saveQrCodePicture() {
        File fileDir = new File(Environment.getExternalStorageDirectory() + "/mixin/download");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String pictureName = fileNameFor(name, ".jpg");
        File file = new File(Environment.getExternalStorageDirectory() + "/mixin/download" + "/" + pictureName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            file.delete();
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (mShareCodeBitmap == null) {
            Util.toast(getResources().getString(R.string.two_dimensional_code_picture_can_not_be_generated));
        } else {
            mShareCodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            try {
                fOut.flush();
                fOut.close();
                Util.toast(getResources().getString(R.string.two_dimensional_code_picture_has_been_downloaded_to)+"："+ Environment.getExternalStorageDirectory() + "/mixin/download" + "/" + pictureName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a blank publishing flow; nothing from this event is passed along.
     */
    private void publishMore(View view) {
        Intent intent = new Intent(getActivity(), PublishThemeActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    /**
     * Editing is blocked once reality_num parses to more than 0, and also when it does not parse
     * at all, e.g. null or "n/a". Otherwise the whole arguments bundle is forwarded with update
     * set, and the outcome comes back through onActivityResult.
     */
    private void modify(View view) {
        try {
            int num = Integer.parseInt(reality_num);
            if (num > 0) {
                Util.toast(getResources().getString(R.string.someone_has_already_signed_up_can_not_be_modified));
                return;
            }
        } catch (Exception e) {
            Util.toast(getResources().getString(R.string.data_parsing_error));
            return;
        }
        Intent intent = new Intent(getActivity(), PublishDetailActivity.class);
        intent.putExtras(getArguments());
        intent.putExtra("update", "update");
        startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1 with a theme extra counts as an edit; the request code is not checked.
        // The new title is shown, endtime is replaced so later sponsorship checks use it, and flag
        // marks the list for refreshing.
        if (resultCode == 1) {
            if (data != null) {
                if (data.hasExtra("theme")) {
                    tv_publish_title.setText(data.getStringExtra("theme"));
                    endtime = data.getStringExtra("endtime");
                    flag = true;
                }
            }
        }
    }

    /**
     * True only after an edit has returned a new title in this fragment's lifetime.
     */
    public boolean isRefreshList() {
        return flag;
    }

    //弹出分享框
    private void onekeyShare(String shareurl, String content) {
        // The title and image are fixed; only the text and link vary. Silent mode shares directly,
        // and the callback only logs each platform's outcome.
        String title = getResources().getString(R.string.found_an_interesting_event_play_with_it_there_is_a_big_cash_bonus);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setText(content);
        oks.setImageUrl("http://www.service.example/pres/activity.png");
        oks.setTitleUrl(shareurl);
        oks.setUrl(shareurl);
        oks.setSite(getResources().getString(R.string.app_name));//分享后显示的站点名称
        oks.setSiteUrl(shareurl);
        oks.setSilent(true);//让分享直接分享，不出现编辑页面(除了短信、邮件、微信、信息等)
        oks.setShareFromQQAuthSupport(false);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d(TAG, "onError " + i + ":" + platform.toString() + "--" + throwable.toString());
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d(TAG, "onComplete " + i + ":" + platform.toString() + "--" + hashMap.toString());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d(TAG, "onCancel " + i + ":" + platform.toString());
            }
        });
        oks.show(getActivity());
    }

    /**
     * 截取分享的图片路径
     */
    private ArrayList<String> setImage(String logo) {
        // Splits logo on semicolons and drops entries equal to "null", so "a.png;null;b.png" gives
        // [a.png, b.png]. Returns null when logo is null or at most 5 characters long, so callers
        // must check for null.
        ArrayList<String> imagePathsList = null;
        if (null != logo && logo.length() > 5) {
            imagePathsList = new ArrayList<>();
            String[] imagePathArray = logo.split(";");
            for (String string : imagePathArray) {
                if (!string.equals("null")) {
                    imagePathsList.add(string);
                }
            }
        }
        return imagePathsList;
    }
}
