/*
 * Declares what a pull-to-zoom container must expose: its root view of type T, header and zoom
 * views, handling of styled attributes, and flags for parallax, a hidden header, enabled zooming
 * and whether it is zooming now.
 */
package com.jf.zoomscroll;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    /**
     * 返回IPullToZoom里的根View
     */
    T getRootView();

    /**
     * 返回头部view
     */
    View getHeaderView();

    /**
     * 返回需要放大的View
     */
    View getZoomView();

    /**
     * 处理自定义属性
     *
     * @param typedArray 自定义属性
     */
    void handleStyledAttributes(TypedArray typedArray);

    /**
     * 是否开启视差效果
     */
    boolean isParallax();

    /**
     * 是否隐藏头部view
     */
    boolean isHideHeader();

    /**
     * 是否开启下拉放大
     */
    boolean isPullToZoomEnabled();

    /**
     * 获取当前的缩放状态
     */
    boolean isZooming();

}
