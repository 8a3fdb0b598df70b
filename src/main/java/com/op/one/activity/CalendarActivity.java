/*
 * Shows a month grid of dates and, below it, a list of entries for the selected day, loading each
 * month's entries from a server and caching them by month. onCreate runs initData, initView,
 * initViewData and initEvent in that order, because later steps use the LunarCalendar and views
 * set up by earlier ones. Changing the month, by a gesture on the grid or through
 * preMonth/nextMonth, rebuilds the CalendarAdapter from the jumpMonth offset and calls getData
 * with a "year-month" key. Both cached and fetched results pass through mHandler. mHandler caches
 * them and applies them only if that month is still the one on screen. Tapping a grid cell sets
 * selectedDate and fills the list from mDateInfos.
 */
package com.op.one.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.op.one.FActivity;
import com.op.one.R;
import com.op.one.adapter.CalendarAdapter;
import com.op.one.adapter.DateAdapter;
import com.op.one.entity.DateInfo;
import com.op.one.entity.FoliInfo;
import com.op.one.handler.FoliListHandler;
import com.op.one.utils.GestureListener;
import com.op.one.utils.HttpUtil;
import com.op.one.utils.LunarCalendar;
import com.op.one.utils.SPUtil;
import com.op.one.utils.ToastUtil;
import com.op.one.utils.Urls;
import com.op.one.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CalendarActivity extends FActivity implements View.OnClickListener {

	private static final int GET_DATA_SUCCESS = 1;
	private static final int GET_DATA_FAIL = 2;
	private CalendarAdapter mAdapter = null;
	
	private GridView gridView = null;
	private TextView topText = null;
	
	private TextView mTitleTv;
	private ImageButton mBackIbtn;
	
	/**
	 * These offsets are static, so they are shared by all instances of this activity, and a newly
	 * created one opens at the month offset the last one left behind rather than at today's month.
	 */
	private static int jumpMonth = 0;
	private static int jumpYear = 0;
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	private String selectedDate = "";
	
	private TextView mDateTv;
	private ListView mListView;
	private DateAdapter mAdapter2;
	private List<FoliInfo> mSubAtys = new ArrayList<FoliInfo>();
	/**
	 * Holds the data of the month currently shown, keyed by date strings that are looked up with
	 * selectedDate; getData and mHandler replace the whole map rather than editing it.
	 */
	private Map<String, DateInfo> mDateInfos = new HashMap<String, DateInfo>();
	// 按月份缓存已加载的日期数据
	private Map<String, Map<String, DateInfo>> mMonths = new HashMap<String, Map<String,DateInfo>>();
	
	/**
	 * The unpadded "yyyy-M-d" pattern makes the split parts plain numbers such as "3" rather than
	 * "03", and selectedDate starts in the same form as the keys built from grid clicks.
	 */
	public CalendarActivity(){
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); //当期日期
		selectedDate = sdf.format(date); //当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}
	
	private LunarCalendar lunarCalendar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_calendar);
		
		initSystemBar();
		
		initData();
		
		initView();

		initViewData();
		
		initEvent();
		
	}
	
	@Override
	protected void initData() {
		lunarCalendar = new LunarCalendar();
	}
	
	@Override
	protected void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		topText = (TextView) findViewById(R.id.tv_month);
		
		mTitleTv = (TextView) findViewById(R.id.tab_head_title);
		mBackIbtn = (ImageButton) findViewById(R.id.tab_head_back);

		mDateTv = (TextView) findViewById(R.id.date);
		mListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initViewData() {
		mTitleTv.setText("佛历");
		
		// The cast requires the grid's parent to be a LinearLayout; any other parent would throw a
		// ClassCastException here.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) gridView.getLayoutParams();
		param.gravity = Gravity.CENTER;
		gridView.setLayoutParams(param);
		
		mAdapter = new CalendarAdapter(this, getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c);
		gridView.setAdapter(mAdapter);
		addTextToTopTextView(topText);
		
		mAdapter2 = new DateAdapter(this, mSubAtys);
		mListView.setAdapter(mAdapter2);
		
		mDateTv.setText(year_c+"年"+month_c+"月"+day_c+"日"+"  "+lunarCalendar.getSubLunarDate(year_c+"",month_c+"",day_c+""));

		// The key is built from the adapter's shown year and month, the same form the handler
		// compares against.
		getData(mAdapter.showYear+"-"+mAdapter.showMonth);
	}

	@Override
	protected void initEvent() {
		mBackIbtn.setOnClickListener(this);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				int startPosition = mAdapter.getStartPositon();
				int endPosition = mAdapter.getEndPosition();
				// Clicks outside this window are ignored; for example, with startPosition 10 and
				// endPosition 40, only positions 3 through 33 pass.
				if (startPosition <= position + 7
						&& position <= endPosition - 7) {
					// The cell text is split on "." and only the first part, the solar day, is
					// kept.
					String scheduleDay = mAdapter.getDateByClickItem(position).split("\\.")[0]; // 这一天的阳历
					String scheduleYear = mAdapter.getShowYear();
					String scheduleMonth = mAdapter.getShowMonth();
					
					selectedDate = scheduleYear + "-" + scheduleMonth + "-" + scheduleDay; //选中日期

					LogUtils.d("选中的日期：" + selectedDate);
					
					mDateTv.setText(scheduleYear+"年"+scheduleMonth+"月"+scheduleDay+"日"+"  "+lunarCalendar.getSubLunarDate(scheduleYear,scheduleMonth,scheduleDay));
					
					// If this month's data has not arrived yet, the lookup misses and the list is
					// emptied.
					DateInfo dateInfo = mDateInfos.get(selectedDate);
					if (Util.isNotEmpty(dateInfo)) {
						updateView(dateInfo.getFoliList());
					} else {
						updateView(null);
					}
					
					mAdapter.setDates(mDateInfos);
					mAdapter.selectPosition(position);
				}
			}
		});

		gridView.setOnTouchListener(new GestureListener(this) {
			@Override
			public boolean right() {
				// The month offset is decremented, but the return value comes from the base
				// class's left(), and left() below returns the base right().
				jumpMonth--; // 减一个月
				mAdapter = new CalendarAdapter(CalendarActivity.this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
				gridView.setAdapter(mAdapter);
				addTextToTopTextView(topText);
				
				getData(mAdapter.showYear+"-"+mAdapter.showMonth);
				
				return super.left();
			}
			@Override
			public boolean left() {
				jumpMonth++; // 加一个月
				mAdapter = new CalendarAdapter(CalendarActivity.this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c);
				gridView.setAdapter(mAdapter);
				addTextToTopTextView(topText);
				
				getData(mAdapter.showYear+"-"+mAdapter.showMonth);

				return super.right();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				if ("1".equals(mSubAtys.get(position).getType()) && Util.isNotEmpty(mSubAtys.get(position).getActivityId())) {
					startActivity(new Intent(CalendarActivity.this, AtyDetailActivity.class).putExtra("activityId", mSubAtys.get(position).getActivityId()));
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBackIbtn) {
			finish();
		}
	}
	
	/**
	 * Clears and refills the list that was handed to DateAdapter, then notifies it; a null or
	 * empty argument leaves the list empty.
	 */
	private void updateView(List<FoliInfo> foliList) {
		mSubAtys.clear();
		if (Util.isNotEmpty(foliList)) {
			mSubAtys.addAll(foliList);
		}
		mAdapter2.notifyDataSetChanged();
	}
	
	protected void getData(final String date) {
		// A cache hit still goes through the handler, so cached and fetched data follow one path;
		// the message is handled on a later pass of the message loop, not inside this call.
		if (mMonths.containsKey(date)) {
			mDateInfos = mMonths.get(date);
			mHandler.sendMessage(successMessage(date, mDateInfos));
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", SPUtil.instance().getUserId());
			map.put("startDate", Util.getFirstDay(date));
			map.put("endDate", Util.getLastDay(date));
			Map<String, String> params = new HashMap<String, String>();
			// The request fields are passed through Util.getEncryptStr and sent as the single
			// "param" value.
			params.put("param", Util.getEncryptStr(map));
			HttpUtil.post(Urls.getFoliListUrl(), params, new HttpUtil.RequestNotify(){
				@Override
				public void onSuccess(JSONObject obj) {
					FoliListHandler result = new FoliListHandler(obj);
					// Falls back to an empty map when the parsed result is empty, so the month is
					// still cached and the list gets cleared.
					Map<String, DateInfo> dateMap = new HashMap<String, DateInfo>();
					if (Util.isNotEmpty(result)) {
						dateMap = result.getDateMap();
					}
					// The month string travels with the message, so handleMessage can cache the
					// data under it.
					mHandler.sendMessage(successMessage(date, dateMap));
				}

				@Override
				public void onFailure(int code, String msg) {
					LogUtils.e("code:"+code+", msg:"+msg);
					mHandler.sendMessage(mHandler.obtainMessage(GET_DATA_FAIL, msg));
				}
			});
		}
		
	}
	
	/**
	 * The map rides in obj and the month key in the Bundle under "date", which handleMessage reads
	 * back.
	 */
	private Message successMessage(String date, Map<String, DateInfo> dateMap) {
		Message msg = mHandler.obtainMessage(GET_DATA_SUCCESS, dateMap);
		Bundle data = new Bundle();
		data.putString("date", date);
		msg.setData(data);
		return msg;
	}
	
	/**
	 * Created with the no-argument constructor while the activity is being built, so handleMessage
	 * runs on the thread that builds the activity, where the views can be updated.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				String month = msg.getData().getString("date");
				@SuppressWarnings("unchecked")
				Map<String, DateInfo> dateMap = (Map<String, DateInfo>) msg.obj;
				// Caching comes before the month check, so a late response for a month the user
				// has left is still kept for when they return.
				mMonths.put(month, dateMap);
				// If the user asks for month A and then moves to B before A's reply arrives, A is
				// cached but not shown, so it cannot overwrite B's grid or list.
				if (!month.equals(mAdapter.showYear+"-"+mAdapter.showMonth)) {
					break;
				}
				mDateInfos = dateMap;
				mAdapter.setDates(mDateInfos);
				if (Util.isNotEmpty(mDateInfos)) {
					// selectedDate may lie in a different month than the one shown; then the
					// lookup misses and the list is cleared.
					DateInfo dateInfo = mDateInfos.get(selectedDate);
					if (Util.isNotEmpty(dateInfo))
						updateView(dateInfo.getFoliList());
					else 
						updateView(null);
				} else {
					updateView(null);
				}
				break;
				
			case GET_DATA_FAIL:
				ToastUtil.show(CalendarActivity.this, msg.obj.toString());
				break;

			default:
				break;
			}
		}
		
	};

	/**
	 * Takes a View so it can serve as a click handler; it repeats the steps of the gesture
	 * callbacks.
	 */
	public void preMonth(View view) {
		jumpMonth--; // 减一个月
		mAdapter = new CalendarAdapter(CalendarActivity.this, getResources(),
				jumpMonth, jumpYear, year_c, month_c, day_c);
		gridView.setAdapter(mAdapter);
		addTextToTopTextView(topText);
		
		getData(mAdapter.showYear+"-"+mAdapter.showMonth);

	}

	public void nextMonth(View view) {
		jumpMonth++; // 加一个月
		mAdapter = new CalendarAdapter(CalendarActivity.this, getResources(),
				jumpMonth, jumpYear, year_c, month_c, day_c);
		gridView.setAdapter(mAdapter);
		addTextToTopTextView(topText);
		
		getData(mAdapter.showYear+"-"+mAdapter.showMonth);
	}

	/**
	 * Reads the year and month from the current mAdapter, so it must run after mAdapter has been
	 * replaced.
	 */
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(mAdapter.getShowYear()).append("年")
				.append(mAdapter.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
	}
	
}
