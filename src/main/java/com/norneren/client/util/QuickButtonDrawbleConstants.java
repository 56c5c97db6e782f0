/*
 * Maps numeric quick-button feature IDs, given as strings, to Android drawable resource IDs in
 * three sizes: regular, small and big. Each feature has three int constants taken from the
 * generated R class. Three private maps are filled from those constants, each by its own getter,
 * the first time that getter is called while its map is empty. All three maps use the same
 * fourteen keys, so an ID found in one size's map is found in the others. Callers pick the map for
 * the size they draw and look up the feature ID.
 */
package com.norneren.client.util;

import com.norneren.client.R;

import java.util.HashMap;
import java.util.Map;

public class QuickButtonDrawbleConstants {
	/**
	 * Each feature below has a regular, a small and a big constant. The regular one goes into
	 * getquickMapDrawable, the _SMALL one into getQuickSmallMapDrawable and the _BIG one into
	 * getQuickBigMapDrawable, all under the same key.
	 */
	public static final int SCHOOL_NOTICE_DRAWABLE = R.drawable.iv_campus_school_inform;// 校内通知?校内通告

	public static final int SCHOOL_NOTICE_DRAWABLE_SMALL = R.drawable.iv_campus_school_inform_s;// 校内通知?校内通告

	public static final int SCHOOL_NOTICE_DRAWABLE_BIG = R.drawable.iv_campus_school_inform_b;// 校内通知?校内通告

	public static final int PUBLISH_HOMEWORK_DRAWABLE = R.drawable.iv_campus_class_homework;// 发布作业?作业

	public static final int PUBLISH_HOMEWORK_DRAWABLE_SMALL = R.drawable.iv_campus_class_homework_s;// 发布作业?作业

	public static final int PUBLISH_HOMEWORK_DRAWABLE_BIG = R.drawable.iv_campus_class_homework_b;// 发布作业?作业

	/**
	 * Key "3" in each map; the three grade constants differ only in the _s or _b suffix of the
	 * drawable.
	 */
	public static final int GRADE_QUERY_DRAWABLE = R.drawable.iv_campus_class_grade;// 成绩查询
	public static final int GRADE_QUERY_DRAWABLE_SMALL = R.drawable.iv_campus_class_grade_s;// 成绩查询
	public static final int GRADE_QUERY_DRAWABLE_BIG = R.drawable.iv_campus_class_grade_b;// 成绩查询
	// 课程成绩 我的课程表
	public static final int CASS_EXCEL_QUERY_DRAWABLE = R.drawable.iv_campus_class_mycourse;


	/**
	 * The small and big forms of the course drawable are stored under key "5", like the regular
	 * form declared above.
	 */
	public static final int CASS_EXCEL_QUERY_DRAWABLE_SMALL = R.drawable.iv_campus_class_mycourse_s;
	public static final int CASS_EXCEL_QUERY_DRAWABLE_BIG = R.drawable.iv_campus_class_mycourse_b;

	public static final int SURVEY_EXAM_DRAWABLE = R.drawable.iv_campus_questionnaire_survey;// 问卷调查
	public static final int SURVEY_EXAM_DRAWABLE_BIG = R.drawable.iv_campus_questionnaire_survey_b;// 问卷调查
	public static final int SURVEY_EXAM_DRAWABLE_SMALL = R.drawable.iv_campus_questionnaire_survey_s;// 问卷调查

	/**
	 * The trailing underscore on this and some other names is part of the identifier, and the map
	 * entries refer to it as written; this group goes under key "4".
	 */
	public static final int TEACHER_COMMONENT_DRAWABLE_ = R.drawable.home_study_teacher_comment_icon;
	public static final int TEACHER_COMMONENT_DRAWABLE_BIG_ = R.drawable.home_study_teacher_comment_icon_b;// 老师点评
	public static final int TEACHER_COMMONENT_DRAWABLE_SMALL = R.drawable.home_study_teacher_comment_icon_s;// 老师点评

