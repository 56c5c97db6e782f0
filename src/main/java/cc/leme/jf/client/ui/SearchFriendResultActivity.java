/*
 * Searches friends by the keyword passed in the intent, shows the matches in a pull-to-refresh
 * list and lets the user narrow them by type through a single-choice dialog. onCreate loads the
 * user's stored friends and then calls fetchData2. fetchData2 builds a paged query through doQuery
 * and enqueues it; the Volley callback hands the JSON to doResult, which turns each entry into a
 * row map and posts it to the handler. The handler swaps in the new rows and settles the refresh
 * state and the page flag, or reports a failure. queryDate re-filters the last result list locally
 * without another server call.
 */
package cc.leme.jf.client.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.R;
import com.norneren.client.adapter.SearchFriendResultAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.UmengEventKey;
import com.umeng.analytics.MobclickAgent;

import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.UserInfos;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：搜索结果列表
 */
public class SearchFriendResultActivity extends LemiActivity implements View.OnClickListener {

    public static int RESULT_FRIEND = 0;
    public static int RESULT_GROUP = 1;
    private String TAG = SearchFriendResultActivity.class.getSimpleName();

    private int type = 0;
    private PullToRefreshListView listView;
    SearchFriendResultAdapter adapter;
    RelativeLayout empty;
    ArrayList<HashMap<String, String>> result = new ArrayList<>();
    private Button screenBtn;
    String keyword = "";
    AlertDialog alertDialog;
    private ArrayList<UserInfos> friendList;//已添加的好友
    private String mFriendInfo;

    /**
     * Index of the preselected dialog choice; 2 is "全部", which matches the unfiltered list shown
     * after loading.
     */
    private int checkedItem = 2;
  	/**
  	 * Maps a dialog index to a row "type" value: 0 gives "1" (家长), 1 gives "2" (老师), and 2 gives
  	 * "3", which queryDate treats as no filter.
  	 */
  	private String[] typeStrs = { "1", "2", "3" };
    private final int WHAT_SUCCESS = 0x0;
  	private final int WHAT_FAILED = 0x1;
  	/**
  	 * Set false when an upward load returns no rows or fails, which stops doQuery from advancing
  	 * mPageNum; any nonempty page sets it back to true.
  	 */
  	private boolean hasNextPage = true;//判断是否有下一页

