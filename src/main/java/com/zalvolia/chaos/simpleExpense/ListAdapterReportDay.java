/*
 * Binds one row view per cursor row by moving the cursor to the requested position and reading its
 * category, memo, amount and picture columns. changeValue swaps the cursor and redraws; a null
 * cursor shows no rows.
 */
package com.zalvolia.chaos.simpleExpense;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per expense row of the day cursor, in cursor order: category, memo, amount and a mark
 * for a stored picture.
 */
public class ListAdapterReportDay extends BaseAdapter {

	private final Context mContext;
	private Cursor mCursor;

	public ListAdapterReportDay(Context context, Cursor cursor) {
		mContext = context;
		mCursor = cursor;
	}

	public void changeValue(Cursor cursor) {
		mCursor = cursor;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null cursor means zero rows, so getView is not called for it.
		return mCursor == null ? 0 : mCursor.getCount();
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
		View newView = convertView;
		if (newView == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			newView = vi.inflate(R.layout.list_item_report_day, null);
		}

		// The cursor is shared by all rows, so it must be positioned before every read; category
		// and memo are stored with apostrophes replaced and restored here for display.
		mCursor.moveToPosition(position);
		((TextView) newView.findViewById(R.id.list_item_report_day_category)).
			setText(Util.restoreApostrophe(mCursor.getString(Util.DbColumnExpenseCategory)));
		((TextView) newView.findViewById(R.id.list_item_report_day_memo)).
			setText(Util.restoreApostrophe(mCursor.getString(Util.DbColumnExpenseMemo)));
		((TextView) newView.findViewById(R.id.list_item_report_day_amount)).
			setText(Util.getAmountWithMonetaryUnit(mCursor.getDouble(Util.DbColumnExpenseAmount)));
		// The picture mark is visible only when the picture column holds a value.
		newView.findViewById(R.id.list_item_report_day_pic).
			setVisibility(mCursor.isNull(Util.DbColumnExpensePicture) ? View.GONE : View.VISIBLE);

		return newView;
	}
}
