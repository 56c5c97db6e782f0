/*
 * A plain stand-in for the Baidu search SDK: receives keyword suggestions.
 */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
