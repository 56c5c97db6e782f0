package cc.leme.jf.client.photo;

import android.os.Bundle;
import android.view.View;

import cc.leme.jf.client.photo.util.Bimp;
import cc.leme.jf.client.photo.util.ImageItem;
import cc.leme.jf.client.ui.ImagePagerActivity;

import com.norneren.client.R;

/**
 * Full-screen view of the chosen pictures (Bimp.tempSelectBitmapList) from index "ID". "Delete"
 * takes the shown picture out of the choice; with "showStatus", "edit" returns
 * AlbumActivity.resultCode so that the caller opens the picture editor.
 */
public class GalleryActivity extends ImagePagerActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View delete = findViewById(R.id.image_pager_delete);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(this);
		if (getIntent().getStringExtra("showStatus") != null) {
			View edit = findViewById(R.id.image_pager_edit);
			edit.setVisibility(View.VISIBLE);
			edit.setOnClickListener(this);
		}
	}

	@Override
	protected int loadUrls() {
		mUrls.clear();
		for (ImageItem item : Bimp.tempSelectBitmapList) {
			mUrls.add("1".equals(item.pathType) ? item.getImagePath() : "file://" + item.getImagePath());
		}
		return getIntent().getIntExtra("ID", 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_pager_edit) {
			setResult(AlbumActivity.resultCode);
			finish();
			return;
		}
		int position = mPager.getCurrentItem();
		if (position < Bimp.tempSelectBitmapList.size()) {
			Bimp.tempSelectBitmapList.remove(position);
			if (Bimp.max > Bimp.tempSelectBitmapList.size()) {
				Bimp.max = Bimp.tempSelectBitmapList.size();
			}
		}
		if (Bimp.tempSelectBitmapList.isEmpty()) {
			finish();
			return;
		}
		loadUrls();
		mPager.getAdapter().notifyDataSetChanged();
		showIndicator();
	}
}
