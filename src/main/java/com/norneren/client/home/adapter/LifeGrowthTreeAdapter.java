/*
 * Binds each GrowthTreeBean in the list to a recycled row, showing its type icon, text, time,
 * comment and praise counts, and up to nine thumbnails laid out in one, two or three rows
 * depending on the picture count. getView caches the child views in a ViewHolder and writes the
 * current position onto the clickable views as tags. It then hands the file list to
 * showImageviewLayout, which picks a layout method that sets both the visibility and the square
 * sizes of the slots. Three click listeners share one currentClickTime throttle: thumbnails open
 * the image pager, the type icon opens a section screen, and the praise area posts a praise or
 * cancel request whose response edits the bean and calls notifyDataSetChanged to redraw.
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

import com.android.volley.VolleyError;
import com.norneren.client.R;
import com.norneren.client.home.activity.GrowthDairyActivity;
import com.norneren.client.home.activity.HomePhotosActivity;
import com.norneren.client.home.activity.HomeWorksActivity;
import com.norneren.client.home.activity.HonourActivity;
import com.norneren.client.home.activity.NewLifeGrowthTreeActivity;
import com.norneren.client.home.bean.GrowthTreeBean;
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

/**
 * 生活成长树适配器
 *
 */
public class LifeGrowthTreeAdapter extends BaseAdapter{
    /**
     * Backing list, read by position in getView and in every listener; praise responses change its
     * beans in place rather than replacing them, so the caller's list sees those edits too.
     */
    private List<GrowthTreeBean> data;
    private Context context;
    /**
     * Layout inflated for each new row; it must contain every view id looked up in getView, or the
     * holder fields stay null and binding fails.
     */
    private int resourceId;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Side length in pixels of one square thumbnail, computed once in the constructor and reused
     * by every layout method below.
     */
    private int imageThreeOfLineWidth = 0;
    /**
     * One listener instance serves every row, because it reads the row's type from the clicked
     * view's tag instead of holding row state.
     */
    private GrwothImageTypeClick grwothImageTypeClick;
    /**
     * Shared by all rows like the type listener; it finds its bean through the position tag set in
     * getView.
     */
    private PraiseClickListener praiseClickListener;
    private LemiApp lemiApp;
    /**
     * Keeps the caller's list and app object, sets up the image loader, and precomputes the
     * thumbnail size from the screen width.
     */
    public LifeGrowthTreeAdapter(List<GrowthTreeBean> datas, Context context,
                                 int resource, LemiApp lemiApp) {
        this.data = datas;
        this.context = context;
        this.resourceId = resource;
        options = Util.getListviewDisplayImageOptions();
        imageLoader = ImageLoader.getInstance();
        // The three thumbnails share the width left after subtracting Util.dip2px(context, 120)
        // from Util.screenWidth; for example, with a width of 1080 and a result of 360, each
        // square is (1080 - 360) / 3 = 240 pixels.
        imageThreeOfLineWidth = (Util.screenWidth - Util.dip2px(context, 120))/3;
        grwothImageTypeClick = new GrwothImageTypeClick();
        this.lemiApp = lemiApp;
        praiseClickListener = new PraiseClickListener();
    }

