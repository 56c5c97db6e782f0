package com.norneren.client.util;

import cc.leme.jf.client.ui.AnnounceActivity;
import cc.leme.jf.client.ui.FindGradeActivity;
import cc.leme.jf.client.ui.MyHealthDeviceListActivity;
import cc.leme.jf.client.ui.SchoolDinnerActivity;
import cc.leme.jf.client.ui.SyllabusActivity;
import cc.leme.jf.client.ui.TeacherFeedActivity;
import cc.leme.jf.client.ui.WebViewActivity;

import com.norneren.client.home.activity.ClassStyleActivity;
import com.norneren.client.study.activity.ExpressionActivity;
import com.norneren.client.study.activity.HomeNewWorkActivity;
import com.norneren.client.study.activity.SchoolBusActivity;
import com.norneren.client.ui.AttenceActivity;
import com.norneren.client.ui.CameraListActivity;
import com.norneren.client.ui.CardlogActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 快捷功能ID对应打开的页面,ID与QuickButtonConstants相同
 */
public class QuickActivityConstants {

	private static final Map<String, Class<?>> activityQuickMap = new HashMap<String, Class<?>>();

	public static Map<String, Class<?>> getActivityQuickMap() {
		if (activityQuickMap.size() == 0) {
			activityQuickMap.put("0", AnnounceActivity.class);
			activityQuickMap.put("2", HomeNewWorkActivity.class);
			activityQuickMap.put("3", FindGradeActivity.class);
			activityQuickMap.put("4", TeacherFeedActivity.class);
			activityQuickMap.put("5", SyllabusActivity.class);
			activityQuickMap.put("8", CardlogActivity.class);
			activityQuickMap.put("11", AttenceActivity.class);
			activityQuickMap.put("12", CameraListActivity.class);
			activityQuickMap.put("23", WebViewActivity.class);
			activityQuickMap.put("28", SchoolBusActivity.class);
			activityQuickMap.put("31", MyHealthDeviceListActivity.class);
			activityQuickMap.put("32", SchoolDinnerActivity.class);
			activityQuickMap.put("60", ExpressionActivity.class);
			activityQuickMap.put("101", ClassStyleActivity.class);
		}
		return activityQuickMap;
	}
}
