package com.norneren.client.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 支持的快捷功能ID及其名称,与QuickButtonDrawbleConstants的ID相同
 */
public class QuickButtonConstants {

	private static final Map<String, String> quickMap = new HashMap<String, String>();

	public static Map<String, String> getQuickMap() {
		if (quickMap.size() == 0) {
			quickMap.put("0", "校内通知");
			quickMap.put("2", "作业");
			quickMap.put("3", "成绩查询");
			quickMap.put("4", "老师点评");
			quickMap.put("5", "课程表");
			quickMap.put("8", "考勤查询");
			quickMap.put("11", "请假");
			quickMap.put("12", "视频监控");
			quickMap.put("23", "问卷调查");
			quickMap.put("28", "校车");
			quickMap.put("31", "亲子健康");
			quickMap.put("32", "菜谱");
			quickMap.put("60", "家校互动");
			quickMap.put("101", "班级风采");
		}
		return quickMap;
	}
}
