/*
 * Binds a list of WorksBean entries to list rows, each showing a date stamp, a grid of up to nine
 * thumbnails arranged by how many there are, and a delete control. getView inflates or reuses a
 * row, tags every clickable view with the row position and writes the three time fields. It then
 * hands the file list to showImageviewLayout, which picks one of five layout methods; each one
 * sets row and slot visibility, resets slot sizes from imageThreeOfLineWidth and starts
 * ImageLoader loads. A tap on a thumbnail opens ImagePagerActivity at the matching image, and a
 * tap on delete goes to the registered callback. Both kinds of tap share one timestamp, so across
 * the whole list only one tap per second is acted on.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.ui.ImagePagerActivity;

import com.norneren.client.R;
import com.norneren.client.home.bean.WorksBean;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 照片列表的适配器
 */
public class PhotosAdapter extends BaseAdapter {
	
	/**
	 * Receives the row position of a tapped delete control. The adapter only passes the position
	 * on; removing the item and refreshing the list are up to the implementer.
	 */
	public interface PhotoAdapterListenerCallback {
		void deleteClickCallback(int index);
	}

	/**
	 * Optional. When it is null, delete taps are still debounced but otherwise do nothing.
	 */
	private PhotoAdapterListenerCallback listenerCallback;
	/**
	 * Held by reference and read on every getCount, getView and click. If the owner changes this
	 * list, it must call notifyDataSetChanged so that positions and views stay in step.
	 */
	private List<WorksBean> data;
	private Context context;
	/**
	 * Layout inflated for each new row. It must contain every view id looked up in getView, and
	 * each thumbnail's parent must be a LinearLayout, because the sizing methods cast the
	 * thumbnail's layout params to that type.
	 */
	private int resourceId;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private DeleteClickListener deleteClickListener;
	private int imageThreeOfLineWidth = 0; // 一排三张时每张图的宽高
	/**
	 * Time in milliseconds of the last accepted tap, shared by every thumbnail listener and the
	 * delete listener of this adapter. A tap within 1000 ms of the previous accepted one is
	 * dropped. The starting value of zero lets the first tap through.
	 */
	private long currentClickTime = 0;

	public PhotosAdapter(List<WorksBean> data, Context context, int resourceId) {
		this.data = data;
		this.context = context;
		this.resourceId = resourceId;
		options = Util.getListviewDisplayImageOptions();
		imageLoader = ImageLoader.getInstance();
		deleteClickListener = new DeleteClickListener();
		
		// Splits the screen width, less 30 dp of spacing, into three equal square cells. For
		// example, with a screen 1080 px wide and dip2px returning 90, this gives (1080 - 90) / 3
		// = 330 px, and integer division drops any remainder. The value is fixed here, so later
		// changes to Util.screenWidth are not picked up by this adapter.
		imageThreeOfLineWidth = (Util.screenWidth - Util.dip2px(context, 30)) / 3;
	}
	
	/**
	 * May be called at any time, since the delete listener reads the field only when a tap
	 * happens.
	 */
	public void setListenerCallback(PhotoAdapterListenerCallback listenerCallback) {
		this.listenerCallback = listenerCallback;
	}

