/*
 * A plain stand-in for the Baidu search SDK: an address lookup result.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
