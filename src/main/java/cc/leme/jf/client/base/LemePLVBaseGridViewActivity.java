/*
 * Base activity for pull-to-refresh grid screens, built on LemeBaseActivity so it keeps that
 * class's setup order, dialogs and navigation helpers. It repeats the list variant's message codes
 * and handler: a message whose what is one of HttpReseltCode goes to httpHandler, which calls the
 * matching callback to switch refreshView, absListView, loadingView and emptyView and set
 * loadFinish. refreshView and absListView are null-checked, so a screen may use either, while
 * loadingView, emptyView and commonAdapter must be assigned before the callbacks that use them
 * run.
 */
package cc.leme.jf.client.base;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.jf.CommonAdapter;
import com.norneren.client.R;
import com.norneren.client.util.Util;

import java.lang.ref.WeakReference;

public class LemePLVBaseGridViewActivity extends LemeBaseActivity {

    /**
     * HttpHandler常量
     */
    public interface HttpReseltCode {
        /**
         * Same values as the list base's codes but a separate interface; the handler in this class
         * reads only these.
         */
        public int LOAD_COMPLETE = 0x1000;
        public int LOAD_REFRESH_DATA_FAIL = 0x1001;
        public int LOAD_ALL_DATA_SUCCESS = 0x1002;
        public int LOAD_CHECK = 0x1003;
    }

    /**
     * 下拉刷新View
     */
    protected PullToRefreshGridView refreshView;
    /**
     * An optional plain list or grid, shown and hidden alongside refreshView by
     * checkListItemCount.
     */
    protected AbsListView absListView;
    /**
     * 列表的Adapter
     */
    protected CommonAdapter<?> commonAdapter;

    /** 数据加载完成标记 */
    protected boolean loadFinish;
    /** 数据加载进度转动View */
    protected View loadingView;
    /** 数据为空时显示的View */
    protected View emptyView;

    /***
     * 找出View
     * <p/>
     * 子类不能重写此方法
     */
    protected final <E> E find(View root, int viewResId) {
        return (E) root.findViewById(viewResId);
    }

    /**
     * Handler监听异步消息状态【下拉刷新、上拉加载】
     */
    protected HttpHandler httpHandler = new HttpHandler(this);

    /**
     * 加载完成
     */
    protected void loadComplete() {
        loadFinish = true;
        // refreshView may be absent here, but loadingView is used without a check.
        if (null != refreshView) {
            refreshView.onRefreshComplete();
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 刷新数据失败
     */
    protected void loadRefreshDataFailByHandler() {
        emptyView.setVisibility(View.VISIBLE);
        if (null != refreshView) {
            refreshView.setVisibility(View.GONE);
        }
    }

    /**
     * 全部数据加载成功
     */
    protected void loadAllDataSuccessByHandler() {
        // Clears loadFinish, toasts completion, stops any refresh animation and shows the refresh
        // view in place of the empty view.
        loadFinish = false;
        Util.toast(R.string.loading_complete);
        if (null != refreshView) {
            refreshView.onRefreshComplete();
        }
        emptyView.setVisibility(View.GONE);
        if (null != refreshView) {
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查加载完成后的数据
     */
    protected void checkListItemCount() {
        // A count of 0 hides both refreshView and absListView behind the empty view; otherwise
        // whichever of them is present is shown.
        if (commonAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            if (null != refreshView) {
                refreshView.setVisibility(View.GONE);
            }
            if (null != absListView) {
                absListView.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            if (null != refreshView) {
                refreshView.setVisibility(View.VISIBLE);
            }
            if (null != absListView) {
                absListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 保存数据到本地
     *
     * @param key
     * @param data
     */
    protected void saveToData(String key, String data) {
        getApp().setSharedPreferencesValues(key, data);
    }

    /**
     * @param key
     * @param defaultValue 默认数据
     */
    protected String loadLocalData(String key, String defaultValue) {
        // Reads back through the application object, passing defaultValue along for a key with
        // nothing stored.
        return getApp().getSharedPreferencesValues(key, defaultValue);
    }


    /**
     * Handler消息处理器
     */
    public static class HttpHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a closed activity alive; once it is
         * collected, messages are dropped.
         */
        WeakReference<LemePLVBaseGridViewActivity> reference;

        public HttpHandler(LemePLVBaseGridViewActivity baseActivity) {
            reference = new WeakReference<LemePLVBaseGridViewActivity>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            LemePLVBaseGridViewActivity activity = reference.get();
            if (null == activity) {
                return;
            }
            // Any other what value is ignored.
            switch (msg.what) {
                case HttpReseltCode.LOAD_COMPLETE:
                    activity.loadComplete();
                    break;
                case HttpReseltCode.LOAD_REFRESH_DATA_FAIL:
                    activity.loadRefreshDataFailByHandler();
                    break;
                case HttpReseltCode.LOAD_ALL_DATA_SUCCESS:
                    activity.loadAllDataSuccessByHandler();
                    break;
                case HttpReseltCode.LOAD_CHECK:
                    activity.checkListItemCount();
                    break;
            }
        }

    }
}
