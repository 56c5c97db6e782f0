/*
 * Shows the user's signups in three swipeable tabs (all, paying and paid) under a title bar, and
 * reports page views to the analytics SDK. onCreate runs initViews and then initDatas, which fills
 * the fragment list and attaches the adapter, before binding the indicator to the pager at page 0,
 * so the pager already has its pages when the indicator reads it.
 */
package cc.leme.jf.client.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jf.component.ViewPagerIndicator;
import com.norneren.client.R;
import com.norneren.client.fragment.MyAllSignupFragement;
import com.norneren.client.fragment.MyPaidSignupFragement;
import com.norneren.client.fragment.MyPayingSignupFragement;
import com.norneren.client.util.UmengEventKey;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：我的报名
 */
public class MySignupMainActivity extends FragmentActivity{

    private String TAG=MySignupMainActivity.class.getSimpleName();
    /**
     * 界面控件
     */
    private ImageView mBack;
    private ViewPager mViewPager;
    private ViewPagerIndicator mIndicator;
    private TextView mTitle;

    /**
     * The tab titles reuse layout ids named for other things: the teacher id shows all, the school
     * id shows paid and the expert id shows paying.
     */
    private TextView title_all,title_paid,title_paying;


    /**
     * 装载Fragment的集合 用于添加Fragement
     */
    private List<Fragment> mTabFragments = new ArrayList<Fragment>();

    private FragmentPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.ly_famous);

        initViews();
        initDatas();
        // 设置当前页
        mIndicator.setViewPager(mViewPager, 0);
        initEvents();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mBack = (ImageView) findViewById(R.id.back);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        mTitle=(TextView)findViewById(R.id.tv_common_title);
        title_all=(TextView)findViewById(R.id.famous_title_teacher);
        title_paid=(TextView)findViewById(R.id.famous_title_school);
        title_paying=(TextView)findViewById(R.id.famous_title_expert);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);

    }

    /**
     * 初始化所有数据 创造所有的Fragment 并将它们添加到Fragment的集合当中
     */
    private void initDatas() {

        mTitle.setText(getResources().getString(R.string.more_my_singup));
        title_all.setText(getResources().getString(R.string.type_all));
        title_paying.setText(getResources().getString(R.string.paying));
        title_paid.setText(getResources().getString(R.string.paid));

        // 创造所有的Fragment 并将它们添加到Fragment的集合当中
        mTabFragments.add(new MyAllSignupFragement());
        mTabFragments.add(new MyPayingSignupFragement());
        mTabFragments.add(new MyPaidSignupFragement());
        /**
         * 数据适配器
         */
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mTabFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabFragments.get(position);
            }

        };
        // 放入数据适配器
        mViewPager.setAdapter(mAdapter);

    }


    /**
     * 处理资源的释放问题
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release: the activity finishes, the shared image loader's memory
        // cache is cleared, and returning true skips the default back handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {

            finish();
            ImageLoader.getInstance().clearMemoryCache();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 界面事件
     */
    private void initEvents() {
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });

    }

    /*****************************************     友盟的统计事件**************************************************/
    @Override
    protected void onResume() {
        super.onResume();
        // The page name joins the version key with the class name, so the start, event and end
        // calls all report under the same name.
        MobclickAgent.onPageStart(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, UmengEventKey.mxVersion + TAG);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(UmengEventKey.mxVersion + TAG);
        MobclickAgent.onPause(this);
    }
}
