package cc.leme.jf.client.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A group of an expandable list: its title and its child rows.
 */
public class GroupInfo {
	private String name;
	private List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();

	public GroupInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Map<String, Object>> getChildList() {
		return childList;
	}

	public void setChildList(List<Map<String, Object>> childList) {
		this.childList = childList;
	}
}
