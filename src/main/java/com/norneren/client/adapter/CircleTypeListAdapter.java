/*
 * Shows labeled category rows and runs a chained fade on their cover images. Each bind records the
 * row's cover view by position in coverPicMap, and the first bind of the row at currentPos starts
 * performAnimate. When an animation ends while the screen is open, another recorded position is
 * animated, so one chain runs until the activity closes. setPos must run before that row is first
 * bound, or position 0 starts the chain.
 */
package com.norneren.client.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jf.CommonAdapter;
import com.jf.ViewHolder;
import com.norneren.client.R;
import com.norneren.client.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CircleTypeListAdapter extends CommonAdapter<HashMap<String, String>> {
    /**
     * Cleared by the first performAnimate call, so later binds of the chosen row start no second
     * chain.
     */
    private boolean isFirstStart = true;
    private int viewHeight = 0;
    private int nextPos;
    private int currentPos;
    private Random random = new Random();

    private Map<Integer, ImageView> coverPicMap = new HashMap<>();

    public CircleTypeListAdapter(Context context, List<HashMap<String, String>> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    /**
     * Picks the position whose cover starts the animation among the given number of rows.
     */
    public void setPos(int size) {
        // A size of zero or less falls back to 0, since Random.nextInt needs a positive bound.
        currentPos = size > 0 ? random.nextInt(size) : 0;
    }

    @Override
    public void convert(ViewHolder helper, HashMap<String, String> item) {
        helper.setText(R.id.tv_type_name, item.get("labelname"));
        // Photo and cover both get a quarter of the screen height, e.g. 1920 / 4 = 480 pixels;
        // without a photourl over 10 characters, size and image are left untouched.
        viewHeight = Util.screenHight / 4;
        if (item.get("photourl") != null
                && item.get("photourl").length() > 10) {

            helper.getView(R.id.iv_type_photo).setLayoutParams(
                    new RelativeLayout.LayoutParams(-1, viewHeight));
            helper.getView(R.id.iv_Cover_photo).setLayoutParams(new RelativeLayout.LayoutParams(-1, viewHeight));

            helper.setImageByUrl2(R.id.iv_type_photo, item.get("photourl"));
        }

        // Recorded for every row, with or without a photo, replacing any earlier view for that
        // position; the chain picks only from these entries.
        coverPicMap.put(helper.getPosition(), (ImageView) helper.getView(R.id.iv_Cover_photo));
        if (currentPos == helper.getPosition() && isFirstStart) {
            performAnimate((ImageView) helper.getView(R.id.iv_Cover_photo));
        }
    }

    @Override
    public void onItemClick(int rId, HashMap<String, String> data, int position) {
    }

    /**
     * 封面图先变暗再变亮，结束后随机选择下一个封面继续动画
     */
    private void performAnimate(final ImageView target) {
        isFirstStart = false;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 255);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int image_alpha = 255;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                float fraction = currentValue / 255f;
                // Alpha moves by 7 per frame update, down in the first half of the value range and
                // up in the second. 36 steps take it from 255 to 3, the lowest the check allows,
                // and 36 more bring it back to 255; with fewer frames it ends short of full
                // opacity.
                if (fraction <= 0.5f) {
                    if ((image_alpha - 7) >= 0)
                        image_alpha = image_alpha - 7;
                } else {
                    if ((image_alpha + 7) <= 255)
                        image_alpha = image_alpha + 7;
                }
                if (target != null) {
                    // setImageAlpha exists from API 16 on; older versions use the int setAlpha.
                    if (Build.VERSION.SDK_INT <= 15)
                        target.setAlpha(image_alpha);
                    else
                        target.setImageAlpha(image_alpha);
                    target.invalidate();
                    // At the final value, while the screen is open, a random remembered position is
                    // picked. It retries once if that equals the current one, so a repeat is still possible.
                    if (currentValue == 255 && !isScreenClosed(target)) {
                        // If the drawn key has no entry, performAnimate receives null and its
                        // listener then does nothing, so the chain stops.
                        nextPos = random.nextInt(coverPicMap.size());
                        if (nextPos == currentPos) {
                            nextPos = random.nextInt(coverPicMap.size());
                        }
                        currentPos = nextPos;
                        performAnimate(coverPicMap.get(nextPos));
                    }
                }
            }
        });
        valueAnimator.setDuration(3000).start();
    }

    private static boolean isScreenClosed(ImageView view) {
        Context context = view.getContext();
        if (!(context instanceof Activity)) return false;
        Activity activity = (Activity) context;
        return activity.isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

}
