package com.zalvolia.chaos.simpleExpense;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One cell per category row. The cell's tag is the row's _id. In delete mode every category but
 * "other", which takes the deleted categories' expenses, shows the delete mark.
 */
public class ListAdapterCategoryGrid extends BaseAdapter {

	private final Context mContext;
	private Cursor mCursor;
	private boolean mDeleteMode;

	public ListAdapterCategoryGrid(Context context, Cursor cursor) {
		mContext = context;
		mCursor = cursor;
	}

	public void changeValue(Cursor cursor) {
		mCursor = cursor;
		notifyDataSetChanged();
	}

	// The add and edit grids show the plain cells.
	public void setAddMode(boolean mode) {
	}

	public void setEditMode(boolean mode) {
	}

	public void setDeleteMode(boolean mode) {
		mDeleteMode = mode;
	}

	@Override
	public int getCount() {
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
			newView = vi.inflate(R.layout.list_item_category_grid, null);
		}

		mCursor.moveToPosition(position);
		String category = Util.restoreApostrophe(mCursor.getString(Util.DbColumnCategoryCategory));
		((TextView) newView.findViewById(R.id.list_item_category_grid_text)).setText(category);
		newView.setTag(mCursor.getInt(0));

		boolean deletable = mDeleteMode && !category.equalsIgnoreCase(mContext.getString(R.string.other));
		newView.findViewById(R.id.list_item_category_grid_delete).setVisibility(deletable ? View.VISIBLE : View.GONE);

		return newView;
	}
}
