package cc.leme.jf.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cc.leme.jf.client.photo.AlbumActivity;
import cc.leme.jf.client.photo.GalleryActivity;
import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.ImageItem;
import cc.leme.jf.client.photo.util.Res;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jf.component.xGridView.XGridView;
import com.norneren.client.R;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiActivity;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A new entry of the corrected-questions notebook: a subject (cmd 105 action 5), a text and up to
 * nine pictures chosen in the album. "Publish" uploads the pictures and saves the entry with
 * cmd 105 action 2; on success the screen closes with result 1.
 */
public class CorrectedBookNewActivity extends LemiActivity {
	private String TAG = CorrectedBookNewActivity.class.getSimpleName();
	private static final String URL = "http://api.service.example/jsonclient";
	private static final int MAX_PICTURES = 9;
	private final List<String> typeIds = new ArrayList<String>();
	private final List<String> typeNames = new ArrayList<String>();
	private ArrayAdapter<String> typeAdapter;
	private PictureAdapter pictureAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.corrected_book_new);
		Res.init(this);
		Bimp.tempSelectBitmapList.clear();
		Bimp.max = 0;
		setBackEvent();
		setItemText(R.id.tv_common_title, getString(R.string.correct_title));
		TextView publish = (TextView) findViewById(R.id.title_right);
		publish.setText(R.string.publish);
		publish.setVisibility(View.VISIBLE);
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeNames);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(R.id.correct_type)).setAdapter(typeAdapter);
		XGridView grid = (XGridView) findViewById(R.id.correct_pictures);
		pictureAdapter = new PictureAdapter();
		grid.setAdapter(pictureAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				if (position == Bimp.tempSelectBitmapList.size()) {
					intent = new Intent(CorrectedBookNewActivity.this, AlbumActivity.class);
					intent.putExtra("selectMax", MAX_PICTURES);
				} else {
					intent = new Intent(CorrectedBookNewActivity.this, GalleryActivity.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", position);
				}
				startActivityForResult(intent, 2);
			}
		});
		if (checkNetState()) {
			fetchTypes();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		pictureAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Bimp.tempSelectBitmapList.clear();
		Bimp.max = 0;
	}

	private void fetchTypes() {
		JsonRequest req = new JsonRequest();
		req.put("cmd", "105");
		req.put("action", "5");
		req.put("tid", getApp().getMy().getId());
		req.put("cid", getApp().getCid());
		send(req.getJsonObject(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONArray ja = response.optJSONArray("body");
				typeIds.clear();
				typeNames.clear();
				for (int i = 0; ja != null && i < ja.length(); i++) {
					JSONObject json = ja.optJSONObject(i);
					if (json != null) {
						typeIds.add(json.optString("typeid"));
						typeNames.add(json.optString("typename"));
					}
				}
				typeAdapter.notifyDataSetChanged();
			}
		});
	}

	private void publish() {
		final String content = getEditText(R.id.correct_content).trim();
		if (content.isEmpty() && Bimp.tempSelectBitmapList.isEmpty()) {
			Util.toast(getString(R.string.content_and_pictures_cannot_be_empty));
			return;
		}
		if (!checkNetState()) {
			return;
		}
		showProgress(true);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				StringBuilder files = new StringBuilder();
				for (ImageItem item : new ArrayList<ImageItem>(Bimp.tempSelectBitmapList)) {
					String url = Util.uploadFile(item.getImagePath(), "m", getApp().getCid(), "0");
					if (Util.isBlank(url)) {
						return null;
					}
					files.append(files.length() > 0 ? ";" : "").append(url);
				}
				return files.toString();
			}

			@Override
			protected void onPostExecute(String files) {
				if (files == null) {
					showProgress(false);
					Util.toast(getString(R.string.upload_picture_failed));
				} else {
					saveEntry(content, files);
				}
			}
		}.execute();
	}

	private void saveEntry(String content, String files) {
		int type = ((Spinner) findViewById(R.id.correct_type)).getSelectedItemPosition();
		JsonRequest req = new JsonRequest();
		req.put("cmd", "105");
		req.put("action", "2");
		req.put("tid", getApp().getMy().getId());
		req.put("cid", getApp().getCid());
		req.put("typeid", type >= 0 && type < typeIds.size() ? typeIds.get(type) : "0");
		req.put("content", content);
		req.put("files", files);
		req.put("opername", getApp().getMy().getUserName());
		send(req.getJsonObject(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if ("0".equals(response.optString("code"))) {
					Util.toast(getString(R.string.published_successfully));
					setResult(1);
					finish();
				} else {
					Util.toast(getString(R.string.save_failed));
				}
			}
		});
	}

	/** Posts a request; the answer goes to listener after the progress is hidden. */
	private void send(JSONObject request, final Response.Listener<JSONObject> listener) {
		LogUtil.d(TAG, request.toString());
		JsonObjectRequest req = new JsonObjectRequest(URL, request, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				showProgress(false);
				listener.onResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showProgress(false);
				LogUtil.d(TAG, error);
				Util.toast(getString(R.string.can_not_connect_to_the_server_please_check_your_network));
			}
		});
		getApp().addToRequestQueue(req);
	}

	/** The chosen pictures, then an "add" cell while fewer than nine are chosen. */
	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			int size = Bimp.tempSelectBitmapList.size();
			return size < MAX_PICTURES ? size + 1 : size;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
			int size = (int) (72 * getResources().getDisplayMetrics().density);
			image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
			if (position < Bimp.tempSelectBitmapList.size()) {
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageBitmap(Bimp.tempSelectBitmapList.get(position).getBitmap());
			} else {
				image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				image.setImageResource(android.R.drawable.ic_input_add);
			}
			return image;
		}
	}
}