    @Override
    public int getCount() {
        // Row count comes straight from the list, so data must not be null when the list view asks
        // for it.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills a row view for the bean at position, creating and caching its child views only when no
     * view is recycled, then rebinding text, icons and thumbnails on every call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        ViewHolder viewHolder = null;
        // A new row looks up its views once and attaches listeners once; recycled rows reuse both
        // through the holder stored as the view's tag.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.show_type_imageview = (ImageView)convertView.findViewById(R.id.show_type_imageview);
            viewHolder.show_content_tv = (TextView)convertView.findViewById(R.id.show_content_tv);
            viewHolder.show_time_tv = (TextView)convertView.findViewById(R.id.show_time_tv);
            //评论
            viewHolder.comment_linear = (LinearLayout)convertView.findViewById(R.id.comment_linear);
            viewHolder.show_comment_tv = (TextView)convertView.findViewById(R.id.show_comment_tv);
            //点赞
            viewHolder.praise_linear = (LinearLayout)convertView.findViewById(R.id.praise_linear);
            viewHolder.praise_iv = (ImageView)convertView.findViewById(R.id.praise_iv);
            viewHolder.show_praise_tv = (TextView)convertView.findViewById(R.id.show_praise_tv);
            //显示图片
            viewHolder.show_one_image_linear = (LinearLayout)convertView.findViewById(R.id.show_one_image_linear);
            viewHolder.show_two_image_linear = (LinearLayout)convertView.findViewById(R.id.show_two_image_linear);
            viewHolder.show_three_image_linear = (LinearLayout)convertView.findViewById(R.id.show_three_image_linear);

            viewHolder.show_one_image = (ImageView)convertView.findViewById(R.id.show_one_image);
            viewHolder.show_two_image = (ImageView)convertView.findViewById(R.id.show_two_image);
            viewHolder.show_three_image = (ImageView)convertView.findViewById(R.id.show_three_image);

            viewHolder.show_four_image = (ImageView)convertView.findViewById(R.id.show_four_image);
            viewHolder.show_five_image = (ImageView)convertView.findViewById(R.id.show_five_image);
            viewHolder.show_sex_image = (ImageView)convertView.findViewById(R.id.show_sex_image);

            viewHolder.show_seven_image = (ImageView)convertView.findViewById(R.id.show_seven_image);
            viewHolder.show_eight_image = (ImageView)convertView.findViewById(R.id.show_eight_image);
            viewHolder.show_nine_image = (ImageView)convertView.findViewById(R.id.show_nine_image);

            // The number given to each listener is the slot in the 3x3 grid, not the index in the
            // bean's files; the listener converts the slot back to a file index for the
            // four-picture layout.
            viewHolder.show_one_image.setOnClickListener(new ImageviewClickListener(0));
            viewHolder.show_two_image.setOnClickListener(new ImageviewClickListener(1));
            viewHolder.show_three_image.setOnClickListener(new ImageviewClickListener(2));

            viewHolder.show_four_image.setOnClickListener(new ImageviewClickListener(3));
            viewHolder.show_five_image.setOnClickListener(new ImageviewClickListener(4));
            viewHolder.show_sex_image.setOnClickListener(new ImageviewClickListener(5));

            viewHolder.show_seven_image.setOnClickListener(new ImageviewClickListener(6));
            viewHolder.show_eight_image.setOnClickListener(new ImageviewClickListener(7));
            viewHolder.show_nine_image.setOnClickListener(new ImageviewClickListener(8));

            viewHolder.praise_linear.setOnClickListener(praiseClickListener);
            viewHolder.show_type_imageview.setOnClickListener(grwothImageTypeClick);
            // Storing the holder lets the else branch skip every findViewById call when the view
            // is reused.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // Tags are refreshed on every bind because a recycled view keeps listeners set up for an
        // earlier row; without this a click would act on whatever bean that view showed before.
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
        // All further values come from this one bean; the display rules below substitute labels
        // for empty or zero counts.
        GrowthTreeBean growthTreeBean = data.get(position);
        List<String> thumbnailList = growthTreeBean.files;
        String content = growthTreeBean.content;
        String time = growthTreeBean.opertime;
        String praisecount = "";
        // A count of "12" is shown as is, while an empty or "0" count shows the praise label
        // string instead of a number.
        if(!TextUtils.isEmpty(growthTreeBean.praisecount) && !"0".equals(growthTreeBean.praisecount)){
            praisecount = growthTreeBean.praisecount;
        }else{
            praisecount = context.getResources().getString(R.string.praise);
        }
        String replytotal = "";
        // Same rule as the praise count: an empty or "0" reply total shows the comment label
        // instead.
        if(!TextUtils.isEmpty(growthTreeBean.replytotal) && !"0".equals(growthTreeBean.replytotal)){
            replytotal = growthTreeBean.replytotal;
        }else{
            replytotal = context.getResources().getString(R.string.comment);
        }
        String praisestate = "";
        // A missing praise state counts as "0", the not-praised state, which matches the default
        // the praise listener uses.
        if(!TextUtils.isEmpty(growthTreeBean.praisestate)){
            praisestate = growthTreeBean.praisestate;
        }else {
            praisestate = "0";
        }
        String type = growthTreeBean.type;
        // The type string is stored on the icon so GrwothImageTypeClick can choose the screen to
        // open without knowing the position.
        viewHolder.show_type_imageview.setTag(type);
        if("0".equals(type)){
            viewHolder.show_type_imageview.setBackgroundResource(R.drawable.growth_tree_dairy_icon);
        }else if("1".equals(type)){
            viewHolder.show_type_imageview.setBackgroundResource(R.drawable.growth_tree_honour_icon);
        }else if("2".equals(type)){
            viewHolder.show_type_imageview.setBackgroundResource(R.drawable.growth_tree_works_icon);
        }else if("3".equals(type)){
            viewHolder.show_type_imageview.setBackgroundResource(R.drawable.growth_tree_photo_icon);
        }
        /**设置点赞状态*/
        if("0".equals(praisestate)){
            viewHolder.praise_iv.setBackgroundResource(R.drawable.img_praise);
            viewHolder.show_praise_tv.setTextColor(context.getResources().getColor(R.color.listview_content_text_color));
        }else if("1".equals(praisestate)){
            viewHolder.praise_iv.setBackgroundResource(R.drawable.img_praise_h);
            viewHolder.show_praise_tv.setTextColor(context.getResources().getColor(R.color.red_light));
        }
        viewHolder.show_time_tv.setText(time);
        viewHolder.show_content_tv.setText(content);
        viewHolder.show_time_tv.setText(time);
        // These texts are the values prepared above, so the labels replace empty or zero counts
        // here.
        viewHolder.show_comment_tv.setText(replytotal);
        viewHolder.show_praise_tv.setText(praisecount);
        //设置显示图片
        showImageviewLayout(thumbnailList, viewHolder);
        // The returned view is the same instance when one was recycled, now showing this
        // position's bean.
        return convertView;
    }
    //设置显示图片
    private void showImageviewLayout(List<String> thumbnailList,ViewHolder viewHodler){
        // A null or empty list hides all three rows; this is needed because a recycled row may
        // still show another bean's pictures.
        if(null==thumbnailList||thumbnailList.size()==0){
            viewHodler.show_one_image_linear.setVisibility(View.GONE);
            viewHodler.show_two_image_linear.setVisibility(View.GONE);
            viewHodler.show_three_image_linear.setVisibility(View.GONE);
            return;
        }
        // Sizes map to layouts as 1 → one wide image, 2–3 → one row, 4 → a two-by-two grid, 5–6 →
        // two rows, 7–9 → three rows.
        int picSize = thumbnailList.size();
        if(picSize==1){//显示一行一图
            showOneLineOnePic(thumbnailList,viewHodler);
        }else if(picSize<=3){//显示一行多图
            showOneLinePic(thumbnailList,viewHodler);
        }else if(picSize==4){//显示两行四图
            showTwoLineFourPic(thumbnailList,viewHodler);
        }else if(picSize<=6){//显示两行多图
            showTwoLinePic(thumbnailList, viewHodler);
        }else if(picSize<=9){//显示三行多图
            showThreeLinePic(thumbnailList,viewHodler);
        }
    }

