/*
 * Fetches the current account's child list from the server and replaces the app-wide list with it,
 * also swapping in the fresh object for the selected child. run builds the body with doQuery and
 * posts it through the app's Volley queue. The success listener hands the reply to doResult, while
 * failures are dropped apart from an optional log line. Nothing is sent when no child is selected.
 */
package com.norneren.client.service.handle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.service.ChildBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RefreshChildrenHandle implements Runnable {
    private final String TAG = RefreshChildrenHandle.class.getSimpleName();
    /**
     * Debug switch. While false, every log call in this class is skipped, including the full
     * request body, each parsed child and any errors.
     */
    private boolean openChildenInfoLog = false;
    @Override
    public void run() {
        // doQuery reads the selected child's tid, so without this guard it would throw a
        // NullPointerException.
        if(LemiApp.getInstance().getCurChild() ==null){
            return;
        }
        JsonRequest request = doQuery();

        JSONObject mJDAta = request.getJsonObject();
        if(openChildenInfoLog)
            LogUtil.d(TAG, mJDAta.toString());
        JsonObjectRequest req = new JsonObjectRequest("http://www.api-server.example/jsonclient", mJDAta,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        doResult(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(openChildenInfoLog)
                    LogUtil.d(TAG, error);
            }
        });
        LemiApp.getInstance().addToRequestQueue(req);
    }
    /**
     * A reply without a "body" key changes nothing. The selected child is swapped for the new
     * object only when both tid and nickname match, so a child whose nickname changed on the
     * server keeps the old object. The list is published only after the whole array parses, so any
     * exception leaves the previous list in place.
     */
    protected void doResult(JSONObject response){
        if(response.has("body")){
            List<ChildBean> listChild = new ArrayList<ChildBean>();
            try{

            JSONArray childs = response.getJSONArray("body");
                ChildBean curChild = LemiApp.getInstance().getCurChild();
            for(int i=0;i<childs.length();i++){
                JSONObject objChild = childs.getJSONObject(i);
                ChildBean child = new ChildBean(objChild);
                listChild.add(child);
                    if(curChild!=null && curChild.getTid()!=null &&
                            curChild.getTid().equals(child.getTid()) &&
                            curChild.getNickname().equals(child.getNickname())){
                        LemiApp.getInstance().setCurChild(child);
                    }
                    if(openChildenInfoLog)
                        LogUtil.d(TAG, child.toString());
                }
                LemiApp.getInstance().setChildren(listChild);


            }catch(Exception ex){
                if(openChildenInfoLog)
                    LogUtil.d(TAG, ex);
            }
        }
    }
    /**
     * Precondition: a child is selected, because its tid is read without a null check.
     */
    private JsonRequest doQuery(){
        JsonRequest req = new JsonRequest();
        req.put("cmd", "71");
        req.put("action", "1");
        req.put("tid", LemiApp.getInstance().getCurChild().getTid());
        req.put("cid", LemiApp.getInstance().getCid());
        return req;
    }
}
