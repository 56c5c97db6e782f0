/*
 * A plain stand-in for the Baidu map SDK: what BaiduMap.addOverlay adds.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
