/*
 * Builds a fixed 42-cell month grid, Sunday first, for one Gregorian month chosen as an offset
 * from a given date. Each cell shows its Gregorian day and a lunar day name. The constructor does
 * all the date math once: it resolves the target year and month, fills dayNumber with day.lunar
 * strings for the trailing days of the previous month, the month itself and the leading days of
 * the next, and records today's cell. getView splits those strings apart and adds event marks or
 * festival names from the setDates map. It then colors each cell as outside the month, selected,
 * today or ordinary.
 */
package com.op.one.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.icu.util.ChineseCalendar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.op.one.R;
import com.op.one.entity.DateInfo;
import com.op.one.entity.FoliInfo;
import com.op.one.utils.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 佛历的月视图：6 行 x 7 列(周日开头)，每格显示公历日和农历日(有节日时显示节日名)。
 * 当月以外的格子显示上月末/下月初的日期，灰色且不可选。
 * <p>
 * 位置约定(与 CalendarActivity 的点击判断一致)：getStartPositon() = 当月 1 号所在格 + 7，
 * getEndPosition() = 当月最后一天所在格 + 7，所以 startPosition &lt;= position + 7 且
 * position &lt;= endPosition - 7 恰好是当月的格子。
 */
public class CalendarAdapter extends BaseAdapter {

