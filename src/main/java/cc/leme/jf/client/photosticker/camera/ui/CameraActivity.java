package cc.leme.jf.client.photosticker.camera.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cc.leme.jf.client.photo.util.FileUtils;
import cc.leme.jf.client.photosticker.PhotoProcessActivity;
import cc.leme.jf.client.photosticker.camera.CameraManager;

import java.io.File;

/**
 * Camera step of the picture editor: takes a picture with the phone's camera and hands the file
 * to PhotoProcessActivity.
 */
public class CameraActivity extends Activity {
	private static final int TAKE_PICTURE = 1;
	private static final String KEY_FILE = "file";
	private File mFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CameraManager.getInst().addActivity(this);
		if (savedInstanceState != null) {
			mFile = (File) savedInstanceState.getSerializable(KEY_FILE);
			return;
		}
		new File(FileUtils.SDPATH).mkdirs();
		mFile = new File(FileUtils.SDPATH, "camera_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_FILE, mFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && mFile.exists()) {
			Intent intent = new Intent(this, PhotoProcessActivity.class);
			intent.setData(Uri.fromFile(mFile));
			intent.putExtra("saveImagepath", mFile.getAbsolutePath());
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CameraManager.getInst().removeActivity(this);
	}
}