	@Override
	public int getCount() {
		// One row per WorksBean in the list.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	/**
	 * Builds or reuses a row, then binds it in full for this position. Every visibility and size
	 * is set again on each bind, because a recycled row may still carry the layout of an entry
	 * with a different thumbnail count.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		ViewHolder viewHolder = null;
		// A new row has its views looked up once and stored in a ViewHolder kept as the row's tag,
		// so later binds of the recycled row skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.show_one_image_linear = (LinearLayout) convertView.findViewById(R.id.show_one_image_linear);
			viewHolder.show_two_image_linear = (LinearLayout) convertView.findViewById(R.id.show_two_image_linear);
			viewHolder.show_three_image_linear = (LinearLayout) convertView.findViewById(R.id.show_three_image_linear);
			viewHolder.show_one_image = (ImageView) convertView.findViewById(R.id.show_one_image);
			viewHolder.show_two_image = (ImageView) convertView.findViewById(R.id.show_two_image);
			viewHolder.show_three_image = (ImageView) convertView.findViewById(R.id.show_three_image);
			viewHolder.show_four_image = (ImageView) convertView.findViewById(R.id.show_four_image);
			viewHolder.show_five_image = (ImageView) convertView.findViewById(R.id.show_five_image);
			viewHolder.show_sex_image = (ImageView) convertView.findViewById(R.id.show_sex_image);
			viewHolder.show_seven_image = (ImageView) convertView.findViewById(R.id.show_seven_image);
			viewHolder.show_eight_image = (ImageView) convertView.findViewById(R.id.show_eight_image);
			viewHolder.show_nine_image = (ImageView) convertView.findViewById(R.id.show_nine_image);
			viewHolder.delete_linear = (LinearLayout) convertView.findViewById(R.id.delete_linear);

			viewHolder.show_left_time_day_tv = (TextView) convertView.findViewById(R.id.show_left_time_day_tv);
			viewHolder.show_left_time_month_year_tv = (TextView) convertView.findViewById(R.id.show_left_time_month_year_tv);
			viewHolder.show_hour_minute_second_tv = (TextView) convertView.findViewById(R.id.show_hour_minute_second_tv);

			// Each thumbnail listener is made once per inflated row with a fixed slot index from 0
			// to 8. The row position is not stored in the listener; it is read from the view's tag
			// at tap time, because the row can later be rebound to other positions.
			viewHolder.show_one_image.setOnClickListener(new ImageviewClickListener(0));
			viewHolder.show_two_image.setOnClickListener(new ImageviewClickListener(1));
			viewHolder.show_three_image.setOnClickListener(new ImageviewClickListener(2));
			viewHolder.show_four_image.setOnClickListener(new ImageviewClickListener(3));
			viewHolder.show_five_image.setOnClickListener(new ImageviewClickListener(4));
			viewHolder.show_sex_image.setOnClickListener(new ImageviewClickListener(5));
			viewHolder.show_seven_image.setOnClickListener(new ImageviewClickListener(6));
			viewHolder.show_eight_image.setOnClickListener(new ImageviewClickListener(7));
			viewHolder.show_nine_image.setOnClickListener(new ImageviewClickListener(8));
			viewHolder.delete_linear.setOnClickListener(deleteClickListener);

			// Storing the holder as the tag is what lets the else branch recover the views of a
			// recycled row.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Refreshed on every bind so that the listeners see the position this row now shows, not
		// the one it was created for.
		viewHolder.delete_linear.setTag(position);
		viewHolder.show_one_image.setTag(position);
		viewHolder.show_two_image.setTag(position);
		viewHolder.show_three_image.setTag(position);
		viewHolder.show_four_image.setTag(position);
		viewHolder.show_five_image.setTag(position);
		viewHolder.show_sex_image.setTag(position);
		viewHolder.show_seven_image.setTag(position);
		viewHolder.show_eight_image.setTag(position);
		viewHolder.show_nine_image.setTag(position);
		
		// The time labels take the bean's strings as they are, already split into day, month-year
		// and time of day.
		WorksBean worksBean = data.get(position);
		List<String> thumbnailList = worksBean.files;
		String monthYear = worksBean.monthYear;
		String day = worksBean.day;
		String hourMinuteSecond = worksBean.hourMinuteSecond;
		viewHolder.show_left_time_day_tv.setText(day);
		viewHolder.show_left_time_month_year_tv.setText(monthYear);
		viewHolder.show_hour_minute_second_tv.setText(hourMinuteSecond);
		
		// Layout must run after the tags are set, though the loads it starts depend only on the
		// file list.
		showImageviewLayout(thumbnailList, viewHolder);
		
		return convertView;
	}

