/*
 * Shows expense records from Util.CONTENT_URI_EXPENSE in three modes: a month calendar grid, a
 * newest-first yearly list, and a period analysis grouped by date, category or weekday. mListState
 * picks the mode, and every view or filter change ends in updateListState, which sets what is
 * visible, closes the previous cursor, builds a selection string with getSelectedQueryString and
 * hands the new cursor to the matching adapter. Shared state is mCalendar (the shown month), the
 * two period calendars, and the category filter kept in mCategoryItems and mCategoryChecked.
 * onCreate only sets up views and state; the first query runs in onResume. Taps on the grid or
 * analysis rows open ActivityReportDay with a "time" extra.
 */
package com.zalvolia.chaos.simpleExpense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivityReportMonth extends Activity implements ExpandableListView.OnChildClickListener, AdapterView.OnItemClickListener, View.OnTouchListener
{
	/**
	 * Logger tagged with this class, used for onCreate/onResume traces and the category-check
	 * dumps.
	 */
	private final Elog log = new Elog(getClass(), true);
	
	/**
	 * Analytics tracker set in setAnalytics; the click handlers below send events through it, so
	 * it must exist before any click arrives.
	 */
	private Tracker mTracker;
	
	/**
	 * Month shown by the calendar grid; the calendar query window is centred on this instant, and
	 * an annual row click moves it to that row's time.
	 */
	private Calendar mCalendar;

	private TextView mTvCategory;
	private ExpandableListView mLvAnnual, mLvAnal;
	private View mCalendarArea, mCalendarDateArea;
	private TextView mTvDate, mTvAmount;
	private GridView mGvCalendar;	
	private View mPeriodArea;
	private ImageButton mBtnGraph;
	private Button mBtnPeriodStart, mBtnPeriodEnd;
	private TextView mTvAnalTotal;
	
	/**
	 * Start and end of the analysis period; either may be later than the other, and
	 * getSelectedQueryString sorts that out.
	 */
	private Calendar mCalendarPeriodStart, mCalendarPeriodEnd;
	
	/**
	 * Check state for the category dialog, indexed like the rows of the category query; null when
	 * no filter is active.
	 */
	private boolean[] mCategoryChecked;
	/**
	 * Names that filter the queries; an empty list means all categories.
	 */
	private ArrayList<String> mCategoryItems;
	
	/**
	 * Cursor currently bound to the visible adapter; updateListState closes it before making a new
	 * one.
	 */
	private Cursor mCursor;
	private ListAdapterReportMonthGrid mAdapterGrid;
	private ListAdapterReportMonthAnnual mAdapterListAnnual;
	private ListAdapterAnalByDate mAdapterListAnalByDate;
	private ListAdapterAnalByCategory mAdapterListAnalByCategory;
	private ListAdapterAnalByWeekday mAdapterListAnalByWeekday;
	
	/**
	 * Mode and analysis-tab constants; mListState and mAnalState hold one of these values.
	 */
	private final int ListState_Calendar = 0;
	private final int ListState_Annual = 1;
	private final int ListState_Anal = 2;
	private final int AnalState_Date = 0;
	private final int AnalState_Category = 1;
	private final int AnalState_Weekday = 2;
	private int mListState = ListState_Calendar;
	private int mAnalState = AnalState_Date;
		
	private int mSweepWidth, mSweepStartWidth; //최소 x축 전환 처리 길이
	/**
	 * X position of the last ACTION_DOWN on the grid, used to measure the swipe distance.
	 */
	private float mTouchX;
	
	/**
	 * Set again each time the analysis query is built.
	 */
	private boolean mPeriodAscending; // 분석의 기간 정렬 방법, true는 오름차순, false는 내림차순
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initValue, because initValue looks up all its views.
		setContentView(R.layout.activity_report_month);
		
		initValue();
		log.d("onCreate()");

		// set rotate to activity
		Util.setRotate(this);
	}

	/**
	 * 화면의 View와 기본값을 초기화한다.
	 */
	private void initValue()
	{
		mTvCategory = (TextView)findViewById(R.id.report_month_category);
		mLvAnnual = (ExpandableListView)findViewById(R.id.report_month_annual_list);
		mLvAnal = (ExpandableListView)findViewById(R.id.report_month_period_list);
		
		mCalendarArea = findViewById(R.id.report_month_calendar_area);
		mCalendarDateArea = findViewById(R.id.report_month_calendar_date_area);
		mTvDate = (TextView)findViewById(R.id.report_month_calendar_date);
		mTvAmount = (TextView)findViewById(R.id.report_month_calendar_amount);
		mGvCalendar = (GridView)findViewById(R.id.report_month_calendar_gridview);

		mPeriodArea = findViewById(R.id.report_month_period_area);
		mBtnGraph = (ImageButton)findViewById(R.id.report_month_btn_graph);
		mBtnPeriodStart = (Button)findViewById(R.id.report_month_period_start);
		mBtnPeriodEnd = (Button)findViewById(R.id.report_month_period_end);
		mTvAnalTotal = (TextView)findViewById(R.id.report_month_anal_total);
		
		// Devices without a hardware menu key get a visible settings button that opens the options
		// menu through onCustomSettingsClick.
		if (!Util.mHasMenuKey)
		{
			findViewById(R.id.report_month_btn_settings).setVisibility(View.VISIBLE);
		}
		
		((TextView)findViewById(R.id.report_month_weekday_sun)).setText(Util.getWeekdayString(Calendar.SUNDAY));
		((TextView)findViewById(R.id.report_month_weekday_mon)).setText(Util.getWeekdayString(Calendar.MONDAY));
		((TextView)findViewById(R.id.report_month_weekday_tue)).setText(Util.getWeekdayString(Calendar.TUESDAY));
		((TextView)findViewById(R.id.report_month_weekday_wed)).setText(Util.getWeekdayString(Calendar.WEDNESDAY));
		((TextView)findViewById(R.id.report_month_weekday_thu)).setText(Util.getWeekdayString(Calendar.THURSDAY));
		((TextView)findViewById(R.id.report_month_weekday_fri)).setText(Util.getWeekdayString(Calendar.FRIDAY));
		((TextView)findViewById(R.id.report_month_weekday_sat)).setText(Util.getWeekdayString(Calendar.SATURDAY));
		
		// Arabic weekday labels get their own text size from R.dimen.weekday_arab, given in
		// pixels.
		if (Util.mLanguage == Util.LanguageArab) //아랍어
		{
			((TextView)findViewById(R.id.report_month_weekday_sun)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.weekday_arab));
			((TextView)findViewById(R.id.report_month_weekday_mon)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.weekday_arab));
			((TextView)findViewById(R.id.report_month_weekday_tue)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.weekday_arab));
			((TextView)findViewById(R.id.report_month_weekday_wed)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.weekday_arab));
			((TextView)findViewById(R.id.report_month_weekday_thu)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.weekday_arab));
			((TextView)findViewById(R.id.report_month_weekday_fri)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.weekday_arab));
			((TextView)findViewById(R.id.report_month_weekday_sat)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.weekday_arab));
		}
				
		// init value of time
		mCalendar = Calendar.getInstance();
		// A caller may pass the month to show as "time" in milliseconds; without it the current
		// time from getInstance is kept.
		mCalendar.setTimeInMillis(getIntent().getLongExtra("time", mCalendar.getTimeInMillis()));
		mCalendarPeriodStart = Calendar.getInstance();
		mCalendarPeriodEnd = Calendar.getInstance();

		// Adapters start with null cursors; real data is bound later by updateListState from
		// onResume.
		initListView();
		// Must run after the calendars exist, and before onResume so its filter is already in use
		// on the first query.
		initCategoryField();
		
		//광고설정
		mAdmob = (AdView)findViewById(R.id.report_month_admob);
		// Loads a banner ad into the view; onDestroy releases it.
		mAdmob.loadAd(new AdRequest.Builder().build());
		
		//Analytics 세팅
		setAnalytics();
	}
	
	/**분석설정
	 * 
	 */
	private void setAnalytics()
	{
		// The screen view hit is sent once per onCreate, not on each resume.
		mTracker = Util.getTracker(this);
		mTracker.setScreenName("ReportMonth");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * 카테고리 필드 초기화
	 * intent를 통해 받은 category명을 카테고리 항목에 추가하고 체크설정
	 */
	private void initCategoryField()
	{
		// A non-empty "category" extra starts the screen filtered to that one category.
		String category = getIntent().getStringExtra("category");
		mCategoryItems = new ArrayList<String>();
		if (category != null && category.length() > 0) //카테고리 항목에서 넘어온 경우
		{
			// Uses the same query and row order as onCategoryClick, so the check indexes here
			// match that dialog's item indexes.
			Cursor c = getContentResolver().query(Util.CONTENT_URI_CATEGORY, null, Util.getCategoryQueryString(), null, null);
			int itemNum = c.getCount();
			mCategoryChecked = new boolean[itemNum];
			// Only the first matching row is checked. If no row
			// matches, the array stays all false, but the name is still used as the filter.
			for (int i=0;i<itemNum;i++)
			{
				c.moveToPosition(i);
				if (category.equals(Util.restoreApostrophe(c.getString(Util.DbColumnCategoryCategory))))
				{
					mCategoryChecked[i] = true;
					break;
				} 
			}
			c.close();
			
			mCategoryItems.add(category);
			
			// Shows the name in the category field; the data itself is filtered when onResume
			// calls updateListState.
			updateCategoryField(mCategoryItems);
		}
		else mCategoryChecked = null;
	}
	
	/**
	 * initialize list view of report
	 */
	private void initListView()
	{
		// The grid adapter also receives mCalendar, so it can lay out the days of that month.
		mAdapterGrid = new ListAdapterReportMonthGrid(this, null, mCalendar);
		mGvCalendar.setAdapter(mAdapterGrid);
		mGvCalendar.setOnItemClickListener(this);
		mGvCalendar.setOnTouchListener(this);
		// Swipe distances are defined in dp and turned into pixels here; on a screen with density
		// 2.0 each value doubles.
		mSweepWidth = (int)(Util.SweepWidth * getResources().getDisplayMetrics().density);
		mSweepStartWidth = (int)(Util.SweepStartWidth * getResources().getDisplayMetrics().density);
		
		mAdapterListAnnual = new ListAdapterReportMonthAnnual(this, null);
		mLvAnnual.setAdapter(mAdapterListAnnual);
		mLvAnnual.setOnChildClickListener(this);
		
		mAdapterListAnalByDate = new ListAdapterAnalByDate(this, null);
		mAdapterListAnalByCategory = new ListAdapterAnalByCategory(this, null);
		mAdapterListAnalByWeekday = new ListAdapterAnalByWeekday(this, null);
		// The analysis list starts on the by-date tab, matching the initial mAnalState.
		setListAdapterAnal(AnalState_Date);
		mLvAnal.setOnChildClickListener(new ExpandableListView.OnChildClickListener() 
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) 
			{
				// Each analysis row's tag holds a time in milliseconds as text; it is passed on as
				// the day to show.
				long date = Long.parseLong(v.getTag().toString());
				log.e("date = " + date);
				
				Intent intent = new Intent(ActivityReportMonth.this, ActivityReportDay.class);
				intent.putExtra("time", date);
				startActivity(intent);
				// Returning false lets the list carry on with its own child-click handling after
				// the day report starts.
				return false;
			}
		});
	}
	

	/**
	 * AnalList에 표시할 List의 종류를 설정한다.
	 * @param state const값으로 AnalState_Date, AnalState_Category, AnalState_Weekday
	 */
	private void setListAdapterAnal(int state)
	{
		// Any value other than the weekday or category constants falls through to the by-date
		// adapter.
		if (state == AnalState_Weekday)
			mLvAnal.setAdapter(mAdapterListAnalByWeekday);
		else if (state == AnalState_Category)
			mLvAnal.setAdapter(mAdapterListAnalByCategory);
		else mLvAnal.setAdapter(mAdapterListAnalByDate);
	}

	/**
	 * MainListView에 사용할 queryString을 얻는다.
	 * categories와 state값과 mCalendar 변수를 사용하여 반환한다.
	 * @param categories 선택한 카테고리 집합, null일 경우 모든 카테고리로 인식
	 * @param state 선택한 항목, 달력, 연단위, 분석의 값으로, ListState_Calendar, ListState_Annual, ListState_Anal이 해당된다.
	 * @return SQL쿼리용 문자열
	 */
	private String getSelectedQueryString(ArrayList<String> categories, int state)
	{
		// The result is a selection string for the content resolver, with an "order by" clause
		// appended at its end.
		String queryString = "";
		Calendar c = Calendar.getInstance();
		if (state == ListState_Calendar) 
		{
			c.setTime(mCalendar.getTime());
			// The window runs from two months before mCalendar to two months after it; for the
			// 15th of a month that is the 15th two months back up to, not including, the 15th two
			// months ahead, so the grid can also draw days from the neighbouring months.
			c.add(Calendar.MONTH, -2);
			long startDay = c.getTimeInMillis();
			c.add(Calendar.MONTH, 4);
			long endDay = c.getTimeInMillis();
			queryString = "datefield >= " + startDay + " and datefield < " + endDay;
			
			if (categories != null && categories.size() > 0) 
			{
				queryString += " and (";
				for (int i=0;i<categories.size();i++)
				{
					if (i != 0) 
						queryString += " or ";
					// Util.replaceApostrophe is applied to each name before it is put between
					// quotes; two names give "category = 'a' or category = 'b'".
					queryString += "category = '" + Util.replaceApostrophe(categories.get(i)) + "'";
				}
				queryString += " COLLATE NOCASE) order by datefield";
			}
			else queryString += " order by datefield";
		}
		else if (state == ListState_Anal)
		{
			//시작, 끝 날짜
			mPeriodAscending = true;
			c.setTime(mCalendarPeriodStart.getTime());
			long temp1 = Util.getFirstTime(c);
			c.setTime(mCalendarPeriodEnd.getTime());
			long temp2 = Util.getFirstTime(c);
			long startDay, endDay;
			// When the start is later than the end, the range becomes end day up to the day after
			// the start, and the sort is descending; swapping the two dates covers the same days
			// in the opposite order.
			if (temp1 > temp2)
			{
				mPeriodAscending = false;
				startDay = temp2;
				c.setTime(mCalendarPeriodStart.getTime());
				c.add(Calendar.DAY_OF_MONTH, 1);
				endDay = Util.getFirstTime(c);
			}
			else //temp1이 작을 경우 오름차순
			{
				startDay = temp1;
				// Here c still holds the end date from the line above, so endDay is the value of
				// Util.getFirstTime for the day after the end, which makes the end day inclusive.
				c.add(Calendar.DAY_OF_MONTH, 1);
				endDay = Util.getFirstTime(c);
			}
			
			queryString = "datefield >= " + startDay + " and datefield < " + endDay;
			if (categories != null && categories.size() > 0) 
			{
				queryString += " and (";
				
				for (int i=0;i<categories.size();i++)
				{
					if (i != 0) 
						queryString += " or ";
					queryString += "category = '" + Util.replaceApostrophe(categories.get(i)) + "'";
				}
				// The category tab orders by category and then date, so rows of one category come
				// together for its grouping.
				if (mAnalState == AnalState_Category) //카테고리별일 때, 카테고리와 날짜 순으로 정렬
				{
					queryString += " COLLATE NOCASE) order by category, datefield";
					// " desc" only applies to the last sort key, datefield.
					if (!mPeriodAscending) 
						queryString += " desc";
				}
				else //날짜, 요일별일 때, 날짜 순으로 정렬
				{
					queryString += " COLLATE NOCASE) order by datefield";
					if (!mPeriodAscending) 
						queryString += " desc";
				}
			}
			else //카테고리 필터가 없으면
			{
				if (mAnalState == AnalState_Category) //카테고리별일 때, 카테고리와 날짜 순으로 정렬
				{
					queryString += " order by category, datefield";
					if (!mPeriodAscending) 
						queryString += " desc";
				}
				else //날짜, 요일별일 때, 날짜 순으로 정렬
				{
					queryString += " order by datefield";
					if (!mPeriodAscending) 
						queryString += " desc";
				}
			}
		}
		else // ListState_Annual
		{
			// The yearly mode has no date bound; it lists every matching record, newest first.
			if (categories != null && categories.size() > 0)
			{
				for (int i=0;i<categories.size();i++)
				{
					if (i != 0) 
						queryString += " or ";
					queryString += "category = '" + Util.replaceApostrophe(categories.get(i)) + "'";
				}
				queryString += " COLLATE NOCASE order by datefield desc";
			}
			else queryString = "_id > 0 order by datefield desc";
		}
		
		return queryString;
	}
	
	/**
	 * mListState의 값에 따라 보여지는 화면을 조절하고, 현재 설정된 날짜의 데이터를 적용, mCategoryItems 가 null이 아닐경우 현재 카테고리를 중심으로 필터링
	 */
	private void updateListState(ArrayList<String> categories)
	{
		//mListState에 따라 View 설정
		if (mListState == ListState_Calendar) 
		{
			// Only one of the three areas is visible at a time; the graph button exists only in
			// calendar mode.
			mCalendarArea.setVisibility(View.VISIBLE);
			mPeriodArea.setVisibility(View.GONE);
			mLvAnnual.setVisibility(View.GONE);
			
			mBtnGraph.setVisibility(View.VISIBLE);
			mBtnGraph.setImageResource(R.drawable.esc_graph);
		}
		else if (mListState == ListState_Anal)
		{
			mCalendarArea.setVisibility(View.GONE);
			mPeriodArea.setVisibility(View.VISIBLE);
			mLvAnnual.setVisibility(View.GONE);

			mBtnGraph.setVisibility(View.GONE);
		}
		else //ListState_Annual
		{
			mCalendarArea.setVisibility(View.GONE);
			mPeriodArea.setVisibility(View.GONE);
			mLvAnnual.setVisibility(View.VISIBLE);

			mBtnGraph.setVisibility(View.GONE);
		}
		
		// startManagingCursor ties each new cursor to the activity lifecycle. Each update
		// replaces mCursor with a new query, so the one it replaces is released here.
		if (mCursor != null)
		{
			stopManagingCursor(mCursor);
			mCursor.close();
		}
		
		//그리드와 리스트 내용 바꿈
		if (mListState == ListState_Calendar) // 달력화면이면
		{
			//adapter커서교환
			mCursor = getContentResolver().query(Util.CONTENT_URI_EXPENSE, null, getSelectedQueryString(categories, ListState_Calendar), null, null);
			startManagingCursor(mCursor);
			// The grid gets both the new cursor and the month, because mCalendar may have changed
			// without a new adapter.
			mAdapterGrid.changeValue(mCursor, mCalendar);
			
			//날짜표시필드와 지출액 바꾸기
			updateDateField();
		}
		else if (mListState == ListState_Anal) // XX분석화면이면 
		{
			// The adapter is set before its cursor changes, so the list shows the tab selected in
			// mAnalState.
			setListAdapterAnal(mAnalState);
			mCursor = getContentResolver().query(Util.CONTENT_URI_EXPENSE, null, getSelectedQueryString(categories, ListState_Anal), null, null);
			startManagingCursor(mCursor);
			// Stays 0 only if no branch below sets it; each tab reads the total from its own
			// adapter after the cursor swap.
			double totalAmount = 0;
			if (mAnalState == AnalState_Weekday) //XX분석의 요일별 표시
			{
				mAdapterListAnalByWeekday.changeCursor(mCursor);
				totalAmount = mAdapterListAnalByWeekday.getTotalAmount();

				findViewById(R.id.report_month_anal_tab_date).setSelected(false);
				findViewById(R.id.report_month_anal_tab_category).setSelected(false);
				findViewById(R.id.report_month_anal_tab_weekday).setSelected(true);
			}
			else if (mAnalState == AnalState_Category)
			{
				mAdapterListAnalByCategory.changeCursor(mCursor);
				totalAmount = mAdapterListAnalByCategory.getTotalAmount();

				findViewById(R.id.report_month_anal_tab_date).setSelected(false);
				findViewById(R.id.report_month_anal_tab_category).setSelected(true);
				findViewById(R.id.report_month_anal_tab_weekday).setSelected(false);
			}
			else //XX분석의 날짜별 표시
			{
				mAdapterListAnalByDate.changeCursor(mCursor);
				totalAmount = mAdapterListAnalByDate.getTotalAmount();
				
				// Only the by-date tab opens every group automatically; the other tabs open them
				// through onPeriodExpandClick.
				expandAllAnal(true);
				findViewById(R.id.report_month_anal_tab_date).setSelected(true);
				findViewById(R.id.report_month_anal_tab_category).setSelected(false);
				findViewById(R.id.report_month_anal_tab_weekday).setSelected(false);
			}
			mTvAnalTotal.setText(Util.getAmountWithMonetaryUnit(totalAmount));
		}
		else //년 단위 화면이면
		{
			mCursor = getContentResolver().query(Util.CONTENT_URI_EXPENSE, null, getSelectedQueryString(categories, ListState_Annual), null, null);
			startManagingCursor(mCursor);
			mAdapterListAnnual.changeCursor(mCursor);
			
			//expand first item
			if (mLvAnnual.getCount() > 0) 
				mLvAnnual.expandGroup(0);
		}
	}
	

	/**
	 * 날짜를 표기할 필드를 업데이트 한다.
	 */
	private void updateDateField()
	{
		// Shows the month and year of mCalendar along with the total of the grid adapter's data.
		mTvDate.setText(Util.getFormatedDate(this, mCalendar, Util.FormatMonthYear));
		mTvAmount.setText(Util.getAmountWithMonetaryUnit(mAdapterGrid.getTotalAmount()));
	}

	/**
	 * 카테고리 필드를 업데이트 한다.
	 */
	private void updateCategoryField(ArrayList<String> categories)
	{
		// Several names are joined with "+", so two categories show as "a+b"; the selected state
		// marks that a filter is active.
		if (categories != null && categories.size() > 0)
		{
			String category = "";
			for (int i=0;i<categories.size();i++)
			{
				if (i != 0) category += "+";
				category += categories.get(i);
			}
			mTvCategory.setText(category);
			mTvCategory.setSelected(true);
		}
		else
		{
			mTvCategory.setText(R.string.all_category);
			mTvCategory.setSelected(false);
		}
	}
	
	/**
	 * Highlights the month header; mHandler removes the highlight after Util.BlinkTime.
	 */
	private void blinkDateArea()
	{
		mCalendarDateArea.setSelected(true);
		mHandler.sendEmptyMessageDelayed(Util.HandlerDateBlinked, Util.BlinkTime);
	}
	
	//메뉴키 없는 기기에 대한 설정
	public void onCustomSettingsClick(View v)
	{
		// Opens the options menu on devices that have no menu key.
		Util.callOptionMenu(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		int id = item.getItemId();
		// Items not listed here are ignored; the method returns false in every case.
		switch (id)
		{
		case R.id.option_settings:
			Util.callSettings(this);
			break;
		case R.id.option_manual:
			Util.callManual(this);
			break;
		case R.id.option_tweet:
			Util.callTweet(this);
			break;
		}
		return false;
	}

	/**
	 * 그래프 버튼을 누르면 달력 화면과 기간 분석 화면을 전환한다.
	 * @param v
	 */
	public void onGraphClick(View v)
	{
		// The graph button toggles between calendar and analysis; from calendar mode it also
		// resets the period to the shown month.
		if (mListState == ListState_Calendar) //분석 그래프
		{
			mListState = ListState_Anal;
			
			//선택된 시작, 종료 기간 설정
			//기본값으로 해당 월 1일 ~ 월말일 설정
			mCalendarPeriodStart.setTime(mCalendar.getTime());
			// The start becomes the 1st of mCalendar's month, keeping its time of day.
			mCalendarPeriodStart.set(Calendar.DAY_OF_MONTH, 1);
			mBtnPeriodStart.setText(Util.getFormatedDate(this, mCalendarPeriodStart, Util.FormatShort));
						
			mCalendarPeriodEnd.setTime(mCalendar.getTime());
			mCalendarPeriodEnd.set(Calendar.DAY_OF_MONTH, 1);
			// Going to the 1st of the next month and back one day gives the last day of the shown
			// month, such as the 30th in a 30-day month.
			mCalendarPeriodEnd.add(Calendar.MONTH, 1);
			mCalendarPeriodEnd.add(Calendar.DAY_OF_MONTH, -1);
			mBtnPeriodEnd.setText(Util.getFormatedDate(this, mCalendarPeriodEnd, Util.FormatShort));			
		}
		else mListState = ListState_Calendar;
		// Refreshes with the new mode, so the analysis query uses the fresh period.
		updateListState(mCategoryItems);
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Click").setAction("분석 그래프").setLabel(null).build());
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		log.d("onResume()");

		// Each return to this screen queries again, so records changed in another screen show up
		// here.
		updateListState(mCategoryItems);
	}
	
	@Override
	public void onDestroy() 
	{
		// Ad destruction is wrapped so an error there still reaches super.onDestroy.
		try
		{
			if(mAdmob != null) 
			{
				mAdmob.destroy();
				mAdmob = null;
			}
		}
		catch(Exception e)
		{
			log.e("admob destory error = " + mAdmob);
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() 
	{
		//만일 다른 화면이면 메인화면으로 복귀
		if (mListState == ListState_Annual) 
		{
			mListState = ListState_Calendar;
			updateListState(mCategoryItems);
		}
		else if (mListState == ListState_Anal)
		{
			mListState = ListState_Calendar;
			updateListState(mCategoryItems);
		}
		else finish();
	}

	/**
	 * implements OnTouch of GridView
	 * Grid View, 즉 달력에서 사용할 touch event를 지정한다.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Dragging moves the grid sideways with the finger, and releasing past mSweepWidth changes
		// the month.
		int actionType = event.getAction();
		if (actionType == event.ACTION_MOVE) 
		{
			float diff = event.getX() - mTouchX;
			// Movement within mSweepStartWidth does not scroll, so small jitters during a tap
			// leave the grid still.
			if (Math.abs(diff) > mSweepStartWidth)
			{
				int moveX;
				// The offset is the distance beyond the dead zone, negated for a rightward drag;
				// with a 20 px dead zone a 50 px drag right gives -30, and a negative scroll
				// shifts the grid right, after the finger, by that amount divided by
				// Util.SweepScale.
				if (diff > 0) moveX = -((int)Math.abs(diff) - mSweepStartWidth);
				else moveX = (int)Math.abs(diff) - mSweepStartWidth;
				mGvCalendar.scrollTo(moveX/Util.SweepScale, 0);
			}
		} 
		else if (actionType == event.ACTION_DOWN) 
		{
			mTouchX = event.getX();
		} 
		else if (actionType == event.ACTION_UP)
		{
			// Dragging left by more than mSweepWidth moves to the next month, and dragging right
			// moves to the previous one.
			if (mTouchX - event.getX() > mSweepWidth) //다음 달로 이동
			{
				blinkDateArea();
				mCalendar.add(Calendar.MONTH, 1);
				updateListState(mCategoryItems);
			}
			else if (event.getX() - mTouchX > mSweepWidth) //이전 달로 이동
			{
				blinkDateArea();
				mCalendar.add(Calendar.MONTH, -1);
				updateListState(mCategoryItems);
			}
			// The grid always returns to its resting position on release, whether or not the month
			// changed.
			mGvCalendar.scrollTo(0, 0);
		}
		// Returning false leaves the touch unconsumed, so the grid still gets it and item clicks
		// keep working.
		return false;
	}

	/**
	 * 달력 선택시 일별 보고서을 보여준다.
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) 
	{
		//선택한 날짜의 일 반환 
		long time = Long.parseLong(v.getTag().toString());
		
		// The cell tag holds that day's time in milliseconds, passed under the same "time" key
		// this activity reads.
		Intent intent = new Intent(this, ActivityReportDay.class);
		intent.putExtra("time", time);
		startActivity(intent);
	}

	/**
	 * 년단위 보고서 Child항목을 눌렀을 때, 해당 월의 달력 화면으로 이동하도록 한다.
	 * @see android.widget.ExpandableListView.OnChildClickListener#onChildClick(android.widget.ExpandableListView, android.view.View, int, int, long)
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPos, int childPos, long id) 
	{
		// The tag of an annual row holds a time in milliseconds; the calendar then shows that
		// row's month.
		long time = Long.parseLong(view.getTag().toString());
		mCalendar.setTimeInMillis(time);

		mListState = ListState_Calendar;
		updateListState(mCategoryItems);
		// Returning true marks the click as handled by this listener.
		return true;
	}

	/**
	 * grid 달력에서 +, -를 눌러 달 이동할 경우
	 * @param v
	 */
	public void onDateShiftClick(View v)
	{
		// Clicks from any other view leave the month as it is but still refresh the grid.
		int id = v.getId();
		// move current date by one month
		if (id == R.id.report_month_calendar_date_minus) mCalendar.add(Calendar.MONTH, -1);
		else if (id == R.id.report_month_calendar_date_plus) mCalendar.add(Calendar.MONTH, 1);
		
		updateListState(mCategoryItems);
	}
	
	/**
	 * 달력의 날짜 정보를 클릭
	 * @param v
	 */
	public void onDateClick(View v)
	{
		// Tapping the month header opens the yearly list, keeping the current category filter.
		mListState = ListState_Annual;
		updateListState(mCategoryItems);
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Click").setAction("분석 년단위로 보기").setLabel(null).build());
	}

	public void onCategoryClick(View v)
	{
		// Each dialog opening reads the category table again, so the list shows the categories as
		// they are now.
		Cursor c = getContentResolver().query(Util.CONTENT_URI_CATEGORY, null, Util.getCategoryQueryString(), null, null);
		final int itemNum = c.getCount();
		final String[] items = new String[itemNum];
		// The checks are taken from the names of the current filter so the dialog opens with the
		// current choices, even after categories were added or removed. The dialog writes each
		// toggle straight into this array, which is why the listener below is empty.
		mCategoryChecked = new boolean[itemNum];
		for (int i=0;i<itemNum;i++)
		{
			c.moveToPosition(i);
			items[i] = Util.restoreApostrophe(c.getString(Util.DbColumnCategoryCategory));  
			mCategoryChecked[i] = mCategoryItems.contains(items[i]);
		}
		c.close();
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMultiChoiceItems(items, mCategoryChecked, new DialogInterface.OnMultiChoiceClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			}
		});
		// OK rebuilds the filter from the checks; if every category is checked, the filter is
		// cleared and the screen shows all categories.
		ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{			
				mCategoryItems.clear();
				for (int i=0;i<mCategoryChecked.length;i++)
				{
					log.d("check " + i + " = " + mCategoryChecked[i]);
					if (mCategoryChecked[i]) mCategoryItems.add(items[i]);
				}
				// With 5 categories all checked, mCategoryItems is emptied and mCategoryChecked
				// set to null, so the query has no category condition.
				if (mCategoryItems.size() == itemNum) 
				{
					mCategoryItems.clear();
					mCategoryChecked = null;
				}
				updateCategoryField(mCategoryItems);
				updateListState(mCategoryItems);
			}
		});
		// Dismissing the dialog applies the checks made so far, the same way as OK.
		ab.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			
			@Override
			public void onCancel(DialogInterface dialog) 
			{			
				mCategoryItems.clear();
				for (int i=0;i<mCategoryChecked.length;i++)
				{
					log.d("check " + i + " = " + mCategoryChecked[i]);
					if (mCategoryChecked[i]) mCategoryItems.add(items[i]);
				}
				if (mCategoryItems.size() == itemNum) 
				{
					mCategoryItems.clear();
					mCategoryChecked = null;
				}
				updateCategoryField(mCategoryItems);
				updateListState(mCategoryItems);
			}
		});
		// This button clears the filter no matter what is checked.
		ab.setNegativeButton(R.string.all_category, new DialogInterface.OnClickListener() 
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				mCategoryItems.clear();
				mCategoryChecked = null;
				updateCategoryField(mCategoryItems);
				updateListState(mCategoryItems);
			}
		});
		ab.show();
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Click").setAction("Category filtering").setLabel(null).build());
	}
	
	/**
	 * 분석 기간 리스트 관련 함수 구역의 시작 표시
	 */
	private void speratorPeriodListFuncStart()
	{
		
	}

	/**
	 * 분석리스트의 모든 그룹을 펼치거나 접는다.
	 */
	private void expandAllAnal(boolean expand)
	{
		int groupCount = 0;
		// The group count comes from the adapter for the current tab, which must be the one set on
		// mLvAnal.
		if (mAnalState == AnalState_Category) groupCount = mAdapterListAnalByCategory.getGroupCount();
		else if (mAnalState == AnalState_Weekday) groupCount = mAdapterListAnalByWeekday.getGroupCount();
		else groupCount = mAdapterListAnalByDate.getGroupCount();
		
		for (int i=0;i<groupCount;i++)
		{
			if (expand) mLvAnal.expandGroup(i);
			else mLvAnal.collapseGroup(i);
		}
	}
	
	/** ListAdapterAnalByDate - 0 / ListAdapterAnalByCategory - 1 / ListAdapterAnalByWeekday - 2
	 * XX분석의 날짜별, 카테고리별, 요일별 탭을 누를 때 분석 종류를 바꾸는 함수
	 * @param v
	 */
	public void onAnalChangeClick(View v)
	{
		// The label is only used for the analytics event.
		String temp = "";
		switch (v.getId())
		{
		case R.id.report_month_anal_tab_category:
			mAnalState = AnalState_Category;
			temp = "카테고리별";
			break;
		case R.id.report_month_anal_tab_weekday:
			mAnalState = AnalState_Weekday;
			temp = "요일별";
			break;
		// The date tab and any other view land here, selecting the by-date view.
		default:
			mAnalState = AnalState_Date;
			temp = "날짜별";
			break;
		}
		updateListState(mCategoryItems);
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Click").setAction("분석 서브항목").setLabel(temp).build());
	}
	
	/**
	 * XX분석의 시작, 끝 날짜 필드를 누를 때 DatePicker를 표시하는 함수
	 * @param v
	 */
	public void onPeriodDateClick(View v)
	{
		final int id = v.getId();
		// The picker opens on a copy of the chosen period date; the period itself changes only
		// once a date is set.
		Calendar c = Calendar.getInstance();
		if (id == R.id.report_month_period_start) c.setTime(mCalendarPeriodStart.getTime());
		else c.setTime(mCalendarPeriodEnd.getTime());
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
		{	
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
			{
				if (id == R.id.report_month_period_start)
				{
					// set(year, month, day) keeps the calendar's time of day; the query gets the
					// day bounds from Util.getFirstTime.
					mCalendarPeriodStart.set(year, monthOfYear, dayOfMonth);
					mBtnPeriodStart.setText(Util.getFormatedDate(ActivityReportMonth.this, mCalendarPeriodStart, Util.FormatShort));
				}
				else
				{
					mCalendarPeriodEnd.set(year, monthOfYear, dayOfMonth);
					mBtnPeriodEnd.setText(Util.getFormatedDate(ActivityReportMonth.this, mCalendarPeriodEnd, Util.FormatShort));
				}
				// The new date applies at once, reversed ranges included.
				updateListState(mCategoryItems);
			}
		};
		(new DatePickerDialog(this, dateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))).show();
	}
	
	/**
	 * XX분석의 시작, 끝 날짜 교체 동작 수행, 스위치 아이콘
	 * @param v
	 */
	public void onPeriodChangeClick(View v)
	{
		// Swapping keeps the covered days but reverses the order, since getSelectedQueryString
		// then finds the start later than the end.
		long temp = mCalendarPeriodStart.getTimeInMillis();
		mCalendarPeriodStart.setTime(mCalendarPeriodEnd.getTime());
		mCalendarPeriodEnd.setTimeInMillis(temp);
		mBtnPeriodStart.setText(Util.getFormatedDate(this, mCalendarPeriodStart, Util.FormatShort));
		mBtnPeriodEnd.setText(Util.getFormatedDate(this, mCalendarPeriodEnd, Util.FormatShort));
		
		updateListState(mCategoryItems);
	}
	
	/**
	 * 분석화면에서 모든 그룹 펼치기
	 * @param v
	 */
	public void onPeriodExpandClick(View v)
	{
		// Opens every group of the current tab, which updateListState does only for the by-date
		// tab.
		expandAllAnal(true);
	}

	/**
	 * 분석 기간 리스트 관련 함수 구역의 끝 표시
	 */
	private void speratorPeriodListFuncEnd()
	{
		
	}

	/**
	 *  날짜 영역의 선택 표시를 해제하는 Handler
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler()
	{
		// Runs on the thread whose looper the handler was built with, which is the one creating
		// the activity.
		@Override 
		public void handleMessage(Message msg)
		{
			// HandlerDateBlinked is sent by blinkDateArea.
			switch (msg.what)
			{
			// Removes the highlight set by blinkDateArea; other message codes are ignored.
			case Util.HandlerDateBlinked:
				mCalendarDateArea.setSelected(false);
				break;
			}
		}
	};

	/**
	 * Banner ad view, set in initValue and released in onDestroy.
	 */
	private AdView mAdmob;

}
