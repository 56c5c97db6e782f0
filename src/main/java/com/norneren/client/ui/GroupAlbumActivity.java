/*
 * Shows the albums of one group in a grid and lets the group master delete them. The group id,
 * name and master flag come from the launching intent in onCreate. Every onResume clears the list
 * and fetches it again, so albums created in GroupAlbumNewActivity appear on return. The reply is
 * parsed by showData into groupAlbums, and clicks and long-presses turn a grid position into an
 * index into that list. Deletes go through delAlbum and showDelResult, which remove the entry
 * locally only after the server confirms.
 */
package com.norneren.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.adapter.AlbumAdapter;
import com.norneren.client.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.model.GroupAlbum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlbumActivity extends LemiActivity implements AdapterView.OnItemClickListener {

    private String										TAG						= "upload";

    /* 请求码 */
    public static final int							NONE					= 0;
    public static final int							PHOTOHRAPH				= 1;// 拍照
    public static final int							PHOTOZOOM				= 2;// 缩放
    public static final int							PHOTORESOULT			= 3;// 结果

    public static final String							IMAGE_UNSPECIFIED		= "image/jpg";
    private String										mGroupId;
    private String										mGroupName;
    /**
     * Raw text of the last list reply, parsed again by showData.
     */
    private String										responseString			= "";
    /**
     * Indexed by click positions and by delete requests; notifyDataSetChanged follows each change
     * made here.
     */
    private List<GroupAlbum>							groupAlbums				= new ArrayList<GroupAlbum>();
    private ImageLoader									imageLoader				= ImageLoader.getInstance();
    private GridView									albumGridView			= null;
    private AlbumAdapter								albumAdapter			= null;
    /**
     * Read from the intent, and false when the extra is missing, in which case a long-press does
     * nothing.
     */
    private boolean										isGroupMaster			= false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_album);

        setBackEvent();
        setNewEvent();
        // getGroupData and initView run before the first onResume, so mGroupId is set and
        // albumAdapter exists by the time fetchData uses them.
        getGroupData();
        initView();
    }

    private void initView() {
        albumGridView = (GridView) findViewById(R.id.album_gv);
            albumAdapter = new AlbumAdapter(this, groupAlbums);
        albumGridView.setAdapter(albumAdapter);
        albumGridView.setOnItemClickListener(this);
        albumGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the grid position into a list index: when position is greater than id it
                // is shifted down by one. For example, position 3 with id 2 gives index 2, while
                // position 3 with id 3 stays 3. Returning true consumes the long-press even for
                // non-masters, so no click follows it.
                position = position > id ? position -1 : position;
                if (isGroupMaster) {
                    showAlbumAlertDialog(position);
                }
                return true;
            }
        });
    }

    protected void showAlbumAlertDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("照片选项");
        // Item 0 deletes the album and item 1 opens the manage screen; the negative button only
        // closes the dialog.
        builder.setItems(new String[] { "删除相册", "查看相册" },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                delAlbum(position);
                                break;
                            case 1:
                                goGroupAlbumManageActivity(position);
                                break;
                        }
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();

    }

    protected void goGroupAlbumManageActivity(int position) {
        Intent intent = new Intent(GroupAlbumActivity.this, GroupAlbumManageActivity.class);
        GroupAlbum groupAlbum =groupAlbums.get(position);
        intent.putExtra("isGroupMaster",isGroupMaster);
        intent.putExtra("GroupAlbum",groupAlbum);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);

    }

    protected void delAlbum(final int position) {
        // Both callbacks turn the progress indicator off. A network error is only logged, so the
        // album stays in the grid and no message appears.
        showProgress(true);
        JsonRequest req = doDel(position);
        JSONObject request = req.getJsonObject();
        LogUtil.d(TAG, request.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://api.example/jsonclient", request,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, response.toString());
                        showProgress(false);
                        // position is captured when the request is sent, and showDelResult removes
                        // that index from groupAlbums.
                        showDelResult(response,position);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showProgress(false);
                        LogUtil.d(TAG, error);
                    }
                });

        getApp().addToRequestQueue(jsonObjectRequest);
    }

    protected void showDelResult(JSONObject response, int position) {
        try {
            // A reply without code shows nothing. Code 0 removes the album locally and refreshes
            // the grid; any other code leaves the list unchanged and shows the failure dialog.
            if (response.has("code")) {
                String code = response.getString("code");
                if ("0".equals(code)) {
                    groupAlbums.remove(position);
                    albumAdapter.notifyDataSetChanged();
                    showDialogOne(GroupAlbumActivity.this,"提示信息","删除成功！");

                } else {
                    showDialogOne(GroupAlbumActivity.this,"提示信息","删除失败！");

                }
            }
        } catch (JSONException e) {
            LogUtil.d(TAG, e);
        }

    }

    /**
     * The album is identified by the server id stored at that position, not by the position
     * itself; cid comes from the app object.
     */
    private JsonRequest doDel(int position) {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "109");
        req.put("action", "12");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("id", groupAlbums.get(position).getId());
        return req;
    }

    private void fetchData() {
        // Nothing happens when checkNetState() reports false, so the previous list stays on
        // screen.
        if (checkNetState()) {
            showProgress(true);
            // Emptying the list and the adapter before each request makes every resume replace the
            // albums instead of appending duplicates.
            groupAlbums.clear();
            albumAdapter.clear();
            JsonRequest req = doQuery();
            JSONObject request = req.getJsonObject();
            LogUtil.d(TAG, request.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://api.example/jsonclient", request,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtil.d(TAG, response.toString());
                            showProgress(false);
                            responseString = response.toString();
                            showData();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On error the list stays empty after the clear above, since it is
                            // filled only from the success callback.
                            showProgress(false);
                            LogUtil.d(TAG, error);
                        }
                    });

            getApp().addToRequestQueue(jsonObjectRequest);

        }

    }

    private void getGroupData() {
        mGroupId = getIntent().getStringExtra("mGroupId");
        mGroupName = getIntent().getStringExtra("mGroupName");
        isGroupMaster = getIntent().getBooleanExtra("isGroupMaster",false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code NONE (0) returns without calling super; all other results go to the default
        // handling.
        if (resultCode == NONE)
            return;
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setNewEvent() {
        TextView btn_new = (TextView) findViewById(R.id.album_new);
        btn_new.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the group id is passed. The new album shows up after returning because
                // onResume fetches the list again.
                Intent intent = new Intent(GroupAlbumActivity.this, GroupAlbumNewActivity.class);
                intent.putExtra("mGroupId", mGroupId);
                GroupAlbumActivity.this.startActivity(intent);
                GroupAlbumActivity.this.overridePendingTransition(R.anim.enter_lefttoright,
                        R.anim.exit_lefttoright);
            }
        });
    }

    private void showData() {
        try {
            JSONObject jo = new JSONObject(responseString);
            // A reply without body, or with an empty body array, adds nothing and skips the
            // adapter refresh.
            if (jo.has("body")) {
                JSONArray ja = jo.getJSONArray("body");
                if (ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject json = ja.getJSONObject(i);
                        // Entries without id are skipped. Every other field except photourl is
                        // required, and a missing one throws JSONException, which ends the loop at
                        // that entry and skips the refresh below.
                        if (json != null && json.has("id")) {
                            GroupAlbum groupAlbum = new GroupAlbum();
                            groupAlbum.setId(json.getString("id"));
                            // The group id comes from this screen, not from the reply.
                            groupAlbum.setGroupid(mGroupId);
                            groupAlbum.setAlbumname(json.getString("albumname"));
                            groupAlbum.setOpertime(json.getString("opertime"));
                            groupAlbum.setPhotonum(json.getString("photonum"));
                            groupAlbum.setAlbumdesc(json.getString("albumdesc"));
                            if (json.has("photourl")) {
                                groupAlbum.setPhotourl(json.getString("photourl"));
                            }

                            groupAlbums.add(groupAlbum);
                        }
                    }
                    if (groupAlbums.size() > 0) {
                        albumAdapter.notifyDataSetChanged();
                    }

                }

            }
        } catch (JSONException e) {
            LogUtil.d(TAG, e);
        }
    }

    /**
     * Lists the albums of mGroupId, using the same cmd as doDel with a different action value.
     */
    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "109");
        req.put("action", "11");
        req.put("tid", "0");
        req.put("cid", getApp().getCid());
        req.put("groupid", mGroupId);
        return req;
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("mxparent_group_album");
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "mxparent_group_album");
        // Fetching on every resume also refreshes the grid after returning from the new-album or
        // manage screens.
        fetchData();
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("mxparent_group_album");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Applies the same position-to-index shift as the long-press handler. Plain clicks open
        // the manage screen for any user, not only the master.
        position = position > id ? position -1 : position;
        goGroupAlbumManageActivity(position);

    }
}
