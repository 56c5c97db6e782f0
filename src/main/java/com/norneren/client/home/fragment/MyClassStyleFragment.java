/*
 * Shows a paged, pull-to-refresh list of ClassStyleBean items and lets the user praise, delete or
 * open one. Every request posts a JSON body to one gateway with cmd "113" and a different action:
 * "6" lists, "5" deletes and "31" praises. List loads reset or advance PageNum and hand the raw
 * response to the adapter together with httpHandler. Praise and delete act on the bean chosen in
 * refresh(int, int) and change the adapter's data in place. The type argument is read in onResume,
 * so it must be supplied through newInstance.
 */
package com.norneren.client.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jf.CommonAdapter;
import com.norneren.client.R;
import com.norneren.client.custom.dialog.DeleteDialog;
import com.norneren.client.home.activity.ClassStyleDetailActivity2;
import com.norneren.client.home.adapter.ClassStyleAdapter;
import com.norneren.client.home.bean.ClassStyleBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemePLVBaseFragment;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyClassStyleFragment extends LemePLVBaseFragment implements
        CommonAdapter.CallBack, AdapterView.OnItemClickListener {

    private static final String TAG="ClassBrandVideoFragment";
    /**
     * One endpoint serves listing, deleting and praising; the cmd and action keys in the body pick
     * the operation, not the URL.
     */
    private static final String URL_GATEWAY = "http://www.schoolapp.example/jsonclient";
    /**
     * A one-based page index sent as currpage. It is reset to 1 on pull-down, resume and page
     * selection, and raised by one only on a pull-up after the previous load finished.
     */
    private int PageNum = 1;
    /**
     * The item last acted on through refresh(int, int). getDeleteParams and getPraiseParams read
     * its id, and the praise response updates its count, so it must be assigned before either
     * request is built.
     */
    private ClassStyleBean bean;
    private DeleteDialog deleteDialog;
    /**
     * Filled from the arguments in onResume; when it is empty, the type key is left out of the
     * list request.
     */
    private String type = "";
    private List<ClassStyleBean> list;

    /**
     * Stores type in the arguments Bundle, so the value is still there if the system recreates the
     * fragment.
     */
    public static MyClassStyleFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        MyClassStyleFragment f = new MyClassStyleFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_class_style, container, false);
        initDialog();
        initView(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built here with no data, before init creates the views, so that initView
        // can attach it and later list responses can fill it.
        commonAdapter = new ClassStyleAdapter(mContext, null, R.layout.item_class_style);
        commonAdapter.setCallBack(this);
    }

    private void initDialog() {
        deleteDialog = new DeleteDialog(getActivity());
        deleteDialog.showOneButtonSetText(getString(R.string.sure), getString(R.string.is_sure_delete_album));
        // The dialog hands back the position it was shown with, so the delete request removes the
        // same row the user confirmed.
        deleteDialog.setListenerCallback(new DeleteDialog.SelectPictureListenerCallback() {
            @Override
            public void deleteCallback(int position) {
                sumbitDeleteQus(position);
            }
        });
    }

    private void initView(View view) {
        loadingView = (View) find(view, R.id.ly_loading);
        emptyView = (View) find(view, R.id.empty_list_item);
        refreshListView = (PullToRefreshListView) find(view, R.id.listview);
        ((ClassStyleAdapter)commonAdapter).setType("me");
        refreshListView.getRefreshableView().setAdapter(commonAdapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down stamps the header with the current date and time, then restarts from
                // page 1.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                PageNum = 1;
                reqeustNetworkData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // loadFinish is cleared when a request starts, so a pull-up during a load does not
                // skip a page; in that case message 4098 goes to httpHandler instead.
                if (loadFinish) {
                    PageNum++;
                    reqeustNetworkData();
                } else {
                    httpHandler.sendEmptyMessage(4098);
                }
            }
        });
        refreshListView.setOnItemClickListener(this);
    }


    private void reqeustNetworkData() {
        loadFinish = false;
        JSONObject jsonObject = getParams();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        // List requests are tagged with the type, for example ClassBrandVideoFragment_1 for type
        // "1". This keeps them apart from the delete and praise requests, which use the bare tag.
        MyRequest.requestPost(URL_GATEWAY, jsonObject, TAG + "_" + type, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                ((ClassStyleAdapter)commonAdapter).handleHttpResult(response, PageNum, ClassStyleBean.class, httpHandler);
            }

            @Override
            public void onMyError(VolleyError error) {
                error.printStackTrace();
                Util.toast(getString(R.string.exception_network));
                // A failed list request leaves the adapter's data untouched; only the toast and
                // message 4097 follow.
                httpHandler.sendEmptyMessage(4097);
            }
        });
    }

    /**
     * position is final so that the callback removes the row confirmed in the dialog. Only code
     * "0" removes it. Any other code, or a response without code (getString then throws
     * JSONException), shows the failure toast and leaves the list unchanged.
     */
    private void sumbitDeleteQus(final int position) {
        Util.showProgress(getActivity(), getString(R.string.loading_server), false);
        JSONObject jsonObject = getDeleteParams();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(URL_GATEWAY, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    if (response.getString("code").equals("0")) {
                        list = commonAdapter.getDatas();
                        list.remove(position);
                        commonAdapter.notifyDataSetChanged();
                        Util.toast(getString(R.string.suc_delete));
                    } else {
                        Util.toast(getString(R.string.fail_delete));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.toast(getString(R.string.fail_delete));
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                Util.hideProgress();
                error.printStackTrace();
                Util.toast(getString(R.string.exception_network));
            }
        });
    }

    private JSONObject getParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "113");
        req.put("action","6");
        req.put("cid", LemiApp.getInstance().getCid());
        // tid falls back to "0" when there is no current child or the child has no tid; classid is
        // sent only when a current child exists.
        String tid = "0";
        if (LemiApp.getInstance().getCurChild() != null
                && LemiApp.getInstance().getCurChild().getTid() != null) {
            tid =LemiApp.getInstance().getCurChild().getTid();
        }
        req.put("tid",tid);

        if (LemiApp.getInstance().getCurChild() != null) {
            req.put("classid", LemiApp.getInstance().getCurChild().getClassid());
        }
        req.put("currpage", "" + PageNum);
        if (!type.equals("")) {
            req.put("type", type);
        }
        return req.getJsonObject();
    }

    @Override
    public void onResume() {
        // Each resume rereads type and reloads from page 1, so coming back to the fragment always
        // refreshes the first page.
        super.onResume();
        type = getArguments().getString("type");
        LogUtil.d(TAG, "onResume: type=" + type);
        PageNum = 1;
        reqeustNetworkData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d(TAG, "onHiddenChanged: type=" + type);
    }

    public void onPageSelected() {
        // Loads only when the adapter is empty, showing loadingView first; a list that already has
        // rows is left as it is.
        if (commonAdapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            PageNum = 1;
            reqeustNetworkData();
        }
    }

    @Override
    public void refresh(int pos) {

    }

    /**
     * Here type is the id of the clicked view and hides the type field. bean is set before the
     * switch, so the praise request and a later confirmed delete both use this row.
     */
    @Override
    public void refresh(int type, int pos) {
        bean = (ClassStyleBean) commonAdapter.getItem(pos);
        switch (type) {
            case R.id.praise_linear:
                sumbitPraiseQue();
                break;
            case R.id.delete_linear:
                showCancelDailog(pos);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the dialog only for a position the adapter has an item for; that position travels
     * through the dialog and back to sumbitDeleteQus.
     */
    protected void showCancelDailog(int positions) {
        if (commonAdapter.getItem(positions) != null) {
            deleteDialog.showDeleteDialog(positions);
        }
    }

    /**
     * Uses action "5" with masterid taken from bean; if there is no bean, the request goes out
     * without masterid.
     */
    private JSONObject getDeleteParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "113");
        req.put("action","5");
        req.put("cid", LemiApp.getInstance().getCid());
        String tid = "0";
        if (LemiApp.getInstance().getCurChild() != null
                && LemiApp.getInstance().getCurChild().getTid() != null) {
            tid =LemiApp.getInstance().getCurChild().getTid();
        }
        req.put("tid",tid);
        if (bean != null) {
            req.put("masterid", bean.getId());
        }
        return req.getJsonObject();
    }

    private void sumbitPraiseQue() {
        Util.showProgress(getActivity(), getString(R.string.loading_server), false);
        JSONObject jsonObject = getPraiseParams().getJsonObject();
        LogUtil.d(TAG, "requestNetworkData: requestParams=" + jsonObject);
        MyRequest.requestPost(URL_GATEWAY, jsonObject, TAG, new VolleyInterface() {
            @Override
            public void onMySuccess(JSONObject response) {
                Util.hideProgress();
                LogUtil.d(TAG, "onMySuccess: response=" + response);
                try {
                    // Code "0" updates the row locally instead of reloading: praisecount "4" is
                    // parsed, becomes 5 and is stored as "5", and praisestate becomes "1". Any
                    // other code shows the already-praised toast and changes nothing.
                    if (response.getString("code").equals("0")) {
                        if (bean != null) {
                            Util.toast(getString(R.string.suc_praise));
                            int msg = Integer.valueOf(bean.getPraisecount());
                            msg = msg + 1;
                            bean.setPraisecount(String.valueOf(msg));
                            bean.setPraisestate("1");
                            commonAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Util.toast(getString(R.string.has_praise));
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
                Util.toast(getString(R.string.exception_network));
            }
        });
    }

    /**
     * Returns the JsonRequest itself rather than its JSONObject; type and oper are both fixed at
     * "1".
     */
    private JsonRequest getPraiseParams() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "113");
        req.put("action","31");
        req.put("cid", LemiApp.getInstance().getCid());
        req.put("tid", LemiApp.getInstance().getCurChild().getTid());
        if (bean != null) {
            req.put("id", bean.getId());
        }
        req.put("type","1");
        req.put("oper","1");

        return req;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode. Result 4113 leads to onPageSelected, which
        // reloads only if the adapter has no rows.
        switch (resultCode) {
            case 4113:
                onPageSelected();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views, so those are subtracted: with one header, position 1
        // maps to item 0.
        int pos = position - refreshListView.getRefreshableView().getHeaderViewsCount();
        LogUtil.i("onItemClick: pos=" + pos + ",id=" + id);
        Intent i = new Intent(getActivity(), ClassStyleDetailActivity2.class);
        ClassStyleBean bean = (ClassStyleBean) commonAdapter.getItem(pos);
        i.putExtra("ClassStyleBean", bean);
        i.putExtra("position", pos);
        startActivityForResult(i, 2);
        getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
    }
}
