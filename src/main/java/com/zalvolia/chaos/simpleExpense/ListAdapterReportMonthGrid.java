/*
 * Fills a six-week calendar grid with daily expense totals for the month of a given calendar.
 * changeValue must run before the grid is shown, because devideContent builds the per-cell arrays
 * only there. It lays out 42 consecutive days starting on the Sunday on or before the 1st, sums
 * cursor rows into their cells, and computes the month's total and largest day. getView then dims
 * cells outside the month and scales each in-month cell's bar by its share of that largest day.
 */
package com.zalvolia.chaos.simpleExpense;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class ListAdapterReportMonthGrid extends BaseAdapter {
	private final Elog log = new Elog (getClass(), true);
	
	private final Context mContext;
	private Cursor mCursor;

	private int[] mArrayDayDate;
	private long[] mArrayDateMilli;
	private double[] mArrayDayAmount;
	private boolean[] mArrayDayExist;
	private Calendar mCalendar;
	private final int NumCount = 42; //6*7
	private double mTotalAmount;
	private double mMax;
	
	/**
	 * Only stores its arguments; the arrays stay null until changeValue runs.
	 */
	public ListAdapterReportMonthGrid (Context c, Cursor cursor, Calendar calendar) {
		mContext = c;
		mCursor = cursor;
		mCalendar = calendar;
	}
	
	@Override
	public int getCount() {
		return NumCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View newView;
		LayoutInflater vi;
		
		if (convertView == null) {
			vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Normal and small devices get the compact cell layout.
			if (Util.mDeviceSize == Util.DeviceSizeNormal ||
				Util.mDeviceSize == Util.DeviceSizeSmall) {
				newView = vi.inflate(R.layout.list_item_report_month_grid_small, null);
			}
			else {
				newView = vi.inflate(R.layout.list_item_report_month_grid, null);
			}
		}
		else {
			newView = convertView;
		}
		
		TextView tvDate = (TextView)newView.findViewById(R.id.list_item_report_month_grid_date);
		TextView tvAmount = (TextView)newView.findViewById(R.id.list_item_report_month_grid_amount);
		CustomBong vPer = (CustomBong)newView.findViewById(R.id.list_item_report_month_grid_per);
		
		
		// Leading cells show previous-month days that exceed position + 7 (position 2 showing 30),
		// while in-month days there are 1 to 7; from position 28 on, a day below position − 7 is
		// next month's (position 35 showing 2).
		if ((position < 7 && position + 7 < mArrayDayDate[position]) ||
			(position >= 28 && position - 7 > mArrayDayDate[position])) {
			newView.setBackgroundResource(R.drawable.sel_list_item_grid_inactive);
			tvDate.setTextColor(Color.rgb(150, 150, 150));
			vPer.setDrawInfo(0, true);
		}
		else {
			newView.setBackgroundResource(R.drawable.sel_list_item_grid);
			tvDate.setTextColor(Color.rgb(20, 20, 20));
			
			// Only positive days draw a bar, as a fraction of the month's largest day; days set to
			// -1 in devideContent draw none.
			if (mMax > 0 && mArrayDayAmount[position] > 0) {
				vPer.setDrawInfo(mArrayDayAmount[position] / mMax, true);
				vPer.setColor(Color.rgb(241, 72, 49));
			}
			else {
				vPer.setDrawInfo(0, true);
			}
		}
		
		newView.setTag(mArrayDateMilli[position]);
		tvDate.setText("" + mArrayDayDate[position]);
		tvAmount.setText(Util.getAmountInCalendar(mArrayDayAmount[position]));
	
		return newView;
	}
	
	public double getTotalAmount () {
		return mTotalAmount;
	}

	public void changeValue (Cursor cursor, Calendar calendar) {
		mCursor = cursor;
		mCalendar = calendar;
		devideContent();
		notifyDataSetChanged();
	}
	
	private void devideContent () {
		long date;
		// Locale.US makes weeks start on Sunday, so setting DAY_OF_WEEK to SUNDAY moves to the day
		// on or before the first of the month.
		Calendar tempC = Calendar.getInstance(Locale.US);
		Calendar tempC2 = Calendar.getInstance(Locale.US);
		long startDay, endDay;
		int startDayOfYear;
		
		mArrayDayAmount = new double[NumCount];
		mArrayDayDate = new int[NumCount];
		mArrayDateMilli = new long[NumCount];
		mArrayDayExist = new boolean[NumCount];
		
		mTotalAmount = 0;
		mMax = 0; 
		
		// Only the month and year of mCalendar are used, since the copy is moved to day 1.
		tempC.setTime(mCalendar.getTime());
		tempC.set(Calendar.DATE, 1);
		log.d("1 = " + Util.getFormatedDate(mContext, tempC, Util.FormatInputMethod));
		tempC2.setTime(tempC.getTime());
		tempC2.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		log.d("2 = " + Util.getFormatedDate(mContext, tempC2, Util.FormatInputMethod));
		startDayOfYear = tempC2.get(Calendar.DAY_OF_YEAR);
		
		startDay = Util.getFirstTime(tempC2);
		// endDay is 42 days after startDay, the first instant past the grid.
		tempC2.add(Calendar.DATE, NumCount);
		endDay = Util.getFirstTime(tempC2);
		
		tempC.setTimeInMillis(startDay);
		
		// Each cell gets its day-of-month number and a time one millisecond past the grid start
		// plus its day offset.
		for (int i = 0; i < NumCount; i++) {
			mArrayDayDate[i] = tempC.get(Calendar.DATE);
			mArrayDateMilli[i] = tempC.getTimeInMillis() + 1;
			tempC.add(Calendar.DATE, 1);
		}
		
		if (mCursor != null && mCursor.getCount() > 0) {
			int tempArrayPos = 0;

			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				date = mCursor.getLong(Util.DbColumnExpenseDate);
				// Rows before the grid are skipped and the loop stops at the first row past it, so
				// the cursor must be ordered oldest first.
				if (date >= startDay) { 
					if (date < endDay) {
						tempC.setTimeInMillis(date);
						// Position is the day-of-year offset from the grid's first Sunday.
						tempArrayPos = tempC.get(Calendar.DAY_OF_YEAR) - startDayOfYear;
						
						// grid starts in the previous year: add that year's length
						if (tempArrayPos < 0) {
							// This also covers a grid that runs into the next year. Example: a
							// grid starting on day 363 of a 365-day year puts a row on day 2 at 2
							// − 363 = −361, and stepping back to the last day of the year before
							// gives 365, so the position is 4.
							tempC2.setTimeInMillis(date);
							tempC2.set(Calendar.DAY_OF_YEAR, 1);
							tempC2.add(Calendar.DATE, -1);
							tempArrayPos += tempC2.get(Calendar.DAY_OF_YEAR);
						}
						mArrayDayAmount[tempArrayPos] += mCursor.getDouble(Util.DbColumnExpenseAmount);
						mArrayDayExist[tempArrayPos] = true;
					}
					else {
						break;
					}
				}
			}
			
			// The total and max count only in-month cells, using the negated form of the test in
			// getView.
			for (int i = 0; i < NumCount; i++) {
				if ((i >= 7 || i + 7 >= mArrayDayDate[i]) &&
					(i < 28 || i - 7 <= mArrayDayDate[i])) {
					if (mMax < mArrayDayAmount[i]) {
						mMax = mArrayDayAmount[i];
					}
					
					mTotalAmount += mArrayDayAmount[i];
					
					// Days whose rows sum to zero are marked -1 after the total and max are taken,
					// so the marker changes neither; getView then draws no bar for them.
					if (mArrayDayAmount[i] == 0 && mArrayDayExist[i] == true) {
						mArrayDayAmount[i] = -1;
					}
				}
			}
		}
	}
}
