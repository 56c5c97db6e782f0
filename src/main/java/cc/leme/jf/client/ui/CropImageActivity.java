/*
 * Lets the user crop an image read from the file path in the launching intent's "image" extra. On
 * confirm it returns the crop as a byte array in the "croppedImage" extra with RESULT_OK; on
 * cancel it returns RESULT_CANCELED.
 */
package cc.leme.jf.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.cropper.CropImageView;
import com.norneren.client.R;

import net.sourceforge.simcpux.LemiBitmapUtil;

public class CropImageActivity extends Activity implements OnClickListener {

    private CropImageView cropImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 去标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // The no-title feature was requested above, before this call, because Android only accepts
        // window features before content is set.
        setContentView(R.layout.activity_image_crop);

        initViews();
    }

    private void initViews() {

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        findViewById(R.id.bt_sure).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);

        String path = getIntent().getStringExtra("image");

        // loadBitmap gets the path together with 600 * 640, which evaluates to 384000.
        cropImageView.setImageBitmap(LemiBitmapUtil.loadBitmap(600 * 640, path));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_sure) {
            byte arr[] = LemiBitmapUtil.revitionImageSize(cropImageView.getCroppedImage());
            setResult(RESULT_OK, new Intent().putExtra("croppedImage", arr));
            finish();
        } else if (v.getId() == R.id.bt_cancel) {
            setResult(RESULT_CANCELED, null);
            finish();
        }

        // Runs after finish() for either button, and also for any other clicked view.
        overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
    }
}
