/*
 * Binds one member post to a list row: the avatar, name, caption, time, praise and comment
 * counters, and a grid of up to nine photos. It also turns taps on the row's action views and
 * photo slots into callbacks or an image-viewer launch. convert parses the post's ";"-separated
 * URL string with setImage, and showImageviewLayout picks one of five grid layouts from the photo
 * count. Each layout helper first sets the visibility of all three photo rows, then sizes the
 * slots, then loads the images, so a row view bound earlier for another post is fully overwritten.
 * onItemClick parses the same string again, so a tapped slot maps to the photo that convert drew
 * there.
 */
package com.norneren.client.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.leme.jf.client.ui.ImagePagerActivity;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.home.bean.ClassStyleBean;
import com.norneren.client.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员风采
 */
public class ClassStyleAdapter extends CommonAdapter<ClassStyleBean> {

    /**
     * One timestamp shared by every row, so a photo tap anywhere in the list within 1000 ms of the
     * last accepted one is ignored; starting at 0 lets the first tap through.
     */
    private long currentClickTime = 0;
    /**
     * Only tested against null in convert: null gives the plain list mode, and any non-null value
     * gives the mode with the second time field, the delete action and the audit status.
     */
    private String type;
    /**
     * Side length in pixels of one grid cell, computed once in the constructor; every slot size
     * below is this value or a multiple of it.
     */
    private int imageThreeOfLineWidth = 0;
    private DisplayImageOptions options = Util.getListviewDisplayImageOptions();
    /**
     * The library's shared loader, used with options for every multi-photo slot; the single-photo
     * layout loads through helper.setImageByUrl2 instead.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public ClassStyleAdapter(Context context,
                             List<ClassStyleBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        // Screen width minus 40 dp of margins, split into three cells; for example, a 1080 px
        // screen where dip2px returns 120 gives (1080 - 120) / 3 = 320 px per cell.
        imageThreeOfLineWidth = (Util.screenWidth - Util.dip2px(context, 40))
                / 3 ;
    }

    @Override
    public void convert(ViewHolder helper, ClassStyleBean item) {
        // 评论数或点赞数为空时按0处理
        if (TextUtils.isEmpty(item.getPraisecount())) {
            // The normalized "0" is written back into the bean itself, so it stays on the item
            // after this bind.
            item.setPraisecount("0");
        }
        if (TextUtils.isEmpty(item.getReplytotal())) {
            item.setReplytotal("0");
        }
        String replyTotal;
        // A count of "0" shows the label text instead of a number; empty counts reach this branch
        // too because of the normalization above, which must run first.
        if ("0".equals(item.getReplytotal())) {
            replyTotal = mContext.getString(R.string.comment);
        } else {
            replyTotal = item.getReplytotal();
        }
        helper.setText(R.id.tv_album_reply, replyTotal);
        String praisecount;
        if ("0".equals(item.getPraisecount())) {
            praisecount = mContext.getString(R.string.praise);
        } else {
            praisecount = item.getPraisecount();
        }
        helper.setText(R.id.tv_album_praise,praisecount);


        // The caption text is set before its visibility is decided, so a reused row never keeps
        // the previous post's caption.
        helper.setText(R.id.show_time_tv, item.getPhotoname());
        if(TextUtils.isEmpty(item.getPhotoname())){
            helper.setGone(R.id.show_time_tv,false);
        }else {
            helper.setVisibility(R.id.show_time_tv,true);
        }

        // These are the same ids onItemClick switches on: the two action views and the nine photo
        // slots, which map to photo indices 0 through 8.
        helper.setViewClickable(R.id.praise_linear);
        helper.setViewClickable(R.id.delete_linear);

        helper.setViewClickable(R.id.show_one_image);
        helper.setViewClickable(R.id.show_two_image);
        helper.setViewClickable(R.id.show_three_image);
        helper.setViewClickable(R.id.show_four_image);
        helper.setViewClickable(R.id.show_five_image);
        helper.setViewClickable(R.id.show_sex_image);
        helper.setViewClickable(R.id.show_seven_image);
        helper.setViewClickable(R.id.show_eight_image);
        helper.setViewClickable(R.id.show_nine_image);
        // Both branches set every view the other branch changes, because a reused row may have
        // been bound in the other mode before.
        if (type != null) {
            helper.setVisibility(R.id.tv_opertime2,true);
            helper.setText(R.id.tv_opertime2, Util.strToDate(0, item.getOpertime(),"yyyy-MM-dd HH:mm:ss"));
            helper.setVisibility(R.id.delete_linear,true);
            // An empty check value leaves the status view's visibility and text as they were; a
            // value other than "0", "1" or "2" makes the status visible but keeps its old text.
            if (!TextUtils.isEmpty(item.getCheck())) {
                helper.setVisibility(R.id.tv_status,true);
                // "0" passes false to setGone for ly_bottom, while "1" and "2" both pass true, so
                // the pending state is treated differently from either decision.
                if (item.getCheck().equals("0")) {
                    helper.setText(R.id.tv_status, mContext.getString(R.string.auditing));
                    helper.setGone(R.id.ly_bottom,false);
                } else if (item.getCheck().equals("1")) {
                    helper.setText(R.id.tv_status, mContext.getString(R.string.agreed));
                    helper.setGone(R.id.ly_bottom,true);
                } else if (item.getCheck().equals("2")) {
                    helper.setText(R.id.tv_status, mContext.getString(R.string.disagreed));
                    helper.setGone(R.id.ly_bottom,true);
                }
            }
        } else {
            // List mode hides the mode-specific views and writes the time into tv_opertime instead
            // of tv_opertime2.
            helper.setGone(R.id.tv_opertime2,false);
            helper.setGone(R.id.tv_status,false);
            helper.setGone(R.id.delete_linear,false);

            helper.setText(R.id.tv_opertime, Util.strToDate(0, item.getOpertime(),"yyyy-MM-dd HH:mm:ss"));
        }

        // An avatar URL of ten characters or fewer is treated like a missing one and shows the
        // default drawable.
        if (item.getPhotourl() != null && item.getPhotourl().length() > 10) {

            helper.setImageByParam(R.id.iv_student_head_icon, item.getPhotourl(), 1,
                    R.drawable.my_default_photo2);
        } else {
            helper.setImageResource(R.id.iv_student_head_icon,R.drawable.my_default_photo2);
        }
        helper.setText(R.id.tv_student_name,item.getName());

        // setImage may return null or an empty list; showImageviewLayout handles both by hiding
        // all three photo rows.
        showImageviewLayout(setImage(item),helper);


        // Praise state "1" switches both the icon and the counter colour to the highlighted pair;
        // any other value restores the plain pair, which a reused row needs.
        if (item.getPraisestate().equals("1")) {
            helper.setImageResource(R.id.iv_album_praise, R.drawable.img_praise_h);
            ((TextView) helper.getView(R.id.tv_album_praise)).setTextColor(mContext.getResources().getColor(R.color.red_light));

        } else {
            helper.setImageResource(R.id.iv_album_praise,R.drawable.img_praise);
            ((TextView) helper.getView(R.id.tv_album_praise)).setTextColor(mContext.getResources().getColor(R.color.common_gray_title));
        }
    }
    /**
     * Called with the id of the tapped view, the row's bean and its position; action ids go to the
     * callback and photo ids open the viewer.
     */
    @Override
    public void onItemClick(int rId,ClassStyleBean data,int position) {
        switch (rId) {
            // Praise and delete only forward the view id and position to mCallBack; with no
            // callback set, the tap does nothing.
            case R.id.praise_linear:
                if (mCallBack!=null){
                    mCallBack.refresh(R.id.praise_linear,position);
                }
                break;
            case R.id.delete_linear:
                if (mCallBack!=null){
                    mCallBack.refresh(R.id.delete_linear,position);
                }
                break;
            // Each slot passes its fixed grid index; setImageClick remaps the indices for the
            // four-photo layout, where the third slot is hidden.
            case R.id.show_one_image://1
                setImageClick(0, setImage(data));
                break;
            case R.id.show_two_image://2
                setImageClick(1, setImage(data));
                break;
            case R.id.show_three_image://3
                setImageClick(2, setImage(data));
                break;
            case R.id.show_four_image://4
                setImageClick(3, setImage(data));
                break;
            case R.id.show_five_image://5
                setImageClick(4, setImage(data));
                break;
            case R.id.show_sex_image://6
                setImageClick(5, setImage(data));
                break;
            case R.id.show_seven_image://7
                setImageClick(6, setImage(data));
                break;
            case R.id.show_eight_image://8
                setImageClick(7, setImage(data));
                break;
            case R.id.show_nine_image://9
                setImageClick(8, setImage(data));
                break;
        }
    }

