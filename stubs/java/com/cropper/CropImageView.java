// A small working replacement for the image cropper view under the package the app names: it hands
// on to the served cropper (com.edmodo:cropper), which holds setImageBitmap and getCroppedImage.
package com.cropper;

import android.content.Context;
import android.util.AttributeSet;

public class CropImageView extends com.edmodo.cropper.CropImageView {

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
