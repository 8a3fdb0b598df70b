package com.op.one.utils;

/**
 * 农历日期 (积分记录等列表用), 换算见 LunarCalendar。
 */
public class CalendarLunar {

	private LunarCalendar lunarCalendar = new LunarCalendar();

	/**
	 * 得到公历日期对应的农历月日, 如 "正月初一"、"闰四月十五"。
	 * @param year 公历年
	 * @param month 公历月 1-12
	 * @param day 公历日
	 * @return 农历月日; 日期无效或超出 1900-2100 时返回 ""
	 */
	public String getSubLunarDate(String year, String month, String day) {
		return lunarCalendar.getSubLunarDate(year, month, day);
	}
}