    /**
     * Runs on the main thread, so every list and view update that follows a network reply goes
     * through here.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
              case WHAT_SUCCESS:
                  mLoadingView.setVisibility(View.GONE);
                  @SuppressWarnings("unchecked")
      			ArrayList<HashMap<String, String>> temp = (ArrayList<HashMap<String, String>>) msg.obj;
                  // An empty page leaves the previous rows and adapter in place, so an empty "load
                  // more" does not blank the list.
                  if (temp.size() > 0) {
                      result = temp;
                      adapter = new SearchFriendResultAdapter(SearchFriendResultActivity.this, result);
                      listView.setAdapter(adapter);
                      listView.setVisibility(View.VISIBLE);
                      empty.setVisibility(View.GONE);
                      hasNextPage = true;
                  }
                  LogUtil.d(TAG, "isFresh" + isFresh);
                  // Only a pull-to-refresh load needs its scroll position and refresh indicator
                  // settled; a plain load only chooses between the list and the empty view.
                  if (isFresh) {
          			if (isDownFresh) {
          				listView.getRefreshableView().setSelection(0);
          				isDownFresh = false;
          			}
          			if (isUpFresh) {
          				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          					// Scrolls to the end of the current rows, 40 pixels from the top,
          					// after a "load more".
          					listView.getRefreshableView().setSelectionFromTop(result.size(), 40);
          				}
          				if (temp.size() == 0) {
          					hasNextPage = false;
          		            Toast.makeText(SearchFriendResultActivity.this, "没有内容可以加载了！", Toast.LENGTH_SHORT).show();
          		        }
          				isUpFresh = false;
          			}
          			isFresh = false;
          			listView.onRefreshComplete();
          			LogUtil.d(TAG, "onRefreshComplete");
          		} else {
              		// Checks result rather than temp, so an empty reply after earlier rows keeps
              		// the old rows visible.
              		if (result.size() == 0) {
              			listView.setVisibility(View.GONE);
      	                empty.setVisibility(View.VISIBLE);
              		}
              	}
                  break;
              case WHAT_FAILED:
      			LogUtil.d(TAG, "isFresh" + isFresh);
      			// Both refresh flags are cleared so the next pull starts fresh, and a failed "load
      			// more" also ends paging.
      			if (isFresh) {
      				isFresh = false;
      				listView.onRefreshComplete();
      				LogUtil.d(TAG, "onRefreshComplete");
      				if (isDownFresh) {
      					isDownFresh = false;
      				}
      				if (isUpFresh) {
      					isUpFresh = false;
      					hasNextPage = false;
      				}
      			}

      			mLoadingView.setVisibility(View.GONE);
      			showDialogOne(SearchFriendResultActivity.this, "提示", "查询失败！");
                  break;
              default:
                  break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);
        setBackEvent();
        keyword = getIntent().getStringExtra("keyword");
        type = getIntent().getIntExtra("type", RESULT_FRIEND);
        empty = (RelativeLayout) findViewById(R.id.empty_list_item);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        mLoadingView = findViewById(R.id.ly_loading);
        adapter = new SearchFriendResultAdapter(this, result);
        initIndicator(listView);
        initRefreshListener(listView);
        listView.setAdapter(adapter);

        screenBtn = (Button) findViewById(R.id.result_screen);
        screenBtn.setOnClickListener(this);

        FriendInfoDao dao = new FriendInfoDao(this);
        friendList = dao.queryFormal(getApp().getMyUserid());
        dao.close();
        fetchData2();
    }

    @Override
	public void fetchData2() {
    	// Without a network the failure path runs at once, which also ends any refresh in progress
    	// and shows the error dialog.
    	if (!checkNetState()) {
			handler.sendEmptyMessage(WHAT_FAILED);
			return;
		}
        // run() executes the body on the calling thread, so doQuery reads the current paging
        // flags; the request goes through the app's Volley queue, whose callbacks lead to doResult
        // or to the failure message.
        new Thread(new Runnable() {
        	@Override
        	public void run() {
        		JSONObject request = doQuery().getJsonObject();
                LogUtil.d(TAG, request.toString());
                JsonObjectRequest req = new JsonObjectRequest("http://www.server.example/jsonclient", request,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                LogUtil.d(TAG, response.toString());
                                mFriendInfo = response.toString();
                                doResult(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	handler.sendEmptyMessage(WHAT_FAILED);
                        LogUtil.d(TAG, error);
                    }
                });
                getApp().addToRequestQueue(req);
        	}
		}).run();
    }

    private JsonRequest doQuery() {
        JsonRequest req = new JsonRequest();
        req.put("cmd", "108");
        req.put("action", "5");
        req.put("cid", getApp().getCid());
        req.put("tid", "0");
        req.put("mobile", keyword);
        // The page number moves before the request is sent. For example, page 3 pulled up while
        // hasNextPage is true becomes 4, and pulled down becomes 2. Page 1 pulled down stays 1.
        if (isUpFresh && hasNextPage) {
			mPageNum++;
		}
		if (isDownFresh) {
			if (mPageNum > 1) {
				mPageNum--;
			}
		}
		req.put("currpage", "" + mPageNum);
        return req;
    }

    private void doResult(JSONObject jo) {
    	try {
    		// Only code "0" with a "body" array counts as success; a missing "code" throws and
    		// lands in the catch, which also reports failure.
    		if ("0".equals(jo.getString("code"))) {
    			if (jo.has("body")) {
    				JSONArray array = jo.getJSONArray("body");
    				ArrayList<HashMap<String, String>> tempResult = new ArrayList<HashMap<String, String>>();
    				for (int i = 0; i < array.length(); i++) {
    					JSONObject jsonObject = array.getJSONObject(i);
    					HashMap<String, String> hashMap = new HashMap<String, String>();
    					hashMap.put("id", jsonObject.optString("id"));
    					hashMap.put("type", jsonObject.optString("type"));
    					hashMap.put("photourl", jsonObject.optString("photourl"));
    					hashMap.put("mobile", jsonObject.optString("mobile"));
    					hashMap.put("name", jsonObject.optString("name"));
    					hashMap.put("address", jsonObject.optString("address"));
    					// Every row starts as status "2" and becomes "1" when its mobile equals
    					// the userid of a friend loaded in onCreate.
    					hashMap.put("status", "2");
    					String userid = jsonObject.optString("mobile");
			        	for (UserInfos infos : friendList) {
			        		if (userid.equals(infos.getUserid())) {
			        			hashMap.put("status", "1");
			        			break;
			        		}
			        	}
			        	tempResult.add(hashMap);
    				}
					// An empty body array still posts success with an empty list, which the
					// handler treats as "no more content" during a load-more.
					Message msg = new Message();
					msg.obj = tempResult;
					msg.what = WHAT_SUCCESS;
					handler.sendMessage(msg);
    			} else {
    				handler.sendEmptyMessage(WHAT_FAILED);
    			}
    		} else {
    			handler.sendEmptyMessage(WHAT_FAILED);
    		}
        } catch (Exception ex) {
            handler.sendEmptyMessage(WHAT_FAILED);
        	LogUtil.d("lemi", "qry classcontact", ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 300 from a child screen is passed on to this screen's caller, and this
		// screen closes with the back animation.
		if (resultCode == 300) {
			Intent i = new Intent();
			setResult(300, i);
			finish();
	        overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		}
	}

    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart(UmengEventKey.friend_search_result); //统计页面
    	MobclickAgent.onResume(this);
    	MobclickAgent.onEvent(this,UmengEventKey.friend_search_result);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd(UmengEventKey.friend_search_result); //保证 onPageEnd 在onPause 之前调用
  		MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.result_screen:
                // Any open dialog is closed first, so only one filter dialog is shown at a time.
                if(alertDialog!=null && alertDialog.isShowing()){
                    alertDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                //设置样式为单选样式。
                builder.setSingleChoiceItems(new String[]{"家长", "老师","全部"}, checkedItem,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// alertDialog is assigned before show(), so it is set by the time a choice
						// is clicked.
						alertDialog.dismiss();
						// Picking the choice that is already selected only closes the dialog.
						if (which != checkedItem) {
							checkedItem = which;
							queryDate(typeStrs[checkedItem]);
						}
					}
				});
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog = builder.create();
                alertDialog.show();
                break;
        }

    }

    /**
	 * 方法功能描述：按类型筛选搜索结果
	 *
	 */
	protected void queryDate(String type) {
		// typeStrs[2] and this literal are the same interned string, so the "全部" choice takes this
		// branch and shows every row.
		if (type == "3") {
			adapter = new SearchFriendResultAdapter(this, result);
			listView.setAdapter(adapter);
			empty.setVisibility(result.size() > 0 ? View.GONE : View.VISIBLE);
			listView.setVisibility(result.size() > 0 ? View.VISIBLE : View.GONE);
		} else {
			ArrayList<HashMap<String, String>> temp = new ArrayList<HashMap<String, String>>();
			// Filtering always starts from the full result list, so switching from 家长 to 老师 does
			// not filter an already filtered list. For example, rows typed 1, 2 and 1 filtered by
			// "1" give two rows.
			for (HashMap<String, String> hashMap : result) {
				// Rows without a "type" value never match a filter.
				if (hashMap.get("type") != null) {
					if (hashMap.get("type").equals(type)) {
						temp.add(hashMap);
					}
				}
			}
			if (temp.size() > 0) {
				adapter = new SearchFriendResultAdapter(this, temp);
				listView.setAdapter(adapter);
				empty.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}else{
				empty.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	}
}