	/**
	 * @Description: 根据图片的数量 来规定图片的摆放规则
	 * @param thumbnailList 
	 * void
	 */
	private void showImageviewLayout(List<String> thumbnailList, ViewHolder viewHodler) {
		// With a null or empty list, all three grid rows are hidden and no image load is started.
		if (thumbnailList == null || thumbnailList.size() == 0) {
			viewHodler.show_one_image_linear.setVisibility(View.GONE);// 图片是空，隐藏所有的linear
			viewHodler.show_two_image_linear.setVisibility(View.GONE);
			viewHodler.show_three_image_linear.setVisibility(View.GONE);
			return;
		}

		int picSize = thumbnailList.size();
		// The count picks the layout: 1 uses one large image, 2 or 3 fill the first row, 4 uses a
		// two by two grid, 5 or 6 fill two rows, and 7 to 9 fill three rows of three.
		if (picSize == 1) {
			showOneLineOnePic(thumbnailList, viewHodler);
		} else if (picSize <= 3) {
			showOneLinePic(thumbnailList, viewHodler);
		} else if (picSize == 4) {
			showTwoLineFourPic(thumbnailList, viewHodler);
		} else if (picSize <= 6) {
			showTwoLinePic(thumbnailList, viewHodler);
		} else if (picSize <= 9) {
			showThreeLinePic(thumbnailList, viewHodler);
		}

	}

	/**
	 * @Description: 第一排，第一张图 的自适应方式
	 * @param thumbnailList
	 * @param viewHolder 
	 * void
	 */
	private void showOneLineOnePic(List<String> thumbnailList, ViewHolder viewHolder) {
		// Only the first slot of the first row is shown; the second and third rows are hidden
		// together with their slots.
		oneLineOnPicVisible(viewHolder);
		twoLinePicGone(viewHolder);
		threeLinePicGone(viewHolder);
		String imagePath = thumbnailList.get(0);
		// Needed on every bind, because the other layouts shrink this same view back to one cell.
		setShowOneLineOnePicLayoutParams(viewHolder);

		imageLoader.displayImage(imagePath, viewHolder.show_one_image, options);
	}

	/**
	 * Makes the single image two cells wide and one and a half cells tall. With a 330 px cell this
	 * is 660 by 495 px, with the height truncated by the int cast.
	 */
	private void setShowOneLineOnePicLayoutParams(ViewHolder viewHolder) {
		LinearLayout.LayoutParams showOneLineOnLayoutParams = (LinearLayout.LayoutParams) viewHolder.show_one_image.getLayoutParams();
		showOneLineOnLayoutParams.width = imageThreeOfLineWidth * 2;
		showOneLineOnLayoutParams.height = (int) (imageThreeOfLineWidth * 1.5);
		viewHolder.show_one_image.setLayoutParams(showOneLineOnLayoutParams);
	}

	/**
	 * @Description: 第一排的自适应方式
	 * @param thumbnailList
	 * @param viewHodler 
	 * void
	 */
	private void showOneLinePic(List<String> thumbnailList, ViewHolder viewHodler) {
		// The visible helper first shows all three first-row slots, and the two-image branch below
		// then hides the third. The order must stay this way, or the hidden slot would be shown
		// again.
		oneLinePicVisible(viewHodler);
		twoLinePicGone(viewHodler);
		threeLinePicGone(viewHodler);

		// Resets the first slot to one cell, undoing the larger size a single-image row may have
		// left on this recycled view.
		setShowOneLinePicLayoutParams(viewHodler);

		if (thumbnailList.size() == 2) {
			imageLoader.displayImage(thumbnailList.get(0), viewHodler.show_one_image, options);
			imageLoader.displayImage(thumbnailList.get(1), viewHodler.show_two_image, options);
			viewHodler.show_three_image.setVisibility(View.GONE);
		} else if (thumbnailList.size() == 3) {
			imageLoader.displayImage(thumbnailList.get(0), viewHodler.show_one_image, options);
			imageLoader.displayImage(thumbnailList.get(1), viewHodler.show_two_image, options);
			imageLoader.displayImage(thumbnailList.get(2), viewHodler.show_three_image, options);
		}
	}