	public static final int CLASS_BRAND_ABLUM_DRAWABLE_ = R.drawable.iv_campus_class_style;
	public static final int CLASS_BRAND_ABLUM_DRAWABLE_BIG_ = R.drawable.iv_campus_class_style_b;// 班级风采
	public static final int CLASS_BRAND_ABLUM_DRAWABLE_SMALL = R.drawable.iv_campus_class_style_s;// 班级风采

	public static final int SCHOOL_EXPRESSION_DRAWABLE = R.drawable.iv_campus_teacherfeed;
	public static final int SCHOOL_EXPRESSION_DRAWABLE_BIG = R.drawable.iv_campus_teacherfeed_b;// 家校互动
	public static final int SCHOOL_EXPRESSION_DRAWABLE_SMALL = R.drawable.iv_campus_teacherfeed_s;// 家校互动

	/**
	 * Key "32"; here even the small constant ends with an underscore.
	 */
	public static final int SCHOOL_DINNER_DRAWABLE_ = R.drawable.iv_campus_food;
	public static final int SCHOOL_DINNER_DRAWABLE_BIG_ = R.drawable.iv_campus_food_b;// 菜谱
	public static final int SCHOOL_DINNER_DRAWABLE_SMALL_ = R.drawable.iv_campus_food_s;// 菜谱

	public static final int CARD_LOG_QUERY_DRAWABLE = R.drawable.iv_campus_class_attendance;// 考勤查询
	public static final int CARD_LOG_QUERY_DRAWABLE_SMALL = R.drawable.iv_campus_class_attendance_s;
	public static final int CARD_LOG_QUERY_DRAWABLE_BIG = R.drawable.iv_campus_class_attendance_b;

	public static final int VIDEO_CCTV_DRAWABLE = R.drawable.iv_campus_monitoring;// 视频监控
	public static final int VIDEO_CCTV_DRAWABLE_SMALL = R.drawable.iv_campus_monitoring_s;
	public static final int VIDEO_CCTV_DRAWABLE_BIG = R.drawable.iv_campus_monitoring_b;

	public static final int ATTENDENCE_MANAGER_DRAWABLE = R.drawable.iv_campus_leave;// 请假
	public static final int ATTENDENCE_MANAGER_DRAWABLE_SMALL = R.drawable.iv_campus_leave_s;
	public static final int ATTENDENCE_MANAGER_DRAWABLE_BIG = R.drawable.iv_campus_leave_b;

	public static final int CAR_MANAGER_DRAWABLE = R.drawable.iv_campus_school_car;// 校车
	public static final int CAR_MANAGER_DRAWABLE_SMALL = R.drawable.iv_campus_school_car_s;
	public static final int CAR_MANAGER_DRAWABLE_BIG = R.drawable.iv_campus_school_car_b;

	public static final int MY_HEALTHY_DRAWABLE_BIG = R.drawable.iv_campus_health_b;// 亲子健康
	public static final int MY_HEALTHY_DRAWABLE = R.drawable.iv_campus_health;
	public static final int MY_HEALTHY_DRAWABLE_SMALL= R.drawable.iv_campus_health_s;

	/**
	 * Feature ID to regular-size drawable; it stays empty until getquickMapDrawable first runs.
	 */
	private static final Map<String, Integer> quickMapDrawable = new HashMap<String, Integer>();
	/**
	 * Feature ID to big drawable, filled by getQuickBigMapDrawable.
	 */
	private static final Map<String, Integer> quickBigMapDrawable = new HashMap<String, Integer>();
	/**
	 * Feature ID to small drawable, filled by getQuickSmallMapDrawable.
	 */
	private static final Map<String, Integer> quickSmallMapDrawable = new HashMap<String, Integer>();

