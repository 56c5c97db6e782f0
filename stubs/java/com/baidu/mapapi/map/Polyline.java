/*
 * A plain stand-in for the Baidu map SDK: a line on the map. Nothing is drawn.
 */
package com.baidu.mapapi.map;

public class Polyline extends Overlay {
}
