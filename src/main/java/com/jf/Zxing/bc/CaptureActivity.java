package com.jf.Zxing.bc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norneren.client.R;
import com.norneren.client.util.LogUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code scanner: shows the camera preview and decodes frames until one holds a code, then
 * returns its text as "content" with result 111.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = "CaptureActivity";
	/** The result code callers test for a scanned text. */
	private static final int RESULT_SCAN = 111;
	private static final int REQUEST_CAMERA = 1;
	private Camera mCamera;
	private SurfaceHolder mHolder;
	private boolean mDecoding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.qr_capture_preview);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
			return;
		}
		openCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, R.string.qr_capture_no_camera, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			LogUtil.d(TAG, e);
		}
		if (mCamera == null) {
			Toast.makeText(this, R.string.qr_capture_no_camera, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mCamera.setDisplayOrientation(90);
		startPreview();
	}

	private void startPreview() {
		if (mCamera == null || mHolder == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (Exception e) {
			LogUtil.d(TAG, e);
			return;
		}
		mCamera.startPreview();
		requestFrame();
	}

	private void requestFrame() {
		if (mCamera == null) {
			return;
		}
		mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				decodeFrame(data, size.width, size.height);
			}
		});
	}

	private void decodeFrame(final byte[] data, final int width, final int height) {
		if (mDecoding || data == null) {
			return;
		}
		mDecoding = true;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return decode(data, width, height);
			}

			@Override
			protected void onPostExecute(String text) {
				mDecoding = false;
				if (text != null) {
					returnText(text);
				} else {
					requestFrame();
				}
			}
		}.execute();
	}

	/**
	 * The text of the code in a camera frame (NV21: its first width*height bytes are the
	 * luminance), or null when the frame holds none.
	 */
	static String decode(byte[] yuv, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	private void returnText(String text) {
		Intent data = new Intent();
		data.putExtra("content", text);
		setResult(RESULT_SCAN, data);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}
}
