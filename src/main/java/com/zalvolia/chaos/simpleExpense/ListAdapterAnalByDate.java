package com.zalvolia.chaos.simpleExpense;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * @class public class ListAdapterAnalByDate extends BaseExpandableListAdapter
 * @brief 날짜별 리스트 아답터
 *        안드로이드의 ExpandedList Adapter를 커스터마이징.
 */
public class ListAdapterAnalByDate extends BaseExpandableListAdapter {

	private final Context mContext;
	private final Elog log = new Elog(this.getClass(),true);

	private double 		mItemAmountMax;
    private double		mTotal;

    private ArrayList<String> 	mArrayDayString;
    private ArrayList<Double> 	mArrayDayAmount;
	private ArrayList<Integer> 	mArrayDayItemCount;

    private ArrayList<String>	mArrayItemCategory;
    private ArrayList<String>	mArrayItemMemo;
    private ArrayList<Double>	mArrayItemAmount;

    private Cursor 			mCursor;

	/**
	 * public ListAdapterAnalByDate(Context context, Cursor cursor)
	 *  안드로이드의 ExpandedList Adapter를 커스터마이징.
     *  Cursor 실행 결과를 아답터로 실어, List에 보여준다.
	 * @param context
	 * @param cursor
	 */
	public ListAdapterAnalByDate(Context context, Cursor cursor){
		mContext = context;
		mCursor = cursor;
	} //public ListAdapterAnalByDate(Context context, Cursor cursor)


