/*
 * Groups the rows of an expense cursor by day of the week for a two-level list. changeCursor is
 * the entry point. It calls devideContent, which reads every cursor row once, adds up each
 * weekday's amounts, keeps each row's cursor position under its weekday, and tracks the largest
 * single amount and the grand total. Group and child views then read these parallel lists and move
 * the shared cursor to the child's stored position. Until changeCursor runs, the group list is
 * null and getGroupCount reports 0.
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

/**
 * Expandable list with a group per weekday that has rows, Sunday first. Each group holds that
 * weekday's rows in cursor order. Cursor columns: 1 amount, 2 day, 4 memo, 5 picture.
 */
public class ListAdapterAnalByWeekday extends BaseExpandableListAdapter {

	private final Context mContext;

	/**
	 * Largest per-weekday sum among the groups shown; group bars are drawn as a fraction of it.
	 */
	private double		mWeekdayAmountMax;
	/**
	 * Largest single row amount; child bars are drawn as a fraction of it.
	 */
	private double		mItemAmountMax;
	/**
	 * Sum of every row's amount, returned by getTotalAmount.
	 */
	private double		mTotal;

	/**
	 * Calendar.DAY_OF_WEEK values (1 Sunday to 7 Saturday) of the weekdays that have rows, indexed
	 * by group position in step with the amount and item lists.
	 */
	private ArrayList<Integer>	mArrayWeekday;
	private ArrayList<Double>	mArrayWeekdayAmount;
	/** cursor positions of each group's rows */
	private ArrayList<ArrayList<Integer>>	mArrayWeekdayItems;

	/**
	 * devideContent and getChildView both move this cursor's position, so its position is not kept
	 * between calls.
	 */
	private Cursor			mCursor;

	/**
	 * Stores the cursor without grouping it, so the lists stay null until changeCursor is called.
	 */
	public ListAdapterAnalByWeekday(Context context, Cursor cursor) {
		mContext = context;
		mCursor = cursor;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Valid only after devideContent has filled the list, otherwise this throws on the null
		// field.
		return mArrayWeekdayItems.get(groupPosition).size();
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
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return mArrayWeekday == null ? 0 : mArrayWeekday.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View layout = convertView;
		if(layout==null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.list_item_anal_by_category_child, null);
		}

		// Maps the child to its cursor row; e.g. a Monday group holding positions [2, 5] sends
		// child 1 to row 5.
		mCursor.moveToPosition(mArrayWeekdayItems.get(groupPosition).get(childPosition));
		// The bar below is amount over mItemAmountMax, e.g. 30 against a largest row of 120 draws
		// 0.25; when no row is positive the max stays 0 and 0.0 is drawn instead of dividing.
		long day = mCursor.getLong(Util.DbColumnExpenseDate);
		double amount = mCursor.getDouble(Util.DbColumnExpenseAmount);
		Calendar dayCalendar = Calendar.getInstance();
		dayCalendar.setTimeInMillis(day);

		((TextView)layout.findViewById(R.id.list_item_anal_by_cate_child_date)).
			setText(Util.getFormatedDate(mContext, dayCalendar, Util.FormatByWeekdayList));
		((TextView)layout.findViewById(R.id.list_item_anal_by_cate_child_memo)).
			setText(Util.restoreApostrophe(mCursor.getString(Util.DbColumnExpenseMemo)));
		((TextView)layout.findViewById(R.id.list_item_anal_by_cate_child_amount)).
			setText(Util.getAmountWithMonetaryUnit(amount));
		((CustomBong)layout.findViewById(R.id.list_item_anal_by_cate_child_per)).
			setDrawInfo(mItemAmountMax > 0 ? amount/mItemAmountMax : 0.0);
		layout.findViewById(R.id.list_item_anal_by_cate_child_pic).
			setVisibility(mCursor.isNull(5) ? View.GONE : View.VISIBLE);
		// The row's date in milliseconds travels with the view as its tag.
		layout.setTag(day);

		return layout;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View layout = convertView;
		if(layout==null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.list_item_anal_by_category_group, null);
		}

		// The group bar is this weekday's sum over the largest weekday sum, e.g. 50 against 200
		// draws 0.25.
		double amount = mArrayWeekdayAmount.get(groupPosition);
		((TextView)layout.findViewById(R.id.list_item_anal_by_category_group_date)).
			setText(Util.getWeekdayString(mArrayWeekday.get(groupPosition)));
		((TextView)layout.findViewById(R.id.list_item_anal_by_category_group_amount)).
			setText(Util.getAmountWithMonetaryUnit(amount));
		((CustomBong)layout.findViewById(R.id.list_item_anal_by_category_group_per)).
			setDrawInfo(mWeekdayAmountMax > 0 ? amount/mWeekdayAmountMax : 0.0);

		return layout;
	}

	/**
	 * Rebuilds the groups before notifying, so redrawn views index the new lists rather than stale
	 * ones.
	 */
	public void changeCursor(Cursor cursor){
		mCursor = cursor;
		devideContent();
		notifyDataSetChanged();
	}

	/**
	 * Holds 0 until changeCursor has run with a non-null cursor.
	 */
	public double getTotalAmount(){
		return mTotal;
	}

	private void devideContent(){
		// Eight slots so DAY_OF_WEEK values 1 to 7 index directly; slot 0 stays unused.
		double[] weekdayAmount = new double[8];
		ArrayList<ArrayList<Integer>> weekdayItems = new ArrayList<ArrayList<Integer>>();
		for(int i = 0 ; i<8 ; i++){
			weekdayItems.add(new ArrayList<Integer>());
		}

		// Fresh lists on each call replace the previous grouping entirely.
		mArrayWeekday = new ArrayList<Integer>();
		mArrayWeekdayAmount = new ArrayList<Double>();
		mArrayWeekdayItems = new ArrayList<ArrayList<Integer>>();

		mWeekdayAmountMax = 0;
		mItemAmountMax = 0;
		mTotal = 0;

		// A null cursor leaves empty lists and zero totals, so the list shows no groups.
		if(mCursor == null){
			return;
		}

		// One Calendar is reused for every row; DAY_OF_WEEK comes from the default time zone.
		Calendar dayCalendar = Calendar.getInstance();
		for(int i = 0 ; i<mCursor.getCount() ; i++){
			mCursor.moveToPosition(i);
			double amount = mCursor.getDouble(Util.DbColumnExpenseAmount);
			dayCalendar.setTimeInMillis(mCursor.getLong(Util.DbColumnExpenseDate));
			int weekday = dayCalendar.get(Calendar.DAY_OF_WEEK);

			weekdayAmount[weekday] += amount;
			weekdayItems.get(weekday).add(i);

			// The max starts at 0, so negative amounts never become the max.
			if(mItemAmountMax < amount){
				mItemAmountMax = amount;
			}
			mTotal += amount;
		}

		// Weekdays without rows are skipped, so a group index is not a weekday number; e.g. rows
		// only on Tuesday and Friday give two groups holding [3, 6].
		for(int weekday = Calendar.SUNDAY ; weekday<=Calendar.SATURDAY ; weekday++){
			if(weekdayItems.get(weekday).size() > 0){
				mArrayWeekday.add(weekday);
				mArrayWeekdayAmount.add(weekdayAmount[weekday]);
				mArrayWeekdayItems.add(weekdayItems.get(weekday));

				if(mWeekdayAmountMax < weekdayAmount[weekday]){
					mWeekdayAmountMax = weekdayAmount[weekday];
				}
			}
		}
	}
}
