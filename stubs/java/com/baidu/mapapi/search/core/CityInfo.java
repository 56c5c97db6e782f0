/*
 * A plain stand-in for the Baidu search SDK: a city that holds results for a keyword.
 */
package com.baidu.mapapi.search.core;

public class CityInfo {
	public String city;
}
