package cc.leme.jf.client.photo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.ImageItem;
import cc.leme.jf.client.photo.util.PublicWay;

import com.norneren.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks pictures of the phone: ticks up to "selectMax" (default 9) of them, counting the pictures
 * already in Bimp.tempSelectBitmapList. "Done" leaves the ticked ones in that list and returns
 * resultCode; "cancel" and back change nothing and return RESULT_CANCELED.
 */
public class AlbumActivity extends Activity implements View.OnClickListener {
	/** The result of a confirmed choice. */
	public static int resultCode = RESULT_OK;
	private static final int REQUEST_READ = 1;
	private final List<String> mPaths = new ArrayList<String>();
	private final Set<String> mSelected = new LinkedHashSet<String>();
	/** Pictures of the list that are no local files (already on the server); they stay and count. */
	private int mRemoteCount;
	private int mSelectMax;
	private Button mDone;
	private PictureAdapter mAdapter;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_picker);
		PublicWay.activityList.add(this);
		mSelectMax = getIntent().getIntExtra("selectMax", 9);
		for (ImageItem item : Bimp.tempSelectBitmapList) {
			if ("1".equals(item.pathType)) {
				mRemoteCount++;
			} else if (item.getImagePath() != null) {
				mSelected.add(item.getImagePath());
			}
		}
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).build();
		mDone = (Button) findViewById(R.id.album_done);
		mDone.setOnClickListener(this);
		findViewById(R.id.album_cancel).setOnClickListener(this);
		GridView grid = (GridView) findViewById(R.id.album_grid);
		mAdapter = new PictureAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(mPaths.get(position));
			}
		});
		showCount();
		String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission }, REQUEST_READ);
		} else {
			loadPictures();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadPictures();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PublicWay.activityList.remove(this);
	}

	/** Reads the paths of the phone's pictures, newest first. */
	private void loadPictures() {
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				List<String> paths = new ArrayList<String>();
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						MediaStore.Images.Media.DATE_ADDED + " DESC");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						paths.add(cursor.getString(0));
					}
					cursor.close();
				}
				return paths;
			}

			@Override
			protected void onPostExecute(List<String> paths) {
				mPaths.clear();
				mPaths.addAll(paths);
				mAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	void toggle(String path) {
		if (mSelected.contains(path)) {
			mSelected.remove(path);
		} else if (mSelected.size() + mRemoteCount >= mSelectMax) {
			Toast.makeText(this, getString(R.string.album_picker_max, mSelectMax), Toast.LENGTH_SHORT).show();
			return;
		} else {
			mSelected.add(path);
		}
		mAdapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		mDone.setText(getString(R.string.album_picker_done, mSelected.size() + mRemoteCount, mSelectMax));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.album_done) {
			confirm();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/** Leaves the ticked pictures in the shared list: untick removes, new ticks are added. */
	private void confirm() {
		Set<String> toAdd = new LinkedHashSet<String>(mSelected);
		Iterator<ImageItem> it = Bimp.tempSelectBitmapList.iterator();
		while (it.hasNext()) {
			ImageItem item = it.next();
			if (!"1".equals(item.pathType) && !toAdd.remove(item.getImagePath())) {
				it.remove();
			}
		}
		for (String path : toAdd) {
			ImageItem item = new ImageItem();
			item.setImagePath(path);
			Bimp.tempSelectBitmapList.add(item);
		}
		if (Bimp.max > Bimp.tempSelectBitmapList.size()) {
			Bimp.max = Bimp.tempSelectBitmapList.size();
		}
		setResult(resultCode);
		for (Activity activity : new ArrayList<Activity>(PublicWay.activityList)) {
			activity.finish();
		}
		finish();
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public String getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.album_picker_item, parent, false);
			}
			String path = mPaths.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.album_item_image);
			ImageLoader.getInstance().displayImage("file://" + path, image, mOptions);
			((CheckBox) convertView.findViewById(R.id.album_item_check)).setChecked(mSelected.contains(path));
			return convertView;
		}
	}
}