	/**
	 * Sets the three first-row slots to square cells of imageThreeOfLineWidth, reusing each view's
	 * existing LinearLayout params and writing them back.
	 */
	private void setShowOneLinePicLayoutParams(ViewHolder viewHolder) {
		LinearLayout.LayoutParams showOneLineOnLayoutParams = (LinearLayout.LayoutParams) viewHolder.show_one_image.getLayoutParams();
		showOneLineOnLayoutParams.width = imageThreeOfLineWidth;
		showOneLineOnLayoutParams.height = imageThreeOfLineWidth;
		viewHolder.show_one_image.setLayoutParams(showOneLineOnLayoutParams);

		LinearLayout.LayoutParams showTwoLineTwoLayoutParams = (LinearLayout.LayoutParams) viewHolder.show_two_image.getLayoutParams();
		showTwoLineTwoLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineTwoLayoutParams.height = imageThreeOfLineWidth;
		viewHolder.show_two_image.setLayoutParams(showTwoLineTwoLayoutParams);

		LinearLayout.LayoutParams showTwoLineThreeLayoutParams = (LinearLayout.LayoutParams) viewHolder.show_three_image.getLayoutParams();
		showTwoLineThreeLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineThreeLayoutParams.height = imageThreeOfLineWidth;
		viewHolder.show_three_image.setLayoutParams(showTwoLineThreeLayoutParams);
	}

	/**
	 * @Description: 前两排的自适应
	 * @param thumbnailList
	 * @param viewHolder 
	 * void
	 */
	private void showTwoLinePic(List<String> thumbnailList, ViewHolder viewHolder) {

		// Five or six images: rows one and two are shown and row three is hidden. The first five
		// slots are always filled, and slot six is shown only when there is a sixth image.
		oneLinePicVisible(viewHolder);
		twoLinePicVisible(viewHolder);
		threeLinePicGone(viewHolder);

		setshowTwoLinePicLayoutParams(viewHolder);

		imageLoader.displayImage(thumbnailList.get(0), viewHolder.show_one_image, options);
		imageLoader.displayImage(thumbnailList.get(1), viewHolder.show_two_image, options);
		imageLoader.displayImage(thumbnailList.get(2), viewHolder.show_three_image, options);
		imageLoader.displayImage(thumbnailList.get(3), viewHolder.show_four_image, options);
		imageLoader.displayImage(thumbnailList.get(4), viewHolder.show_five_image, options);

		// Slot six was made visible by twoLinePicVisible, so with five images it must be hidden
		// again here.
		if (thumbnailList.size() == 5) {
			viewHolder.show_sex_image.setVisibility(View.GONE);
		} else if (thumbnailList.size() == 6) {
			imageLoader.displayImage(thumbnailList.get(5), viewHolder.show_sex_image, options);
		}
	}