	/**
	 * Returns the regular-size map, filling it on demand; later calls find it non-empty and return
	 * it untouched, so the fourteen puts run once while the map keeps its entries.
	 */
	public static Map<String, Integer> getquickMapDrawable() {

		// Emptiness is the only marker of initialization, and callers get the map itself. A caller
		// that clears it therefore makes the next call put all fourteen entries back.
		if (quickMapDrawable.size() == 0) {

			// 根据功能ID去对比返回
			// 0 校内通知?校内通告
			// 2 发布作业?作业
			// 3 成绩查询
			// 4 老师点评
			// 5 课程表 我的课程表
			// 8 考勤查询
			// 11 请假
			// 12 视频监控
			// 23 问卷调查
			// 28 校车
			// 31 亲子健康
			// 32 菜谱
			// 60 家校互动
			// 101 班级风采

			quickMapDrawable.put("0",
					QuickButtonDrawbleConstants.SCHOOL_NOTICE_DRAWABLE);
			// Keys are the decimal ID text, so a lookup must use "2", not "02" or an Integer. A
			// missing key makes get return null, which throws NullPointerException if unboxed to
			// int.
			quickMapDrawable.put("2",
					QuickButtonDrawbleConstants.PUBLISH_HOMEWORK_DRAWABLE);
			quickMapDrawable
					.put("3", QuickButtonDrawbleConstants.GRADE_QUERY_DRAWABLE);
			quickMapDrawable
					.put("4",
							QuickButtonDrawbleConstants.TEACHER_COMMONENT_DRAWABLE_);
			quickMapDrawable
					.put("5",
							QuickButtonDrawbleConstants.CASS_EXCEL_QUERY_DRAWABLE);
			quickMapDrawable.put("8",
					QuickButtonDrawbleConstants.CARD_LOG_QUERY_DRAWABLE);
			quickMapDrawable.put("11",
					QuickButtonDrawbleConstants.ATTENDENCE_MANAGER_DRAWABLE);
			quickMapDrawable.put("12",
					QuickButtonDrawbleConstants.VIDEO_CCTV_DRAWABLE);
			quickMapDrawable.put("23",
					QuickButtonDrawbleConstants.SURVEY_EXAM_DRAWABLE);
			quickMapDrawable.put("28",
					QuickButtonDrawbleConstants.CAR_MANAGER_DRAWABLE);
			// HashMap keeps no insertion order, so putting "31" after "60" has no effect on
			// lookups or iteration.
			quickMapDrawable.put("32",
					QuickButtonDrawbleConstants.SCHOOL_DINNER_DRAWABLE_);
			quickMapDrawable.put("60",
					QuickButtonDrawbleConstants.SCHOOL_EXPRESSION_DRAWABLE);
			quickMapDrawable
					.put("31", QuickButtonDrawbleConstants.MY_HEALTHY_DRAWABLE);
			// Key "101" is the only three-digit ID and completes the fourteen entries.
			quickMapDrawable.put("101", QuickButtonDrawbleConstants.CLASS_BRAND_ABLUM_DRAWABLE_);
		}

		// The same mutable instance is returned on every call, not a copy.
		return quickMapDrawable;
	}