    //显示一行一图
    private void showOneLineOnePic(List<String> thumbnailList,ViewHolder viewHolder){
        // Each layout method sets all three rows explicitly so that no visibility left from a
        // previous bind survives on a recycled view.
        oneLineOnPicVisible(viewHolder);
        twoLinePicGone(viewHolder);
        threeLinePicGone(viewHolder);
        String imagePath = thumbnailList.get(0);
        //计算图片的大小
        setShowOneLineOnePicLayoutParams(viewHolder);
        // The first file path is loaded into the single wide slot using the shared list display
        // options.
        imageLoader.displayImage(imagePath, viewHolder.show_one_image, options);
    }
    private void setShowOneLineOnePicLayoutParams(ViewHolder viewHolder){
        // The cast requires the image's parent to be a LinearLayout, since only then are its
        // params of this type; other parents would throw ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.show_one_image.getLayoutParams();
        // With a 240 pixel square this slot becomes 720 wide and (int)(240 * 1.8) = 432 high,
        // spanning the full three-slot row.
        lp.width = imageThreeOfLineWidth*3;
        lp.height = (int)(imageThreeOfLineWidth*1.8);
        viewHolder.show_one_image.setLayoutParams(lp);
    }
    //显示一行多图
    private void showOneLinePic(List<String> thumbnailList,ViewHolder viewHodler){
        // oneLinePicVisible turns on all three slots, so the two-picture case must hide the third
        // one afterwards; swapping that order would leave an empty slot visible.
        oneLinePicVisible(viewHodler);
        twoLinePicGone(viewHodler);
        threeLinePicGone(viewHodler);
        //计算图片的大小
        setShowOneLinePicLayoutParams(viewHodler);
        // Only sizes 2 and 3 reach this method, so one of these branches always runs.
        if(thumbnailList.size()==2){
            imageLoader.displayImage(thumbnailList.get(0), viewHodler.show_one_image, options);
            imageLoader.displayImage(thumbnailList.get(1), viewHodler.show_two_image, options);
            viewHodler.show_three_image.setVisibility(View.GONE);
        }else if(thumbnailList.size()==3){
            imageLoader.displayImage(thumbnailList.get(0), viewHodler.show_one_image, options);
            imageLoader.displayImage(thumbnailList.get(1), viewHodler.show_two_image, options);
            imageLoader.displayImage(thumbnailList.get(2), viewHodler.show_three_image, options);
        }
    }
    private void setShowOneLinePicLayoutParams(ViewHolder viewHolder){
        // Every slot in the first row is set to the same square, undoing any size left by the wide
        // one-picture layout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.show_one_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_one_image.setLayoutParams(lp);

        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) viewHolder.show_two_image.getLayoutParams();
        lp1.width = imageThreeOfLineWidth;
        lp1.height = imageThreeOfLineWidth;
        viewHolder.show_two_image.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) viewHolder.show_three_image.getLayoutParams();
        lp2.width = imageThreeOfLineWidth;
        lp2.height = imageThreeOfLineWidth;
        viewHolder.show_three_image.setLayoutParams(lp2);
    }
    //显示两行多图
    private void showTwoLinePic(List<String> thumbnailList,ViewHolder viewHolder){
        // Five or six pictures fill the first row and use the second row, with the third row
        // hidden.
        oneLinePicVisible(viewHolder);
        twoLinePicVisible(viewHolder);
        threeLinePicGone(viewHolder);
        setshowTwoLinePicLayoutParams(viewHolder);
        // Indexes 0 to 4 exist for both sizes that reach this method, so these five loads need no
        // size check.
        imageLoader.displayImage(thumbnailList.get(0), viewHolder.show_one_image, options);
        imageLoader.displayImage(thumbnailList.get(1), viewHolder.show_two_image, options);
        imageLoader.displayImage(thumbnailList.get(2), viewHolder.show_three_image, options);
        imageLoader.displayImage(thumbnailList.get(3), viewHolder.show_four_image, options);
        imageLoader.displayImage(thumbnailList.get(4), viewHolder.show_five_image, options);

        // With five pictures the sixth slot, made visible by twoLinePicVisible, is hidden again
        // here.
        if(thumbnailList.size()==5){
            viewHolder.show_sex_image.setVisibility(View.GONE);
        }else if(thumbnailList.size()==6){
            imageLoader.displayImage(thumbnailList.get(5), viewHolder.show_sex_image, options);
        }
    }
    private void setshowTwoLinePicLayoutParams(ViewHolder viewHolder){
        // All six slots of the first two rows are squared, since a recycled view may carry sizes
        // from any other layout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.show_one_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_one_image.setLayoutParams(lp);

        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) viewHolder.show_two_image.getLayoutParams();
        lp1.width = imageThreeOfLineWidth;
        lp1.height = imageThreeOfLineWidth;
        viewHolder.show_two_image.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) viewHolder.show_three_image.getLayoutParams();
        lp2.width = imageThreeOfLineWidth;
        lp2.height = imageThreeOfLineWidth;
        viewHolder.show_three_image.setLayoutParams(lp2);
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) viewHolder.show_four_image.getLayoutParams();
        lp3.width = imageThreeOfLineWidth;
        lp3.height = imageThreeOfLineWidth;
        viewHolder.show_four_image.setLayoutParams(lp3);

        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) viewHolder.show_five_image.getLayoutParams();
        lp4.width = imageThreeOfLineWidth;
        lp4.height = imageThreeOfLineWidth;
        viewHolder.show_five_image.setLayoutParams(lp4);
        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) viewHolder.show_sex_image.getLayoutParams();
        lp5.width = imageThreeOfLineWidth;
        lp5.height = imageThreeOfLineWidth;
        viewHolder.show_sex_image.setLayoutParams(lp5);
    }
    //显示两行四图
    private void showTwoLineFourPic(List<String> thumbnailList,ViewHolder viewHolder){
        // Four pictures use slots 0, 1 and 3, 4, hiding slots 2 and 5 so they form a two-by-two
        // block instead of a row of three plus one.
        oneLinePicVisible(viewHolder);
        twoLinePicVisible(viewHolder);
        threeLinePicGone(viewHolder);
        setshowTwoLineFourPicLayoutParams(viewHolder);
        imageLoader.displayImage(thumbnailList.get(0), viewHolder.show_one_image, options);
        imageLoader.displayImage(thumbnailList.get(1), viewHolder.show_two_image, options);
        // Hidden after oneLinePicVisible turned it on; the gap in the first row keeps the grid
        // square.
        viewHolder.show_three_image.setVisibility(View.GONE);
        // Files 2 and 3 go into the second row, so slot numbers 3 and 4 no longer match file
        // indexes, which the click listener corrects.
        imageLoader.displayImage(thumbnailList.get(2), viewHolder.show_four_image, options);
        imageLoader.displayImage(thumbnailList.get(3), viewHolder.show_five_image, options);
        viewHolder.show_sex_image.setVisibility(View.GONE);
    }
    private void setshowTwoLineFourPicLayoutParams(ViewHolder viewHolder){
        // Only the four shown slots are resized; the hidden slots 2 and 5 keep whatever size they
        // already had.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.show_one_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHolder.show_one_image.setLayoutParams(lp);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) viewHolder.show_two_image.getLayoutParams();
        lp1.width = imageThreeOfLineWidth;
        lp1.height = imageThreeOfLineWidth;
        viewHolder.show_two_image.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) viewHolder.show_four_image.getLayoutParams();
        lp2.width = imageThreeOfLineWidth;
        lp2.height = imageThreeOfLineWidth;
        viewHolder.show_four_image.setLayoutParams(lp2);
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) viewHolder.show_five_image.getLayoutParams();
        lp3.width = imageThreeOfLineWidth;
        lp3.height = imageThreeOfLineWidth;
        viewHolder.show_five_image.setLayoutParams(lp3);
    }
    //显示三行多图
    private void showThreeLinePic(List<String> thumbnailList,ViewHolder viewHodler){
        // Seven to nine pictures show all three rows; unused slots in the last row are hidden
        // after being made visible.
        oneLinePicVisible(viewHodler);
        twoLinePicVisible(viewHodler);
        threeLinePicVisible(viewHodler);
        //计算图片的大小
        setshowThreeLinePicLayoutParams(viewHodler);
        // Indexes 0 to 6 exist for every size that reaches this method, so only the last two slots
        // depend on the count.
        imageLoader.displayImage(thumbnailList.get(0), viewHodler.show_one_image, options);
        imageLoader.displayImage(thumbnailList.get(1), viewHodler.show_two_image, options);
        imageLoader.displayImage(thumbnailList.get(2), viewHodler.show_three_image, options);
        imageLoader.displayImage(thumbnailList.get(3), viewHodler.show_four_image, options);
        imageLoader.displayImage(thumbnailList.get(4), viewHodler.show_five_image, options);
        imageLoader.displayImage(thumbnailList.get(5), viewHodler.show_sex_image, options);
        imageLoader.displayImage(thumbnailList.get(6), viewHodler.show_seven_image, options);
        // For 7 both trailing slots are hidden, for 8 only the ninth, and for 9 neither.
        if(thumbnailList.size() == 7){
            viewHodler.show_eight_image.setVisibility(View.GONE);
            viewHodler.show_nine_image.setVisibility(View.GONE);
        }else if(thumbnailList.size() == 8){
            imageLoader.displayImage(thumbnailList.get(7), viewHodler.show_eight_image, options);
            viewHodler.show_nine_image.setVisibility(View.GONE);
        }else if(thumbnailList.size() == 9){
            imageLoader.displayImage(thumbnailList.get(7), viewHodler.show_eight_image, options);
            imageLoader.displayImage(thumbnailList.get(8), viewHodler.show_nine_image, options);
        }
    }
    private void setshowThreeLinePicLayoutParams(ViewHolder viewHodler){
        // All nine slots are set to the same square, so the grid is three thumbnails wide on every
        // row.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHodler.show_one_image.getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        viewHodler.show_one_image.setLayoutParams(lp);

        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) viewHodler.show_two_image.getLayoutParams();
        lp1.width = imageThreeOfLineWidth;
        lp1.height = imageThreeOfLineWidth;
        viewHodler.show_two_image.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) viewHodler.show_three_image.getLayoutParams();
        lp2.width = imageThreeOfLineWidth;
        lp2.height = imageThreeOfLineWidth;
        viewHodler.show_three_image.setLayoutParams(lp2);
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) viewHodler.show_four_image.getLayoutParams();
        lp3.width = imageThreeOfLineWidth;
        lp3.height = imageThreeOfLineWidth;
        viewHodler.show_four_image.setLayoutParams(lp3);

        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) viewHodler.show_five_image.getLayoutParams();
        lp4.width = imageThreeOfLineWidth;
        lp4.height = imageThreeOfLineWidth;
        viewHodler.show_five_image.setLayoutParams(lp4);
        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) viewHodler.show_sex_image.getLayoutParams();
        lp5.width = imageThreeOfLineWidth;
        lp5.height = imageThreeOfLineWidth;
        viewHodler.show_sex_image.setLayoutParams(lp5);

        LinearLayout.LayoutParams lp6 = (LinearLayout.LayoutParams) viewHodler.show_seven_image.getLayoutParams();
        lp6.width = imageThreeOfLineWidth;
        lp6.height = imageThreeOfLineWidth;
        viewHodler.show_seven_image.setLayoutParams(lp6);
        LinearLayout.LayoutParams lp7 = (LinearLayout.LayoutParams) viewHodler.show_eight_image.getLayoutParams();
        lp7.width = imageThreeOfLineWidth;
        lp7.height = imageThreeOfLineWidth;
        viewHodler.show_eight_image.setLayoutParams(lp7);

        LinearLayout.LayoutParams lp8 = (LinearLayout.LayoutParams) viewHodler.show_nine_image.getLayoutParams();
        lp8.width = imageThreeOfLineWidth;
        lp8.height = imageThreeOfLineWidth;
        viewHodler.show_nine_image.setLayoutParams(lp8);
    }
    /**
     * Shows the first row with all three of its slots; callers that need fewer slots hide them
     * after this call.
     */
    private void oneLinePicVisible(ViewHolder viewHodler){
        viewHodler.show_one_image_linear.setVisibility(View.VISIBLE);
        viewHodler.show_one_image.setVisibility(View.VISIBLE);
        viewHodler.show_two_image.setVisibility(View.VISIBLE);
        viewHodler.show_three_image.setVisibility(View.VISIBLE);
    }
    /**
     * Variant for the single-picture layout that shows the first row with only its first slot.
     */
    private void oneLineOnPicVisible(ViewHolder viewHodler){
        viewHodler.show_one_image_linear.setVisibility(View.VISIBLE);
        viewHodler.show_one_image.setVisibility(View.VISIBLE);
        viewHodler.show_two_image.setVisibility(View.GONE);
        viewHodler.show_three_image.setVisibility(View.GONE);
    }
    /**
     * Shows the second row container and all three of its slots.
     */
    private void twoLinePicVisible(ViewHolder viewHodler){
        viewHodler.show_two_image_linear.setVisibility(View.VISIBLE);
        viewHodler.show_four_image.setVisibility(View.VISIBLE);
        viewHodler.show_five_image.setVisibility(View.VISIBLE);
        viewHodler.show_sex_image.setVisibility(View.VISIBLE);
    }
    /**
     * Hides the second row container together with its slots.
     */
    private void twoLinePicGone(ViewHolder viewHodler){
        viewHodler.show_two_image_linear.setVisibility(View.GONE);
        viewHodler.show_four_image.setVisibility(View.GONE);
        viewHodler.show_five_image.setVisibility(View.GONE);
        viewHodler.show_sex_image.setVisibility(View.GONE);
    }
    /**
     * Shows the third row container and its three slots.
     */
    private void threeLinePicVisible(ViewHolder viewHodler){
        viewHodler.show_three_image_linear.setVisibility(View.VISIBLE);
        viewHodler.show_seven_image.setVisibility(View.VISIBLE);
        viewHodler.show_eight_image.setVisibility(View.VISIBLE);
        viewHodler.show_nine_image.setVisibility(View.VISIBLE);
    }
    /**
     * Hides the third row container and its slots.
     */
    private void threeLinePicGone(ViewHolder viewHodler){
        viewHodler.show_three_image_linear.setVisibility(View.GONE);
        viewHodler.show_seven_image.setVisibility(View.GONE);
        viewHodler.show_eight_image.setVisibility(View.GONE);
        viewHodler.show_nine_image.setVisibility(View.GONE);
    }
    /**
     * Caches one row's child views so rebinding avoids repeated findViewById lookups; one instance
     * lives on each inflated row as its tag.
     */
    static final class ViewHolder {
        ImageView show_type_imageview;
        TextView show_content_tv;
        TextView show_time_tv;
        LinearLayout comment_linear;
        ImageView praise_iv;
        TextView show_comment_tv;
        //点赞
        LinearLayout praise_linear;
        TextView show_praise_tv;
        //显示图片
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
    }
    /**图片的点击事件*/
    private class ImageviewClickListener implements View.OnClickListener {
        /**
         * Grid slot from 0 to 8 that this listener was created for, fixed for the life of the row
         * view.
         */
        private int index = 0;
        public ImageviewClickListener(int index){
            this.index = index;
        }
        @Override
        public void onClick(View v) {
            long tempTime = System.currentTimeMillis();
            // currentClickTime is shared with the praise and type listeners, so any click within
            // 1000 ms of the last accepted click on any of them is ignored.
            if(tempTime - currentClickTime > 1000){
                currentClickTime = tempTime;
                // The position comes from the tag set in getView, so it always names the row the
                // view currently shows.
                int position = (Integer) v.getTag();
                List<String> imageList = data.get(position).files;
                if(null != imageList && imageList.size() > 0){
                    int tempIndex = index;
                    // In the four-picture grid, slot 3 holds file 2 and slot 4 holds file 3; for
                    // example tapping slot 4 opens the pager at index 3.
                    if(imageList.size() == 4){//四张图片时处理
                        if(index==3){
                            tempIndex = 2;//替换下标为2的位置
                        }else if(index==4){
                            tempIndex = 3;
                        }
                    }
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    // The cast requires the bean's files list to be an ArrayList, otherwise it
                    // throws ClassCastException.
                    intent.putExtra("image_urls", (ArrayList<String>)imageList);
                    // The pager receives the whole list plus the starting index, so the user can
                    // swipe to the other pictures of the same bean.
                    intent.putExtra("image_index", tempIndex);
                    context.startActivity(intent);
                }
            }
        }
    }
    /**点赞的点击事件*/
    private class PraiseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same shared throttle as the other listeners: a tap within one second of any accepted
            // click does nothing.
            long tempTime = System.currentTimeMillis();
            if(tempTime - currentClickTime > 1000){
                currentClickTime = tempTime;
                // Position of the row, taken from the tag getView refreshes on each bind.
                int index = (Integer) v.getTag();
                GrowthTreeBean growthTreeBean = data.get(index);
                String praisestate = TextUtils.isEmpty(growthTreeBean.praisestate) ? "0" : growthTreeBean.praisestate;
                // State "0" (or missing, as in getView) sends action "5" to praise. State "1" sends
                // action "6" to cancel. Any other state sends nothing.
                if("0".equals(praisestate)){
                    pariseRequest(index,"5");
                }else if("1".equals(praisestate)){
                    pariseRequest(index,"6");
                }
            }
        }
    }
    //点赞的请求
    private void pariseRequest(final int index,final String action){
        // The request carries the bean's id together with the chosen action.
        GrowthTreeBean growthTreeBean = data.get(index);
        JSONObject request = getPariseRequestInfo(growthTreeBean.id,action)
                .getJsonObject();
        // The request body is logged before sending.
        LogUtil.d(TAG, request.toString());
        MyRequest.requestPost("http://server.example/jsonclient",
                request, TAG, new VolleyInterface() {
                    @Override
                    public void onMySuccess(JSONObject result) {
                        // The response is routed by the action captured when the request was made,
                        // not by its content; the parser looks the item up again by index when the
                        // reply arrives.
                        LogUtil.d(TAG, result.toString());
                        if ("5".equals(action)) {//点赞
                            parserPariseJson(result, index);
                        } else if ("6".equals(action)) {//取消点赞
                            parserCancelPariseJson(result, index);
                        }
                    }
                    @Override
                    public void onMyError(VolleyError error) {
                        // On a network error only a toast appears; the bean and the row stay as
                        // they were.
                        Util.toast(context.getResources().getString(R.string.no_connection_title));
                    }
                });
    }
    /**
     * Builds the praise request from the bean id and action plus the user name, cid and current
     * child's tid read from the app object.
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
    /**解析点赞返回的结果*/
    private void parserPariseJson(JSONObject result,int index){
        try {
            // getString throws JSONException when code is missing; the catch below only prints it,
            // so no toast shows and the bean is unchanged.
            String code = result.getString("code");
            if("0".equals(code)){//点赞成功 
                Util.toast(context.getString(R.string.suc_praise));
                GrowthTreeBean growthTreeBean = data.get(index);
                // The state flips before the redraw so getView shows the highlighted icon and the
                // praise listener then sends the cancel action.
                growthTreeBean.praisestate = "1";
                // an empty count means no praises yet
                int count = TextUtils.isEmpty(growthTreeBean.praisecount) ? 0 : Integer.parseInt(growthTreeBean.praisecount);
                // A count of "3" becomes "4", and an empty count becomes "1".
                count = count + 1;
                growthTreeBean.praisecount = count+"";
                // Redrawing runs getView for the visible rows, which reads the updated state and
                // count.
                notifyDataSetChanged();
            }else{//点赞失败
                Util.toast(context.getString(R.string.fail_praise));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**解析取消点赞返回的结果*/
    private void parserCancelPariseJson(JSONObject result,int index){
        try {
            // Success is again signalled only by code "0"; any other code leaves the bean as it
            // was.
            String code = result.getString("code");
            if("0".equals(code)){//取消点赞成功 
                Util.toast(context.getString(R.string.cancel_points_like_success));
                GrowthTreeBean growthTreeBean = data.get(index);
                // Back to the not-praised state, so the next tap sends the praise action again.
                growthTreeBean.praisestate = "0";
                int count = TextUtils.isEmpty(growthTreeBean.praisecount) ? 0 : Integer.parseInt(growthTreeBean.praisecount);
                // A count of "1" becomes "0", which getView shows as the praise label rather than
                // a number.
                count = count - 1;
                // An empty or "0" count would become -1 here; the clamp keeps it at zero.
                if(count < 0){
                    count = 0;
                }
                growthTreeBean.praisecount = count+"";
                // Redraw so the row shows the plain icon and the lowered count.
                notifyDataSetChanged();
            }else{//取消点赞失败
                Util.toast(context.getResources().getString(R.string.cancel_point_praise_failed));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**生活成长树图标点击事件**/
    private class GrwothImageTypeClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Same one-second throttle shared with the thumbnail and praise listeners.
            long tempTime = System.currentTimeMillis();
            if(tempTime - currentClickTime > 1000){
                currentClickTime = tempTime;
                // The tag holds the bean's type as set in getView, so the choice here follows the
                // same values that pick the icon.
                String type = (String) v.getTag();
                Class<?> className = null;
                // Types "0" to "3" map to the diary, honour, works and photos screens in the same
                // order as the icons in getView.
                if("0".equals(type)){
                    className = GrowthDairyActivity.class;
                }else if("1".equals(type)){
                    className = HonourActivity.class;
                }else if("2".equals(type)){
                    className = HomeWorksActivity.class;
                }else if("3".equals(type)){
                    className = HomePhotosActivity.class;
                }
                // The context must be a NewLifeGrowthTreeActivity for the casts that start the
                // screen and apply the slide animation.
                Intent intent = new Intent(context, className);
                ((NewLifeGrowthTreeActivity)context).startActivity(intent);
                ((NewLifeGrowthTreeActivity)context).overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            }
        }
    }
    /**
     * Log tag for the request and response logging, also passed to MyRequest with each post.
     */
    private final static String TAG = "LifeGrowthTreeAdapter";
    /**
     * Time in milliseconds of the last click any listener accepted; zero at start, so the first
     * click always passes the one-second check.
     */
    private long currentClickTime = 0;
}
