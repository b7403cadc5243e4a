/*
 * Builds a two-level expense report for an expandable list: one group per year and, under it, one
 * child row per month, each with a summed amount. changeCursor must be called first. It runs
 * devideContent, which walks the cursor once and fills parallel lists. Years are indexed by group
 * position, and months are kept in one flat list in the same order. getChildView maps a group and
 * child position into that flat list and scales a bar by the month's share of its year's largest
 * month.
 */
package com.zalvolia.chaos.simpleExpense;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class ListAdapterReportMonthAnnual extends BaseExpandableListAdapter {
	private final Elog log = new Elog (getClass(), true);
	
	private final Context mContext;

	private Cursor mCursor;

	/**
	 * Month lists are flat across all years, in cursor order; each year's months sit in one
	 * contiguous run whose length is stored in mArrayMonthsOfYearCount.
	 */
	private ArrayList<String> mArrayMonthDate;
	private ArrayList<Long> mArrayMonthDateOri;
	private ArrayList<Double> mArrayMonthAmount;
	private ArrayList<Integer> mArrayItemsOfMonthCount;
	/**
	 * One entry per year group, parallel to mArrayYearDate, mArrayYearAmount and mArrayChildMax;
	 * getGroupCount uses its size.
	 */
	private ArrayList<Integer> mArrayMonthsOfYearCount;
	private ArrayList<Double> mArrayYearAmount;
	private ArrayList<String> mArrayYearDate;
	private double mGroupMax;
	/**
	 * For each year, the largest month total, used as the denominator for that year's child bars.
	 */
	private ArrayList<Double> mArrayChildMax;
	
	/**
	 * The cursor is only stored here; the lists stay null, and the list shows nothing, until
	 * changeCursor builds them.
	 */
	public ListAdapterReportMonthAnnual (Context c, Cursor cursor) {
		mContext = c;
		mCursor = cursor;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return mArrayMonthsOfYearCount.get(groupPosition);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View newView;
		int pos = 0;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			newView = vi.inflate(R.layout.list_item_report_month_child, null);
		}
		else {
			newView = convertView;
		}
		
		// index of this child in the flat month lists
		for (int i = 0; i < groupPosition; i++) {
			pos += mArrayMonthsOfYearCount.get(i);
		}
		// With years holding 2 and 3 months, group 1 child 2 gives pos = 2 + 2 = 4.
		pos += childPosition;
		
		try {
			((TextView)newView.findViewById(R.id.list_item_report_month_child_date)).setText(mArrayMonthDate.get(pos));
			((TextView)newView.findViewById(R.id.list_item_report_month_child_amount)).
				setText(Util.getAmountWithMonetaryUnit(mArrayMonthAmount.get(pos)));
			
			// The bar gets the month's fraction of its year's largest month, so that month draws
			// at 1.0; when the max is zero or less, the bar is set to 0 to avoid the division.
			if (0 < mArrayChildMax.get(groupPosition)) {
				((CustomBong)newView.findViewById(R.id.list_item_report_month_child_per)).
														setDrawInfo(mArrayMonthAmount.get(pos) / mArrayChildMax.get(groupPosition));
			}
			else ((CustomBong)newView.findViewById(R.id.list_item_report_month_child_per)).setDrawInfo(0);
			
			// The tag holds the date, in milliseconds, of the first row read for this month, which
			// is its newest row under newest-first order.
			newView.setTag(mArrayMonthDateOri.get(pos));
		}
		catch (Exception e) {
			log.e("getGroupView error = " + e);
		}

		return newView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// Null until changeCursor has run, so the list shows no groups and never asks for children
		// before the lists exist.
		return mArrayMonthsOfYearCount == null ? 0 : mArrayMonthsOfYearCount.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View newView;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			newView = vi.inflate(R.layout.list_item_report_month_group, null);
		}
		else {
			newView = convertView;
		}

		try {
			((TextView)newView.findViewById(R.id.list_item_report_month_group_date)).setText(mArrayYearDate.get(groupPosition));
			((TextView)newView.findViewById(R.id.list_item_report_month_group_amount)).
				setText(Util.getAmountWithMonetaryUnit(mArrayYearAmount.get(groupPosition)));
		}
		catch (Exception e) {
			log.e("getGroupView error = " + e);
		}

		return newView;
	}
	
	/**
	 * Replaces the data source and rebuilds every list before notifying the view, so the views
	 * read lists that match this cursor.
	 */
	public void changeCursor (Cursor c) {
		mCursor = c;
		devideContent();
		notifyDataSetChanged();
	}

	/**
	 * Expects rows ordered newest first: a new year or month starts only when a row's date falls
	 * before the start of the current one, and any other row is added to the current totals.
	 */
	private void devideContent () {
		int countYear = 0, countMonth = 0;
		long startYear, startMonth; 
		long date;
		Calendar c = Calendar.getInstance();
		Calendar tempC = Calendar.getInstance();
		Calendar tempC2 = Calendar.getInstance();
		double amount, tempAmount;

		mArrayYearDate = new ArrayList<String>();
		mArrayYearAmount = new ArrayList<Double>();
		mArrayMonthsOfYearCount = new ArrayList<Integer>();
		mArrayMonthDate = new ArrayList<String>();
		mArrayMonthDateOri = new ArrayList<Long>();
		mArrayMonthAmount = new ArrayList<Double>();
		mArrayItemsOfMonthCount = new ArrayList<Integer>();
		mGroupMax = 0;
		mArrayChildMax = new ArrayList<Double>();

		// With no rows, one group labeled with the current year and a zero total is still shown,
		// with no months.
		if (mCursor == null || mCursor.getCount() <= 0) {
			mArrayMonthsOfYearCount.add(0);
			mArrayYearDate.add(Util.getFormatedDate(mContext, c, Util.FormatYear));
			mArrayYearAmount.add((double)0);
			return;
		}

		try {
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				date = mCursor.getLong(Util.DbColumnExpenseDate);
				tempC.setTimeInMillis(date);
				tempC2.setTimeInMillis(date);
				c.setTimeInMillis(date);

				// The boundaries are the start of the first row's month and of its year; a later
				// row earlier than one of these opens a new month or year.
				tempC2.set(Calendar.DATE, 1);
				startMonth = Util.getFirstTime(tempC2);

				tempC.set(Calendar.DAY_OF_YEAR, 1);	
				startYear = Util.getFirstTime(tempC);

				amount = mCursor.getDouble(Util.DbColumnExpenseAmount);
				mArrayYearDate.add(Util.getFormatedDate(mContext, c, Util.FormatYear));
				mArrayYearAmount.add(amount);
				mArrayMonthsOfYearCount.add(1);

				mArrayMonthDate.add(Util.getFormatedDate(mContext, c, Util.FormatMonth));
				mArrayMonthDateOri.add(c.getTimeInMillis());
				mArrayMonthAmount.add(amount);
				mArrayItemsOfMonthCount.add(1);
				
				mGroupMax = amount;
				mArrayChildMax.add(amount);

				for (int i = 1; i < mCursor.getCount(); i++) {
					mCursor.moveToPosition(i);
					date = mCursor.getLong(Util.DbColumnExpenseDate);
					amount = mCursor.getDouble(Util.DbColumnExpenseAmount);
					
					tempC.setTimeInMillis(date);

					// A row before the year start opens a new year with a month count of 0; such a
					// row also falls before startMonth, so the month branch below raises that
					// count to 1.
					if (date < startYear) {
						tempC.setTimeInMillis(date);
						c.setTimeInMillis(date);

						tempC.set(Calendar.DAY_OF_YEAR, 1);	
						startYear = Util.getFirstTime(tempC);

						mArrayYearDate.add(Util.getFormatedDate(mContext, c, Util.FormatYear));
						mArrayYearAmount.add(amount);
						mArrayMonthsOfYearCount.add(0);

						if (mGroupMax < amount) {
							mGroupMax = amount;
						}

						// Seeds the new year's largest-month value with this row; the month branch
						// compares later totals against it.
						mArrayChildMax.add(amount);
						
						countYear++;
					}
					else {
						// Rows in the current year add to its total, and mGroupMax tracks the
						// largest year total.
						tempAmount = mArrayYearAmount.get(countYear) + amount;
						mArrayYearAmount.set(countYear, tempAmount);
						if (mGroupMax < tempAmount) {
							mGroupMax = tempAmount;
						}
					}
					// Example: rows of 10 and 5 in one month, 7 in an earlier month of the same
					// year, then 4 in the year before give year totals 22 and 4, months 15, 7 and
					// 4, month counts 2 and 1, and largest months 15 and 4.
					if (date < startMonth) {
						mArrayMonthsOfYearCount.set(countYear, mArrayMonthsOfYearCount.get(countYear) + 1);
						tempC2.setTimeInMillis(date);
						c.setTimeInMillis(date);

						tempC2.set(Calendar.DATE, 1);
						startMonth = Util.getFirstTime(tempC2);

						mArrayMonthDate.add(Util.getFormatedDate(mContext, c, Util.FormatMonth));
						mArrayMonthDateOri.add(c.getTimeInMillis());
						mArrayMonthAmount.add(amount);
						mArrayItemsOfMonthCount.add(1);

						if (mArrayChildMax.get(countYear) < amount) {
							mArrayChildMax.set(countYear, amount);
						}
						
						countMonth++;
					}
					else {
						// For the same month, the amount is added to the current month and its row
						// count, and the year's largest month is raised if this total now exceeds
						// it.
						tempAmount = mArrayMonthAmount.get(countMonth) + amount;
						mArrayMonthAmount.set(countMonth, tempAmount);
						mArrayItemsOfMonthCount.set(countMonth, mArrayItemsOfMonthCount.get(countMonth) + 1);
						
						if (mArrayChildMax.get(countYear) < tempAmount) {
							mArrayChildMax.set(countYear, tempAmount);
						}
					}
				}
			}
		}
		catch (Exception e) {
			log.e("ListAdapterReportMonth parsing error = " + e);
		}
	}
}