    /**
     * Any non-null value switches every later convert to the status and delete mode; it takes
     * effect only on rows bound after the call.
     */
    public void setType(String type) {
        this.type = type;
    }


    /**
     * Splits the post's URL string on ";" and drops segments that are exactly "null"; for example,
     * "a.jpg;null;b.jpg" gives [a.jpg, b.jpg]. Empty segments between separators are kept.
     */
    private ArrayList<String> setImage(ClassStyleBean item) {
        String imagePaths = item.getUrl();

        ArrayList<String> imagePathsList = null;
        // A string of five characters or fewer, or null, yields null rather than an empty list, so
        // callers must check for both.
        if (imagePaths != null && imagePaths.length() > 5) {
            imagePathsList = new ArrayList<String>();
            String[] imagePathArray = imagePaths.split(";");
            for (String string : imagePathArray) {
                if (!string.equals("null")) {
                    imagePathsList.add(string);
                }
            }
        }
        return imagePathsList;
    }
    /**
     * Chooses a layout by count: 1 gives one wide slot, 2–3 one row, 4 a two-by-two grid, 5–6 two
     * rows of three, and 7–9 three rows.
     */
    private void showImageviewLayout(List<String> thumbnailList,ViewHolder helper) {
        // With no photos, all three row containers are hidden, so the slots inside them need no
        // changes.
        if (thumbnailList == null || thumbnailList.size() == 0) {
            helper.getView(R.id.show_one_image_linear).setVisibility(View.GONE);
            helper.getView(R.id.show_two_image_linear).setVisibility(View.GONE);
            helper.getView(R.id.show_three_image_linear).setVisibility(View.GONE);
            return;
        }
        int picSize = thumbnailList.size();
        if (picSize == 1) {
            showOneLineOnePic(thumbnailList, helper);
        } else if (picSize <= 3) {
            showOneLinePic(thumbnailList, helper);
        } else if (picSize == 4) {
            showTwoLineFourPic(thumbnailList, helper);
        } else if (picSize <= 6) {
            showTwoLinePic(thumbnailList, helper);
        } else if (picSize <= 9) {
            showThreeLinePic(thumbnailList, helper);
        }
    }
    /**
     * Opens the image viewer at the tapped photo with the whole list, limited to one launch per
     * second across the adapter.
     */
    private void setImageClick(int index, final List<String> thumbnailList) {
        long tempTime = System.currentTimeMillis();
        // The timestamp is updated before the empty-list check, so a tap on a post without photos
        // still starts a new one-second window.
        if (tempTime - currentClickTime > 1000 ) {
            currentClickTime = tempTime;
            final List<String> imageList = thumbnailList;
            if (imageList == null || imageList.size() <= 0) return;
            int tempIndex = index;
            // 四张图时第三个位置隐藏，后两个位置对应第3、4张图
            if (imageList.size() == 4) {
                // In the four-photo layout the visible slots are one, two, four and five; tapping
                // slot four (index 3) opens photo 2, and slot five (index 4) opens photo 3.
                if(index == 3) {
                    tempIndex = 2;
                } else if (index == 4) {
                    tempIndex = 3;
                }
            }
            Intent intent = new Intent(mContext, ImagePagerActivity.class);
            // The cast holds because setImage always builds an ArrayList.
            intent.putExtra("image_urls", (ArrayList<String>) imageList);
            intent.putExtra("image_index", tempIndex);
            mContext.startActivity(intent);

        }
    }

