/*
 * Presents a full-screen gallery of child entries and reports which one the user settles on. The
 * one-argument constructor loads the layout, creates the backing list and adapter, and attaches
 * the selection listener; setChildDataToDialog then fills the list. When the gallery's selection
 * changes, the listener copies the position into both the adapter and currentSelectIndex. Tapping
 * the save text reads that index back, passes the chosen bean and index to the callback, and
 * cancels. A click that reaches the root layout cancels without reporting.
 */
package com.norneren.client.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneren.client.R;
import com.norneren.client.home.adapter.GrowthTreeGalleryAdapter;
import com.norneren.client.home.bean.GrowingCommunityBean;
import com.norneren.client.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GrowthTreeChangeChildDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "GrowthTreeChangeChildDialog";
    private RelativeLayout root_layout;
    private Gallery show_child_image_gallery;
    private List<GrowingCommunityBean> galleryData;
    /**
     * Assigned only in onItemSelected, so it keeps its last value if the list is changed later.
     */
    private int currentSelectIndex=0;
    private TextView save_select_tv;
    private GrowthTreeChangeChildCallback listenerCallback;
    private GrowthTreeGalleryAdapter growthTreeGalleryAdapter;

    public GrowthTreeChangeChildDialog(Context context, int theme) {
        super(context, theme);
    }

    public GrowthTreeChangeChildDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    public GrowthTreeChangeChildDialog(Context context) {
        super(context, R.style.myDialog);
        // Must run before initView's setContentView, after which Android rejects window feature
        // requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }
    public void setChildDataToDialog(List<GrowingCommunityBean> growingCommunityBeans){
        // Appends to the existing list instead of replacing it, so two calls show both batches; a
        // null list makes ArrayList.addAll throw NullPointerException.
        this.galleryData.addAll(growingCommunityBeans);
        growthTreeGalleryAdapter.notifyDataSetChanged();
    }
    public void setListenerCallback(GrowthTreeChangeChildCallback listenerCallback) {
        this.listenerCallback = listenerCallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.root_layout:
                this.cancel();
                break;
            case R.id.save_select_tv:{
                // The size check skips the callback when the list is empty or shorter than the
                // stored index. Example: with five entries and the gallery resting on the third,
                // the callback gets the bean at index 2 and the index 2. Either way cancel runs,
                // which also fires any OnCancelListener before dismissing.
                if(listenerCallback!=null&&currentSelectIndex<galleryData.size()){
                    GrowingCommunityBean bean=galleryData.get(currentSelectIndex);
                    listenerCallback.selectChildCallback(bean,currentSelectIndex);
                }
                this.cancel();
                break;
            }
        }
    }

    private void initView() {
        initLayoutParams();
        initLayout();
        setGalleryListener();

    }


    private void initLayoutParams() {
        Window window = getWindow();
        setContentView(R.layout.dialog_show_growth_tree_change_child);
        window.setWindowAnimations(R.style.dialogSelectPictureAnimation);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP;
        getWindow().setAttributes(lp);
    }
    private void initLayout() {
        save_select_tv=(TextView)findViewById(R.id.save_select_tv);
        root_layout=(RelativeLayout)findViewById(R.id.root_layout);
        save_select_tv.setOnClickListener(this);
        root_layout.setOnClickListener(this);
        show_child_image_gallery=(Gallery)findViewById(R.id.show_child_image_gallery);
        // The same list object is handed to the adapter, which is why setChildDataToDialog changes
        // it in place and then notifies the adapter.
        galleryData=new ArrayList<>();
        growthTreeGalleryAdapter=new GrowthTreeGalleryAdapter(galleryData,getContext());
        show_child_image_gallery.setAdapter(growthTreeGalleryAdapter);
        // With fling callbacks off, onItemSelected fires once the gallery comes to rest rather
        // than for every item passed during a fling.
        show_child_image_gallery.setCallbackDuringFling(false);//禁止图片在滑动的时候切换

    }
    private void setGalleryListener(){
        show_child_image_gallery.setOnItemSelectedListener(new Gallery.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d(TAG,"用户选中了position="+position);
                // The adapter is told which item to draw as selected, and the same position is
                // stored for the save click.
                growthTreeGalleryAdapter.setCurrentSelectIndex(position);
                currentSelectIndex=position;

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }
    public interface GrowthTreeChangeChildCallback{
       void selectChildCallback(GrowingCommunityBean bean,int currentSelectIndex);
    }
}
