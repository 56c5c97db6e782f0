/*
 * A plain stand-in for the Baidu map SDK: a place label of the map. The stand-in has none.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
