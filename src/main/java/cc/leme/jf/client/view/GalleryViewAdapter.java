package cc.leme.jf.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.norneren.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of files for a GalleryView, each with its mirror image fading out below it. A
 * missing file shows the default photo.
 */
@SuppressWarnings("deprecation")
public class GalleryViewAdapter extends BaseAdapter {
	/** Longest side of a picture, in px. */
	private static final int SIZE = 240;
	private final Context mContext;
	private final List<String> mPaths;
	private final List<Bitmap> mImages = new ArrayList<Bitmap>();
	private int mSelectItem;

	public GalleryViewAdapter(Context context, List<String> paths) {
		mContext = context;
		mPaths = paths;
	}

	/** Decodes every file and adds its reflection; true when all files were there. */
	public boolean createReflectedImages() {
		boolean all = true;
		mImages.clear();
		for (String path : mPaths) {
			Bitmap original = new File(path).exists() ? decode(path) : null;
			if (original == null) {
				all = false;
				original = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.my_default_photo);
			}
			mImages.add(original == null ? null : reflect(original));
		}
		notifyDataSetChanged();
		return all;
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The picture above its lower half mirrored, fading from half opaque to clear. */
	private static Bitmap reflect(Bitmap original) {
		int width = original.getWidth();
		int height = original.getHeight();
		int gap = 4;
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		Bitmap mirror = Bitmap.createBitmap(original, 0, height / 2, width, height - height / 2, flip, false);
		Bitmap result = Bitmap.createBitmap(width, height + gap + mirror.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(mirror, 0, height + gap, null);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, height + gap, 0, result.getHeight(), 0x80ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height + gap, width, result.getHeight(), paint);
		return result;
	}

	/** The picked item is drawn opaque, the others dimmed. */
	public void setSelectItem(int selectItem) {
		if (mSelectItem != selectItem) {
			mSelectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mImages.size();
	}

	@Override
	public Object getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		image.setImageBitmap(mImages.get(position));
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setLayoutParams(new Gallery.LayoutParams(SIZE, (int) (SIZE * 1.5)));
		image.setAlpha(position == mSelectItem ? 1f : 0.6f);
		return image;
	}
}
