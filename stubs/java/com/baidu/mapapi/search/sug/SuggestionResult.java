/*
 * A plain stand-in for the Baidu search SDK: the suggested keywords.
 */
package com.baidu.mapapi.search.sug;

import java.util.List;

public class SuggestionResult {
	private List<SuggestionInfo> allSuggestions;

	public List<SuggestionInfo> getAllSuggestions() {
		return allSuggestions;
	}

	public static class SuggestionInfo {
		public String key;
	}
}
