package cc.leme.jf.client.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norneren.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen pictures to swipe and zoom: "image_urls" (ArrayList of URLs), starting at
 * "image_index", with a "n/total" line.
 */
public class ImagePagerActivity extends Activity {
	protected final ArrayList<String> mUrls = new ArrayList<String>();
	protected ViewPager mPager;
	private TextView mIndicator;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		mOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.img_loading_bg)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
		mIndicator = (TextView) findViewById(R.id.image_pager_indicator);
		mPager = (ViewPager) findViewById(R.id.image_pager);
		int index = loadUrls();
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mUrls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView photo = new PhotoView(container.getContext());
				ImageLoader.getInstance().displayImage(mUrls.get(position), photo, mOptions);
				container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return photo;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// Pages are rebuilt when the list changes.
				return POSITION_NONE;
			}
		});
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator();
			}
		});
		if (index > 0 && index < mUrls.size()) {
			mPager.setCurrentItem(index);
		}
		showIndicator();
	}

	/** Fills mUrls and returns the page to show first. */
	protected int loadUrls() {
		ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
		if (urls != null) {
			mUrls.addAll(urls);
		}
		return getIntent().getIntExtra("image_index", 0);
	}

	protected void showIndicator() {
		mIndicator.setText(mUrls.isEmpty() ? "" : (mPager.getCurrentItem() + 1) + "/" + mUrls.size());
	}
}
