package cc.leme.jf.client.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.leme.jf.client.view.CharacterParser;
import cc.leme.jf.client.view.MyLetterView;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.adapter.MyContactsListAdapter;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * My friends (cmd 108 action 1), sorted by the first letter of their names in pinyin, with a
 * letter index at the side; each row offers chat, call and SMS.
 */
public class MyContactsActivity extends LemiActivity {
	private String TAG = MyContactsActivity.class.getSimpleName();
	private final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	private MyContactsListAdapter adapter;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_contacts);
		setBackEvent();
		setItemText(R.id.tv_common_title, getString(R.string.contacts_title));
		listView = (ListView) findViewById(R.id.contacts_list);
		adapter = new MyContactsListAdapter(this, rows);
		listView.setAdapter(adapter);
		// A tap on a row opens or closes its menu, as on the message screen's contacts tab.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				View group = view.findViewById(R.id.item_menu_group);
				group.setVisibility(group.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});
		MyLetterView letterView = (MyLetterView) findViewById(R.id.contacts_letter);
		letterView.setTextView((TextView) findViewById(R.id.contacts_letter_dialog));
		letterView.setOnTouchingLetterChangedListener(new MyLetterView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		if (checkNetState()) {
			fetchData();
		}
	}

	private void fetchData() {
		showProgress(true);
		JsonRequest req = new JsonRequest();
		req.put("cmd", "108");
		req.put("action", "1");
		req.put("cid", getApp().getCid());
		req.put("tid", "0");
		JSONObject request = req.getJsonObject();
		LogUtil.d(TAG, request.toString());
		MyRequest.requestPost("http://www.app.example/jsonclient", request, TAG, new VolleyInterface() {
			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.d(TAG, result.toString());
				showProgress(false);
				showFriends(result.optJSONArray("friend"));
			}

			@Override
			public void onMyError(VolleyError error) {
				showProgress(false);
				LogUtil.d(TAG, error);
			}
		});
	}

	/** Confirmed friends (grouptype "0"), each with the letter it is filed under ("#" if none). */
	private void showFriends(JSONArray ja) {
		rows.clear();
		CharacterParser parser = CharacterParser.getInstance();
		for (int i = 0; ja != null && i < ja.length(); i++) {
			JSONObject json = ja.optJSONObject(i);
			if (json == null || !"0".equals(json.optString("grouptype"))) {
				continue;
			}
			String tomobile = json.optString("tomobile");
			String name = json.optString("friendname");
			if (!json.has("friendname")) {
				name = tomobile.length() == 12 ? tomobile.substring(1) : tomobile;
			}
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("id", tomobile);
			hash.put("friendname", name);
			hash.put("friendtype", json.optString("friendtype"));
			hash.put("photourl", json.optString("photourl"));
			String pinyin = parser.getSelling(name);
			String letter = pinyin.isEmpty() ? "" : pinyin.substring(0, 1).toUpperCase();
			hash.put("letter", letter.matches("[A-Z]") ? letter : "#");
			rows.add(hash);
		}
		Collections.sort(rows, new Comparator<HashMap<String, String>>() {
			@Override
			public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
				String l = lhs.get("letter");
				String r = rhs.get("letter");
				if (l.equals(r)) {
					return 0;
				}
				// "#" goes after the letters.
				if (l.equals("#")) {
					return 1;
				}
				if (r.equals("#")) {
					return -1;
				}
				return l.compareTo(r);
			}
		});
		adapter.setData(rows);
	}
}