	/**
	 * Sets all six slots of the first two rows to square cells, including the first slot that a
	 * single-image row may have enlarged.
	 */
	private void setshowTwoLinePicLayoutParams(ViewHolder viewHolder) {
		LinearLayout.LayoutParams showOneLineOnLayoutParams = (LinearLayout.LayoutParams) viewHolder.show_one_image.getLayoutParams();
		showOneLineOnLayoutParams.width = imageThreeOfLineWidth;
		showOneLineOnLayoutParams.height = imageThreeOfLineWidth;
		viewHolder.show_one_image.setLayoutParams(showOneLineOnLayoutParams);

		LinearLayout.LayoutParams showTwoLineTwoLayoutParams = (LinearLayout.LayoutParams) viewHolder.show_two_image.getLayoutParams();
		showTwoLineTwoLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineTwoLayoutParams.height = imageThreeOfLineWidth;
		viewHolder.show_two_image.setLayoutParams(showTwoLineTwoLayoutParams);

		LinearLayout.LayoutParams showTwoLineThreeLayoutParams = (LinearLayout.LayoutParams) viewHolder.show_three_image.getLayoutParams();
		showTwoLineThreeLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineThreeLayoutParams.height = imageThreeOfLineWidth;
		viewHolder.show_three_image.setLayoutParams(showTwoLineThreeLayoutParams);

		LinearLayout.LayoutParams showTwoLineFourLayoutParams = (LinearLayout.LayoutParams) viewHolder.show_four_image.getLayoutParams();
		showTwoLineFourLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineFourLayoutParams.height = imageThreeOfLineWidth;
		viewHolder.show_four_image.setLayoutParams(showTwoLineFourLayoutParams);

		LinearLayout.LayoutParams showTwoLineFiveLayoutParams = (LinearLayout.LayoutParams) viewHolder.show_five_image.getLayoutParams();
		showTwoLineFiveLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineFiveLayoutParams.height = imageThreeOfLineWidth;
		viewHolder.show_five_image.setLayoutParams(showTwoLineFiveLayoutParams);

		LinearLayout.LayoutParams showTwoLineSixLayoutParams = (LinearLayout.LayoutParams) viewHolder.show_sex_image.getLayoutParams();
		showTwoLineSixLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineSixLayoutParams.height = imageThreeOfLineWidth;
		viewHolder.show_sex_image.setLayoutParams(showTwoLineSixLayoutParams);
	}

	/**
	 * @Description: 四张图时前两排各显示两张的布局调整
	 * @param thumbnailList
	 * @param viewHolder 
	 * void
	 */
	private void showTwoLineFourPic(List<String> thumbnailList, ViewHolder viewHolder) {
		// Four images go in a two by two grid. Slots one, two, four and five are filled, and the
		// third slot of each row is hidden, so list images 2 and 3 appear in the second row.
		oneLinePicVisible(viewHolder);
		twoLinePicVisible(viewHolder);
		threeLinePicGone(viewHolder);

		setshowTwoLineFourPicLayoutParams(viewHolder);

		imageLoader.displayImage(thumbnailList.get(0), viewHolder.show_one_image, options);
		imageLoader.displayImage(thumbnailList.get(1), viewHolder.show_two_image, options);
		// Hidden after oneLinePicVisible showed it, so the first row holds exactly two images.
		viewHolder.show_three_image.setVisibility(View.GONE);
		imageLoader.displayImage(thumbnailList.get(2), viewHolder.show_four_image, options);
		imageLoader.displayImage(thumbnailList.get(3), viewHolder.show_five_image, options);
		viewHolder.show_sex_image.setVisibility(View.GONE);
	}

	/**
	 * Sizes only the four slots this layout shows. The hidden third and sixth slots keep whatever
	 * params they had before.
	 */
	private void setshowTwoLineFourPicLayoutParams(ViewHolder viewHolder) {
		LinearLayout.LayoutParams showOneLineOnLayoutParams = (LinearLayout.LayoutParams) viewHolder.show_one_image.getLayoutParams();
		showOneLineOnLayoutParams.width = imageThreeOfLineWidth;
		showOneLineOnLayoutParams.height = imageThreeOfLineWidth;
		viewHolder.show_one_image.setLayoutParams(showOneLineOnLayoutParams);

		LinearLayout.LayoutParams showTwoLineTwoLayoutParams = (LinearLayout.LayoutParams) viewHolder.show_two_image.getLayoutParams();
		showTwoLineTwoLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineTwoLayoutParams.height = imageThreeOfLineWidth;
		viewHolder.show_two_image.setLayoutParams(showTwoLineTwoLayoutParams);

		LinearLayout.LayoutParams showTwoLineFourLayoutParams = (LinearLayout.LayoutParams) viewHolder.show_four_image.getLayoutParams();
		showTwoLineFourLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineFourLayoutParams.height = imageThreeOfLineWidth;
		viewHolder.show_four_image.setLayoutParams(showTwoLineFourLayoutParams);

		LinearLayout.LayoutParams showTwoLineFiveLayoutParams = (LinearLayout.LayoutParams) viewHolder.show_five_image.getLayoutParams();
		showTwoLineFiveLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineFiveLayoutParams.height = imageThreeOfLineWidth;
		viewHolder.show_five_image.setLayoutParams(showTwoLineFiveLayoutParams);
	}