	/**
	 * Six weeks of seven days fit any month; a 31-day month starting on Saturday spans cells 6
	 * through 36.
	 */
	private static final int CELL_COUNT = 42;
	/**
	 * Indexed by the lunar month number from ChineseCalendar, which starts at 0 for the first
	 * month.
	 */
	private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "冬月", "腊月"};
	/**
	 * The tens prefix is chosen by day / 10; for example, day 23 takes index 2. Days 10, 20 and 30
	 * are special-cased in lunarDayName.
	 */
	private static final String[] LUNAR_DAY_PREFIX = {"初", "十", "廿", "三"};
	/**
	 * The units name is chosen by (day - 1) % 10; for example, day 23 takes index 2 and day 21
	 * takes index 0.
	 */
	private static final String[] LUNAR_DAY_NUM = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

	private Context context;
	private Resources res;
	private LayoutInflater mInflater;

	/** 当前显示的年、月(月份 1-12，不补零)，CalendarActivity 直接读取 */
	public String showYear = "";
	public String showMonth = "";

	private int year;
	private int month;
	/**
	 * Number of days in the shown month, 28 to 31.
	 */
	private int daysOfMonth;
	/** 当月 1 号是星期几：周日 0 ... 周六 6，即 1 号所在格 */
	private int dayOfWeek;
	/**
	 * Length of the previous month, used to count backwards when filling the leading cells.
	 */
	private int lastDaysOfMonth;

	/** 每格的 "公历日.农历日"，例如 "5.初五" */
	private String[] dayNumber = new String[CELL_COUNT];

	/**
	 * Grid cell of today's date, or -1 when today is not in the shown month.
	 */
	private int currentFlag = -1;
	/**
	 * Cell drawn as selected; it starts equal to currentFlag and changes only through
	 * selectPosition.
	 */
	private int selectedPosition = -1;

	/**
	 * Keyed by year-month-day without zero padding; never null, because setDates swaps null for an
	 * empty map.
	 */
	private Map<String, DateInfo> dates = new HashMap<String, DateInfo>();

	/**
	 * jumpMonth and jumpYear are offsets from year_c, month_c (1-12) and day_c. All grid math
	 * happens here, so showing another month needs a new adapter.
	 */
	public CalendarAdapter(Context context, Resources res, int jumpMonth, int jumpYear,
			int year_c, int month_c, int day_c) {
		this.context = context;
		this.res = res;
		this.mInflater = LayoutInflater.from(context);

		// 把偏移换算成实际年月，例如 2024 年 1 月往前一个月是 2023 年 12 月
		int total = (year_c + jumpYear) * 12 + (month_c - 1) + jumpMonth;
		// Offsets beyond a year are absorbed by the combined count; for example, month 11 plus a
		// jump of 3 gives 13 months past January, which is month 2 of the following year.
		year = total / 12;
		month = total % 12 + 1;
		showYear = String.valueOf(year);
		showMonth = String.valueOf(month);

		Calendar cal = new GregorianCalendar(year, month - 1, 1);
		daysOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so subtracting one gives the first day's
		// cell in a Sunday-first row.
		dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		Calendar last = new GregorianCalendar(year, month - 1, 1);
		// Stepping back one month wraps January to December of the prior year, and last supplies
		// that year and month for the lunar lookup of the leading cells.
		last.add(Calendar.MONTH, -1);
		lastDaysOfMonth = last.getActualMaximum(Calendar.DAY_OF_MONTH);

		for (int i = 0; i < CELL_COUNT; i++) {
			if (i < dayOfWeek) {
				// 上月末
				int day = lastDaysOfMonth - dayOfWeek + 1 + i;
				dayNumber[i] = day + "." + getLunarDay(last.get(Calendar.YEAR), last.get(Calendar.MONTH) + 1, day);
			} else if (i < dayOfWeek + daysOfMonth) {
				int day = i - dayOfWeek + 1;
				dayNumber[i] = day + "." + getLunarDay(year, month, day);
				// Only a cell inside the shown month can become currentFlag, so for any other
				// month it stays -1 and nothing is preselected.
				if (year == year_c && month == month_c && day == day_c) {
					currentFlag = i;
				}
			} else {
				// 下月初
				Calendar next = new GregorianCalendar(year, month - 1, 1);
				next.add(Calendar.MONTH, 1);
				// Counts up from 1 after the month's last cell; with dayOfWeek 3 and a 30-day
				// month, cell 33 gets 1.
				int day = i - dayOfWeek - daysOfMonth + 1;
				dayNumber[i] = day + "." + getLunarDay(next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1, day);
			}
		}
		// 显示当月时默认选中今天
		selectedPosition = currentFlag;
	}

	@Override
	public int getCount() {
		return dayNumber.length;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_calendar, null);
			holder.dayTv = (TextView) convertView.findViewById(R.id.dayTv);
			holder.lunarTv = (TextView) convertView.findViewById(R.id.lunarTv);
			holder.markIv = (ImageView) convertView.findViewById(R.id.markIv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// When getLunarDay returned an empty string, the stored value ends in a bare dot and split
		// drops the trailing empty part, hence the length check below.
		String[] parts = dayNumber[position].split("\\.");
		String day = parts[0];
		String lunar = parts.length > 1 ? parts[1] : "";
		// Uses the same bounds as the constructor's middle branch, so leading and trailing cells
		// never get event data or selection styling.
		boolean inMonth = position >= dayOfWeek && position < dayOfWeek + daysOfMonth;

		// Month and day are not zero-padded, so the key must match the map's keys in that unpadded
		// form or no data is found.
		DateInfo dateInfo = inMonth ? dates.get(showYear + "-" + showMonth + "-" + day) : null;
		boolean hasEvent = false;
		if (dateInfo != null) {
			List<FoliInfo> foliList = dateInfo.getFoliList();
			if (Util.isNotEmpty(foliList)) {
				hasEvent = true;
				// 节日排在前面，有节日时用节日名代替农历日
				FoliInfo first = foliList.get(0);
				// Only the first entry is examined. If it has type 2 and a non-empty name, that
				// name replaces the lunar text; otherwise the mark still shows but the lunar day
				// stays.
				if ("2".equals(first.getType()) && Util.isNotEmpty(first.getName())) {
					lunar = first.getName();
				}
			}
		}

		holder.dayTv.setText(day);
		holder.lunarTv.setText(lunar);
		holder.markIv.setVisibility(hasEvent ? View.VISIBLE : View.INVISIBLE);

		// Branch order sets precedence: outside-month styling wins, then selection, then today, so
		// a selected today is drawn filled rather than in today's text color. Each branch sets
		// both text colors and the background, so a recycled cell never keeps an earlier style.
		if (!inMonth) {
			holder.dayTv.setTextColor(Color.parseColor("#CCCCCC"));
			holder.lunarTv.setTextColor(Color.parseColor("#CCCCCC"));
			convertView.setBackgroundColor(Color.TRANSPARENT);
		} else if (position == selectedPosition) {
			holder.dayTv.setTextColor(Color.WHITE);
			holder.lunarTv.setTextColor(Color.WHITE);
			convertView.setBackgroundColor(Color.parseColor("#D07D2B"));
		} else if (position == currentFlag) {
			holder.dayTv.setTextColor(Color.parseColor("#D07D2B"));
			holder.lunarTv.setTextColor(Color.parseColor("#D07D2B"));
			convertView.setBackgroundColor(Color.TRANSPARENT);
		} else {
			holder.dayTv.setTextColor(Color.parseColor("#333333"));
			holder.lunarTv.setTextColor(Color.parseColor("#888888"));
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	/** 当月 1 号所在格 + 7 */
	public int getStartPositon() {
		// With dayOfWeek 3, this returns 10, while the month's first cell is 3.
		return dayOfWeek + 7;
	}

	/** 当月最后一天所在格 + 7 */
	public int getEndPosition() {
		// With dayOfWeek 3 and 31 days, this returns 40, while the month's last cell is 33.
		return dayOfWeek + daysOfMonth + 7 - 1;
	}

	/** 返回 "公历日.农历日"，调用方取 split("\\.")[0] 作为日 */
	public String getDateByClickItem(int position) {
		// There is no range check, so leading and trailing cells return the neighbouring month's
		// day number.
		return dayNumber[position];
	}

	public String getShowYear() {
		return showYear;
	}

	public String getShowMonth() {
		return showMonth;
	}

	/** 本月有数据的日子，键为 "yyyy-M-d" (与 FoliListHandler 一致) */
	public void setDates(Map<String, DateInfo> dates) {
		// Replaces the map rather than merging into it; passing null clears all marks.
		this.dates = dates == null ? new HashMap<String, DateInfo>() : dates;
		notifyDataSetChanged();
	}

	public void selectPosition(int position) {
		// Any index is stored, but only an in-month cell is drawn as selected, because getView
		// tests inMonth first.
		selectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * 农历日名：初一 ~ 三十；每月初一显示月名(闰月加"闰")。
	 */
	private String getLunarDay(int y, int m, int d) {
		try {
			// Built at noon, so the instant handed to ChineseCalendar falls in the middle of the
			// given day rather than at its edge.
			Calendar gc = new GregorianCalendar(y, m - 1, d, 12, 0, 0);
			ChineseCalendar cc = new ChineseCalendar();
			cc.setTimeInMillis(gc.getTimeInMillis());
			// MONTH is zero-based here, so it indexes LUNAR_MONTHS without subtracting one; the
			// modulo keeps the index within the twelve names.
			int lunarMonth = cc.get(ChineseCalendar.MONTH);
			int lunarDay = cc.get(ChineseCalendar.DAY_OF_MONTH);
			// The first day of a lunar month shows the month name instead of a day name, with a
			// leap prefix when IS_LEAP_MONTH is 1.
			if (lunarDay == 1) {
				String name = LUNAR_MONTHS[lunarMonth % 12];
				return cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" + name : name;
			}
			return lunarDayName(lunarDay);
		} catch (Throwable e) {
			return "";
		}
	}

	private String lunarDayName(int day) {
		// Round tens use fixed names because the general rule below would build day 10 from prefix
		// index 1 with units index 9, and day 20 from prefix index 2 with units index 9.
		if (day == 10) {
			return "初十";
		} else if (day == 20) {
			return "二十";
		} else if (day == 30) {
			return "三十";
		}
		// Covers days 1-9 (prefix 0), 11-19 (prefix 1) and 21-29 (prefix 2); for example, day 15
		// joins prefix index 1 with units index 4.
		return LUNAR_DAY_PREFIX[day / 10] + LUNAR_DAY_NUM[(day - 1) % 10];
	}

	static class ViewHolder {
		TextView dayTv;
		TextView lunarTv;
		ImageView markIv;
	}
}