	/**
	 * Builds and returns the big-size map the same way, with keys matching getquickMapDrawable so
	 * one feature ID works in either.
	 */
	public static Map<String, Integer> getQuickBigMapDrawable() {
		// Checked separately from the other maps, so filling one size never fills the others.
		if (quickBigMapDrawable.size() == 0) {

			quickBigMapDrawable.put("0",
					QuickButtonDrawbleConstants.SCHOOL_NOTICE_DRAWABLE_BIG);
			quickBigMapDrawable.put("2",
					QuickButtonDrawbleConstants.PUBLISH_HOMEWORK_DRAWABLE_BIG);
			quickBigMapDrawable.put("3",
					QuickButtonDrawbleConstants.GRADE_QUERY_DRAWABLE_BIG);
			quickBigMapDrawable
					.put("4",
							QuickButtonDrawbleConstants.TEACHER_COMMONENT_DRAWABLE_BIG_);
			quickBigMapDrawable
					.put("5",
							QuickButtonDrawbleConstants.CASS_EXCEL_QUERY_DRAWABLE_BIG);

			quickBigMapDrawable.put("8",
					QuickButtonDrawbleConstants.CARD_LOG_QUERY_DRAWABLE_BIG);

			quickBigMapDrawable.put("11",
					QuickButtonDrawbleConstants.ATTENDENCE_MANAGER_DRAWABLE_BIG);

			quickBigMapDrawable.put("12",
					QuickButtonDrawbleConstants.VIDEO_CCTV_DRAWABLE_BIG);

			quickBigMapDrawable.put("23",
					QuickButtonDrawbleConstants.SURVEY_EXAM_DRAWABLE_BIG);

			quickBigMapDrawable.put("28",
					QuickButtonDrawbleConstants.CAR_MANAGER_DRAWABLE_BIG);
			quickBigMapDrawable.put("32",
					QuickButtonDrawbleConstants.SCHOOL_DINNER_DRAWABLE_BIG_);
			quickBigMapDrawable.put("60",
					QuickButtonDrawbleConstants.SCHOOL_EXPRESSION_DRAWABLE_BIG);
			quickBigMapDrawable.put("31", QuickButtonDrawbleConstants.MY_HEALTHY_DRAWABLE_BIG);
			quickBigMapDrawable.put("101", QuickButtonDrawbleConstants.CLASS_BRAND_ABLUM_DRAWABLE_BIG_);

		}
		return quickBigMapDrawable;
	}

	/**
	 * Builds the small-size map the same way; every key maps to the constant whose name ends in
	 * _SMALL or _SMALL_.
	 */
	public static Map<String, Integer> getQuickSmallMapDrawable() {
		if (quickSmallMapDrawable.size() == 0) {

			quickSmallMapDrawable.put("0",
					QuickButtonDrawbleConstants.SCHOOL_NOTICE_DRAWABLE_SMALL);
			quickSmallMapDrawable
					.put("2",
							QuickButtonDrawbleConstants.PUBLISH_HOMEWORK_DRAWABLE_SMALL);
			quickSmallMapDrawable
					.put("3", QuickButtonDrawbleConstants.GRADE_QUERY_DRAWABLE_SMALL);
			quickSmallMapDrawable
					.put("4",
							QuickButtonDrawbleConstants.TEACHER_COMMONENT_DRAWABLE_SMALL);
			quickSmallMapDrawable
					.put("5",
							QuickButtonDrawbleConstants.CASS_EXCEL_QUERY_DRAWABLE_SMALL);

			quickSmallMapDrawable.put("8",
					QuickButtonDrawbleConstants.CARD_LOG_QUERY_DRAWABLE_SMALL);
			quickSmallMapDrawable.put("11",
					QuickButtonDrawbleConstants.ATTENDENCE_MANAGER_DRAWABLE_SMALL);

			quickSmallMapDrawable.put("12",
					QuickButtonDrawbleConstants.VIDEO_CCTV_DRAWABLE_SMALL);

			quickSmallMapDrawable.put("23",
					QuickButtonDrawbleConstants.SURVEY_EXAM_DRAWABLE_SMALL);
			quickSmallMapDrawable.put("28",
					QuickButtonDrawbleConstants.CAR_MANAGER_DRAWABLE_SMALL);
			quickSmallMapDrawable.put("32",
					QuickButtonDrawbleConstants.SCHOOL_DINNER_DRAWABLE_SMALL_);

			quickSmallMapDrawable
					.put("60",
							QuickButtonDrawbleConstants.SCHOOL_EXPRESSION_DRAWABLE_SMALL);
			quickSmallMapDrawable.put("31", QuickButtonDrawbleConstants.MY_HEALTHY_DRAWABLE_SMALL);
			// Uses CLASS_BRAND_ABLUM_DRAWABLE_SMALL, which has no trailing underscore, unlike its
			// regular and big partners.
			quickSmallMapDrawable.put("101", QuickButtonDrawbleConstants.CLASS_BRAND_ABLUM_DRAWABLE_SMALL);
		}

		return quickSmallMapDrawable;
	}

}
