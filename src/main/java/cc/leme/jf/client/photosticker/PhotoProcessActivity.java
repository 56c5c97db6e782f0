package cc.leme.jf.client.photosticker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cc.leme.jf.client.photo.util.FileUtils;
import cc.leme.jf.client.photosticker.camera.CameraManager;
import cc.leme.jf.client.photosticker.model.FeedItem;

import com.norneren.client.R;

import de.greenrobot.event.EventBus;

/**
 * Picture editor: shows the picture of the intent's file Uri ("saveImagepath" is its path), turns
 * it by quarter turns, and on "done" saves the result as a new file under FileUtils.SDPATH and
 * posts a FeedItem with that file on the default EventBus.
 */
public class PhotoProcessActivity extends Activity implements View.OnClickListener {
	private ImageView mImage;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_process);
		CameraManager.getInst().addActivity(this);
		String path = getIntent().getStringExtra("saveImagepath");
		if (path == null && getIntent().getData() != null) {
			path = getIntent().getData().getPath();
		}
		mBitmap = path == null ? null : FileUtils.getSmallBitmap(path);
		if (mBitmap == null) {
			finish();
			return;
		}
		mImage = (ImageView) findViewById(R.id.photo_process_image);
		mImage.setImageBitmap(mBitmap);
		findViewById(R.id.photo_process_rotate).setOnClickListener(this);
		findViewById(R.id.photo_process_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.photo_process_rotate) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
			mImage.setImageBitmap(mBitmap);
		} else {
			String name = "edit_" + System.currentTimeMillis();
			FileUtils.saveBitmap(mBitmap, name);
			EventBus.getDefault().post(new FeedItem(FileUtils.SDPATH + name + ".jpg"));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CameraManager.getInst().removeActivity(this);
	}
}
