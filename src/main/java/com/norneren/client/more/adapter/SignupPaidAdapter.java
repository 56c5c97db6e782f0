/*
 * Lists only signup records whose state is "1". Both handleHttpResult methods parse the body array
 * with parseItems and keep the state "1" rows. They pass those rows to bindData or appendData
 * while sending numeric progress messages on the given Handler. convert then draws each row's
 * image, title, time and price, and row clicks are not handled. The messages follow the handlers'
 * paging rules: 4096 first, 4099 on success, 4098 for an empty later page and 4097 for a failed
 * first page.
 */
package com.norneren.client.more.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.widget.ImageView;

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

public class SignupPaidAdapter extends CommonAdapter<SignupBean> {
    public SignupPaidAdapter(Context context, List<SignupBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }


    @Override
    public void convert(ViewHolder helper, SignupBean item) {
        // Rows in any other state only get setGone(rl_1, false). This adapter's handlers already
        // drop such rows, so that branch only sees rows supplied in other ways, such as through
        // the constructor list.
        if(item.getState().equals("1")){
            helper.setGone(R.id.rl_1,true);
            Util.setImageViewWight((ImageView) helper.getView(R.id.iv_logo), 1, (float) 1.6);

            ImageLoader.getInstance().displayImage(Util.setImageOriginal(item.getPhotourl(), "@250w_250h_0e_100sh.jpg").get(0),
                    (ImageView) helper.getView(R.id.iv_logo), ImageUtil.initImageOptions(null, 0));
            helper.setText(R.id.tv_name,item.getTitle());
            // Keeps the first 19 characters of opertime; a shorter value throws
            // StringIndexOutOfBoundsException.
            helper.setText(R.id.tv_time,item.getOpertime().substring(0, 19));
            helper.setText(R.id.tv_privce,"¥ " + item.getPrice());
            if(item.getState().equals("1")){
                helper.setText(R.id.tv_actionlognum,"已付款");
            }
        }else{
            helper.setGone(R.id.rl_1,false);
        }

    }

    @Override
    public void onItemClick(int rId, SignupBean data, int position) {

    }
    /**
     * Splits photourl on ";" and drops entries equal to the text "null", e.g. "a.jpg;null;b.jpg"
     * gives [a.jpg, b.jpg]. A null path, or one of five characters or fewer, returns null rather
     * than an empty list.
     */
    private ArrayList<String> setImage(SignupBean item) {

        String imagePaths = item.getPhotourl();
        ArrayList<String> imagePathsList = null;
        if (imagePaths != null && imagePaths.length() > 5) {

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
    //加载不带分页，或者下拉刷新时使用,数据会被重置
    public void handleHttpResult(@NonNull JSONObject response, Class<SignupBean> clazz, Handler httpHandler) {
        // 4096 goes out first; a non-"0" code or a JSONException sends nothing more and binds
        // nothing.
        sendMsg(httpHandler, 4096);
        try {
            List<SignupBean> temRows;
            if ("0".equals(response.getString("code"))) {
                temRows = new ArrayList<>();
                if(!response.has("body")||response.getJSONArray("body").length()<1){

                    temRows = new ArrayList<>();

                }else{

                    JSONArray ja = response.getJSONArray("body");
                        List<SignupBean> rows = parseItems(ja, clazz);
                        // Every response is filtered to state "1", e.g. states 0, 1, 2 keep one
                        // row; a missing or empty body binds an empty list.
                        for (SignupBean bean :rows) {

                            if(bean.getState().equals("1")){

                                temRows.add(bean);

                            }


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
        sendMsg(httpHandler, 4096);
        try {
            List<SignupBean> temRows;
            if ("0".equals(response.getString("code"))) {
                temRows = new ArrayList<>();
                if(response.has("body")&&response.getJSONArray("body").length()>=1) {

                    JSONArray ja = response.getJSONArray("body");
                        List<SignupBean> rows = parseItems(ja, clazz);
                        for (SignupBean bean :rows) {
                            if(bean.getState().equals("1")){

                                temRows.add(bean);
                            }



                        }


                }

                // Because of the state filter, a later page whose rows are all in other states
                // appends nothing and sends 4098, the same as an empty page.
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
                // The failure message 4097 is sent only for page 1, whether the code is not "0" or
                // a JSONException is caught.
                sendMsg(httpHandler, 4097);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum == 1) {
                sendMsg(httpHandler, 4097);
            }
        }
    }


}
