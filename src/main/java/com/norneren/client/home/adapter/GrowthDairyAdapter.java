/*
 * Feeds a list view with post rows built from a list of WorksBean entries. Each row shows the
 * poster's avatar, name, text, time, optional location, praise and comment counts, and up to nine
 * pictures. The pictures are laid out as one large image or as one, two or three rows of equal
 * squares. getView recycles rows through a ViewHolder, stamps the row position onto every
 * clickable child, fills the texts, then hands the picture list to showImageviewLayout, which
 * picks a layout by count. Taps go to three listener kinds that share one debounce timestamp:
 * delete forwards the position to a callback set by the owner, a picture opens ImagePagerActivity
 * at the matching index, and praise posts a request through MyRequest whose reply updates the
 * entry and redraws the list.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.ui.ImagePagerActivity;
import cc.leme.jf.client.view.CircleImageView;

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.home.bean.WorksBean;
import com.norneren.client.service.JsonRequest;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.ui.MyRequest;
import com.norneren.client.ui.VolleyInterface;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GrowthDairyAdapter extends BaseAdapter {

    /**
     * Labels log lines and is also passed to MyRequest.requestPost with every praise request.
     */
    private final String TAG = "GrowthDairyAdapter";

    private Context context;

    /**
     * Kept as the caller's list, not copied, so entries the owner adds or changes show up after
     * notifyDataSetChanged. Praise replies also write into these entries in place.
     */
    private List<WorksBean> data;

    /**
     * Layout inflated for each new row; it must contain every view id looked up in getView, since
     * each lookup result is cast and used with no null check.
     */
    private int resourceId;

    /**
     * Options for post pictures; optionsHead below is used only for the avatar. Both come from
     * Util and are reused for every displayImage call of their kind.
     */
    private DisplayImageOptions options;

    private DisplayImageOptions optionsHead;

    private ImageLoader imageLoader;

    /**
     * A single DeleteListener and a single PraiseClickListener serve all rows; they learn which
     * row was tapped from the position tag that getView sets, not from any state of their own.
     */
    private DeleteListener deleteListener;

    private PraiseClickListener praiseListener;

    private DairyAdapterListenerCallback listenerCallback;

    private int imageThreeOfLineWidth = 0;

    /**
     * Time of the last accepted tap, shared by the delete, picture and praise listeners alike. A
     * tap is acted on only if more than 1000 ms have passed since then. So a praise tap at 5000 ms
     * blocks a picture tap at 5800 ms, while one at 6001 ms goes through; a tap exactly 1000 ms
     * later is ignored because the test is strict.
     */
    private long currentClickTime = 0;

    /**
     * Supplies the current user's name, the cid and the current child's tid for praise requests;
     * these are read each time a request is built.
     */
    private LemiApp lemiApp;

    /**
     * Works out the image options, loader and cell size once, and creates the shared listeners
     * here so every row uses the same instances.
     */
    public GrowthDairyAdapter(Context context, List<WorksBean> data, int resourceId, LemiApp lemiApp) {
        this.context = context;
        this.data = data;
        this.resourceId = resourceId;
        options = Util.getListviewDisplayImageOptions();
        optionsHead = Util.getDisplayImageOptions();
        imageLoader = ImageLoader.getInstance();
        // Side of one square picture cell in pixels: the screen width less 100 dp, split in three
        // with integer division. With Util.screenWidth at 1080 and dip2px returning 300, (1080 -
        // 300) / 3 = 260. A width of 1081 also gives 260, because the remainder is dropped.
        imageThreeOfLineWidth = (Util.screenWidth - Util.dip2px(context, 100.0F)) / 3;
        deleteListener = new DeleteListener();
        this.lemiApp = lemiApp;
        praiseListener = new PraiseClickListener();
     }

    /**
     * Must be set for delete taps to reach the owner. With no callback, a delete tap still uses up
     * the debounce window but has no other effect.
     */
    public void setListenerCallback(DairyAdapterListenerCallback listenerCallback){
    	this.listenerCallback = listenerCallback;
    }
    
    /**
     * One row per list entry, so an empty list shows no rows.
     */
    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * The position doubles as the id, so ids shift when entries are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row. A new row is inflated and its views are cached in a ViewHolder kept in the
     * view's tag; a recycled row reuses that holder. Every text, visibility, icon and picture size
     * is then set again, because a recycled row still carries whatever the previous entry left on
     * it.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the XML root's layout params are not resolved against
            // the list view.
            convertView = LayoutInflater.from(context).inflate(resourceId, null);
            viewHolder = new ViewHolder();

            viewHolder.head_image = (CircleImageView) convertView.findViewById(R.id.head_image);
            viewHolder.show_name_tv = (TextView) convertView.findViewById(R.id.show_name_tv);
            viewHolder.show_content_tv = (TextView) convertView.findViewById(R.id.show_content_tv);
            viewHolder.comment_linear = (LinearLayout) convertView.findViewById(R.id.comment_linear);
            viewHolder.comment_iv = (ImageView) convertView.findViewById(R.id.comment_iv);
            viewHolder.show_comment_tv = (TextView) convertView.findViewById(R.id.show_comment_tv);
            viewHolder.praise_linear = (LinearLayout) convertView.findViewById(R.id.praise_linear);
            viewHolder.praise_iv = (ImageView) convertView.findViewById(R.id.praise_iv);
            viewHolder.show_praise_tv = (TextView) convertView.findViewById(R.id.show_praise_tv);
            viewHolder.delete_linear = (LinearLayout) convertView.findViewById(R.id.delete_linear);
            viewHolder.show_localtion_linear = (LinearLayout) convertView.findViewById(R.id.show_localtion_linear);
            viewHolder.show_location_tv = (TextView) convertView.findViewById(R.id.show_location_tv);
            viewHolder.show_time_tv = (TextView) convertView.findViewById(R.id.show_time_tv);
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
            
            // Listeners are attached only when a row is first inflated. They stay with that view
            // for its whole life and rely on the tags set below to know which entry it currently
            // shows.
            viewHolder.delete_linear.setOnClickListener(deleteListener);
            viewHolder.praise_linear.setOnClickListener(praiseListener);
            
            // Each picture listener is fixed to its grid slot, 0 to 8 in reading order. The slot,
            // not the row, decides which picture the pager opens.
            viewHolder.show_one_image.setOnClickListener(new ImageviewClickListener(0));
            viewHolder.show_two_image.setOnClickListener(new ImageviewClickListener(1));
            viewHolder.show_three_image.setOnClickListener(new ImageviewClickListener(2));
            viewHolder.show_four_image.setOnClickListener(new ImageviewClickListener(3));
            viewHolder.show_five_image.setOnClickListener(new ImageviewClickListener(4));
            viewHolder.show_sex_image.setOnClickListener(new ImageviewClickListener(5));
            viewHolder.show_seven_image.setOnClickListener(new ImageviewClickListener(6));
            viewHolder.show_eight_image.setOnClickListener(new ImageviewClickListener(7));
            viewHolder.show_nine_image.setOnClickListener(new ImageviewClickListener(8));

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Tags must be refreshed on every bind. A recycled view still holds the position of the
        // row it last showed, and a tap would otherwise act on that other entry.
        viewHolder.delete_linear.setTag(position);
        viewHolder.praise_linear.setTag(position);
        viewHolder.show_one_image.setTag(position);
        viewHolder.show_two_image.setTag(position);
        viewHolder.show_three_image.setTag(position);
        viewHolder.show_four_image.setTag(position);
        viewHolder.show_five_image.setTag(position);
        viewHolder.show_sex_image.setTag(position);
        viewHolder.show_seven_image.setTag(position);
        viewHolder.show_eight_image.setTag(position);
        viewHolder.show_nine_image.setTag(position);

        WorksBean worksBean = data.get(position);
        // Missing time and content fall back to an empty string, so a recycled row never keeps the
        // previous entry's text.
        String time = TextUtils.isEmpty(worksBean.opertime) ? "" : worksBean.opertime;
        List<String> files = worksBean.files;
        // A count that is empty or "0" shows the praise label string instead of a number, so "0"
        // shows the label and "12" shows "12". replytotal on the next line works the same way with
        // the comment label.
        String praisecount = (!TextUtils.isEmpty(worksBean.praisecount) && !"0".equals(worksBean.praisecount)) ? worksBean.praisecount : context.getResources().getString(R.string.praise);
        String replytotal = (!TextUtils.isEmpty(worksBean.replytotal) && !"0".equals(worksBean.replytotal)) ? worksBean.replytotal : context.getResources().getString(R.string.comment);
        String content = TextUtils.isEmpty(worksBean.content) ? "" : worksBean.content;
        // A missing praise state counts as "0", the same default PraiseClickListener applies, so
        // the icon shown and the action a tap sends stay in step.
        String praisestate = TextUtils.isEmpty(worksBean.praisestate) ? "0" : worksBean.praisestate;
        String photourl = worksBean.photourl;
        String loc = worksBean.loc;
        String userName = worksBean.opername;

        viewHolder.show_name_tv.setText(userName);
        viewHolder.show_content_tv.setText(content);
        viewHolder.show_comment_tv.setText(replytotal);
        viewHolder.show_praise_tv.setText(praisecount);
        viewHolder.show_time_tv.setText(time);
        // The whole location row is hidden when there is no location, so the previous entry's
        // place cannot linger in a recycled row.
        if (!TextUtils.isEmpty(loc)) {
            viewHolder.show_localtion_linear.setVisibility(View.VISIBLE);
            viewHolder.show_location_tv.setText(loc);
        } else {
            viewHolder.show_localtion_linear.setVisibility(View.GONE);
        }
        // Only "0" and "1" set the icon and count color; "1" gives the highlighted icon with red
        // text, "0" the plain icon with the normal content color.
        if ("0".equals(praisestate)) {
            viewHolder.praise_iv.setBackgroundResource(R.drawable.img_praise);
            viewHolder.show_praise_tv.setTextColor(context.getResources().getColor(R.color.listview_content_text_color));
        } else if ("1".equals(praisestate)) {
            viewHolder.praise_iv.setBackgroundResource(R.drawable.img_praise_h);
            viewHolder.show_praise_tv.setTextColor(context.getResources().getColor(R.color.red_light));
        }
        imageLoader.displayImage(photourl, viewHolder.head_image, optionsHead);
        // Pictures are bound last; the layout chosen depends only on how many file entries the
        // post has.
        showImageviewLayout(files, viewHolder);

        return convertView;
    }

    /**
     * Picks a layout by picture count. One picture is shown large, two or three fill one row, four
     * use two rows of two, five or six use two rows of three, and seven to nine use three rows.
     * With no pictures, all three picture rows are hidden. For example, five files go to
     * showTwoLinePic, which fills slots 0 to 4 and hides the sixth.
     */
    private void showImageviewLayout(List<String> thumbnailList, ViewHolder viewHodler) {
        if (thumbnailList == null || thumbnailList.size() == 0) {
            viewHodler.show_one_image_linear.setVisibility(View.GONE);
            viewHodler.show_two_image_linear.setVisibility(View.GONE);
            viewHodler.show_three_image_linear.setVisibility(View.GONE);
        } else {
        	int picSize = thumbnailList.size();
        	if(picSize == 1){
        		showOneLineOnePic(thumbnailList, viewHodler);
        	}else if(picSize <= 3){
        		showOneLinePic(thumbnailList, viewHodler);
        	}else if(picSize == 4){
        		showTwoLineFourPic(thumbnailList , viewHodler);
        	}else if(picSize <= 6){
        		showTwoLinePic(thumbnailList, viewHodler);
        	}else if(picSize <= 9){
        		showThreeLinePic(thumbnailList, viewHodler);
        	}
        }
    }

    private void showOneLineOnePic(List<String> thumbnailList,
			ViewHolder viewHolder) {
		// The second and third rows are hidden explicitly, since the view may come from a row that
		// showed more pictures.
		oneLineOnPicVisible(viewHolder);
		twoLinePicGone(viewHolder);
		threeLinePicGone(viewHolder);
		
		String imagePath = thumbnailList.get(0);
		// The single picture is three cells wide and 1.8 cells tall, truncated to int. With a 260
		// px cell that is 780 by 468 px.
		setShowOneLineOnePicLayoutParams(viewHolder);
		imageLoader.displayImage(imagePath, viewHolder.show_one_image, options);
	}
    
    private void setShowOneLineOnePicLayoutParams(ViewHolder viewHolder) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.show_one_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth * 3;
        lp.height = (int) (imageThreeOfLineWidth * 1.8);
        viewHolder.show_one_image.setLayoutParams(lp);
	}

	/**
	 * Two or three pictures, all in the first row.
	 */
	private void showOneLinePic(List<String> thumbnailList, ViewHolder viewHodler) {
		oneLinePicVisible(viewHodler);
		twoLinePicGone(viewHodler);
		threeLinePicGone(viewHodler);
		
		// show_one_image may still carry the enlarged single-picture size from a recycled row, so
		// all three first-row cells are set back to one square cell before loading.
		setShowOneLinePicLayoutParams(viewHodler);

		// oneLinePicVisible has just made all three slots visible, so with two pictures the third
		// is hidden again; with three, every slot is filled.
		if(thumbnailList.size() == 2){
			imageLoader.displayImage(thumbnailList.get(0), viewHodler.show_one_image, options);
			imageLoader.displayImage(thumbnailList.get(1), viewHodler.show_two_image, options);
			viewHodler.show_three_image.setVisibility(View.GONE);
		}else if(thumbnailList.size() == 3){
			imageLoader.displayImage(thumbnailList.get(0), viewHodler.show_one_image, options);
			imageLoader.displayImage(thumbnailList.get(1), viewHodler.show_two_image, options);
			imageLoader.displayImage(thumbnailList.get(2), viewHodler.show_three_image, options);
		}
	}
    
	private void setShowOneLinePicLayoutParams(ViewHolder viewHolder) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.show_one_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_one_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHolder.show_two_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_two_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHolder.show_three_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_three_image.setLayoutParams(lp);
	}
    
	/**
	 * Five or six pictures: a full first row, plus two or three in the second.
	 */
	private void showTwoLinePic(List<String> thumbnailList, ViewHolder viewHolder) {
		oneLinePicVisible(viewHolder);
		twoLinePicVisible(viewHolder);
		threeLinePicGone(viewHolder);
        
        setshowTwoLinePicLayoutParams(viewHolder);
      
    	imageLoader.displayImage(thumbnailList.get(0), viewHolder.show_one_image, options);
    	imageLoader.displayImage(thumbnailList.get(1), viewHolder.show_two_image, options);
    	imageLoader.displayImage(thumbnailList.get(2), viewHolder.show_three_image, options);
    	
 		imageLoader.displayImage(thumbnailList.get(3), viewHolder.show_four_image, options);
    	imageLoader.displayImage(thumbnailList.get(4), viewHolder.show_five_image, options);
    	// Five pictures hide the sixth slot; six fill it.
    	if(thumbnailList.size() == 5){
    		viewHolder.show_sex_image.setVisibility(View.GONE);
    	}else if(thumbnailList.size() == 6){
    		imageLoader.displayImage(thumbnailList.get(5), viewHolder.show_sex_image, options);
    	}
	}
    
    /**
     * Sizes all six cells as one square cell each, which also undoes the single-picture size that
     * show_one_image may keep from a recycled row.
     */
    private void setshowTwoLinePicLayoutParams(ViewHolder viewHolder) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.show_one_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_one_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHolder.show_two_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_two_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHolder.show_three_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_three_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHolder.show_four_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_four_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHolder.show_five_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_five_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHolder.show_sex_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_sex_image.setLayoutParams(lp);
	}
    
    /**
     * Four pictures as two rows of two. Pictures 0 and 1 go in slots 0 and 1, pictures 2 and 3 in
     * slots 3 and 4, and the third column of both rows is hidden. ImageviewClickListener shifts
     * its index for this case so taps still match the pictures.
     */
    private void showTwoLineFourPic(List<String> thumbnailList, ViewHolder viewHolder) {
		oneLinePicVisible(viewHolder);
		twoLinePicVisible(viewHolder);
		threeLinePicGone(viewHolder);
		
		setshowTwoLineFourPicLayoutParams(viewHolder);
      
    	imageLoader.displayImage(thumbnailList.get(0), viewHolder.show_one_image, options);
    	imageLoader.displayImage(thumbnailList.get(1), viewHolder.show_two_image, options);
        // Re-hides the third slot, which oneLinePicVisible just turned on.
        viewHolder.show_three_image.setVisibility(View.GONE);
        
    	imageLoader.displayImage(thumbnailList.get(2), viewHolder.show_four_image, options);
    	imageLoader.displayImage(thumbnailList.get(3), viewHolder.show_five_image, options);
    	viewHolder.show_sex_image.setVisibility(View.GONE);
	}
    
    /**
     * Only the four used cells are sized. The hidden third-column cells keep their earlier size,
     * which has no effect while they are gone.
     */
    private void setshowTwoLineFourPicLayoutParams(ViewHolder viewHolder) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.show_one_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_one_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHolder.show_two_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_two_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHolder.show_four_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_four_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHolder.show_five_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_five_image.setLayoutParams(lp);
	}
    
	/**
	 * Seven to nine pictures: the first two rows are full, and the third row holds one to three.
	 */
	private void showThreeLinePic(List<String> thumbnailList, ViewHolder viewHodler) {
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
    	// Seven pictures hide the eighth and ninth slots, eight hide only the ninth, and nine fill
    	// every slot.
    	if(thumbnailList.size() == 7){
    		viewHodler.show_eight_image.setVisibility(View.GONE);
            viewHodler.show_nine_image.setVisibility(View.GONE);
    	}else if(thumbnailList.size() == 8){
    		imageLoader.displayImage(thumbnailList.get(7), viewHodler.show_eight_image, options);
    		viewHodler.show_nine_image.setVisibility(View.GONE);
    	}else if (thumbnailList.size() == 9){
    		imageLoader.displayImage(thumbnailList.get(7), viewHodler.show_eight_image, options);
    		imageLoader.displayImage(thumbnailList.get(8), viewHodler.show_nine_image, options);
    	}
	}
    
    /**
     * All nine cells are set to one square cell, including show_one_image in case it was enlarged
     * by an earlier single-picture bind.
     */
    private void setshowThreeLinePicLayoutParams(ViewHolder viewHodler) {
    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHodler.show_one_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHodler.show_one_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHodler.show_two_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHodler.show_two_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHodler.show_three_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHodler.show_three_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHodler.show_four_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHodler.show_four_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHodler.show_five_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHodler.show_five_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHodler.show_sex_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHodler.show_sex_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHodler.show_seven_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHodler.show_seven_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHodler.show_eight_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHodler.show_eight_image.setLayoutParams(lp);
        
        lp = (LinearLayout.LayoutParams) viewHodler.show_nine_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHodler.show_nine_image.setLayoutParams(lp);
	}
    
    /**
     * Shows the first row and all three of its slots; callers with fewer pictures hide the extra
     * slots afterwards.
     */
    private void oneLinePicVisible(ViewHolder viewHodler){
    	viewHodler.show_one_image_linear.setVisibility(View.VISIBLE);
        viewHodler.show_one_image.setVisibility(View.VISIBLE);
        viewHodler.show_two_image.setVisibility(View.VISIBLE);
        viewHodler.show_three_image.setVisibility(View.VISIBLE);
    }
    
    /**
     * Single-picture variant: the first row is shown with only its first slot visible.
     */
    private void oneLineOnPicVisible(ViewHolder viewHodler){
    	viewHodler.show_one_image_linear.setVisibility(View.VISIBLE);
        viewHodler.show_one_image.setVisibility(View.VISIBLE);
        viewHodler.show_two_image.setVisibility(View.GONE);
        viewHodler.show_three_image.setVisibility(View.GONE);
    }

    /**
     * The show and hide helpers for the second and third rows switch both the row container and
     * its three slots, so a slot hidden during an earlier bind becomes visible again when its row
     * is shown.
     */
    private void twoLinePicVisible(ViewHolder viewHodler){
    	viewHodler.show_two_image_linear.setVisibility(View.VISIBLE);
        viewHodler.show_four_image.setVisibility(View.VISIBLE);
        viewHodler.show_five_image.setVisibility(View.VISIBLE);
        viewHodler.show_sex_image.setVisibility(View.VISIBLE);
    }
    
    private void twoLinePicGone(ViewHolder viewHodler){
    	viewHodler.show_two_image_linear.setVisibility(View.GONE);
        viewHodler.show_four_image.setVisibility(View.GONE);
        viewHodler.show_five_image.setVisibility(View.GONE);
        viewHodler.show_sex_image.setVisibility(View.GONE);
    }
    
    private void threeLinePicVisible(ViewHolder viewHodler){
    	viewHodler.show_three_image_linear.setVisibility(View.VISIBLE);
        viewHodler.show_seven_image.setVisibility(View.VISIBLE);
        viewHodler.show_eight_image.setVisibility(View.VISIBLE);
        viewHodler.show_nine_image.setVisibility(View.VISIBLE);
    }
    
    private void threeLinePicGone(ViewHolder viewHodler){
    	viewHodler.show_three_image_linear.setVisibility(View.GONE);
        viewHodler.show_seven_image.setVisibility(View.GONE);
        viewHodler.show_eight_image.setVisibility(View.GONE);
        viewHodler.show_nine_image.setVisibility(View.GONE);
    }
    
    /**
     * Holds one inflated row's views so findViewById runs once per inflation rather than on every
     * bind; it is stored as the row's tag.
     */
    static final class ViewHolder {
        CircleImageView head_image;

        TextView show_name_tv;

        TextView show_content_tv;

        LinearLayout comment_linear;

        ImageView comment_iv;

        TextView show_comment_tv;

        LinearLayout praise_linear;

        ImageView praise_iv;

        TextView show_praise_tv;

        LinearLayout delete_linear;

        LinearLayout show_localtion_linear;

        TextView show_location_tv;

        TextView show_time_tv;

        /**
         * Containers for the second and third picture rows; show_one_image_linear above is the
         * first.
         */
        LinearLayout show_one_image_linear;

        LinearLayout show_two_image_linear;

        LinearLayout show_three_image_linear;

        /**
         * The nine picture slots in reading order, three per row; show_sex_image is the sixth
         * slot, index 5.
         */
        ImageView show_one_image;

        ImageView show_two_image;

        ImageView show_three_image;

        ImageView show_four_image;

        ImageView show_five_image;

        ImageView show_sex_image;

        ImageView show_seven_image;

        ImageView show_eight_image;

        ImageView show_nine_image;

    }

    /**
     * Forwards the tapped row's position to the owner's callback; removing the entry and
     * refreshing the list is left to that callback.
     */
    private class DeleteListener implements View.OnClickListener {

        public void onClick(View v) {
            long tempTime = System.currentTimeMillis();
            if (tempTime - currentClickTime > 1000) {
                currentClickTime = tempTime;
                // The tag is the Integer set in getView; unboxing it gives the row position.
                int index = (Integer) (v.getTag());
                if(listenerCallback != null){
                	listenerCallback.deleteClickCallback(index);
                }
            }
        }

    }
    
    /**
     * Opens ImagePagerActivity with the post's whole picture list, starting at the picture in the
     * tapped slot. The row comes from the view tag at tap time, and the slot comes from the
     * constructor.
     */
    private class ImageviewClickListener implements View.OnClickListener {
    	private int index = 0;
    	public ImageviewClickListener(int index){this.index = index;}
    	
        public void onClick(View v) {
            long tempTime = System.currentTimeMillis();
            if (tempTime - currentClickTime > 1000) {
                currentClickTime = tempTime;
                int position = (Integer) (v.getTag());
                
                WorksBean worksBean = data.get(position);
                List<String> imageList = worksBean.files;
                
                // Only posts that have pictures open the pager; a tap on any other post still uses
                // up the debounce window.
                if(imageList != null && imageList.size() > 0){
                	// Outside the four-picture layout, the slot number equals the picture index,
                	// so slot 7 in a nine-picture post opens picture 7.
                	int tempIndex = index;
                	// In the four-picture layout, slots 3 and 4 (show_four_image, show_five_image)
                	// display files.get(2) and files.get(3), so the pager index is moved back by one to match.
                	if(imageList.size() == 4 && index >= 3){
           				tempIndex = index - 1;
                	}
                	
                	Intent intent = new Intent(context, ImagePagerActivity.class);
                	intent.putExtra("image_urls", (ArrayList<String>)imageList);
                	intent.putExtra("image_index", tempIndex);
                	context.startActivity(intent);
                }
            }
        }
    }
    
    /**
     * Toggles praise for the row. The action is "5" when the state is "0" and "6" when it is "1".
     * A missing state is treated as "0", as in getView. Any other state sends no request.
     */
    private class PraiseClickListener implements View.OnClickListener {

        /**
         * Reads the praise state fresh from the entry at tap time, so a reply that has already
         * been applied decides whether the next tap praises or cancels.
         */
        public void onClick(View v) {
            long tempTime = System.currentTimeMillis();
            if (tempTime - currentClickTime > 1000) {
                currentClickTime = tempTime;
                int index = (Integer) (v.getTag());
                WorksBean worksBean = data.get(index);
                String praisestate = TextUtils.isEmpty(worksBean.praisestate) ? "0" : worksBean.praisestate;
                if ("0".equals(praisestate)) {
                    pariseRequest(index, "5");
                } else if ("1".equals(praisestate)) {
                    pariseRequest(index, "6");
                }
            }
        }

    }

    /**
     * Sends a praise or cancel request for the entry at index. The reply handler is chosen by the
     * action captured here: "5" goes to parserPariseJson and "6" to parserCancelPariseJson. The
     * entry changes only once a reply arrives, so the icon does not flip until then. On a network
     * error a toast is shown and nothing changes.
     */
    private void pariseRequest(final int index, final String action) {
        WorksBean worksBean = data.get(index);
        final String id = worksBean.id;
        // The body is built from the entry's id and the app object's current state, and is logged
        // before it is sent.
        JSONObject request = getPariseRequestInfo(id, action).getJsonObject();
        LogUtil.d(TAG, request.toString());

        MyRequest.requestPost("http://www.growth-server.example/jsonclient", request, TAG, new VolleyInterface() {

            public void onMySuccess(JSONObject response) {
                LogUtil.d(TAG, response.toString());
                if ("5".equals(action)) {
                    parserPariseJson(response, index);
                } else if ("6".equals(action)) {
                    parserCancelPariseJson(response, index);
                }

            }

            @Override
            public void onMyError(VolleyError error) {
                Util.toast(context.getResources().getString(R.string.no_connection_title));
            }

        });
    }

    /**
     * On code "0", marks the entry praised and adds one to its count, then notifyDataSetChanged
     * makes getView redraw the highlighted icon and the new number. An empty count is taken as 0,
     * so "" becomes "1" and "4" becomes "5". Any other code shows the failure toast and leaves the
     * entry unchanged.
     */
    private void parserPariseJson(JSONObject response, int index) {
        try {
            String result = response.getString("code");
            if ("0".equals(result)) {
                Util.toast(context.getResources().getString(R.string.suc_praise));
                WorksBean worksBean = data.get(index);
                worksBean.praisestate = "1";
                int count = TextUtils.isEmpty(worksBean.praisecount) ? 0 : Integer.parseInt(worksBean.praisecount);
                count += 1;
                worksBean.praisecount = count + "";
                notifyDataSetChanged();
            } else {
                Util.toast(context.getString(R.string.fail_praise));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On code "0", marks the entry not praised and takes one from its count before redrawing the
     * list; any other code shows the cancel-failed toast and leaves the entry unchanged.
     */
    private void parserCancelPariseJson(JSONObject response, int index) {
        try {
            String result = response.getString("code");
            if ("0".equals(result)) {
                Util.toast(context.getResources().getString(R.string.cancel_points_like_success));
                WorksBean worksBean = data.get(index);
                worksBean.praisestate = "0";
                int count = TextUtils.isEmpty(worksBean.praisecount) ? 0 : Integer.parseInt(worksBean.praisecount);
                count -= 1;
                // Keeps the count from going negative: "0" or an empty count would become -1 and
                // is held at 0, which getView then shows as the praise label. "3" simply becomes
                // "2".
                if (count < 0) {
                    count = 0;
                }
                worksBean.praisecount = count + "";
                notifyDataSetChanged();
            } else {
                Util.toast(context.getResources().getString(R.string.cancel_point_praise_failed));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request body from cmd "104", the given action, the cid and tid from the app
     * object, the post id, and the current user's name as opername. getMy() and getCurChild() are
     * called on every build, so the user and child in effect at tap time are the ones sent.
     */
    private JsonRequest getPariseRequestInfo(String id, String action) {
        String pariseName = lemiApp.getMy().getUserName();

        JsonRequest req = new JsonRequest();
        req.put("cmd", "104");
        req.put("action", action);
        req.put("cid", lemiApp.getCid());
        req.put("tid", lemiApp.getCurChild().getTid());
        req.put("id", id);
        req.put("opername", pariseName);

        return req;
    }
    
    /**
     * Implemented by the adapter's owner to handle delete taps. It receives the row position after
     * the shared 1000 ms debounce; the adapter itself neither removes the entry nor refreshes the
     * list.
     */
    public interface DairyAdapterListenerCallback {
    	/**
    	 * 删除数据
    	 * @param index
    	 */
		void deleteClickCallback(int index);
    }
}