	/**
	 * @Description: 7到9张图的布局调整
	 * @param thumbnailList
	 * @param viewHodler 
	 * void
	 */
	private void showThreeLinePic(List<String> thumbnailList, ViewHolder viewHodler) {

		// Seven to nine images fill slots one to seven, and slots eight and nine are filled or
		// hidden depending on the count. All three rows are shown first so that these hides are
		// applied last.
		oneLinePicVisible(viewHodler);
		twoLinePicVisible(viewHodler);
		threeLinePicVisible(viewHodler);

		setshowThreeLinePicLayoutParams(viewHodler);

		imageLoader.displayImage(thumbnailList.get(0), viewHodler.show_one_image, options);
		imageLoader.displayImage(thumbnailList.get(1), viewHodler.show_two_image, options);
		imageLoader.displayImage(thumbnailList.get(2), viewHodler.show_three_image, options);
		imageLoader.displayImage(thumbnailList.get(3), viewHodler.show_four_image, options);
		imageLoader.displayImage(thumbnailList.get(4), viewHodler.show_five_image, options);
		imageLoader.displayImage(thumbnailList.get(5), viewHodler.show_sex_image, options);
		imageLoader.displayImage(thumbnailList.get(6), viewHodler.show_seven_image, options);

		if (thumbnailList.size() == 7) {
			viewHodler.show_eight_image.setVisibility(View.GONE);
			viewHodler.show_nine_image.setVisibility(View.GONE);
		} else if (thumbnailList.size() == 8) {
			imageLoader.displayImage(thumbnailList.get(7), viewHodler.show_eight_image, options);
			viewHodler.show_nine_image.setVisibility(View.GONE);
		} else if (thumbnailList.size() == 9) {
			imageLoader.displayImage(thumbnailList.get(7), viewHodler.show_eight_image, options);
			imageLoader.displayImage(thumbnailList.get(8), viewHodler.show_nine_image, options);
		}
	}

