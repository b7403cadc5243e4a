/*
 * Shows each pair of a String[][] as a category name and its total, which is parsed as a number
 * and formatted with the currency unit. changeValue swaps the array and redraws.
 */
package com.zalvolia.chaos.simpleExpense;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of Util.getEachCategoryTotalValue: {category name, month total as text}.
 */
public class ListAdapterMainCategory extends BaseAdapter {

	private final Context mContext;
	private String[][] mData;

	public ListAdapterMainCategory(Context context, String[][] data) {
		mContext = context;
		mData = data;
	}

	public void changeValue(String[][] data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array shows no rows.
		return mData == null ? 0 : mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when given one. Element 1 must parse as a double, e.g. "12.5" is
		// shown through getAmountWithMonetaryUnit, and text that does not parse throws
		// NumberFormatException.
		View newView = convertView;
		if (newView == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			newView = vi.inflate(R.layout.list_item_main_category, null);
		}

		((TextView) newView.findViewById(R.id.list_item_main_category)).setText(mData[position][0]);
		((TextView) newView.findViewById(R.id.list_item_main_category_value)).
			setText(Util.getAmountWithMonetaryUnit(Double.parseDouble(mData[position][1])));

		return newView;
	}
}
