/*
 * Fills a list of signup records and, in paying mode, narrows it to records whose state is "0".
 * Server responses go through one of the two handleHttpResult methods. Each parses the body array
 * with parseItems and filters by state when isPayingState is set. It then hands the rows to
 * bindData or appendData and sends numeric progress messages on the given Handler. convert draws
 * each row, and onItemClick forwards the pay and cancel buttons to mCallBack with the row
 * position. Both the filter and the drawing read the same flag, so setPayingState should be called
 * before the result arrives.
 */
package com.norneren.client.more.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.more.bean.SignupBean;
import com.norneren.client.util.ImageUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupAllAdapter extends CommonAdapter<SignupBean> {


    /**
     * When true, the result handlers keep only state "0" rows and convert draws only those; when
     * false, every row is kept and drawn.
     */
    private boolean isPayingState=false;//付款状态
    public SignupAllAdapter(Context context, List<SignupBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }


    /**
     * A row is drawn in full when its state is "0" or paying mode is off; otherwise only
     * setGone(top_relative, false) is called and no text or image is set. The state must be
     * non-null because equals is called on it.
     */
    @Override
    public void convert(ViewHolder helper, SignupBean item) {
        if(item.getState().equals("0") || !isPayingState){
            helper.setGone(R.id.top_relative,true);
            ImageView icon =(ImageView) helper.getView(R.id.iv_icon);
            // Makes the icon a square whose side is a third of Util.screenWidth, e.g. 360 on a
            // 1080-wide screen.
            icon.setLayoutParams(new RelativeLayout.LayoutParams((int) Util.screenWidth / 3, Util.screenWidth / 3));
            // Loads the first entry of the list that Util.setImageOriginal builds from the photo
            // URL and the fixed suffix string.
            ImageLoader.getInstance().displayImage(Util.setImageOriginal(item.getPhotourl(), "@250w_250h_0e_100sh.jpg").get(0),
                    icon, ImageUtil.initImageOptions(null, 0));
            helper.setText(R.id.tv_activityname, mContext.getString(R.string.mysignup_activityname)+item.getTitle());
            helper.setText(R.id.tv_orderid, mContext.getString(R.string.mysignup_orderid) +"\n"+ item.getOrderid());
            // Keeps the first 19 characters of opertime, the length of a yyyy-MM-dd HH:mm:ss
            // stamp; a shorter value throws StringIndexOutOfBoundsException.
            helper.setText(R.id.tv_reservetime, mContext.getString(R.string.mysignup_reservetime) + item.getOpertime().substring(0, 19));
            helper.setText(R.id.tv_reservename, mContext.getString(R.string.mysignup_reservename) + item.getReservename());
            helper.setText(R.id.tv_reservemobile, mContext.getString(R.string.mysignup_reservemobile) + item.getReservemobile());
            // Only states "0", "1" and "2" set the state label and the button layout; any other
            // state leaves both untouched.
            if (item.getState().equals("0")) {
                helper.setText(R.id.tv_reservestate, mContext.getString(R.string.mysignup_state) + "未付款");
                helper.setVisibility(R.id.mysignup_btnlayout,true);
                helper.setVisibility(R.id.mysignup_btn_pay, true);
            } else if (item.getState().equals("1")) {
                helper.setText(R.id.tv_reservestate, mContext.getString(R.string.mysignup_state) + "已付款");
                helper.setGone(R.id.mysignup_btnlayout,false);

            } else if (item.getState().equals("2")) {
                helper.setText(R.id.tv_reservestate, mContext.getString(R.string.mysignup_state) + "已取消");
                helper.setGone(R.id.mysignup_btnlayout,false);

            }
            helper.setText(R.id.tv_price, "¥ " + item.getPrice());
            // Price decides the pay button after the state branch, so for state "0" it can hide
            // the button just shown. Blank, "免费" and "0.00" hide it. With a dot, an integer part
            // of "0" hides it, so "0.50" hides and "12.50" shows. A price without a dot, such as
            // "15", shows it.
            if (!Util.isBlank( item.getPrice()) && !item.getPrice().equals("免费") && !item.getPrice().equals("0.00")) {
                if (item.getPrice().contains(".")) {
                    if (item.getPrice().substring(0, item.getPrice().indexOf(".")).equals("0")) {
                        helper.setVisibility(R.id.mysignup_btn_pay, false);
                    } else {
                        helper.setVisibility(R.id.mysignup_btn_pay, true);
                    }
                } else {
                    helper.setVisibility(R.id.mysignup_btn_pay, true);
                }
            } else {
                helper.setVisibility(R.id.mysignup_btn_pay, false);
            }
            helper.setText(R.id.tv_reservenum, mContext.getString(R.string.mysignup_num) + item.getNum());
            helper.setViewClickable(R.id.mysignup_btn_cancel);
            helper.setViewClickable(R.id.mysignup_btn_pay);
        }else{
            helper.setGone(R.id.top_relative,false);
        }
    }

    @Override
    public void onItemClick(int rId,final SignupBean data,final int position) {

        // Only the pay and cancel buttons are routed: the view id and row position go to
        // mCallBack.refresh, and nothing happens when no callback is set.
        switch (rId) {
            case R.id.mysignup_btn_pay:
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.mysignup_btn_pay, position);
                }
                break;
            case R.id.mysignup_btn_cancel:
                if (mCallBack != null) {
                    mCallBack.refresh(R.id.mysignup_btn_cancel, position);
                }
                break;
        }
    }

    //加载不带分页，或者下拉刷新时使用,数据会被重置
    public void handleHttpResult(@NonNull JSONObject response, Class<SignupBean> clazz, Handler httpHandler) {
        // 4096 is sent before any parsing, even when the code is not "0" or parsing throws; in
        // those cases no further message follows and nothing is bound.
        sendMsg(httpHandler, 4096);
        try {
            List<SignupBean> temRows;
            if ("0".equals(response.getString("code"))) {
                temRows = new ArrayList<>();
                // A missing or empty body binds an empty list.
                if(!response.has("body")||response.getJSONArray("body").length()<1){

                    temRows = new ArrayList<>();

                }else{

                JSONArray ja = response.getJSONArray("body");
                // In paying mode the parsed rows are filtered down to state "0"; e.g. states 0, 1,
                // 0 keep two rows.
                if(isPayingState){
                    List<SignupBean> rows = parseItems(ja, clazz);
                    for (SignupBean bean :rows) {

                        if(bean.getState().equals("0")){

                            temRows.add(bean);
                        }

                    }
                }else{
                    temRows = parseItems(ja, clazz);
                }
                }



                bindData(temRows);
                sendMsg(httpHandler, 4099);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    //用于分页时使用
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<SignupBean> clazz, @NonNull Handler httpHandler) {
        // Parses and filters the same way as the unpaged handler; the differences are in how each
        // page is bound and what is sent on failure.
        sendMsg(httpHandler, 4096);
        try {
            List<SignupBean> temRows;
            if ("0".equals(response.getString("code"))) {
                temRows = new ArrayList<>();
                if(response.has("body")&&response.getJSONArray("body").length()>=1) {

                    JSONArray ja = response.getJSONArray("body");
                    if(isPayingState){

                        List<SignupBean> rows = parseItems(ja, clazz);
                        for (SignupBean bean :rows) {
                            if(bean.getState().equals("0")){

                                temRows.add(bean);
                            }



                        }

                    }else{
                        temRows = parseItems(ja, clazz);

                    }
                }

                // Page 1 goes to bindData and later pages to appendData. An empty later page also
                // sends 4098 before 4099. In paying mode this includes a page whose rows were all
                // filtered out, such as a page of only state "1" rows.
                if (pageNum == 1) {
                    bindData(temRows);
                } else {
                    appendData(temRows);
                    if (temRows.size() == 0) {
                        sendMsg(httpHandler, 4098);
                    }
                }
                sendMsg(httpHandler, 4099);
            } else if (pageNum == 1) {
                // A code other than "0" sends 4097 only for page 1; a later page gets only the
                // initial 4096.
                sendMsg(httpHandler, 4097);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException likewise sends 4097 only when page 1 was requested.
            if (pageNum == 1) {
                sendMsg(httpHandler, 4097);
            }
        }
    }

    /**
     * Takes effect on the next parse and the next rows drawn; rows already held are not refiltered
     * here.
     */
    public void setPayingState(boolean isPayingState){

        this.isPayingState = isPayingState;

    }


}