	/**
	 * Sets all nine slots to square cells.
	 */
	private void setshowThreeLinePicLayoutParams(ViewHolder viewHodler) {
		LinearLayout.LayoutParams showOneLineOnLayoutParams = (LinearLayout.LayoutParams) viewHodler.show_one_image.getLayoutParams();
		showOneLineOnLayoutParams.width = imageThreeOfLineWidth;
		showOneLineOnLayoutParams.height = imageThreeOfLineWidth;
		viewHodler.show_one_image.setLayoutParams(showOneLineOnLayoutParams);

		LinearLayout.LayoutParams showTwoLineTwoLayoutParams = (LinearLayout.LayoutParams) viewHodler.show_two_image.getLayoutParams();
		showTwoLineTwoLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineTwoLayoutParams.height = imageThreeOfLineWidth;
		viewHodler.show_two_image.setLayoutParams(showTwoLineTwoLayoutParams);

		LinearLayout.LayoutParams showTwoLineThreeLayoutParams = (LinearLayout.LayoutParams) viewHodler.show_three_image.getLayoutParams();
		showTwoLineThreeLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineThreeLayoutParams.height = imageThreeOfLineWidth;
		viewHodler.show_three_image.setLayoutParams(showTwoLineThreeLayoutParams);

		LinearLayout.LayoutParams showTwoLineFourLayoutParams = (LinearLayout.LayoutParams) viewHodler.show_four_image.getLayoutParams();
		showTwoLineFourLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineFourLayoutParams.height = imageThreeOfLineWidth;
		viewHodler.show_four_image.setLayoutParams(showTwoLineFourLayoutParams);

		LinearLayout.LayoutParams showTwoLineFiveLayoutParams = (LinearLayout.LayoutParams) viewHodler.show_five_image.getLayoutParams();
		showTwoLineFiveLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineFiveLayoutParams.height = imageThreeOfLineWidth;
		viewHodler.show_five_image.setLayoutParams(showTwoLineFiveLayoutParams);

		LinearLayout.LayoutParams showTwoLineSixLayoutParams = (LinearLayout.LayoutParams) viewHodler.show_sex_image.getLayoutParams();
		showTwoLineSixLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineSixLayoutParams.height = imageThreeOfLineWidth;
		viewHodler.show_sex_image.setLayoutParams(showTwoLineSixLayoutParams);

		LinearLayout.LayoutParams showTwoLineSevenLayoutParams = (LinearLayout.LayoutParams) viewHodler.show_seven_image.getLayoutParams();
		showTwoLineSevenLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineSevenLayoutParams.height = imageThreeOfLineWidth;
		viewHodler.show_seven_image.setLayoutParams(showTwoLineSevenLayoutParams);

		LinearLayout.LayoutParams showTwoLineEightLayoutParams = (LinearLayout.LayoutParams) viewHodler.show_eight_image.getLayoutParams();
		showTwoLineEightLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineEightLayoutParams.height = imageThreeOfLineWidth;
		viewHodler.show_eight_image.setLayoutParams(showTwoLineEightLayoutParams);

		LinearLayout.LayoutParams showTwoLineNineLayoutParams = (LinearLayout.LayoutParams) viewHodler.show_nine_image.getLayoutParams();
		showTwoLineNineLayoutParams.width = imageThreeOfLineWidth;
		showTwoLineNineLayoutParams.height = imageThreeOfLineWidth;
		viewHodler.show_nine_image.setLayoutParams(showTwoLineNineLayoutParams);
	}

	/**
	 * Opens the full-screen pager for the tapped thumbnail, passing the row's whole file list and
	 * the index to start at.
	 */
	private class ImageviewClickListener implements View.OnClickListener {

		/**
		 * Slot index fixed when the listener is created: 0 to 8, in the order of the nine
		 * thumbnail views.
		 */
		private int index = 0;