    /**
     * Shows one photo across the full screen width, with the other two slots of row one and both
     * other rows hidden.
     */
    private void showOneLineOnePic(List<String> thumbnailList,ViewHolder helper) {
        oneLineOnPicVisible(helper);
        twoLinePicGone(helper);
        threeLinePicGone(helper);
        String imagePath = thumbnailList.get(0);
        // Size is set before the load so the image is fitted to the final slot dimensions.
        setShowOneLineOnePicLayoutParams(helper);
        if (imagePath != null) {
            helper.setImageByUrl2(R.id.show_one_image, imagePath);
        }else {
            helper.setImageResource(R.id.show_one_image,R.drawable.img_loading_bg);
        }
    }

    /**
     * Full screen width by two cells high; with 320 px cells on a 1080 px screen, the slot is 1080
     * × 640.
     */
    private void setShowOneLineOnePicLayoutParams(ViewHolder helper){
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image).getLayoutParams();
        lp.width = Util.screenWidth;
        lp.height = imageThreeOfLineWidth * 2;
        helper.getView(R.id.show_one_image).setLayoutParams(lp);
    }

    /**
     * Shows two or three photos in row one and hides rows two and three.
     */
    private void showOneLinePic(List<String> thumbnailList,ViewHolder helper) {
        oneLinePicVisible(helper);
        twoLinePicGone(helper);
        threeLinePicGone(helper);

        setShowOneLinePicLayoutParams(helper,thumbnailList.size());
        if (thumbnailList.size() == 2) {
            imageLoader.displayImage(thumbnailList.get(0),(ImageView) helper.getView(R.id.show_one_image),options);
            imageLoader.displayImage(thumbnailList.get(1),(ImageView) helper.getView(R.id.show_two_image),options);
            // Must come after oneLinePicVisible, which made all three slots visible; with two
            // photos, the third slot would otherwise keep a reused row's old image.
            helper.getView(R.id.show_three_image).setVisibility(View.GONE);
        } else if (thumbnailList.size() == 3) {
            imageLoader.displayImage(thumbnailList.get(0),(ImageView) helper.getView(R.id.show_one_image),options);
            imageLoader.displayImage(thumbnailList.get(1),(ImageView) helper.getView(R.id.show_two_image),options);
            imageLoader.displayImage(thumbnailList.get(2),(ImageView) helper.getView(R.id.show_three_image),options);
        }

    }
    /**
     * Two photos get 1.5 cells each, and three get one cell each; other sizes leave the slots
     * unchanged.
     */
    private void setShowOneLinePicLayoutParams(ViewHolder helper,int size) {
        if (size == 2) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image)
                    .getLayoutParams();
            // With 320 px cells, each of the two slots is (int) (320 * 1.5) = 480 px square.
            lp.width = (int) (imageThreeOfLineWidth * 1.5);
            lp.height = (int) (imageThreeOfLineWidth * 1.5);
            helper.getView(R.id.show_one_image).setLayoutParams(lp);
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image)
                    .getLayoutParams();
            lp1.width = (int) (imageThreeOfLineWidth * 1.5);
            lp1.height = (int) (imageThreeOfLineWidth * 1.5);
            helper.getView(R.id.show_two_image).setLayoutParams(lp1);
        } else if (size == 3) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image)
                    .getLayoutParams();
            lp.width = imageThreeOfLineWidth;
            lp.height = imageThreeOfLineWidth;
            helper.getView(R.id.show_one_image).setLayoutParams(lp);
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image)
                    .getLayoutParams();
            lp1.width = imageThreeOfLineWidth;
            lp1.height = imageThreeOfLineWidth;
            helper.getView(R.id.show_two_image).setLayoutParams(lp1);
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) helper.getView(R.id.show_three_image)
                    .getLayoutParams();
            lp2.width = imageThreeOfLineWidth;
            lp2.height = imageThreeOfLineWidth;
            helper.getView(R.id.show_three_image).setLayoutParams(lp2);

        }
    }
    /**
     * Shows five or six photos: three in row one and the rest in row two, with row three hidden.
     */
    private void showTwoLinePic(List<String> thumbnailList,ViewHolder helper) {
        oneLinePicVisible(helper);
        twoLinePicVisible(helper);
        threeLinePicGone(helper);

        setshowTwoLinePicLayoutParams(helper);
        imageLoader.displayImage(thumbnailList.get(0),(ImageView) helper.getView(R.id.show_one_image),options);
        imageLoader.displayImage(thumbnailList.get(1),(ImageView) helper.getView(R.id.show_two_image),options);
        imageLoader.displayImage(thumbnailList.get(2),(ImageView) helper.getView(R.id.show_three_image),options);
        imageLoader.displayImage(thumbnailList.get(3),(ImageView) helper.getView(R.id.show_four_image),options);
        imageLoader.displayImage(thumbnailList.get(4),(ImageView) helper.getView(R.id.show_five_image),options);
        if (thumbnailList.size() == 5) {
            // With five photos, the sixth slot made visible by twoLinePicVisible is hidden again.
            helper.getView(R.id.show_sex_image).setVisibility(View.GONE);
        } else if (thumbnailList.size() == 6) {
            imageLoader.displayImage(thumbnailList.get(5),(ImageView) helper.getView(R.id.show_sex_image),options);

        }

    }
    /**
     * Sizes all six slots of rows one and two to one cell, including the sixth slot, which is
     * hidden when there are five photos.
     */
    private void setshowTwoLinePicLayoutParams(ViewHolder helper) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image)
                .getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_one_image).setLayoutParams(lp);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image)
                .getLayoutParams();
        lp1.width = imageThreeOfLineWidth;
        lp1.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_two_image).setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) helper.getView(R.id.show_three_image)
                .getLayoutParams();
        lp2.width = imageThreeOfLineWidth;
        lp2.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_three_image).setLayoutParams(lp2);
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) helper.getView(R.id.show_four_image)
                .getLayoutParams();
        lp3.width = imageThreeOfLineWidth;
        lp3.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_four_image).setLayoutParams(lp3);
        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) helper.getView(R.id.show_five_image)
                .getLayoutParams();
        lp4.width = imageThreeOfLineWidth;
        lp4.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_five_image).setLayoutParams(lp4);
        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) helper.getView(R.id.show_sex_image)
                .getLayoutParams();
        lp5.width = imageThreeOfLineWidth;
        lp5.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_sex_image).setLayoutParams(lp5);

    }
    /**
     * Lays four photos out two by two, using slots one, two, four and five.
     */
    private void showTwoLineFourPic(List<String> thumbnailList,ViewHolder helper) {
        oneLinePicVisible(helper);
        twoLinePicVisible(helper);
        threeLinePicGone(helper);

        setshowTwoLineFourPicLayoutParams(helper);
        imageLoader.displayImage(thumbnailList.get(0),(ImageView) helper.getView(R.id.show_one_image),options);
        imageLoader.displayImage(thumbnailList.get(1),(ImageView) helper.getView(R.id.show_two_image),options);
        // Hiding the third slot leaves two photos per row; onItemClick's remapping in
        // setImageClick depends on this slot choice.
        helper.getView(R.id.show_three_image).setVisibility(View.GONE);
        imageLoader.displayImage(thumbnailList.get(2),(ImageView) helper.getView(R.id.show_four_image),options);
        imageLoader.displayImage(thumbnailList.get(3),(ImageView) helper.getView(R.id.show_five_image),options);
        helper.getView(R.id.show_sex_image).setVisibility(View.GONE);

    }
    /**
     * Only the four slots in use are resized; slots three and six keep whatever size they had, but
     * both are hidden.
     */
    private void setshowTwoLineFourPicLayoutParams(ViewHolder helper) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image)
                .getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_one_image).setLayoutParams(lp);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image)
                .getLayoutParams();
        lp1.width = imageThreeOfLineWidth;
        lp1.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_two_image).setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) helper.getView(R.id.show_four_image)
                .getLayoutParams();
        lp2.width = imageThreeOfLineWidth;
        lp2.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_four_image).setLayoutParams(lp2);
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) helper.getView(R.id.show_five_image)
                .getLayoutParams();
        lp3.width = imageThreeOfLineWidth;
        lp3.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_five_image).setLayoutParams(lp3);
    }
    /**
     * Shows seven to nine photos across all three rows; the first seven slots are always filled.
     */
    private void showThreeLinePic(List<String> thumbnailList,ViewHolder helper) {
        oneLinePicVisible(helper);
        twoLinePicVisible(helper);
        threeLinePicVisible(helper);

        setshowThreeLinePicLayoutParams(helper);

        imageLoader.displayImage(thumbnailList.get(0),(ImageView) helper.getView(R.id.show_one_image),options);
        imageLoader.displayImage(thumbnailList.get(1),(ImageView) helper.getView(R.id.show_two_image),options);
        imageLoader.displayImage(thumbnailList.get(2),(ImageView) helper.getView(R.id.show_three_image),options);
        imageLoader.displayImage(thumbnailList.get(3),(ImageView) helper.getView(R.id.show_four_image),options);
        imageLoader.displayImage(thumbnailList.get(4),(ImageView) helper.getView(R.id.show_five_image),options);
        imageLoader.displayImage(thumbnailList.get(5),(ImageView) helper.getView(R.id.show_sex_image),options);
        imageLoader.displayImage(thumbnailList.get(6),(ImageView) helper.getView(R.id.show_seven_image),options);

        // The slots after the last photo are hidden again after threeLinePicVisible showed them,
        // so a reused row shows no stale images.
        if (thumbnailList.size() == 7) {
            helper.getView(R.id.show_eight_image).setVisibility(View.GONE);
            helper.getView(R.id.show_nine_image).setVisibility(View.GONE);
        } else if (thumbnailList.size() == 8) {
            imageLoader.displayImage(thumbnailList.get(7),(ImageView) helper.getView(R.id.show_eight_image),options);
            helper.getView(R.id.show_nine_image).setVisibility(View.GONE);
        } else if (thumbnailList.size() == 9) {
            imageLoader.displayImage(thumbnailList.get(7),(ImageView) helper.getView(R.id.show_eight_image),options);
            imageLoader.displayImage(thumbnailList.get(8),(ImageView) helper.getView(R.id.show_nine_image),options);
        }

    }

    /**
     * Gives all nine slots the one-cell size, whatever the photo count.
     */
    private void setshowThreeLinePicLayoutParams(ViewHolder helper) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) helper.getView(R.id.show_one_image)
                .getLayoutParams();
        lp.width = imageThreeOfLineWidth;
        lp.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_one_image).setLayoutParams(lp);
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) helper.getView(R.id.show_two_image)
                .getLayoutParams();
        lp1.width = imageThreeOfLineWidth;
        lp1.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_two_image).setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) helper.getView(R.id.show_three_image)
                .getLayoutParams();
        lp2.width = imageThreeOfLineWidth;
        lp2.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_three_image).setLayoutParams(lp2);
        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) helper.getView(R.id.show_four_image)
                .getLayoutParams();
        lp3.width = imageThreeOfLineWidth;
        lp3.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_four_image).setLayoutParams(lp3);
        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) helper.getView(R.id.show_five_image)
                .getLayoutParams();
        lp4.width = imageThreeOfLineWidth;
        lp4.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_five_image).setLayoutParams(lp4);
        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) helper.getView(R.id.show_sex_image)
                .getLayoutParams();
        lp5.width = imageThreeOfLineWidth;
        lp5.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_sex_image).setLayoutParams(lp5);
        LinearLayout.LayoutParams lp6 = (LinearLayout.LayoutParams) helper.getView(R.id.show_seven_image)
                .getLayoutParams();
        lp6.width = imageThreeOfLineWidth;
        lp6.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_seven_image).setLayoutParams(lp6);
        LinearLayout.LayoutParams lp7 = (LinearLayout.LayoutParams) helper.getView(R.id.show_eight_image)
                .getLayoutParams();
        lp7.width = imageThreeOfLineWidth;
        lp7.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_eight_image).setLayoutParams(lp7);
        LinearLayout.LayoutParams lp8 = (LinearLayout.LayoutParams) helper.getView(R.id.show_nine_image)
                .getLayoutParams();
        lp8.width = imageThreeOfLineWidth;
        lp8.height = imageThreeOfLineWidth;
        helper.getView(R.id.show_nine_image).setLayoutParams(lp8);
    }


    /**
     * Makes row one and all three of its slots visible; callers hide the unused slots afterwards.
     */
    private void oneLinePicVisible(ViewHolder helper) {
        helper.getView(R.id.show_one_image_linear).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_one_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_two_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_three_image).setVisibility(View.VISIBLE);

    }
    /**
     * Single-photo variant: shows row one with only its first slot, and hides slots two and three.
     */
    private void oneLineOnPicVisible(ViewHolder helper) {
        helper.getView(R.id.show_one_image_linear).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_one_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_two_image).setVisibility(View.GONE);
        helper.getView(R.id.show_three_image).setVisibility(View.GONE);

    }

    /**
     * Shows row two and its three slots; showTwoLinePic, showTwoLineFourPic and showThreeLinePic
     * hide the unused ones after this call.
     */
    private void twoLinePicVisible(ViewHolder helper) {
        helper.getView(R.id.show_two_image_linear).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_four_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_five_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_sex_image).setVisibility(View.VISIBLE);

    }

    /**
     * Hides row two and each of its slots, so a later layout that shows the row again starts from
     * a known state.
     */
    private void twoLinePicGone(ViewHolder helper) {
        helper.getView(R.id.show_two_image_linear).setVisibility(View.GONE);
        helper.getView(R.id.show_four_image).setVisibility(View.GONE);
        helper.getView(R.id.show_five_image).setVisibility(View.GONE);
        helper.getView(R.id.show_sex_image).setVisibility(View.GONE);

    }

    /**
     * Shows row three and its three slots; showThreeLinePic then hides those beyond the photo
     * count.
     */
    private void threeLinePicVisible(ViewHolder helper) {
        helper.getView(R.id.show_three_image_linear).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_seven_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_eight_image).setVisibility(View.VISIBLE);
        helper.getView(R.id.show_nine_image).setVisibility(View.VISIBLE);

    }

    /**
     * Hides row three and each of its slots, for every layout with six photos or fewer.
     */
    private void threeLinePicGone(ViewHolder helper) {
        helper.getView(R.id.show_three_image_linear).setVisibility(View.GONE);
        helper.getView(R.id.show_seven_image).setVisibility(View.GONE);
        helper.getView(R.id.show_eight_image).setVisibility(View.GONE);
        helper.getView(R.id.show_nine_image).setVisibility(View.GONE);

    }


}