    /**
     * @fn public int getChildrenCount(int groupPosition)
     * @brief Overrided. BaseExpandableListAdapter
     */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when the cursor is empty, which also covers the placeholder group.
		if(mCursor != null && mCursor.getCount() > 0){
			if(mArrayDayItemCount.size() > groupPosition ){
				return mArrayDayItemCount.get(groupPosition);
			}
			else {
				return 0;
			}
		}else{
			return 0;
		}

	} //public int getChildrenCount(int groupPosition)

    /**
     * @fn public boolean hasStableIds()
     * @brief Overrided. BaseExpandableListAdapter
     */
	@Override
	public boolean hasStableIds() {
		return true;
	}

    /**
     * @fn public boolean isChildSelectable(int groupPosition, int childPosition)
     * @brief Overrided. BaseExpandableListAdapter
     */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

    /**
     * @fn public Object getChild(int groupPosition, int childPosition)
     * @brief Overrided. BaseExpandableListAdapter
     */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

    /**
     * @fn public long getChildId(int groupPosition, int childPosition)
     * @brief Overrided. BaseExpandableListAdapter
     */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

    /**
     * @fn public Object getGroup(int groupPosition)
     * @brief Overrided. BaseExpandableListAdapter
     */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

    /**
     * @fn public int getGroupCount()
     * @brief Overrided. BaseExpandableListAdapter
     */
	@Override
	public int getGroupCount() {
		// Returns 0 for an empty cursor, so the "none" placeholder group is never shown.
		if(mCursor != null && mCursor.getCount() > 0){
			return mArrayDayString.size();
		}else{
			return 0;
		}
	}

    /**
     * @fn public long getGroupId(int groupPosition)
     * @brief Overrided. BaseExpandableListAdapter
     */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

    /**
     * @fn public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
     * @brief Overrided. BaseExpandableListAdapter
     *        자식 뷰 설정.
     *
     *        날짜별 집계목록에서 하단의 항목 뷰를 생성한다.
     *        setDrawInfo메소드를 실행하여 항목의 비율을 지정한다. (니들-bong)
     */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View layout = convertView;
		if(layout==null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.list_item_anal_by_date_child, null);
		}

        // Turns (group, child) into a flat row index by adding the item counts of earlier days.
        // For example, counts [2, 4], group 1 child 3 gives 2 + 3 = 5.
        int count = 0;
		for(int i = 0 ; i<groupPosition ; i++){
			count+=mArrayDayItemCount.get(i);
		}

		try{			
			count+=childPosition;
            double amount = mArrayItemAmount.get(count);
			
			TextView tvCategory = (TextView)layout.findViewById(R.id.list_item_anal_by_date_child_category);
			TextView tvMemo = (TextView)layout.findViewById(R.id.list_item_anal_by_date_child_memo);
			TextView tvAmount = (TextView)layout.findViewById(R.id.list_item_anal_by_date_child_amount);

            tvCategory.setText(mArrayItemCategory.get(count));

			if(mArrayItemMemo.get(count)!=null && mArrayItemMemo.get(count).length() > 0){
				tvCategory.setGravity(Gravity.TOP | Gravity.LEFT);
				tvMemo.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				tvMemo.setText(mArrayItemMemo.get(count));
			}else{
				tvCategory.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				tvMemo.setText("");
			}

			tvAmount.setText(Util.getAmountWithMonetaryUnit(amount));
			
			// The guard keeps a zero maximum out of the division. For example, 500 against a
			// maximum of 2000 draws 0.25.
			if(mItemAmountMax > 0){
				CustomBong bong = (CustomBong)layout.findViewById(R.id.list_item_anal_by_date_child_per);
				bong.setDrawInfo(amount/mItemAmountMax);
			}else{
				CustomBong bong = (CustomBong)layout.findViewById(R.id.list_item_anal_by_date_child_per);
				bong.setDrawInfo(0.0);
			}
			
			// Moves the shared cursor. The tag is column 2, the day in milliseconds, boxed as a
			// Long.
			mCursor.moveToPosition(count);
			layout.setTag(mCursor.getLong(Util.DbColumnExpenseDate));

			// A non-null picture column shows the picture icon. Otherwise the icon is removed from
			// layout.
			byte[] buf = mCursor.getBlob(Util.DbColumnExpensePicture);
			if(buf != null ){
				layout.findViewById(R.id.list_item_anal_by_date_child_pic).setVisibility(View.VISIBLE);
			}else{
				layout.findViewById(R.id.list_item_anal_by_date_child_pic).setVisibility(View.GONE);
			}

		}catch(Exception e){
			// On failure the view is returned with whatever a recycled view last held.
			log.e("getChildView error = "+e);
		}

		return layout;
	}

    /**
     * @fn public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
     * @brief Overrided. BaseExpandableListAdapter
     *        부모뷰(그룹) 설정
     *
     *        날짜별 집계목록에서 상단의 날짜 뷰를 생성한다.
     */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View layout = convertView;
		if(layout==null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.list_item_anal_by_date_group, null);
		}

		try{
			TextView tv = (TextView)layout.findViewById(R.id.list_item_anal_by_date_group_date);
			tv.setText(mArrayDayString.get(groupPosition));			
		}catch(Exception e){
			log.e("getGroupView error = "+e);
		}

		return layout;
	}

	/**
	 * @fn public void changeCursor(Cursor cursor)
	 * @brief Cursor를 새로 갱신할 때 사용.
	 *
	 *        mCursor를 새로운 Cursor로 교체하고, devideContent()로 표시용 자료구조를 다시 만든 뒤
	 *        notifyDataSetChanged()를 실행해 보여지는 뷰의 내용을 교체한다.
	 * @param cursor
	 */
	public void changeCursor(Cursor cursor){
		mCursor = cursor;
		devideContent();
		notifyDataSetChanged();
	}

    /**
     * @fn public double getTotalAmount()
     * @brief 합계를 구해 리턴
     * @return
     */
	public double getTotalAmount(){
		return mTotal;
	}

	/**
	 * @fn private void devideContent()
	 *     1이상의 크기를 갖도록 Cursor에서 데이터를 추출하는 메소드.
	 *
	 *     Cursor의 Column 
	 *         1: amount
	 *         2: day
	 *         3: category
	 *         4: memo
	 *         5: picture
	 */
	private void devideContent(){
		int countDay = 0;
		long day = 0;
		long prevDay = 0;
		double amount = 0;
		
		// Both calendars are reused for every row and use the default time zone. Day boundaries
		// therefore follow local time.
		Calendar dayCalendar = Calendar.getInstance();
		Calendar prevDayCalendar = Calendar.getInstance();		


		mArrayDayString = new ArrayList<String>();
        mArrayDayAmount = new ArrayList<Double>();
		mArrayDayItemCount = new ArrayList<Integer>();

		mArrayItemCategory 	 = new ArrayList<String>();
		mArrayItemMemo  = new ArrayList<String>();
		mArrayItemAmount	= new ArrayList<Double>();

		mItemAmountMax= 0;
		mTotal    	  = 0;

		// Rows must be ordered by day so that entries from the same day are adjacent. Otherwise
		// one date appears as several groups.
		if(mCursor != null && mCursor.getCount() > 0){
			try{
				for(int i = 0 ; i<mCursor.getCount() ; i++){

					
					log.d("count = "+i);
					
					mCursor.moveToPosition(i);
					day = mCursor.getLong(Util.DbColumnExpenseDate);
					amount = mCursor.getDouble(Util.DbColumnExpenseAmount);

					dayCalendar.setTimeInMillis(day);
					prevDayCalendar.setTimeInMillis(prevDay);
					
					// prevDay 0 marks the first row. The year is compared too because DAY_OF_YEAR
					// repeats: Jan 1 of two years both give 1.
					if(prevDay==0 || (dayCalendar.get(Calendar.DAY_OF_YEAR) != prevDayCalendar.get(Calendar.DAY_OF_YEAR))
							|| (dayCalendar.get(Calendar.YEAR) != prevDayCalendar.get(Calendar.YEAR))){

						mArrayDayString.add(Util.getFormatedDate(mContext, dayCalendar, Util.FormatInputMethod));
						mArrayDayAmount.add(amount);
						mArrayDayItemCount.add(1);
						countDay++;
					}else{
						// countDay is at least 1 here, because the first row always takes the
						// branch above.
						mArrayDayAmount.set(countDay-1,  mArrayDayAmount.get(countDay-1)+amount);
						mArrayDayItemCount.set(countDay-1, mArrayDayItemCount.get(countDay-1)+1);
					}

					mArrayItemCategory.add(Util.restoreApostrophe(mCursor.getString(Util.DbColumnExpenseCategory)));
					mArrayItemMemo.add(Util.restoreApostrophe(mCursor.getString(Util.DbColumnExpenseMemo)));
					mArrayItemAmount.add(amount);

					if(mItemAmountMax < amount){
						mItemAmountMax = amount;
					}

					mTotal += amount;

					prevDay = day;
					
					log.d("check 4");
				}
			}catch(Exception e){
				log.e("ListAdapterAnalByDate parsing error = "+e);
			}
		}else{
			// An empty or null cursor yields one placeholder group with amount 0 and no children,
			// and the total stays 0.
			mArrayDayString.add(mContext.getString(R.string.none));
			mArrayDayAmount.add(0.0);
			mArrayDayItemCount.add(0);
		}
		
	}

}