		public ImageviewClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			long tempTime = System.currentTimeMillis();
			// Debounce shared with the delete listener. A tap 1000 ms or less after the last
			// accepted tap is ignored and does not move the timestamp.
			if (tempTime - currentClickTime > 1000) {
				currentClickTime = tempTime;

				// The tag set in getView holds the row position, and this unboxing relies on
				// getView having bound this view.
				int position = (Integer) v.getTag();
				List<String> imageList = data.get(position).files;
				// Rows with a null or empty list open nothing.
				if (imageList != null && imageList.size() > 0) {
					int tempIndex = index;

					// 如果是有四张照片，点击第四张,显示position=2的照片
					if ((imageList.size() == 4) && (index == 3)) {
						// In the four-image grid the third slot is hidden, so slots 3 and 4 show
						// list images 2 and 3. For example, tapping the first image of the second
						// row gives index 3 and opens the pager at 2.
						tempIndex = 2;
					} else if ((imageList.size() == 4) && (index == 4)) {
						tempIndex = 3;
					}

					// 图片
					Intent imgIntent = new Intent(context, ImagePagerActivity.class);
					// 将图片路径传递给ImagePagerActivity
					imgIntent.putExtra("image_urls", (ArrayList<String>) imageList);
					// The cast above requires the bean's files list to be an ArrayList at runtime;
					// any other List type throws ClassCastException.
					imgIntent.putExtra("image_index", tempIndex);
					context.startActivity(imgIntent);
				}
			}
		}
	}

	/**
	 * Passes delete taps to the registered callback, with the row position read from the tag set
	 * in getView.
	 */
	private class DeleteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Uses the same shared timestamp as the thumbnail listener, so a delete tap within
			// 1000 ms of any accepted tap is dropped.
			long tempTime = System.currentTimeMillis();
			if (tempTime - currentClickTime > 1000) {
				currentClickTime = tempTime;

				int position = (Integer) view.getTag();
				LogUtil.i("用户点击了删除");

				// Without a registered callback, the tap is only logged.
				if (listenerCallback != null) {
					listenerCallback.deleteClickCallback(position);
				}
			}
		}
	}
	
	/**
	 * Caches a row's views: three row containers, nine thumbnail slots in reading order (three per
	 * row), the delete control and three time labels.
	 */
	static final class ViewHolder {
		LinearLayout show_one_image_linear;
		LinearLayout show_two_image_linear;
		LinearLayout show_three_image_linear;
		ImageView show_one_image;
		ImageView show_two_image;
		ImageView show_three_image;
		ImageView show_four_image;
		ImageView show_five_image;
		ImageView show_sex_image;
		ImageView show_seven_image;
		ImageView show_eight_image;
		ImageView show_nine_image;
		LinearLayout delete_linear;

		TextView show_left_time_day_tv;
		TextView show_left_time_month_year_tv;
		TextView show_hour_minute_second_tv;
	}

	/**
	 * Shows the first row and all three of its slots. Callers hide unused slots afterwards.
	 */
	private void oneLinePicVisible(ViewHolder viewHodler) {
		viewHodler.show_one_image_linear.setVisibility(View.VISIBLE);
		viewHodler.show_one_image.setVisibility(View.VISIBLE);
		viewHodler.show_two_image.setVisibility(View.VISIBLE);
		viewHodler.show_three_image.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the first row with only its first slot, for the single-image layout.
	 */
	private void oneLineOnPicVisible(ViewHolder viewHodler) {
		viewHodler.show_one_image_linear.setVisibility(View.VISIBLE);
		viewHodler.show_one_image.setVisibility(View.VISIBLE);
		viewHodler.show_two_image.setVisibility(View.GONE);
		viewHodler.show_three_image.setVisibility(View.GONE);
	}

	/**
	 * Shows the second row and its three slots. The four- and five-image layouts then hide the
	 * slots they do not use.
	 */
	private void twoLinePicVisible(ViewHolder viewHodler) {
		viewHodler.show_two_image_linear.setVisibility(View.VISIBLE);
		viewHodler.show_four_image.setVisibility(View.VISIBLE);
		viewHodler.show_five_image.setVisibility(View.VISIBLE);
		viewHodler.show_sex_image.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the second row container and each slot in it.
	 */
	private void twoLinePicGone(ViewHolder viewHodler) {
		viewHodler.show_two_image_linear.setVisibility(View.GONE);
		viewHodler.show_four_image.setVisibility(View.GONE);
		viewHodler.show_five_image.setVisibility(View.GONE);
		viewHodler.show_sex_image.setVisibility(View.GONE);
	}

	/**
	 * Shows the third row and its three slots. showThreeLinePic then hides slots eight and nine
	 * when there are fewer images.
	 */
	private void threeLinePicVisible(ViewHolder viewHodler) {
		viewHodler.show_three_image_linear.setVisibility(View.VISIBLE);
		viewHodler.show_seven_image.setVisibility(View.VISIBLE);
		viewHodler.show_eight_image.setVisibility(View.VISIBLE);
		viewHodler.show_nine_image.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the third row container and each slot in it.
	 */
	private void threeLinePicGone(ViewHolder viewHodler) {
		viewHodler.show_three_image_linear.setVisibility(View.GONE);
		viewHodler.show_seven_image.setVisibility(View.GONE);
		viewHodler.show_eight_image.setVisibility(View.GONE);
		viewHodler.show_nine_image.setVisibility(View.GONE);
	}

}
