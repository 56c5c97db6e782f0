package cc.leme.jf.client.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A row of pictures to pick one from: the picture in the middle is full size, the others shrink
 * with their distance from it.
 */
@SuppressWarnings("deprecation")
public class GalleryView extends Gallery {

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int width = child.getWidth();
		if (width == 0) {
			return false;
		}
		float childCenter = child.getLeft() + width / 2f;
		float distance = Math.min(Math.abs(childCenter - getWidth() / 2f) / width, 1f);
		float scale = 1f - distance * 0.3f;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		matrix.setScale(scale, scale, width / 2f, child.getHeight() / 2f);
		return true;
	}
}
