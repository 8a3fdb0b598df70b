/*
 * Converts a Gregorian date to a lunar date by counting days from the lunar 1900 new year and
 * walking the per-year table. toLunar validates the date and turns it into a day offset through
 * epochDay. It then consumes whole lunar years with yearDays, and months in order with monthDays
 * and leapDays. getSubLunarDate parses the strings, calls toLunar and names the result. The
 * helpers read only constant tables, so instances carry no state.
 */
package com.op.one.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 公历转农历, 支持 1900-01-31 (农历1900年正月初一) 到 2100 年底。
 */
public class LunarCalendar {

	/**
	 * 1900-2100 每年的农历信息:
	 * 低 4 位为闰月月份(0 表示无闰月); 第 5-16 位(0x8000 到 0x10)依次为 1 到 12 月是否大月(30 天);
	 * 第 17 位(0x10000)为闰月是否大月。
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900-1909
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910-1919
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920-1929
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930-1939
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940-1949
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950-1959
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960-1969
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970-1979
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980-1989
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990-1999
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000-2009
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010-2019
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020-2029
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030-2039
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040-2049
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050-2059
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060-2069
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070-2079
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080-2089
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090-2099
			0x0d520 // 2100
	};

	/**
	 * Year y sits at LUNAR_INFO[y - MIN_YEAR], so every lookup subtracts this base.
	 */
	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	private static final String[] MONTH_NAMES = { "正月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "冬月", "腊月" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	/**
	 * Indexed by d % 10 - 1, so dayName must handle days ending in 0 before it indexes this array.
	 */
	private static final String[] DAY_UNITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/** 1900-01-31 (农历1900年正月初一) 距 1970-01-01 的天数 */
	private static final long BASE_EPOCH_DAY = epochDay(1900, 1, 31);

	/**
	 * 得到公历日期对应的农历月日, 如 "正月初一"、"闰四月十五"、"腊月廿九"。
	 * @param year 公历年, 如 "2016"
	 * @param month 公历月 1-12, 如 "3" 或 "03"
	 * @param day 公历日 1-31
	 * @return 农历月日; 日期无效或超出 1900-2100 时返回 ""
	 */
	public String getSubLunarDate(String year, String month, String day) {
		int y, m, d;
		// Null input fails on trim and bad digits fail in parseInt; both throw RuntimeExceptions
		// and give "".
		try {
			y = Integer.parseInt(year.trim());
			m = Integer.parseInt(month.trim());
			d = Integer.parseInt(day.trim());
		} catch (RuntimeException e) {
			return "";
		}
		int[] lunar = toLunar(y, m, d);
		if (lunar == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (lunar[3] == 1) {
			sb.append("闰");
		}
		// Lunar month 1 is index 0; a leap month reuses the name of its normal month after the
		// prefix.
		sb.append(MONTH_NAMES[lunar[1] - 1]);
		sb.append(dayName(lunar[2]));
		return sb.toString();
	}

	/**
	 * 公历转农历
	 * @return {农历年, 农历月(1-12), 农历日(1-30), 是否闰月(1/0)}; 超出范围或日期无效返回 null
	 */
	static int[] toLunar(int year, int month, int day) {
		if (month < 1 || month > 12 || day < 1 || day > 31 || year < MIN_YEAR || year > MAX_YEAR) {
			return null;
		}
		// A cleared GMT calendar set to the first of the month yields that month's true length,
		// which rejects dates such as 31 April or 29 February 2023.
		GregorianCalendar check = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		check.clear();
		check.set(year, month - 1, 1);
		if (day > check.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return null;
		}
		long offset = epochDay(year, month, day) - BASE_EPOCH_DAY;
		if (offset < 0) {
			return null;
		}
		// 先定年
		int lunarYear = MIN_YEAR;
		// Whole lunar years are subtracted until the offset fits inside one; running past MAX_YEAR
		// means the date lies after the table's last lunar year.
		while (lunarYear <= MAX_YEAR) {
			int days = yearDays(lunarYear);
			if (offset < days) {
				break;
			}
			offset -= days;
			lunarYear++;
		}
		if (lunarYear > MAX_YEAR) {
			return null;
		}
		// 再定月, 闰月排在同号的正常月之后
		int leap = leapMonth(lunarYear);
		boolean isLeap = false;
		int lunarMonth = 1;
		// With leap = 4 the order is 1, 2, 3, 4, leap 4, 5 and so on. The loop breaks before
		// lunarMonth passes 12, because the year loop left offset below yearDays, which is the sum
		// of these same months.
		while (lunarMonth <= 12) {
			int days = isLeap ? leapDays(lunarYear) : monthDays(lunarYear, lunarMonth);
			if (offset < days) {
				break;
			}
			offset -= days;
			if (!isLeap && lunarMonth == leap) {
				isLeap = true;
			} else {
				isLeap = false;
				lunarMonth++;
			}
		}
		// The remaining offset counts from 0 within the month, hence the + 1.
		return new int[] { lunarYear, lunarMonth, (int) offset + 1, isLeap ? 1 : 0 };
	}

	/** 农历某年的总天数 */
	private static int yearDays(int y) {
		int sum = 348; // 12 个月 * 29 天
		int info = LUNAR_INFO[y - MIN_YEAR];
		// Starting from 12 × 29 days, one day is added for each set bit from 0x8000 down to 0x10,
		// stopping above the low four leap-month bits.
		for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
			if ((info & bit) != 0) {
				sum++;
			}
		}
		return sum + leapDays(y);
	}

	/** 农历某年闰哪个月, 0 表示无闰月 */
	private static int leapMonth(int y) {
		return LUNAR_INFO[y - MIN_YEAR] & 0xf;
	}

	/** 农历某年闰月的天数, 无闰月为 0 */
	private static int leapDays(int y) {
		if (leapMonth(y) == 0) {
			return 0;
		}
		return (LUNAR_INFO[y - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	/** 农历某年某月(非闰月)的天数 */
	private static int monthDays(int y, int m) {
		// Month m tests bit 0x10000 >> m: month 1 tests 0x8000 and month 12 tests 0x10, the same
		// bits yearDays counts.
		return (LUNAR_INFO[y - MIN_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	/** 农历日的名称, 如 初一、初十、十五、二十、廿一、三十 */
	private static String dayName(int d) {
		if (d == 10) {
			return "初十";
		}
		if (d == 20) {
			return "二十";
		}
		if (d == 30) {
			return "三十";
		}
		// The tens digit picks the prefix and the units digit the numeral: 3 gives 初三, 15 gives
		// 十五, 21 gives 廿一.
		return DAY_TENS[d / 10] + DAY_UNITS[d % 10 - 1];
	}

	/** 公历日期距 1970-01-01 的天数 */
	private static long epochDay(int year, int month, int day) {
		GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(year, month - 1, day);
		// Midnight GMT is a whole number of days from the epoch, so the division is exact; it is
		// negative before 1970.
		return c.getTimeInMillis() / 86400000L;
	}
}
